// Stand-in for the Bukkit API type org.bukkit.configuration.ConfigurationSection (host stand-in, see README).
package org.bukkit.configuration;

import java.util.*;

/**
 * Only a subset of the real interface is declared: methods such as getParent, getLong and
 * getItemStack are absent here.
 */
public interface ConfigurationSection {
    Set<String> getKeys(boolean deep);
    Map<String, Object> getValues(boolean deep);
    boolean contains(String path);
    boolean isSet(String path);
    String getCurrentPath();
    String getName();
    Object get(String path);
    void set(String path, Object value);
    ConfigurationSection createSection(String path, Map<?, ?> map);
    String getString(String path);
    String getString(String path, String def);
    int getInt(String path);
    int getInt(String path, int def);
    boolean isInt(String path);
    boolean getBoolean(String path, boolean def);
    double getDouble(String path, double def);
    boolean isList(String path);
    List<String> getStringList(String path);
    List<Map<?, ?>> getMapList(String path);
    ConfigurationSection getConfigurationSection(String path);
    boolean isConfigurationSection(String path);
    /** Comment lines above the key; null entries are blank lines. */
    List<String> getComments(String path);
    void setComments(String path, List<String> comments);
    List<String> getInlineComments(String path);
    void setInlineComments(String path, List<String> comments);
}
