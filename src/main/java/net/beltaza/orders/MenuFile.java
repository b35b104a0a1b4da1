package net.beltaza.orders;

import java.util.HashMap;
import java.util.Map;

import net.beltaza.orders.lib.config.ConfigFile;
import net.beltaza.orders.lib.gui.ItemSpec;
import net.beltaza.orders.lib.gui.MenuConfig;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/** One menu file under lang/<language>/menus/, read into a {@link MenuConfig}. */
final class MenuFile {

    private final ConfigFile file;
    private final OrdersPlugin plugin;
    private MenuConfig config;
    /** The {@code amount:} of each item, by its layout symbol. */
    private final Map<Character, Integer> amounts = new HashMap<>();

    MenuFile(OrdersPlugin plugin, String name) {
        this.plugin = plugin;
        this.file = new ConfigFile(plugin, "menus/" + name + ".yml");
        reload();
    }

    void reload() {
        file.load(true);
        config = MenuConfig.load(file.yaml(), "menu.layout", plugin.getLogger());
        amounts.clear();
        ConfigurationSection items = file.yaml().getConfigurationSection("items");
        if (items == null) return;
        for (String key : items.getKeys(false)) {
            ConfigurationSection item = items.getConfigurationSection(key);
            String symbol = item == null ? "" : item.getString("symbol", "");
            if (symbol.isEmpty() || !item.isSet("amount")) continue;
            // "all" takes everything; anything else must be a number.
            String amount = item.getString("amount", "");
            amounts.put(symbol.charAt(0), amount.equalsIgnoreCase("all")
                    ? Integer.MAX_VALUE : item.getInt("amount"));
        }
    }

    String title() { return config.title(); }

    int rows() { return config.rows(); }

    MenuConfig config() { return config; }

    /** The amount of the item on that slot: a number, Integer.MAX_VALUE for "all", or null. */
    Integer amountAt(int slot) {
        return amounts.get(config.layout().symbolAt(slot));
    }

    /** The item with the name and lore of the file's {@code entry} item, or the item itself without one. */
    ItemStack decorate(ItemStack item, Map<String, String> values) {
        ItemSpec entry = config.item("entry");
        return entry == null ? item : restyle(entry.build(values, null, item.getType()), item);
    }

    /** A copy of {@code base}, amount kept, with the display name and lore of {@code styled}. */
    static ItemStack restyle(ItemStack styled, ItemStack base) {
        ItemStack copy = base.clone();
        ItemMeta from = styled.getItemMeta();
        ItemMeta meta = copy.getItemMeta();
        if (from == null || meta == null) return copy;
        if (from.hasDisplayName()) meta.setDisplayName(from.getDisplayName());
        if (from.hasLore()) meta.setLore(from.getLore());
        copy.setItemMeta(meta);
        return copy;
    }
}
