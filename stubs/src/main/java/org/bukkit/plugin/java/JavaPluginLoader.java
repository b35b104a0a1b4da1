// Stand-in for the Bukkit API type org.bukkit.plugin.java.JavaPluginLoader (host stand-in, see README).
package org.bukkit.plugin.java;

import java.io.File;

import org.bukkit.Server;
import org.bukkit.plugin.PluginDescriptionFile;

/** How the stand-in server creates, enables and disables a JavaPlugin (the real loader is not API-shaped). */
public final class JavaPluginLoader {
    record Init(Server server, PluginDescriptionFile description, File dataFolder, File file, ClassLoader loader) {}

    static final ThreadLocal<Init> NEXT = new ThreadLocal<>();

    private JavaPluginLoader() {}

    /** Instantiates {@code main} with its no-arg constructor, initialised with these values. */
    public static JavaPlugin create(Class<? extends JavaPlugin> main, Server server, PluginDescriptionFile description,
            File dataFolder, File file, ClassLoader loader) throws ReflectiveOperationException {
        NEXT.set(new Init(server, description, dataFolder, file, loader));
        try {
            var constructor = main.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } finally {
            NEXT.remove();
        }
    }

    public static void setEnabled(JavaPlugin plugin, boolean enabled) { plugin.setEnabled(enabled); }
}
