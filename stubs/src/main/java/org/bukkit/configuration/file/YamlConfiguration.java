// Stand-in for the Bukkit API type org.bukkit.configuration.file.YamlConfiguration (host stand-in, see README).
package org.bukkit.configuration.file;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;
import java.util.logging.*;

import org.bukkit.Bukkit;
import org.bukkit.configuration.*;
import org.yaml.snakeyaml.*;
import org.yaml.snakeyaml.comments.*;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;
import org.yaml.snakeyaml.nodes.*;
import org.yaml.snakeyaml.representer.Representer;

/**
 * YAML (UTF-8) through SnakeYAML's node tree, so comments survive: the block comments above a key,
 * the inline comment after it and the comments at the end are read on load and written on save.
 * Real: extends FileConfiguration.
 */
public class YamlConfiguration extends MemoryConfiguration {
    private YamlConfigurationOptions options;
    private List<String> footer = List.of();

    @Override public YamlConfigurationOptions options() {
        if (options == null) options = new YamlConfigurationOptions();
        return options;
    }

    /** Exposes node construction, as Bukkit's own constructor does. */
    private static final class Builder extends SafeConstructor {
        Builder(LoaderOptions options) { super(options); }
        Object construct(Node node) { return constructObject(node); }
        void flatten(MappingNode node) { flattenMapping(node); }
    }

    private static DumperOptions dumperOptions() {
        DumperOptions o = new DumperOptions();
        o.setProcessComments(true);
        o.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        return o;
    }

    public void save(File file) throws IOException {
        File dir = file.getAbsoluteFile().getParentFile();
        if (dir != null) Files.createDirectories(dir.toPath());
        Files.writeString(file.toPath(), saveToString(), StandardCharsets.UTF_8);
    }

    public void load(File file) throws IOException, InvalidConfigurationException {
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            load(reader);
        }
    }

    public void load(Reader reader) throws IOException, InvalidConfigurationException {
        StringWriter text = new StringWriter();
        reader.transferTo(text);
        loadFromString(text.toString());
    }

    /** Replaces the contents; the old ones stay when the text is not valid. */
    public void loadFromString(String contents) throws InvalidConfigurationException {
        // Bukkit takes the comment setting from options(), so comment parsing can be switched off,
        // and it splits a header off the first key's comments; here comments are always read and
        // the first key keeps all of its comments.
        LoaderOptions lo = new LoaderOptions();
        lo.setProcessComments(true);
        lo.setMaxAliasesForCollections(Integer.MAX_VALUE);
        lo.setCodePointLimit(Integer.MAX_VALUE);
        Builder builder = new Builder(lo);
        DumperOptions d = dumperOptions();
        Node root;
        try {
            root = new Yaml(builder, new Representer(d), d, lo).compose(new StringReader(contents));
        } catch (YAMLException e) {
            throw new InvalidConfigurationException(e);
        }
        if (root != null && !(root instanceof MappingNode)) throw new InvalidConfigurationException("Top level is not a Map.");
        clearValues();
        footer = List.of();
        if (root == null) return;
        try {
            read((MappingNode) root, this, builder);
        } catch (YAMLException e) {
            throw new InvalidConfigurationException(e);
        }
        footer = lines(root.getEndComments());
    }

    private static void read(MappingNode node, MemorySection section, Builder builder) {
        builder.flatten(node);
        for (NodeTuple t : node.getValue()) {
            Node key = t.getKeyNode();
            Node value = t.getValueNode();
            while (value instanceof AnchorNode a) value = a.getRealNode();
            String k = String.valueOf(builder.construct(key));
            // Bukkit rebuilds a map holding the "==" type key as a serialized object; this stub,
            // built on SafeConstructor, always turns such a map into a section.
            if (value instanceof MappingNode m) read(m, (MemorySection) section.createSection(k, Map.of()), builder);
            else section.set(k, builder.construct(value));
            section.setComments(k, lines(key.getBlockComments()));
            section.setInlineComments(k, lines(value instanceof ScalarNode ? value.getInLineComments() : key.getInLineComments()));
        }
    }

    /** Comment lines without '#' and one leading space; null for a blank line. */
    private static List<String> lines(List<CommentLine> comments) {
        List<String> out = new ArrayList<>();
        if (comments != null) for (CommentLine c : comments) {
            if (c.getCommentType() == CommentType.BLANK_LINE) out.add(null);
            else out.add(c.getValue().startsWith(" ") ? c.getValue().substring(1) : c.getValue());
        }
        return out;
    }

    private static List<CommentLine> comments(List<String> lines, CommentType type) {
        if (lines.isEmpty()) return null;
        List<CommentLine> out = new ArrayList<>();
        for (String l : lines) {
            out.add(l == null ? new CommentLine(null, null, "", CommentType.BLANK_LINE)
                    : new CommentLine(null, null, l.isEmpty() ? l : " " + l, type));
        }
        return out;
    }

    public String saveToString() {
        if (getKeys(false).isEmpty() && footer.isEmpty()) return "";
        // Bukkit takes indent and line width from options(); these dumper options ignore them.
        DumperOptions d = dumperOptions();
        // This is a plain Representer, whereas Bukkit's own representer writes serializable
        // objects under a "==" type key.
        Representer representer = new Representer(d);
        MappingNode root = tree(this, representer);
        root.setEndComments(comments(footer, CommentType.BLOCK));
        StringWriter out = new StringWriter();
        new Yaml(representer, d).serialize(root, out);
        return out.toString();
    }

    private static MappingNode tree(ConfigurationSection section, Representer representer) {
        List<NodeTuple> tuples = new ArrayList<>();
        for (Map.Entry<String, Object> e : section.getValues(false).entrySet()) {
            String k = e.getKey();
            Node key = representer.represent(k);
            Node value = e.getValue() instanceof ConfigurationSection sub ? tree(sub, representer) : representer.represent(e.getValue());
            key.setBlockComments(comments(section.getComments(k), CommentType.BLOCK));
            List<CommentLine> inline = comments(section.getInlineComments(k), CommentType.IN_LINE);
            if (value instanceof MappingNode || value instanceof SequenceNode) key.setInLineComments(inline);
            else value.setInLineComments(inline);
            tuples.add(new NodeTuple(key, value));
        }
        return new MappingNode(Tag.MAP, tuples, DumperOptions.FlowStyle.BLOCK);
    }

    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(file);
        } catch (FileNotFoundException ignored) {
            // a missing file gives an empty configuration
        } catch (IOException | InvalidConfigurationException e) {
            log("Cannot load " + file, e);
        }
        return config;
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(reader);
        } catch (IOException | InvalidConfigurationException e) {
            log("Cannot load configuration from stream", e);
        }
        return config;
    }

    private static void log(String message, Exception e) {
        Logger logger = Logger.getLogger("Minecraft");
        try {
            logger = Objects.requireNonNull(Bukkit.getLogger());
        } catch (RuntimeException noServer) {
            // no server running: the JDK's logger
        }
        logger.log(Level.SEVERE, message, e);
    }
}
