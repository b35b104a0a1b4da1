// Stand-in for the Bukkit API type org.bukkit.configuration.MemorySection (host stand-in, see README).
package org.bukkit.configuration;

import java.util.*;

/** Keys in insertion order; each key keeps its value and its comment lines. */
public class MemorySection implements ConfigurationSection {
    private final Map<String, Entry> map = new LinkedHashMap<>();
    private final MemorySection parent;
    private final String name;

    private static final class Entry {
        Object value;
        List<String> comments = List.of(), inline = List.of();
        Entry(Object value) { this.value = value; }
    }

    protected MemorySection() { this(null, ""); }

    protected MemorySection(MemorySection parent, String name) {
        this.parent = parent;
        this.name = name;
    }

    private char sep() {
        MemorySection r = this;
        while (r.parent != null) r = r.parent;
        return r instanceof MemoryConfiguration c ? c.options().pathSeparator() : '.';
    }

    /** The section holding the path's last part; missing sections are made when {@code create}. */
    private MemorySection holder(String path, boolean create) {
        MemorySection s = this;
        for (int from = 0, i; (i = path.indexOf(sep(), from)) >= 0; from = i + 1) {
            String k = path.substring(from, i);
            Entry e = s.map.get(k);
            if (e != null && e.value instanceof MemorySection sub) s = sub;
            else if (create) s = s.createSection(k);
            else return null;
        }
        return s;
    }

    private String last(String path) { return path.substring(path.lastIndexOf(sep()) + 1); }

    private Entry entry(String path) {
        MemorySection s = holder(path, false);
        return s == null ? null : s.map.get(last(path));
    }

    /** Drops every key (a file configuration that loads). */
    protected void clearValues() { map.clear(); }

    @Override public Set<String> getKeys(boolean deep) { return new LinkedHashSet<>(getValues(deep).keySet()); }

    @Override public Map<String, Object> getValues(boolean deep) {
        Map<String, Object> out = new LinkedHashMap<>();
        collect("", deep, out);
        return out;
    }

    private void collect(String prefix, boolean deep, Map<String, Object> out) {
        map.forEach((k, e) -> {
            out.put(prefix + k, e.value);
            if (deep && e.value instanceof MemorySection sub) sub.collect(prefix + k + sep(), true, out);
        });
    }

    @Override public boolean contains(String path) { return get(path) != null; }
    @Override public boolean isSet(String path) { return get(path) != null; }
    @Override public String getCurrentPath() { return parent == null ? "" : parent.parent == null ? name : parent.getCurrentPath() + sep() + name; }
    @Override public String getName() { return name; }

    /**
     * Bukkit falls back to the root's default values when a path is unset; this stub keeps no
     * defaults, so get, contains and the typed getters see only values that were set.
     */
    @Override public Object get(String path) {
        if (path.isEmpty()) return this;
        Entry e = entry(path);
        return e == null ? null : e.value;
    }

    /** Null removes the key; a section from elsewhere is copied in. An existing key keeps its comments. */
    @Override public void set(String path, Object value) {
        MemorySection s = holder(path, value != null);
        if (s == null) return;
        String k = last(path);
        Entry e = s.map.get(k);
        if (value == null) s.map.remove(k);
        else if (value instanceof MemorySection m && m.parent != s) s.createSection(k, m.getValues(false));
        else if (e == null) s.map.put(k, new Entry(value));
        else e.value = value;
    }

    private MemorySection createSection(String path) {
        MemorySection s = holder(path, true);
        MemorySection sub = new MemorySection(s, last(path));
        s.set(sub.name, sub);
        return sub;
    }

    @Override public ConfigurationSection createSection(String path, Map<?, ?> values) {
        MemorySection sec = createSection(path);
        values.forEach((k, v) -> {
            if (v instanceof Map<?, ?> m) sec.createSection(k.toString(), m);
            else if (v instanceof ConfigurationSection cs) sec.createSection(k.toString(), cs.getValues(false));
            else sec.set(k.toString(), v);
        });
        return sec;
    }

    @Override public String getString(String path) { return getString(path, null); }

    @Override public String getString(String path, String def) {
        Object v = get(path);
        return v != null ? v.toString() : def;
    }

    @Override public int getInt(String path) { return getInt(path, 0); }
    @Override public int getInt(String path, int def) { return get(path) instanceof Number n ? n.intValue() : def; }
    @Override public boolean isInt(String path) { return get(path) instanceof Integer; }
    @Override public boolean getBoolean(String path, boolean def) { return get(path) instanceof Boolean b ? b : def; }
    @Override public double getDouble(String path, double def) { return get(path) instanceof Number n ? n.doubleValue() : def; }
    @Override public boolean isList(String path) { return get(path) instanceof List; }

    /** The list's strings, numbers, booleans and characters, as text. */
    @Override public List<String> getStringList(String path) {
        List<String> out = new ArrayList<>();
        for (Object o : list(path)) {
            if (o instanceof String || o instanceof Number || o instanceof Boolean || o instanceof Character) out.add(String.valueOf(o));
        }
        return out;
    }

    @Override public List<Map<?, ?>> getMapList(String path) {
        List<Map<?, ?>> out = new ArrayList<>();
        for (Object o : list(path)) if (o instanceof Map<?, ?> m) out.add(m);
        return out;
    }

    private List<?> list(String path) { return get(path) instanceof List<?> l ? l : List.of(); }

    @Override public ConfigurationSection getConfigurationSection(String path) { return get(path) instanceof ConfigurationSection cs ? cs : null; }
    @Override public boolean isConfigurationSection(String path) { return get(path) instanceof ConfigurationSection; }

    @Override public List<String> getComments(String path) {
        Entry e = entry(path);
        return e == null ? List.of() : Collections.unmodifiableList(e.comments);
    }

    @Override public void setComments(String path, List<String> comments) {
        Entry e = entry(path);
        if (e != null) e.comments = comments == null ? List.of() : new ArrayList<>(comments);
    }

    @Override public List<String> getInlineComments(String path) {
        Entry e = entry(path);
        return e == null ? List.of() : Collections.unmodifiableList(e.inline);
    }

    @Override public void setInlineComments(String path, List<String> comments) {
        Entry e = entry(path);
        if (e != null) e.inline = comments == null ? List.of() : new ArrayList<>(comments);
    }

    @Override public String toString() { return getClass().getSimpleName() + "[path='" + getCurrentPath() + "']"; }
}
