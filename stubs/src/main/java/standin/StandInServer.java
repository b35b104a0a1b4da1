// The stand-in server behind org.bukkit.Bukkit: players, world, plugins, scheduler, services (host stand-in, see README).
package standin;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.function.Consumer;
import java.util.logging.*;

import org.bukkit.*;
import org.bukkit.command.*;
import org.bukkit.entity.Player;
import org.bukkit.event.player.*;
import org.bukkit.inventory.*;
import org.bukkit.plugin.*;
import org.bukkit.profile.PlayerProfile;

/**
 * Holds one world, the joined players and the plugins, and drives them by direct calls: join,
 * chat, quit, dispatchCommand and stop fire their Bukkit events on the caller's thread, and the
 * constructor installs the instance through Bukkit.setServer.
 */
public final class StandInServer implements Server {
    private final File dir;
    private final Consumer<String> out;
    private final Logger logger = Logger.getAnonymousLogger();
    private final StandInPluginManager plugins = new StandInPluginManager(this);
    private final StandInScheduler scheduler = new StandInScheduler(this);
    private final Services services = new Services();
    private final StandInWorld world = new StandInWorld(this);
    private final Map<UUID, StandInPlayer> players = new LinkedHashMap<>();
    private final Map<UUID, String> knownNames = new HashMap<>();
    private final Map<Inventory, String> titles = Collections.synchronizedMap(new WeakHashMap<>());
    private final ConsoleCommandSender console = new ConsoleSender();

    /** Boots an empty server in {@code dir}, prints through {@code out}, and becomes Bukkit's server. */
    public StandInServer(File dir, Consumer<String> out) {
        this.dir = dir;
        this.out = out;
        new File(dir, "plugins").mkdirs();
        logger.setUseParentHandlers(false);
        logger.setLevel(Level.INFO);
        logger.addHandler(new Handler() {
            @Override public void publish(LogRecord r) {
                String line = "[" + r.getLevel().getName() + "] " + new SimpleFormatter().formatMessage(r);
                if (r.getThrown() != null) {
                    StringWriter trace = new StringWriter();
                    r.getThrown().printStackTrace(new PrintWriter(trace));
                    line += "\n" + trace.toString().stripTrailing();
                }
                print(line);
            }
            @Override public void flush() {}
            @Override public void close() {}
        });
        Bukkit.setServer(this);
    }

    public void print(String line) { out.accept(line); }

    /** The UUID an offline-mode server gives the name. */
    public static UUID offlineId(String name) { return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)); }

    public File dir() { return dir; }
    public StandInWorld world() { return world; }

    public void join(String name) {
        if (getPlayerExact(name) != null) throw new IllegalStateException(name + " is already online");
        StandInPlayer p = new StandInPlayer(this, name, offlineId(name));
        players.put(p.getUniqueId(), p);
        knownNames.put(p.getUniqueId(), name);
        logger.info(name + " joined the game");
        plugins.callEvent(new PlayerJoinEvent(p));
    }

    public void quit(StandInPlayer p) {
        p.closeInventory();
        plugins.callEvent(new PlayerQuitEvent(p));
        players.remove(p.getUniqueId());
        p.setOffline();
        logger.info(p.getName() + " left the game");
    }

    /** Fires the chat event (synchronously); unless cancelled every recipient gets "<NAME> TEXT". */
    public void chat(StandInPlayer p, String message) {
        // The event is fired on the calling thread, not from an asynchronous chat thread as in
        // Bukkit, and the line sent ignores the event's format, so a plugin's setFormat has no
        // effect here.
        AsyncPlayerChatEvent e = new AsyncPlayerChatEvent(p, message, new LinkedHashSet<>(players.values()));
        plugins.callEvent(e);
        if (!e.isCancelled()) for (Player r : e.getRecipients()) r.sendMessage("<" + p.getName() + "> " + e.getMessage());
    }

    /** Disables the plugins (last loaded first) while the players are still online. */
    public void stop() {
        logger.info("Stopping server");
        plugins.disablePlugins();
        for (StandInPlayer p : players.values()) p.setOffline();
        players.clear();
        plugins.close();
    }

    boolean defaultPermission(String node, boolean op) { return plugins.permissionDefault(node, op); }

    String titleOf(Inventory inventory) { return titles.getOrDefault(inventory, "Chest"); }

    public StandInPlayer getPlayerExact(String name) {
        for (StandInPlayer p : players.values()) if (p.getName().equalsIgnoreCase(name)) return p;
        return null;
    }

    /** The online player or an offline one with the offline-mode UUID. */
    public OfflinePlayer getOfflinePlayer(String name) {
        Player online = getPlayerExact(name);
        return online != null ? online : new Offline(this, offlineId(name), name);
    }

    /** Unknown commands answer as Spigot; an executor's exception is logged and the sender told. */
    public void dispatchCommand(CommandSender sender, String commandLine) {
        String[] parts = (commandLine.startsWith("/") ? commandLine.substring(1) : commandLine).split(" ");
        PluginCommand command = plugins.command(parts[0]);
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return;
        }
        try {
            command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        } catch (RuntimeException ex) {
            sender.sendMessage("\u00a7cAn internal error occurred while attempting to perform this command");
            logger.log(Level.SEVERE, "Unhandled exception executing command '" + parts[0] + "' in plugin "
                    + command.getPlugin().getDescription().getFullName(), ex);
        }
    }

    /**
     * Both version strings are fixed values rather than ones read from a running game server.
     */
    @Override public String getVersion() { return "stand-in Paper API 1.21"; }
    @Override public String getBukkitVersion() { return "1.21.4-R0.1-SNAPSHOT"; }
    @Override public Logger getLogger() { return logger; }
    @Override public StandInPluginManager getPluginManager() { return plugins; }
    @Override public StandInScheduler getScheduler() { return scheduler; }
    @Override public ServicesManager getServicesManager() { return services; }
    /**
     * Returns a snapshot copy, whereas Bukkit documents a live view, so a caller must ask again
     * after a join or quit.
     */
    @Override public Collection<StandInPlayer> getOnlinePlayers() { return List.copyOf(players.values()); }
    @Override public StandInPlayer getPlayer(UUID id) { return players.get(id); }

    /** Exact name first, else the shortest name starting with it (as Bukkit). */
    @Override public StandInPlayer getPlayer(String name) {
        StandInPlayer found = getPlayerExact(name);
        if (found != null) return found;
        for (StandInPlayer p : players.values()) {
            if (p.getName().toLowerCase(Locale.ROOT).startsWith(name.toLowerCase(Locale.ROOT))
                    && (found == null || p.getName().length() < found.getName().length())) found = p;
        }
        return found;
    }

    @Override public OfflinePlayer getOfflinePlayer(UUID id) {
        Player online = getPlayer(id);
        return online != null ? online : new Offline(this, id, knownNames.get(id));
    }

    /**
     * Only the single world's UUID resolves; any other UUID gives null.
     */
    @Override public World getWorld(UUID id) { return world.getUID().equals(id) ? world : null; }
    @Override public ConsoleCommandSender getConsoleSender() { return console; }
    @Override public PluginCommand getPluginCommand(String name) { return plugins.command(name); }
    @Override public PlayerProfile createPlayerProfile(UUID id, String name) { return new SimpleProfile(id, name); }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        if (size < 9 || size > 54 || size % 9 != 0) {
            throw new IllegalArgumentException("Size for custom inventory must be a multiple of 9 between 9 and 54 slots (got " + size + ")");
        }
        Inventory inventory = new SimpleInventory(owner, size);
        if (title != null) titles.put(inventory, title);
        return inventory;
    }

    /** A player who is not online; the name is known once they joined this server. */
    record Offline(StandInServer server, UUID getUniqueId, String getName) implements OfflinePlayer {
        @Override public boolean isOnline() { return server.getPlayer(getUniqueId) != null; }
        @Override public boolean equals(Object o) { return o instanceof OfflinePlayer p && getUniqueId.equals(p.getUniqueId()); }
        @Override public int hashCode() { return getUniqueId.hashCode(); }
    }

    private final class ConsoleSender implements ConsoleCommandSender {
        @Override public void sendMessage(String message) { if (message != null) print("[to console] " + message); }
        @Override public boolean hasPermission(String name) { return defaultPermission(name, true); }
        @Override public Spigot spigot() { return new Spigot(); }
    }

    /** Services by class; the highest priority (first registered among equals) wins. */
    private static final class Services implements ServicesManager {
        private final List<RegisteredServiceProvider<?>> list = new ArrayList<>();

        @Override public synchronized <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
            // Unlike Bukkit's services manager, registering here fires no ServiceRegisterEvent.
            list.add(new RegisteredServiceProvider<>(service, provider, priority, plugin));
        }

        @Override public synchronized void unregisterAll(Plugin plugin) { list.removeIf(r -> r.getPlugin() == plugin); }

        @SuppressWarnings("unchecked")
        @Override public synchronized <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
            return (RegisteredServiceProvider<T>) list.stream().filter(r -> r.getService() == service)
                    .max(Comparator.comparing(RegisteredServiceProvider::getPriority)).orElse(null);
        }
    }
}
