// The stand-in server's plugin manager: plugin.yml loading, enabling, commands, permissions, events (host stand-in, see README).
package standin;

import java.io.*;
import java.lang.reflect.*;
import java.net.*;
import java.util.*;
import java.util.jar.JarFile;
import java.util.logging.Level;

import org.bukkit.command.*;
import org.bukkit.event.*;
import org.bukkit.plugin.*;
import org.bukkit.plugin.java.*;

public final class StandInPluginManager implements PluginManager {
    private record Handler(Class<? extends Event> type, Listener listener, EventPriority priority, EventExecutor executor,
            Plugin plugin, boolean ignoreCancelled) {}

    private final StandInServer server;
    private final List<Plugin> plugins = new ArrayList<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, String> permissions = new HashMap<>();
    private final List<Handler> handlers = new ArrayList<>();
    private final List<URLClassLoader> loaders = new ArrayList<>();

    StandInPluginManager(StandInServer server) { this.server = server; }

    /** Loads a plugin jar or a directory holding plugin.yml (own class loader, parent first) and calls onLoad. */
    public void loadPlugin(File file) throws IOException, ReflectiveOperationException {
        PluginDescriptionFile description;
        if (file.isDirectory()) {
            try (InputStream in = new FileInputStream(new File(file, "plugin.yml"))) { description = new PluginDescriptionFile(in); }
        } else {
            try (JarFile jar = new JarFile(file)) {
                if (jar.getEntry("plugin.yml") == null) throw new FileNotFoundException(file + " holds no plugin.yml");
                try (InputStream in = jar.getInputStream(jar.getEntry("plugin.yml"))) { description = new PluginDescriptionFile(in); }
            }
        }
        if (getPlugin(description.getName()) != null) throw new IllegalStateException("Ambiguous plugin name " + description.getName());
        // The loader's only parent is the server's loader, so one plugin cannot load another
        // plugin's classes, where Bukkit's plugin class loaders look them up across plugins.
        URLClassLoader loader = new URLClassLoader(new URL[] {file.toURI().toURL()}, StandInServer.class.getClassLoader());
        loaders.add(loader);
        add(Class.forName(description.getMain(), true, loader).asSubclass(JavaPlugin.class), description, file, loader);
    }

    /** A plugin that comes with the stand-in: no jar, the server's class loader. */
    public void addBuiltIn(Class<? extends JavaPlugin> main, String name, String version) throws ReflectiveOperationException {
        add(main, new PluginDescriptionFile(name, version, main.getName()), null, main.getClassLoader());
    }

    private void add(Class<? extends JavaPlugin> main, PluginDescriptionFile d, File file, ClassLoader loader)
            throws ReflectiveOperationException {
        File data = new File(server.dir(), "plugins/" + d.getName());
        JavaPlugin plugin = JavaPluginLoader.create(main, server, d, data, file, loader);
        plugins.add(plugin);
        d.getCommands().forEach((name, yaml) -> {
            PluginCommand command = PluginCommand.fromYaml(plugin, yaml == null ? Map.of() : yaml);
            List<String> labels = new ArrayList<>(List.of(name));
            labels.addAll(command.getAliases());
            for (String label : labels) {
                String l = label.toLowerCase(Locale.ROOT);
                commands.putIfAbsent(l, command);
                commands.putIfAbsent(d.getName().toLowerCase(Locale.ROOT) + ":" + l, command);
            }
        });
        d.getPermissions().forEach(permissions::putIfAbsent);
        plugin.getLogger().info("Loading " + d.getFullName());
        plugin.onLoad();
    }

    /** Enables every loaded plugin, each after the plugins it depends or soft-depends on. */
    public void enableAll() {
        List<Plugin> rest = new ArrayList<>(plugins);
        while (!rest.isEmpty()) {
            // The order follows depend and softdepend only, and loadbefore from plugin.yml is not
            // considered, unlike Bukkit.
            Plugin next = rest.stream().filter(p -> rest.stream().noneMatch(o -> o != p && (p.getDescription().getDepend().contains(o.getName())
                    || p.getDescription().getSoftDepend().contains(o.getName())))).findFirst().orElse(rest.get(0));
            rest.remove(next);
            // A missing hard dependency is only found here, after onLoad has already run, where
            // Bukkit does not load such a plugin at all.
            List<String> missing = next.getDescription().getDepend().stream().filter(d -> getPlugin(d) == null).toList();
            if (missing.isEmpty()) enablePlugin(next);
            else server.getLogger().severe("Could not load '" + next.getName() + "': Unknown/missing dependency plugins: " + missing);
        }
    }

    PluginCommand command(String label) { return commands.get(label.toLowerCase(Locale.ROOT)); }

    /** A node's plugin.yml default (true, false, op, not op), else op only (as Bukkit). */
    boolean permissionDefault(String node, boolean op) {
        // Only the node's own default counts, so permission children from plugin.yml are not
        // granted through their parent as they are on a server.
        return switch (permissions.getOrDefault(node.toLowerCase(Locale.ROOT), "op").toLowerCase(Locale.ROOT).replaceAll("[^a-z!]", "")) {
            case "true" -> true;
            case "false" -> false;
            case "!op", "notop", "!operator", "notoperator", "!admin", "notadmin" -> !op;
            default -> op;
        };
    }

    void close() {
        for (URLClassLoader l : loaders) {
            try {
                l.close();
            } catch (IOException ignored) {
                // nothing left to do
            }
        }
    }

    @Override public Plugin getPlugin(String name) {
        for (Plugin p : plugins) if (p.getName().equals(name)) return p;
        return null;
    }

    @Override public Plugin[] getPlugins() { return plugins.toArray(new Plugin[0]); }

    private void enablePlugin(Plugin plugin) {
        plugin.getLogger().info("Enabling " + plugin.getDescription().getFullName());
        try {
            JavaPluginLoader.setEnabled((JavaPlugin) plugin, true);
        } catch (Throwable ex) {
            server.getLogger().log(Level.SEVERE, "Error occurred while enabling " + plugin.getDescription().getFullName() + " (Is it up to date?)", ex);
            disablePlugin(plugin);
        }
    }

    /** onDisable runs with isEnabled() already false; then the plugin's tasks, services and listeners go. */
    @Override
    public void disablePlugin(Plugin plugin) {
        if (!plugin.isEnabled()) return;
        plugin.getLogger().info("Disabling " + plugin.getDescription().getFullName());
        try {
            JavaPluginLoader.setEnabled((JavaPlugin) plugin, false);
        } catch (Throwable ex) {
            server.getLogger().log(Level.SEVERE, "Error occurred while disabling " + plugin.getDescription().getFullName(), ex);
        }
        server.getScheduler().cancelTasks(plugin);
        server.getServicesManager().unregisterAll(plugin);
        synchronized (handlers) { handlers.removeIf(h -> h.plugin() == plugin); }
    }

    void disablePlugins() { for (int i = plugins.size() - 1; i >= 0; i--) disablePlugin(plugins.get(i)); }

    /** Handlers by priority LOWEST..MONITOR, registration order within one; a throwing handler is logged. */
    @Override
    public void callEvent(Event event) {
        // No thread check is made, where Bukkit throws for a synchronous event called off the main
        // thread and for an asynchronous one called on it.
        List<Handler> snapshot;
        synchronized (handlers) { snapshot = List.copyOf(handlers); }
        for (Handler h : snapshot) {
            if (!h.type().isInstance(event) || !h.plugin().isEnabled()) continue;
            if (h.ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) continue;
            try {
                h.executor().execute(h.listener(), event);
            } catch (Throwable ex) {
                server.getLogger().log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to "
                        + h.plugin().getDescription().getFullName(), ex instanceof EventException && ex.getCause() != null ? ex.getCause() : ex);
            }
        }
    }

    /** Every @EventHandler method (public or declared) with one Event parameter. */
    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        Set<Method> methods = new TreeSet<>(Comparator.comparing(Method::toString));
        methods.addAll(List.of(listener.getClass().getMethods()));
        methods.addAll(List.of(listener.getClass().getDeclaredMethods()));
        for (Method m : methods) {
            EventHandler eh = m.getAnnotation(EventHandler.class);
            if (eh == null || m.isBridge() || m.isSynthetic()) continue;
            if (m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                server.getLogger().severe(plugin.getDescription().getFullName() + " attempted to register an invalid EventHandler method signature \""
                        + m.toGenericString() + "\" in " + listener.getClass());
                continue;
            }
            // No HandlerList is looked up, so an event class without a static getHandlerList is
            // accepted, where Bukkit throws IllegalPluginAccessException.
            Class<? extends Event> type = m.getParameterTypes()[0].asSubclass(Event.class);
            m.setAccessible(true);
            registerEvent(type, listener, eh.priority(), (l, e) -> {
                try {
                    if (type.isInstance(e)) m.invoke(l, e);
                } catch (InvocationTargetException ex) {
                    throw new EventException(ex.getCause());
                } catch (ReflectiveOperationException ex) {
                    throw new EventException(ex);
                }
            }, plugin, eh.ignoreCancelled());
        }
    }

    @Override
    public void registerEvent(Class<? extends Event> event, Listener listener, EventPriority priority, EventExecutor executor,
            Plugin plugin, boolean ignoreCancelled) {
        if (!plugin.isEnabled()) throw new IllegalPluginAccessException("Plugin attempted to register " + event + " while not enabled");
        synchronized (handlers) {
            int at = 0;
            while (at < handlers.size() && handlers.get(at).priority().compareTo(priority) <= 0) at++;
            handlers.add(at, new Handler(event, listener, priority, executor, plugin, ignoreCancelled));
        }
    }
}
