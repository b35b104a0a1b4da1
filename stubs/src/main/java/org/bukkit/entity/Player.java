// Stand-in for the Bukkit API type org.bukkit.entity.Player (host stand-in, see README).
package org.bukkit.entity;

import io.papermc.paper.math.Position;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.*;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.sign.Side;
import org.bukkit.command.CommandSender;

public interface Player extends HumanEntity, OfflinePlayer {
    void updateInventory();
    void playSound(Location location, String sound, float volume, float pitch);
    void giveExp(int amount);
    boolean canSee(Player player);
    void sendBlockChange(Location location, BlockData block);
    void sendSignChange(Location location, String[] lines);
    /** Paper: a sign editor for a sign that need not exist. */
    void openVirtualSign(Position block, Side side);
    @Override Spigot spigot();

    class Spigot extends CommandSender.Spigot {
        public void sendMessage(ChatMessageType position, BaseComponent... components) { throw new UnsupportedOperationException(); }
    }
}
