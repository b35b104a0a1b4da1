// The stand-in server's one world "world": stone below y=63, air above, dropped items in a list (host stand-in, see README).
package standin;

import java.util.*;
import java.util.function.Consumer;

import org.bukkit.*;
import org.bukkit.block.*;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

/**
 * Serves a fixed terrain computed from y alone and records drops in memory without simulating
 * them.
 */
public final class StandInWorld implements World {
    private static final UUID ID = UUID.fromString("5a1d1000-0000-4000-8000-000000000001");
    private final StandInServer server;
    private final List<Item> drops = new ArrayList<>();

    StandInWorld(StandInServer server) { this.server = server; }

    /** The items dropped so far, oldest first (nothing picks them up). */
    public synchronized List<Item> drops() { return List.copyOf(drops); }

    @Override public UUID getUID() { return ID; }
    @Override public int getMinHeight() { return -64; }
    @Override public int getMaxHeight() { return 320; }
    /**
     * Each call returns a new record, equal to another for the same coordinates, whose type comes
     * from y only.
     */
    @Override public Block getBlockAt(int x, int y, int z) { return new Blk(this, x, y, z); }
    /**
     * Every chunk reports loaded, unlike a real world where the answer depends on what is in
     * memory.
     */
    @Override public boolean isChunkLoaded(int x, int z) { return true; }
    @Override public Item dropItemNaturally(Location location, ItemStack item) { return dropItem(location, item, null); }
    @Override public String toString() { return "world"; }

    /** The function runs before the item "spawns". */
    @Override
    public synchronized Item dropItem(Location location, ItemStack item, Consumer<? super Item> function) {
        if (item == null || item.getType().isAir()) throw new IllegalArgumentException("Cannot drop air");
        Dropped d = new Dropped(location.clone(), item.clone());
        if (function != null) function.accept(d);
        drops.add(d);
        return d;
    }

    record Blk(StandInWorld getWorld, int getX, int getY, int getZ) implements Block {
        private Material type() { return getY < 63 ? Material.STONE : Material.AIR; }

        @Override public Location getLocation() { return new Location(getWorld, getX, getY, getZ); }
        @Override public BlockData getBlockData() { return type().createBlockData(); }
        @Override public BlockState getState() { return new SimpleBlockState(type()); }
    }

    /** A dropped item: where and what. No physics, no pickup: velocity, pickup delay and thrower are not kept. */
    final class Dropped implements Item {
        private final UUID id = UUID.randomUUID();
        private final ItemStack stack;
        private Location location;

        Dropped(Location location, ItemStack stack) {
            this.location = location;
            this.stack = stack;
        }

        @Override public UUID getUniqueId() { return id; }
        @Override public Location getLocation() { return location.clone(); }
        @Override public World getWorld() { return location.getWorld(); }
        @Override public ItemStack getItemStack() { return stack.clone(); }
        @Override public void setVelocity(Vector v) {}
        @Override public void setPickupDelay(int delay) {}
        @Override public void setThrower(UUID uuid) {}
        @Override public void sendMessage(String message) {}
        @Override public boolean hasPermission(String name) { return server.defaultPermission(name, false); }
        @Override public Spigot spigot() { return new Spigot(); }

        @Override public boolean teleport(Location l) {
            location = l.clone();
            return true;
        }
    }
}
