// Stand-in for the Bukkit API type org.bukkit.plugin.java.JavaPlugin (host stand-in, see README).
package org.bukkit.plugin.java;

import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.util.logging.*;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.*;
import org.bukkit.plugin.*;

public abstract class JavaPlugin implements Plugin {
    private final Server server;
    private final PluginDescriptionFile description;
    private final File dataFolder, file;
    private final ClassLoader classLoader;
    private final Logger logger;
    private boolean isEnabled;

    public JavaPlugin() {
        JavaPluginLoader.Init init = JavaPluginLoader.NEXT.get();
        if (init == null) throw new IllegalStateException("JavaPlugin requires to be created by the server's plugin loader");
        server = init.server();
        description = init.description();
        dataFolder = init.dataFolder();
        file = init.file();
        classLoader = init.loader();
        logger = new PluginLogger(this);
    }

    @Override public final Server getServer() { return server; }
    @Override public final PluginDescriptionFile getDescription() { return description; }
    @Override public final File getDataFolder() { return dataFolder; }
    @Override public final String getName() { return description.getName(); }
    @Override public Logger getLogger() { return logger; }
    @Override public final boolean isEnabled() { return isEnabled; }
    protected File getFile() { return file; }
    protected final ClassLoader getClassLoader() { return classLoader; }

    protected final void setEnabled(boolean enabled) {
        if (isEnabled == enabled) return;
        isEnabled = enabled;
        if (enabled) onEnable(); else onDisable();
    }

    /** From this plugin's own jar or directory only; null when absent. */
    @Override
    public InputStream getResource(String filename) {
        if (!(classLoader instanceof URLClassLoader own) || file == null) return null;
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
        if (in == null) throw new IllegalArgumentException("The embedded resource '" + resourcePath + "' cannot be found in " + file);
        File out = new File(dataFolder, resourcePath);
        try (in) {
            out.getParentFile().mkdirs();
            if (!out.exists() || replace) Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
            else logger.warning("Could not save " + out.getName() + " to " + out + " because " + out.getName() + " already exists.");
        } catch (IOException ex) {
            logger.log(Level.SEVERE, "Could not save " + out.getName() + " to " + out, ex);
        }
    }

    public PluginCommand getCommand(String name) {
        PluginCommand command = server.getPluginCommand(name);
        return command != null && command.getPlugin() == this ? command : null;
    }

    @Override public void onLoad() {}
    @Override public void onEnable() {}
    @Override public void onDisable() {}
    @Override public boolean onCommand(CommandSender sender, Command command, String label, String[] args) { return false; }
    @Override public String toString() { return description.getFullName(); }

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
            if (jp.file != null && jp.classLoader == cl) return jp;
            String main = jp.getClass().getPackageName();
            if (byPackage == null && jp.getClass().getClassLoader() == cl && (pkg.equals(main) || pkg.startsWith(main + "."))) byPackage = jp;
        }
        if (byPackage != null) return byPackage;
        throw new IllegalArgumentException(clazz + " is not provided by a plugin");
    }
}
