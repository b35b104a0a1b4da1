// Stand-in for the Bukkit API type org.bukkit.configuration.file.YamlConfiguration (host stand-in, see README).
package org.bukkit.configuration.file;

import java.io.*;
import java.util.*;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.MemorySection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.comments.CommentLine;
import org.yaml.snakeyaml.comments.CommentType;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;
import org.yaml.snakeyaml.nodes.*;
import org.yaml.snakeyaml.representer.Representer;

/**
 * YAML through SnakeYAML's node tree, so comments survive: the block comments above a key and
 * the inline comment after it are read on load and written on save; so are comments at the end.
 */
public class YamlConfiguration extends FileConfiguration {
    private YamlConfigurationOptions options;
    private List<String> footer = List.of();

    @Override public YamlConfigurationOptions options() {
        if (options == null) options = new YamlConfigurationOptions(this);
        return options;
    }

    /** Exposes node construction, as Bukkit's own constructor does. */
    private static final class Builder extends SafeConstructor {
        Builder(LoaderOptions options) { super(options); }
        Object construct(Node node) { return constructObject(node); }
        void flatten(MappingNode node) { flattenMapping(node); }
    }

    private static LoaderOptions loaderOptions() {
        LoaderOptions o = new LoaderOptions();
        o.setProcessComments(true);
        o.setMaxAliasesForCollections(Integer.MAX_VALUE);
        o.setCodePointLimit(Integer.MAX_VALUE);
        return o;
    }

    private static DumperOptions dumperOptions() {
        DumperOptions o = new DumperOptions();
        o.setProcessComments(true);
        o.setIndent(2);
        o.setWidth(80);
        o.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        return o;
    }

    @Override public void loadFromString(String contents) throws InvalidConfigurationException {
        LoaderOptions lo = loaderOptions();
        Builder builder = new Builder(lo);
        Yaml yaml = new Yaml(builder, new Representer(dumperOptions()), dumperOptions(), lo);
        Node root;
        try {
            root = yaml.compose(new StringReader(contents));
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
            if (value instanceof MappingNode m) read(m, (MemorySection) section.createSection(k), builder);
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

    @Override public String saveToString() {
        if (getKeys(false).isEmpty() && footer.isEmpty()) return "";
        DumperOptions d = dumperOptions();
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
