// Stand-in for the Paper API type io.papermc.paper.event.packet.UncheckedSignChangeEvent (host stand-in, see README).
package io.papermc.paper.event.packet;

import java.util.List;

import io.papermc.paper.math.BlockPosition;
import net.kyori.adventure.text.Component;

import org.bukkit.block.sign.Side;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.player.PlayerEvent;

/**
 * Unlike the Paper event, this stub declares no static handler list and no getHandlers method.
 */
public class UncheckedSignChangeEvent extends PlayerEvent implements Cancellable {
    private final BlockPosition editedBlockPosition;
    private final Side side;
    private final List<Component> lines;
    private boolean cancelled;

    public UncheckedSignChangeEvent(Player editor, BlockPosition editedBlockPosition, Side side, List<Component> lines) {
        super(editor);
        this.editedBlockPosition = editedBlockPosition;
        this.side = side;
        this.lines = lines;
    }

    public BlockPosition getEditedBlockPosition() { return editedBlockPosition; }
    public Side getSide() { return side; }
    public List<Component> lines() { return lines; }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
}
