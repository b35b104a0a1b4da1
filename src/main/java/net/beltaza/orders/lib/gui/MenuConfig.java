package net.beltaza.orders.lib.gui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.beltaza.orders.lib.text.Text;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * A menu as read from YAML: a {@link LayoutGrid} of symbols plus items that are placed either
 * by their symbol in the layout or by explicit slot numbers. Reading is forgiving; problems
 * in the config are reported to the console as warnings.
 */
public final class MenuConfig {

    private static final Pattern RANGE = Pattern.compile("(\\d+)\\s*-\\s*(\\d+)");

    private final String title;
    private final LayoutGrid layout;
    private final Map<Character, ItemSpec> bySymbol = new HashMap<>();
    private final Map<String, ItemSpec> byAction = new HashMap<>();
    private final char fillerSymbol;

    private MenuConfig(String title, LayoutGrid layout, char fillerSymbol) {
        this.title = title;
        this.layout = layout;
        this.fillerSymbol = fillerSymbol;
    }

    /**
     * Reads <code>menu.title</code>, <code>menu.filler-symbol</code>, the layout at
     * <code>path</code> and the <code>items</code> section from <code>config</code>.
     * Items with <code>slot</code>/<code>slots</code> are placed into the layout at those slots.
     *
     * @param logger receives warnings about problems in the config
     */
    public static MenuConfig load(ConfigurationSection config, String path, Logger logger) {
        String title = config.getString("menu.title", "Menu");
        String fillerText = config.getString("menu.filler-symbol", "-");
        char filler = (fillerText != null && !fillerText.isEmpty()) ? fillerText.charAt(0) : '-';

        List<String> layoutRows = config.getStringList(path);
        // getStringList yields an empty list for a plain string, so a single-line layout is read
        // as one string. An explicit empty list (layout: []) stays empty and leaves the size to
        // rows: or the slot numbers.
        if (layoutRows.isEmpty() && !config.isList(path)) {
            String single = config.getString(path, "");
            layoutRows = new ArrayList<>();
            if (!single.isEmpty()) {
                layoutRows.add(single);
            }
        }

        // Prefix of every warning from this menu, e.g. "Menu 'Shop'", with formatting stripped
        // from the title.
        String where = "Menu '" + Text.strip(title).trim() + "'";

        List<Entry> entries = new ArrayList<>();
        ConfigurationSection items = config.getConfigurationSection("items");
        if (items != null) {
            for (String key : items.getKeys(false)) {
                ConfigurationSection section = items.getConfigurationSection(key);
                // Entries under items that are not sections are skipped without a warning.
                if (section == null) {
                    continue;
                }
                ItemSpec spec = ItemSpec.from(section, key, logger);
                entries.add(new Entry(key, spec, slotsOf(section, where, key, logger)));
            }
        }

        // The row count comes first because LayoutGrid.parse needs it. 0 lets the layout lines
        // decide.
        int rows = rowsOf(config, path, layoutRows.size(), entries, where, logger);

        LayoutGrid layout = LayoutGrid.parse(layoutRows, filler, rows);
        // place writes slot items into the layout and may give an entry a generated symbol, so the
        // lookup maps below must be filled only after it.
        place(layout, filler, layoutRows, entries, where, logger);

        MenuConfig menu = new MenuConfig(title, layout, filler);
        for (Entry entry : entries) {
            ItemSpec spec = entry.spec;
            if (spec.symbol() != '\0') {
                // Two items with the same symbol: the later one in the file wins.
                menu.bySymbol.put(spec.symbol(), spec);
            }
            // Keyed by action; a later item with the same action replaces the earlier one here.
            menu.byAction.put(spec.action(), spec);
        }
        return menu;
    }

    /**
     * Determines the number of rows of the menu. An explicit <code>rows</code> key next to the
     * layout (e.g. <code>rows2</code> for <code>layout2</code>, else <code>rows</code>) wins and is
     * capped at 6. Without it, 0 is returned when the layout has lines; otherwise the rows are
     * derived from the highest slot used by an item.
     */
    private static int rowsOf(ConfigurationSection config, String path, int layoutRows,
                              List<Entry> entries, String where, Logger logger) {
        // Example: path "menu.layout2" gives base "menu.", rowsKey "menu.rows2" and shared
        // "menu.rows". Without a dot, base is "" and the whole path is the layout key.
        int cut = path.lastIndexOf('.');
        String base = path.substring(0, cut + 1);
        String layoutKey = path.substring(cut + 1);
        String rowsKey = base + (layoutKey.startsWith("layout") ? "rows" + layoutKey.substring("layout".length()) : "rows");
        String shared = base + "rows";

        String key = config.isSet(rowsKey) ? rowsKey : (config.isSet(shared) ? shared : null);
        if (key != null) {
            Object raw = config.get(key);
            // -1 marks unreadable text, which ends in the warning below. Numbers are truncated, so
            // 2.7 becomes 2.
            int rows = -1;
            if (raw instanceof Number number) {
                rows = number.intValue();
            } else if (raw != null) {
                try {
                    rows = Integer.parseInt(raw.toString().trim());
                } catch (NumberFormatException ignored) {
                }
            }
            // Values above 6 are capped with a warning. Zero or negative values fall through to
            // the "ignored" warning.
            if (rows > 6) {
                logger.warning(where + ": " + key + ": " + raw + " - a chest has at most 6 rows, using 6.");
                rows = 6;
            }
            if (rows >= 1) {
                if (layoutRows > rows) {
                    logger.warning(where + ": the layout has " + layoutRows + " lines but " + key
                            + " is " + rows + " - the lines below row " + rows + " are not shown."
                            + " Slot numbers only? Write layout: [] instead of deleting it.");
                }
                return rows;
            }
            logger.warning(where + ": " + key + ": '" + raw + "' is not a number from 1 to 6 - ignored.");
        }

        if (layoutRows > 0) {
            // the layout lines decide the size
            return 0;
        }

        // no layout lines: enough rows to hold the highest slot in use
        int height = -1;
        for (Entry item : entries) {
            for (int slot : item.slots) {
                // Slots outside 0-53 do not count toward the height.
                if (slot >= 0 && slot < 54) {
                    height = Math.max(height, slot);
                }
            }
        }
        // Example: highest slot 22 gives 22 / 9 + 1 = 3 rows. With no usable slot, 0 is returned.
        return height < 0 ? 0 : height / 9 + 1;
    }

    /**
     * Reads <code>slot</code> and <code>slots</code> of an item: a slot number, a range
     * like <code>10-16</code>, or a list of both. Invalid values are reported and skipped.
     */
    private static List<Integer> slotsOf(ConfigurationSection section, String where, String key, Logger logger) {
        List<Integer> slots = new ArrayList<>();
        // Both keys are read, slot before slots, and their numbers are combined.
        for (String root : new String[]{"slot", "slots"}) {
            if (!section.isSet(root)) {
                continue;
            }
            Object raw = section.get(root);
            // A single value is treated as a one-element list.
            for (Object entry : raw instanceof List<?> list ? list : Collections.singletonList(raw)) {
                if (!addSlots(entry, slots)) {
                    logger.warning(where + ": item '" + key + "' " + root + ": '" + entry
                            + "' is not a slot number (0-53) or range like 10-16 - ignored.");
                }
            }
        }
        return slots;
    }

    private static boolean addSlots(Object entry, List<Integer> target) {
        if (entry instanceof Number number) {
            // NaN also fails the floor test and is rejected.
            double value = number.doubleValue();
            // fractional slot numbers are rejected
            if (value != Math.floor(value) || Double.isInfinite(value)) {
                return false;
            }
            target.add((int) value);
            return true;
        }
        if (entry == null) {
            return false;
        }
        String text = entry.toString().trim();
        // RANGE only accepts digits, so "-5" is not a range. parseInt turns it into slot -5, which
        // place then reports as outside the menu.
        Matcher range = RANGE.matcher(text);
        try {
            if (range.matches()) {
                int from = Integer.parseInt(range.group(1));
                int to = Integer.parseInt(range.group(2));
                // Reversed ranges are accepted: "16-10" adds 10 to 16.
                if (from > to) {
                    int swap = from;
                    from = to;
                    to = swap;
                }
                // a range adds at most one chest's worth of slots past its start
                for (int i = from; i <= to && i <= from + 54; i++) {
                    target.add(i);
                }
                return true;
            }
            // Text that is neither a range nor an integer ends in NumberFormatException and is
            // reported by the caller.
            target.add(Integer.parseInt(text));
            return true;
        } catch (NumberFormatException ignored) {
            return false;
        }
    }

    /**
     * Places items with slot numbers into the layout, giving items without a symbol a free
     * private-use character. Warns about slots outside the menu, slots that override another
     * item's layout symbol, and slots claimed by more than one item.
     */
    private static void place(LayoutGrid layout, char filler, List<String> rows,
                              List<Entry> entries, String where, Logger logger) {
        // Collects every symbol already in use: the filler, the layout characters and the item
        // symbols. Generated symbols must not collide with any of them.
        Set<Character> marked = new HashSet<>();
        marked.add(filler);
        for (String line : rows) {
            if (line == null) {
                continue;
            }
            for (char symbol : line.toCharArray()) {
                marked.add(symbol);
            }
        }

        // which item key uses which symbol
        Map<Character, String> bySymbol = new HashMap<>();
        for (Entry entry : entries) {
            if (entry.spec.symbol() != '\0') {
                marked.add(entry.spec.symbol());
                bySymbol.put(entry.spec.symbol(), entry.key);
            }
        }

        // Generated symbols are taken from the Unicode Private Use Area, counting up from U+E000.
        char free = '\ue000';
        // which item key has claimed a slot
        Map<Integer, String> occupied = new HashMap<>();

        for (Entry entry : entries) {
            if (entry.slots.isEmpty()) {
                continue;
            }
            char symbol = entry.spec.symbol();
            if (symbol == '\0') {
                while (marked.contains(free)) {
                    free++;
                }
                // free moves past the symbol just handed out, so the next item gets a different
                // one.
                symbol = free++;
                marked.add(symbol);
                // The entry keeps the spec with the new symbol so that load maps it under the
                // generated symbol.
                entry.spec = entry.spec.withSymbol(symbol);
            }

            List<Integer> outside = new ArrayList<>();
            List<String> byslot = new ArrayList<>();
            List<String> collisions = new ArrayList<>();

            for (int slot : entry.slots) {
                if (slot < 0 || slot >= layout.size()) {
                    outside.add(slot);
                    continue;
                }
                char standing = layout.symbolAt(slot);
                String already = occupied.get(slot);
                // An earlier item already claimed this slot. The same item listing a slot twice is
                // not a collision.
                if (already != null) {
                    // the later item wins
                    if (!already.equals(entry.key)) {
                        collisions.add(slot + " ('" + already + "')");
                    }
                } else if (standing != filler && standing != symbol && bySymbol.containsKey(standing)) {
                    byslot.add(slot + " ('" + bySymbol.get(standing) + "')");
                }
                // Written in every case, so the last item in file order owns the slot.
                layout.put(slot, symbol);
                occupied.put(slot, entry.key);
            }

            if (!outside.isEmpty()) {
                logger.warning(where + ": item '" + entry.key + "' slot " + runs(outside)
                        + " is outside this " + layout.rows() + "-row menu (0-" + (layout.size() - 1)
                        + ") - not shown there. Raise rows: or add layout lines.");
            }
            if (!byslot.isEmpty()) {
                logger.warning(where + ": item '" + entry.key + "' is placed by slot: where the"
                        + " layout has another item - slot " + String.join(", ", byslot) + ". slot: wins.");
            }
            if (!collisions.isEmpty()) {
                logger.warning(where + ": item '" + entry.key + "' and an item above it claim the same"
                        + " slot - " + String.join(", ", collisions)
                        + ". '" + entry.key + "' wins, being further down in the file.");
            }
        }
    }

    /**
     * Joins consecutive numbers into ranges: 0,1,2,4 becomes "0-2, 4".
     */
    private static String runs(List<Integer> numbers) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < numbers.size(); i++) {
            int first = numbers.get(i);
            int last = first;
            // Only ascending neighbours are merged; unsorted input yields more pieces, e.g. 5,4
            // gives "5, 4".
            while (i + 1 < numbers.size() && numbers.get(i + 1) == last + 1) {
                last = numbers.get(++i);
            }
            if (out.length() > 0) {
                out.append(", ");
            }
            out.append(first == last ? String.valueOf(first) : first + "-" + last);
        }
        return out.toString();
    }

    public String title() {
        return title;
    }

    public LayoutGrid layout() {
        return layout;
    }

    /**
     * Number of rows of the layout.
     */
    public int rows() {
        return layout.rows();
    }

    public ItemSpec item(String action) {
        return byAction.get(action);
    }

    public List<Integer> slotsOfAction(String action) {
        ItemSpec spec = byAction.get(action);
        return spec == null ? List.of() : layout.slotsOf(spec.symbol());
    }

    /**
     * Hides both page arrows when there is at most one page.
     */
    public void paging(Inventory inventory, int page) {
        // -1 as the page turns off the first/last checks, so only a page count of at most 1 hides
        // the arrows.
        paging(inventory, -1, page);
    }

    /**
     * Hides the previous arrows on the first page and the next arrows on the last page;
     * both are hidden when there is at most one page.
     */
    public void paging(Inventory inventory, int page, int pages) {
        // A negative page skips the position checks; page 0 is the first page.
        if (pages <= 1 || (page >= 0 && page <= 0)) {
            fill(inventory, "previous");
            fill(inventory, "page_previous");
        }
        if (pages <= 1 || (page >= 0 && page >= pages - 1)) {
            fill(inventory, "next");
            fill(inventory, "page_next");
        }
    }

    /**
     * Replaces every slot of the given action with the filler item, or clears it when there is
     * no filler item or the filler is air.
     */
    public void fill(Inventory inventory, String action) {
        // The filler item is the item whose symbol is the filler symbol, if the config defines
        // one.
        ItemSpec filler = bySymbol.get(fillerSymbol);
        for (int slot : slotsOfAction(action)) {
            // Slots beyond the inventory's size are skipped.
            if (slot >= 0 && slot < inventory.getSize()) {
                // Built per slot so that each slot gets its own stack.
                ItemStack stack = filler == null ? null : filler.build();
                inventory.setItem(slot, stack == null || stack.getType().isAir() ? null : stack);
            }
        }
    }

    /**
     * Returns the action of the item at a slot, or null if no item is defined there.
     */
    public String actionAt(int slot) {
        // Filler slots return the filler item's action when the filler is defined as an item.
        ItemSpec spec = bySymbol.get(layout.symbolAt(slot));
        return spec == null ? null : spec.action();
    }

    /**
     * Rebuilds all slots from the config with the given placeholders, leaving slots whose
     * symbol is in <code>ignoreSymbols</code> untouched.
     */
    public void render(Inventory inventory, Map<String, String> placeholders, char... ignoreSymbols) {
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            char symbol = layout.symbolAt(slot);
            boolean skip = false;
            for (char ignore : ignoreSymbols) {
                if (symbol == ignore) {
                    skip = true;
                    break;
                }
            }
            if (skip) {
                continue;
            }
            ItemSpec spec = bySymbol.get(symbol);
            if (spec == null) {
                // Slots without an item are cleared, removing anything left from an earlier
                // render.
                inventory.setItem(slot, null);
            } else {
                ItemStack built = spec.build(placeholders);
                inventory.setItem(slot, built.getType().isAir() ? null : built);
            }
        }
    }

    public char fillerSymbol() {
        return fillerSymbol;
    }

    /**
     * An item as read from the config together with its explicit slots. The spec's symbol is
     * replaced by a generated one when the item is placed by slot without a symbol.
     */
    private static final class Entry {
        final String key;
        ItemSpec spec;
        final List<Integer> slots;

        Entry(String key, ItemSpec spec, List<Integer> slots) {
            this.key = key;
            this.spec = spec;
            this.slots = slots;
        }
    }
}
