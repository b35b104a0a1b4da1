package net.beltaza.orders.lib.storage;

import java.io.File;
import java.util.Locale;
import java.util.logging.Level;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.plugin.Plugin;

/**
 * Baut aus der Speicher-Konfiguration den Speicher. Ist der gewaehlte Speicher nicht erreichbar,
 * wird mit lauter Fehlermeldung auf {@link YamlStorage} unter {@code data/} ausgewichen.
 */
public final class StorageFactory {

    private StorageFactory() {}

    /**
     * @param plugin Plugin, in dessen Datenordner die {@code data/}-Ablage gelegt wird
     * @param konfig abschnitt mit {@code type}, {@code mysql.*} - oder {@code null} fuer YAML
     */
    public static Storage baue(Plugin plugin, ConfigurationSection konfig) {
        File ordner = new File(plugin.getDataFolder(), "data");
        if (konfig == null) return new YamlStorage(ordner); // kein Konfigurationsblock = YAML

        // Read once up front so both SQL branches use the same table name.
        String tabelle = konfig.getString("mysql.table", "sk_data");
        // Trimmed and lowercased, so " MySQL" matches; any unknown type silently becomes YAML.
        String typ = konfig.getString("type", "yaml").trim().toLowerCase(Locale.ROOT);

        try {
            switch (typ) {
                case "mysql" -> {
                    String host = konfig.getString("mysql.host", "localhost");
                    int port = konfig.getInt("mysql.port", 3306);
                    String db = konfig.getString("mysql.database", "minecraft");
                    String url = "jdbc:mysql://" + host + ":" + port + "/" + db
                            + "?useSSL=false&allowPublicKeyRetrieval=true&characterEncoding=utf8";
                    plugin.getLogger().info("Speicher: MySQL (" + host + ":" + port + "/" + db + ")");
                    return new SqlStorage(url, konfig.getString("mysql.user", "root"),
                            konfig.getString("mysql.password", ""), tabelle);
                }
                case "sqlite" -> {
                    File datei = new File(ordner, "data.db");
                    // The folder must exist before the driver opens data.db inside it.
                    if (!ordner.exists() && !ordner.mkdirs())
                        throw new IllegalStateException("Ordner nicht anlegbar: " + ordner);
                    plugin.getLogger().info("Speicher: SQLite (" + datei.getName() + ")");
                    return new SqlStorage("jdbc:sqlite:" + datei.getAbsolutePath(), null, null, tabelle);
                }
                default -> { return new YamlStorage(ordner); }
            }
        } catch (RuntimeException e) {
            plugin.getLogger().log(Level.SEVERE,
                    "Speicher '" + typ + "' nicht erreichbar - es wird mit YAML weitergearbeitet. "
                            + "Pruefe den storage-Block in der Konfiguration.", e);
            return new YamlStorage(ordner);
        }
    }
}
