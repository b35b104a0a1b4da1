// Stand-in for the Bukkit API type org.bukkit.plugin.java.JavaPlugin (host stand-in, see README).
package org.bukkit.plugin.java;

import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.util.logging.*;

import org.bukkit.*;
import org.bukkit.command.*;
import org.bukkit.plugin.*;

public abstract class JavaPlugin implements Plugin {
    private final JavaPluginLoader.Init init;
    private final Logger logger;
    private boolean isEnabled;

    public JavaPlugin() {
        // The Init comes from JavaPluginLoader.create on this same thread, so constructing a
        // plugin any other way throws. Bukkit instead requires the plugin's class to be loaded by
        // its plugin class loader, which supplies these values.
        init = JavaPluginLoader.NEXT.get();
        if (init == null) throw new IllegalStateException("JavaPlugin requires to be created by the server's plugin loader");
        String prefix = "[" + getName() + "] ";
        // Bukkit's PluginLogger: the plugin's name before every record, then the server's logger.
        logger = new Logger(getName(), null) {
            @Override public void log(LogRecord record) {
                record.setMessage(prefix + record.getMessage());
                super.log(record);
            }
        };
        logger.setParent(init.server().getLogger());
    }

    @Override public final Server getServer() { return init.server(); }
    @Override public final PluginDescriptionFile getDescription() { return init.description(); }
    @Override public final File getDataFolder() { return init.dataFolder(); }
    @Override public final String getName() { return init.description().getName(); }
    @Override public Logger getLogger() { return logger; }
    @Override public final boolean isEnabled() { return isEnabled; }

    protected final void setEnabled(boolean enabled) {
        if (isEnabled == enabled) return;
        isEnabled = enabled;
        if (enabled) onEnable();
        else onDisable();
    }

    /** From this plugin's own jar or directory only; null when absent. */
    @Override
    public InputStream getResource(String filename) {
        if (!(init.loader() instanceof URLClassLoader own) || init.file() == null) return null;
        try {
            URL url = own.findResource(filename);
            if (url == null) return null;
            URLConnection connection = url.openConnection();
            connection.setUseCaches(false);
            return connection.getInputStream();
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public void saveResource(String resourcePath, boolean replace) {
        if (resourcePath == null || resourcePath.isEmpty()) throw new IllegalArgumentException("ResourcePath cannot be null or empty");
        resourcePath = resourcePath.replace('\\', '/');
        InputStream in = getResource(resourcePath);
        if (in == null) throw new IllegalArgumentException("The embedded resource '" + resourcePath + "' cannot be found in " + init.file());
        File out = new File(getDataFolder(), resourcePath);
        try (in) {
            out.getParentFile().mkdirs();
            if (!out.exists() || replace) Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
            else logger.warning("Could not save " + out.getName() + " to " + out + " because " + out.getName() + " already exists.");
        } catch (IOException ex) {
            logger.log(Level.SEVERE, "Could not save " + out.getName() + " to " + out, ex);
        }
    }

    public PluginCommand getCommand(String name) {
        // The name is looked up exactly as given. Bukkit's getCommand lowercases it and, when that
        // finds no command of this plugin, also tries the plugin's lowercased name, a colon and
        // the name.
        PluginCommand command = getServer().getPluginCommand(name);
        return command != null && command.getPlugin() == this ? command : null;
    }

    @Override public void onLoad() {}
    @Override public void onEnable() {}
    @Override public void onDisable() {}
    @Override public boolean onCommand(CommandSender sender, Command command, String label, String[] args) { return false; }
    @Override public String toString() { return getDescription().getFullName(); }

    /**
     * The plugin whose class loader defined the class; when a parent loader defined it (tests put the
     * plug-in on the class path), the plugin whose main class has that loader and whose package is the
     * class's package or a parent of it.
     */
    public static JavaPlugin getProvidingPlugin(Class<?> clazz) {
        ClassLoader cl = clazz.getClassLoader();
        String pkg = clazz.getPackageName();
        JavaPlugin byPackage = null;
        for (Plugin p : Bukkit.getPluginManager().getPlugins()) {
            if (!(p instanceof JavaPlugin jp)) continue;
            if (jp.init.file() != null && jp.init.loader() == cl) return jp;
            String main = jp.getClass().getPackageName();
            if (byPackage == null && jp.getClass().getClassLoader() == cl && (pkg.equals(main) || pkg.startsWith(main + "."))) byPackage = jp;
        }
        if (byPackage != null) return byPackage;
        throw new IllegalArgumentException(clazz + " is not provided by a plugin");
    }
}
