package net.beltaza.orders.lib.gui;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.beltaza.orders.lib.platform.Scheduler;
import net.beltaza.orders.lib.text.Text;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.TileState;
import org.bukkit.block.sign.Side;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;

/**
 * Asks for a search term by sending the player a fake sign block and opening a virtual sign
 * editor on it. Only for servers that offer {@code Player#openVirtualSign} and
 * {@code UncheckedSignChangeEvent} (Paper or Folia); anything else leaves {@link #active()}
 * false so the menus keep searching by chat.
 * <p>
 * The sign is placed at the first height among {@link #ABSTAENDE} around the player that holds
 * no tile entity. The real block is sent back to the player when the reply arrives, when the
 * timeout runs out, or when a new search replaces the open one.
 */
public final class SignInput implements Listener {

    /** Longest search term that is kept. */
    public static final int MAX_LENGTH = 256;

    private static final char PARAGRAPH = '\u00a7';

    /** Heights around the player at which a spot for the sign is looked for; first hit wins. */
    private static final int[] ABSTAENDE = {-3, -2, -4, 3, 4};

    /** All sign and sign event APIs, looked up reflectively so the plugin still starts without them. */
    private static final class Api {

        /** Which API is missing, or null when sign input is available. */
        static final String MISSING;

        /** {@code Player#openVirtualSign(Position, Side)}. */
        static final Method OPEN;
        /** {@code Position.block(int, int, int)}. */
        static final Method BLOCK;
        /** The reply event, {@code UncheckedSignChangeEvent}. */
        static final Class<? extends Event> REPLY;
        /** {@code UncheckedSignChangeEvent#getEditedBlockPosition()}. */
        static final Method POSITION;
        /** {@code UncheckedSignChangeEvent#getSide()}. */
        static final Method SIDE;
        /** {@code UncheckedSignChangeEvent#lines()}. */
        static final Method LINES;
        /** {@code Position#blockX()}, {@code blockY()}, {@code blockZ()}. */
        static final Method X;
        static final Method Y;
        static final Method Z;
        /** {@code PlainTextComponentSerializer.plainText()} and {@code serialize(Component)}. */
        static final Object PLAIN;
        static final Method SERIALIZE;

        static {
            String missing = null;
            Method open = null, block = null, x = null, y = null, z = null;
            Method position = null, side = null, lines = null;
            Object plain = null;
            Method serialize = null;

            // Names the lookup in progress, so a failure can report what is missing.
            String step = "io.papermc.paper.math.Position";
            Class<? extends Event> reply = null;
            try {
                Class<?> positionClass = Class.forName(step);
                step = "Player#openVirtualSign";
                open = Player.class.getMethod("openVirtualSign", positionClass, Side.class);
                step = "Position.block";
                block = positionClass.getMethod("block", int.class, int.class, int.class);
                x = positionClass.getMethod("blockX");
                y = positionClass.getMethod("blockY");
                z = positionClass.getMethod("blockZ");

                step = "io.papermc.paper.event.packet.UncheckedSignChangeEvent";
                Class<?> rawEvent = Class.forName(step);
                reply = rawEvent.asSubclass(Event.class);
                position = rawEvent.getMethod("getEditedBlockPosition");
                side = rawEvent.getMethod("getSide");
                lines = rawEvent.getMethod("lines");

                step = "net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer";
                Class<?> serializer = Class.forName(step);
                // plainText() is static, so it is invoked without a target.
                plain = serializer.getMethod("plainText").invoke(null);
                serialize = serializer.getMethod("serialize", Class.forName("net.kyori.adventure.text.Component"));
            } catch (ReflectiveOperationException | LinkageError | ClassCastException e) {
                // Only the first failing lookup is named. Every field set after it stays null, and
                // MISSING is non-null then.
                missing = step;
            }
            MISSING = missing;
            OPEN = open;
            BLOCK = block;
            REPLY = reply;
            POSITION = position;
            SIDE = side;
            LINES = lines;
            X = x;
            Y = y;
            Z = z;
            PLAIN = plain;
            SERIALIZE = serialize;
        }
    }

    private final Plugin plugin;

    private static final class Pending {
        final Player player;
        /** The hint lines without colours, to recognise them in the reply. */
        final List<String> hintPlain;
        final List<String> hintShown;
        final Consumer<String> handler;
        final Runnable fallback;
        UUID world;
        int x, y, z;
        /** Until when an answer still counts. */
        long expiresAt;
        /** The timeout for this search. Null if no sign is shown yet and there is nothing to cancel. */
        volatile Scheduler.Task timer;
        volatile boolean shown;

        Pending(Player player, List<String> hints, Consumer<String> handler, Runnable fallback) {
            this.player = player;
            List<String> shown = new ArrayList<>(3);
            List<String> plain = new ArrayList<>(3);
            for (int i = 0; i < 3; i++) {
                // Missing or null hints become empty lines, so there are always exactly three.
                String line = hints != null && i < hints.size() && hints.get(i) != null ? hints.get(i) : "";
                String coloured = Text.chat(line);
                shown.add(coloured);
                String clean = ChatColor.stripColor(coloured);
                // Stripped, like the reply text it is compared with in read().
                plain.add(clean == null ? "" : clean.strip());
            }
            this.hintShown = shown;
            this.hintPlain = plain;
            this.handler = handler;
            this.fallback = fallback;
        }
    }

    private final Map<UUID, Pending> waiting = new ConcurrentHashMap<>();

    /** Whether searches go to a sign; set by configure() and turned off when opening fails. */
    private volatile boolean active;
    /** Replies are a single global listener, registering it again would deliver everything twice. */
    private boolean registered;
    /** The warning that the feature is missing is only logged once. */
    private boolean fallbackReported;

    private long timeoutTicks = 20L * 60;

    public SignInput(Plugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Reads the setting and registers the listeners once, on servers that actually have the API.
     */
    public void configure(String label, boolean wanted, int timeoutSeconds) {
        // Never below 5 seconds; 0 or a negative value becomes 100 ticks.
        timeoutTicks = 20L * Math.max(5, timeoutSeconds);
        if (!wanted) {
            active = false;
            return;
        }
        if (Api.MISSING != null) {
            active = false;
            if (!fallbackReported) {
                fallbackReported = true;
                plugin.getLogger().warning(label + " is 'sign', but this server cannot open a sign editor"
                        + " without a real sign (needs Paper or Folia with Player#openVirtualSign and"
                        + " UncheckedSignChangeEvent; missing: " + Api.MISSING + ")."
                        + " Searching by chat instead.");
            }
            return;
        }
        if (!registered) {
            Bukkit.getPluginManager().registerEvents(this, plugin);
            // ignoreCancelled is false, so the reply is received even if another plugin cancelled
            // it.
            Bukkit.getPluginManager().registerEvent(Api.REPLY, this, EventPriority.LOWEST,
                    (listener, event) -> onReply(event), plugin, false);
            registered = true;
            plugin.getLogger().info(label + ": sign - searches are typed on a sign.");
        }
        active = true;
    }

    public boolean active() {
        return active;
    }

    /**
     * Shows the sign and takes the next answer as a search. A new search replaces an open one, so
     * signs never stack. If showing fails, the fallback runs instead so the player is not left
     * with nothing.
     */
    public void ask(Player player, List<String> hints, Consumer<String> onText, Runnable fallback) {
        Pending pending = new Pending(player, hints, onText, fallback);
        Pending previous = waiting.put(player.getUniqueId(), pending);
        // The old search's timer is cancelled and its sign reset before the new one is shown.
        if (previous != null) retire(previous);
        try {
            Scheduler.atEntity(plugin, player, () -> show(pending));
        } catch (RuntimeException e) {
            // The task could not be scheduled for the player.
            waiting.remove(player.getUniqueId(), pending);
            pending.fallback.run();
        }
    }

    private void show(Pending pending) {
        Player player = pending.player;
        // The task runs later; by then a newer search may have replaced this one, or the player
        // may have left.
        if (waiting.get(player.getUniqueId()) != pending || !player.isOnline()) return;
        // Close any open menu before the editor opens.
        player.closeInventory();

        Block spot = pickSpot(player);
        if (spot == null) {
            waiting.remove(player.getUniqueId(), pending);
            pending.fallback.run();
            return;
        }
        Location spotLoc = spot.getLocation();
        pending.world = spot.getWorld().getUID();
        pending.x = spot.getX();
        pending.y = spot.getY();
        pending.z = spot.getZ();
        // One tick is 50 ms, so the default 1200 ticks gives 60000 ms.
        pending.expiresAt = System.currentTimeMillis() + timeoutTicks * 50L;
        // Set before sending, so restore() on a failure below still resets a block that may
        // already have changed.
        pending.shown = true;
        try {
            // Fake sign block with the hints on lines two to four, then the editor on it.
            player.sendBlockChange(spotLoc, Material.OAK_SIGN.createBlockData());
            player.sendSignChange(spotLoc,
                    new String[]{"", pending.hintShown.get(0), pending.hintShown.get(1), pending.hintShown.get(2)});
            Object spotApi = Api.BLOCK.invoke(null, pending.x, pending.y, pending.z);
            Api.OPEN.invoke(player, spotApi, Side.FRONT);
        } catch (ReflectiveOperationException | RuntimeException e) {
            // Turned off for all later searches, not just this one; the menus then use chat.
            active = false;
            plugin.getLogger().warning("Could not open the search sign, using chat from now on: " + e);
            waiting.remove(player.getUniqueId(), pending);
            restore(pending);
            pending.fallback.run();
            return;
        }

        // Without an answer the sign is reset once the timeout runs out.
        pending.timer = Scheduler.later(plugin, () -> expire(pending), timeoutTicks);
    }

    /**
     * The first height among {@link #ABSTAENDE} around the player, within the world's limits, whose
     * block is no tile entity. Null if there is none.
     */
    private static Block pickSpot(Player player) {
        Location base = player.getLocation();
        World world = base.getWorld();
        if (world == null) return null;
        int min = world.getMinHeight();
        // getMaxHeight() is exclusive, hence the -1.
        int max = world.getMaxHeight() - 1;
        for (int offset : ABSTAENDE) {
            int y = base.getBlockY() + offset;
            if (y < min || y > max) continue;
            Block block = world.getBlockAt(base.getBlockX(), y, base.getBlockZ());
            // Blocks holding a tile entity are never used for the fake sign.
            if (block.getState() instanceof TileState) continue;
            return block;
        }
        return null;
    }

    /**
     * Takes a sign reply only for the sign shown to this player, resets the block and hands the
     * term to the handler in the player's region.
     */
    private void onReply(Event raw) {
        // Needed because the player is taken from the PlayerEvent.
        if (!Api.REPLY.isInstance(raw) || !(raw instanceof PlayerEvent playerEvent)) return;
        Player player = playerEvent.getPlayer();

        Pending pending = waiting.get(player.getUniqueId());
        if (pending == null || !pending.shown) return;

        try {
            Object position = Api.POSITION.invoke(raw);
            // Each blockX/Y/Z result is unboxed from the reflective call.
            if ((int) Api.X.invoke(position) != pending.x
                    || (int) Api.Y.invoke(position) != pending.y
                    || (int) Api.Z.invoke(position) != pending.z) {
                return;
            }
            // Only the front side is ever opened.
            if (Api.SIDE.invoke(raw) != Side.FRONT) return;
            // The coordinates alone would also match the same spot in another world.
            if (!player.getWorld().getUID().equals(pending.world)) return;

            // Whoever removes the entry first handles it; the reply and the timeout may race.
            if (!waiting.remove(player.getUniqueId(), pending)) return;
            // This listener runs at LOWEST, first, so later listeners see the reply already
            // cancelled.
            if (raw instanceof Cancellable editable) editable.setCancelled(true);

            Scheduler.Task task = pending.timer;
            if (task != null) task.cancel();
            restore(pending);

            // An answer after the timeout does not count.
            if (System.currentTimeMillis() > pending.expiresAt) return;

            String term = read(Api.LINES.invoke(raw), pending.hintPlain);
            // The handler touches the inventory, that belongs to the player's region.
            Scheduler.atEntity(plugin, player, () -> pending.handler.accept(term.isEmpty() ? null : term));
        } catch (ReflectiveOperationException | RuntimeException e) {
            plugin.getLogger().warning("Could not read the search sign: " + e);
        }
    }

    /**
     * The search term out of the sign lines. The first line always counts; later lines that
     * still read exactly as their hint are skipped.
     */
    private static String read(Object componentLines, List<String> hints) throws ReflectiveOperationException {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < 4 && i < ((List<?>) componentLines).size(); i++) {
            Object line = ((List<?>) componentLines).get(i);
            // A null line counts as empty.
            String text = line == null ? "" : (String) Api.SERIALIZE.invoke(Api.PLAIN, line);
            if (i > 0 && text.strip().equals(hints.get(i - 1))) continue;
            // Every line is joined with a leading space; clean() drops the leading one and folds
            // repeats.
            out.append(' ').append(text);
        }
        return clean(out.toString());
    }

    /**
     * Strips colour codes, section signs and control characters, folds whitespace to single
     * spaces without leading or trailing ones, and cuts the result at {@link #MAX_LENGTH}.
     */
    private static String clean(String raw) {
        String stripped = ChatColor.stripColor(raw);
        StringBuilder out = new StringBuilder(stripped == null ? 0 : stripped.length());
        boolean space = false;
        String source = stripped == null ? "" : stripped;
        for (int i = 0; i < source.length(); i++) {
            char c = source.charAt(i);
            if (Character.isWhitespace(c)) {
                // Only a space between words is kept.
                space = out.length() > 0;
                continue;
            }
            // stripColor removes code pairs only, so a lone section sign can still be left here.
            if (c == PARAGRAPH || Character.isISOControl(c)) continue;
            if (space) {
                out.append(' ');
                space = false;
            }
            out.append(c);
        }
        String result = out.toString();
        // Cutting at the limit can leave a space as the last character, so the cut is stripped
        // again. For example, a 300-character result with a space at index 255 becomes 255
        // characters, not 256.
        return result.length() > MAX_LENGTH ? result.substring(0, MAX_LENGTH).strip() : result;
    }

    private void expire(Pending pending) {
        // Does nothing if a reply or a newer search already took the entry.
        if (!waiting.remove(pending.player.getUniqueId(), pending)) return;
        restore(pending);
    }

    private void retire(Pending pending) {
        Scheduler.Task task = pending.timer;
        if (task != null) task.cancel();
        restore(pending);
    }

    /**
     * Sends the real block back to the player in place of the fake sign, from the region of the
     * sign. Skipped when the player is gone, in another world, the chunk is not loaded, or a newer
     * search already shows its sign at the same spot.
     */
    private void restore(Pending pending) {
        // Nothing was sent to the player, so there is nothing to reset.
        if (!pending.shown) return;
        World world = Bukkit.getWorld(pending.world);
        if (world == null) return;
        Location location = new Location(world, pending.x, pending.y, pending.z);
        Player player = pending.player;
        try {
            Scheduler.atLocation(plugin, location, () -> {
                if (!player.isOnline() || !world.equals(player.getWorld())) return;
                // Block to chunk coordinates via an arithmetic shift, which rounds down. For
                // example, x = -17 gives chunk -2, where -17 / 16 would give -1.
                if (!world.isChunkLoaded(pending.x >> 4, pending.z >> 4)) return;
                Pending live = waiting.get(player.getUniqueId());
                // A newer search showing its sign on the same block would lose it if the real
                // block were sent now.
                if (live != null && live != pending && live.shown
                        && live.x == pending.x && live.y == pending.y && live.z == pending.z
                        && pending.world.equals(live.world)) return;
                player.sendBlockChange(location, location.getBlock().getBlockData());
            });
        } catch (RuntimeException e) {
            // A reset that cannot be scheduled is only logged at fine level.
            plugin.getLogger().fine("Search sign not reset: " + e);
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // Only the timer is cancelled here; the player is gone, so no block is sent back.
        Pending pending = waiting.remove(event.getPlayer().getUniqueId());
        if (pending != null) {
            Scheduler.Task task = pending.timer;
            if (task != null) task.cancel();
        }
    }
}
