// The stand-in server's Player: inventory, cursor, open view, clicks, permissions, sign editor (host stand-in, see README).
package standin;

import java.util.*;

import io.papermc.paper.event.packet.UncheckedSignChangeEvent;
import io.papermc.paper.math.*;
import net.kyori.adventure.text.Component;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.*;

import org.bukkit.*;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.sign.Side;
import org.bukkit.entity.*;
import org.bukkit.event.inventory.*;
import org.bukkit.inventory.*;

public final class StandInPlayer implements Player {
    private final StandInServer server;
    private final String name;
    private final UUID id;
    private final Inv inventory = new Inv(this);
    private final View crafting = new View(new SimpleInventory(this, 5), "Crafting", true);
    private final Map<String, Boolean> permissions = new HashMap<>();
    private final Map<String, String[]> signLines = new HashMap<>();
    private Location location;
    private GameMode mode = GameMode.SURVIVAL;
    private View view = crafting;
    private ItemStack cursor;
    private boolean online = true, closing;
    private BlockPosition signAt;
    private Side signSide;
    private final Spigot spigot = new Spigot() {
        /** The text, then each click value and hover text once (every part carries the same ones). */
        @Override public void sendMessage(BaseComponent... components) {
            StandInPlayer.this.sendMessage(TextComponent.toLegacyText(components));
            Set<String> events = new LinkedHashSet<>();
            for (BaseComponent part : components) {
                ClickEvent click = part.getClickEvent();
                if (click != null) events.add("[click " + name + "] " + click.getAction() + " " + click.getValue());
                HoverEvent hover = part.getHoverEvent();
                if (hover == null) continue;
                for (Object content : hover.getContents()) {
                    if (!(content instanceof net.md_5.bungee.api.chat.hover.content.Text shown)) continue;
                    Object value = shown.getValue();
                    events.add("[hover " + name + "] " + (value instanceof BaseComponent[] text ? TextComponent.toLegacyText(text) : value));
                }
            }
            events.forEach(server::print);
        }
        @Override public void sendMessage(ChatMessageType type, BaseComponent... components) {
            StandInPlayer.this.sendMessage((type == ChatMessageType.ACTION_BAR ? "[action bar] " : "") + TextComponent.toLegacyText(components));
        }
    };

    StandInPlayer(StandInServer server, String name, UUID id) {
        this.server = server;
        this.name = name;
        this.id = id;
        location = new Location(server.world(), 0.5, 64, 0.5, 0, 0);
    }

    /** 41 slots: 0-8 hotbar, 9-35 main, 36-39 armour, 40 offhand; addItem fills 0-35. */
    static final class Inv extends SimpleInventory implements PlayerInventory {
        Inv(HumanEntity owner) { super(owner, 41); }

        @Override protected int storageSize() { return 36; }
    }

    void setOffline() { online = false; }
    public void setPermission(String node, boolean value) { permissions.put(node, value); }

    /** The top inventory over this player's, with the game's raw slots (crafting view: 5-8 armour, 45 offhand). */
    final class View implements InventoryView {
        private final Inventory top;
        private final boolean craft;
        private String title;

        View(Inventory top, String title, boolean craft) {
            this.top = top;
            this.title = title;
            this.craft = craft;
        }

        @Override public Inventory getTopInventory() { return top; }
        @Override public HumanEntity getPlayer() { return StandInPlayer.this; }
        @Override public String getTitle() { return title; }
        @Override public void setTitle(String title) { this.title = title; }
        @Override public int countSlots() { return craft ? 46 : top.getSize() + 36; }
        @Override public Inventory getInventory(int raw) { return raw < 0 || raw >= countSlots() ? null : raw < top.getSize() ? top : inventory; }

        @Override public int convertSlot(int raw) {
            if (raw < top.getSize()) return raw;
            if (craft && raw < 9) return 44 - raw;
            if (craft && raw == 45) return 40;
            int r = raw - (craft ? 9 : top.getSize());
            return r < 27 ? r + 9 : r - 27;
        }

        @Override public ItemStack getItem(int raw) {
            Inventory in = getInventory(raw);
            return in == null ? null : in.getItem(convertSlot(raw));
        }
    }

    @Override public View getOpenInventory() { return view; }

    @Override public InventoryView openInventory(Inventory inventory) {
        closeInventory();
        return view = new View(inventory, server.titleOf(inventory), false);
    }

    /** Fires the close event for a menu view, goes back to the crafting view and returns the cursor item. */
    @Override public void closeInventory() {
        View v = view;
        if (!v.craft && !closing) {
            closing = true;
            try {
                server.getPluginManager().callEvent(new InventoryCloseEvent(v));
            } finally {
                closing = false;
            }
        }
        if (view == v) view = crafting;
        if (!empty(cursor)) for (ItemStack left : inventory.addItem(cursor).values()) throwItem(left);
        cursor = null;
    }

    private static boolean empty(ItemStack item) { return item == null || item.getType().isAir() || item.getAmount() <= 0; }

    private void throwItem(ItemStack item) {
        server.world().dropItem(getEyeLocation().subtract(0, 0.3, 0), item, d -> {
            d.setPickupDelay(40);
            d.setThrower(id);
        });
    }

    /** A click at a raw slot of the open view; unless a listener cancelled it, the game's default action follows. */
    public void click(int raw, ClickType type) {
        View v = view;
        InventoryClickEvent event = new InventoryClickEvent(v, raw, type);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) return;
        Inventory in = v.getInventory(raw);
        // On a slot, RIGHT acts like LEFT and merges or swaps the whole cursor stack, where the
        // game places one item or picks up half. Other click types, such as number keys, double
        // clicks and middle clicks, get no default action here once the event has passed.
        boolean plain = type == ClickType.LEFT || type == ClickType.RIGHT;
        if (in == null) {
            if (empty(cursor) || !plain) return;
            ItemStack thrown = cursor.clone();
            if (type == ClickType.RIGHT) thrown.setAmount(1);
            cursor.setAmount(cursor.getAmount() - thrown.getAmount());
            throwItem(thrown);
            if (cursor.getAmount() <= 0) cursor = null;
            return;
        }
        int slot = v.convertSlot(raw);
        ItemStack item = empty(in.getItem(slot)) ? null : in.getItem(slot).clone();
        if (plain && item != null && !empty(cursor) && item.isSimilar(cursor)) {
            int move = Math.min(item.getMaxStackSize() - item.getAmount(), cursor.getAmount());
            item.setAmount(item.getAmount() + move);
            in.setItem(slot, item);
            cursor.setAmount(cursor.getAmount() - move);
            if (cursor.getAmount() <= 0) cursor = null;
        } else if (plain) {
            in.setItem(slot, cursor);
            cursor = item;
        } else if (item != null && type.isShiftClick() && type != ClickType.CONTROL_DROP && !v.craft) {
            Map<Integer, ItemStack> left = (in == v.top ? inventory : v.top).addItem(item);
            in.setItem(slot, left.isEmpty() ? null : left.values().iterator().next());
        } else if (item != null && (type == ClickType.DROP || type == ClickType.CONTROL_DROP)) {
            ItemStack thrown = item.clone();
            thrown.setAmount(type == ClickType.DROP ? 1 : item.getAmount());
            item.setAmount(item.getAmount() - thrown.getAmount());
            in.setItem(slot, item.getAmount() > 0 ? item : null);
            throwItem(thrown);
        }
    }

    /** A creative middle-click copy of the item at a raw slot: a full stack into the inventory unless cancelled. */
    public void cloneSlot(int raw) {
        if (mode != GameMode.CREATIVE) throw new IllegalStateException(name + " is not in creative mode");
        ItemStack item = view.getItem(raw);
        if (empty(item)) throw new IllegalStateException("nothing at raw slot " + raw);
        ItemStack copy = item.clone();
        copy.setAmount(copy.getMaxStackSize());
        InventoryCreativeEvent event = new InventoryCreativeEvent(view, raw, copy);
        server.getPluginManager().callEvent(event);
        if (!event.isCancelled() && !empty(event.getCursor())) inventory.addItem(event.getCursor());
    }

    private static String key(Location l) { return l.getBlockX() + "," + l.getBlockY() + "," + l.getBlockZ(); }

    @Override public void openVirtualSign(Position block, Side side) {
        signAt = Position.block(block.blockX(), block.blockY(), block.blockZ());
        signSide = side;
    }

    @Override public void sendSignChange(Location l, String[] lines) {
        if (lines == null || lines.length < 4) throw new IllegalArgumentException("Must have at least 4 lines");
        signLines.put(key(l), lines.clone());
    }

    /** Finishes the open sign editor: line 1 is {@code text}, lines 2-4 what was last sent for that spot. */
    public void finishSign(String text) {
        if (signAt == null) throw new IllegalStateException(name + " has no sign editor open");
        BlockPosition at = signAt;
        signAt = null;
        String[] sent = signLines.getOrDefault(at.blockX() + "," + at.blockY() + "," + at.blockZ(), new String[4]);
        List<Component> lines = new ArrayList<>(List.of(Component.text(text)));
        for (int i = 1; i < 4; i++) lines.add(Component.text(sent[i] == null ? "" : ChatColor.stripColor(sent[i])));
        server.getPluginManager().callEvent(new UncheckedSignChangeEvent(this, at, signSide, lines));
    }

    @Override public void sendMessage(String message) { if (message != null) server.print("[to " + name + "] " + message); }
    @Override public String getName() { return name; }
    @Override public UUID getUniqueId() { return id; }
    @Override public boolean isOnline() { return online; }

    /** Set by the console's perm line, else the registered default (players are not op). */
    @Override public boolean hasPermission(String node) {
        Boolean set = permissions.get(node);
        return set != null ? set : server.defaultPermission(node, false);
    }

    @Override public Spigot spigot() { return spigot; }
    @Override public Location getLocation() { return location.clone(); }
    @Override public Location getEyeLocation() { return location.clone().add(0, 1.62, 0); }
    @Override public World getWorld() { return location.getWorld(); }

    /**
     * This only moves the player and returns true, where Bukkit fires a PlayerTeleportEvent and
     * returns false if a listener cancels it.
     */
    @Override public boolean teleport(Location to) {
        location = to.clone();
        return true;
    }

    @Override public Inv getInventory() { return inventory; }
    public ItemStack getItemOnCursor() { return cursor; }
    @Override public GameMode getGameMode() { return mode; }
    /**
     * No PlayerGameModeChangeEvent is fired, unlike on a server.
     */
    public void setGameMode(GameMode mode) { this.mode = mode; }
    /**
     * This always returns true, where a server returns false for a player hidden with hidePlayer.
     */
    @Override public boolean canSee(Player player) { return true; }
    @Override public void playSound(Location l, String sound, float volume, float pitch) { server.print("[sound " + name + "] " + sound + " " + volume + " " + pitch); }
    // Fake blocks are not shown on the console.
    @Override public void sendBlockChange(Location l, BlockData block) {}
    /**
     * This only prints the amount, where a server adds it to the player's experience and level.
     */
    @Override public void giveExp(int amount) { server.print("[xp " + name + "] +" + amount); }
    /**
     * This does nothing, where a server resends the inventory contents to the client.
     */
    @Override public void updateInventory() {}
    @Override public String toString() { return "StandInPlayer{" + name + "}"; }
}
