/*
 * Lists item materials for the order draft: either every item material whose name contains the
 * typed search term, or the materials named under the current entry of the settings' categories
 * section. ContentMenu does the paging and routes entry clicks, while this class supplies the list
 * and keeps the page, the category index and the search term in the player's ViewState, so they
 * survive reopening the menu. Picking a material stores it as the draft item and returns to
 * NewOrderMenu. The category button cycles through the categories, and the search button asks for
 * a term and opens a fresh picker with it.
 */
package net.beltaza.orders;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.beltaza.orders.lib.gui.ItemSpec;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

/** Picks the draft item: the materials of one category of the settings, or those a search names. */
public final class ItemPickerMenu extends ContentMenu<Material> {

    /**
     * The player's ViewState, shared with NewOrderMenu and other menus, so the picker's position
     * and the chosen item outlive this menu object.
     */
    private final ViewState state;

    public ItemPickerMenu(Player player, OrdersPlugin module) {
        super(player, module, module.itemPickerMenuFile());
        this.state = module.state(player);
    }

    /** The settings section of the current category, or null when there is none. */
    private ConfigurationSection category() {
        ConfigurationSection categories = module.config().yaml().getConfigurationSection("categories");
        List<String> keys = categories == null ? List.of() : new ArrayList<>(categories.getKeys(false));
        if (keys.isEmpty()) {
            return null;
        }
        // floorMod wraps the stored index both ways, so it may grow or go below zero without
        // limit: with three categories, index -1 picks the third and index 4 picks the second, in
        // the order the settings list them.
        int index = Math.floorMod(state.pickerCategory(), keys.size());
        return categories.getConfigurationSection(keys.get(index));
    }

    @Override
    protected List<Material> entries() {
        List<Material> materials = new ArrayList<>();
        String term = state.pickerSearch();
        // A search term takes the place of the category; it is dropped again when the category
        // changes or the search button is right-clicked.
        if (term != null) {
            // The term is written the way material names are: " diamond sword " becomes
            // "DIAMOND_SWORD", and a plain "sword" matches every material whose name contains
            // SWORD.
            String wanted = term.trim().toUpperCase(Locale.ROOT).replace(' ', '_');
            for (Material material : Material.values()) {
                if (material.isItem() && !material.isAir() && material.name().contains(wanted)) materials.add(material);
            }
            return materials;
        }
        ConfigurationSection category = category();
        // Without any categories the list is empty, which ContentMenu draws as a single empty
        // page.
        if (category == null) {
            return materials;
        }
        for (String name : category.getStringList("materials")) {
            // Names that matchMaterial cannot resolve give null and are skipped, as are non-items
            // and air.
            Material material = Material.matchMaterial(name);
            if (material != null && material.isItem() && !material.isAir()) materials.add(material);
        }
        return materials;
    }

    @Override
    protected int page() {
        return state.pickerPage();
    }

    @Override
    protected void setPage(int page) {
        state.setPickerPage(page);
    }

    @Override
    protected ItemStack render(Material material) {
        // Each entry starts from the menu placeholders, so category and search can also be used in
        // the entry's name and lore.
        Map<String, String> values = placeholders();
        values.put("item", module.itemName(material));
        values.put("material", material.name());
        return file.decorate(new ItemStack(material), values);
    }

    @Override
    protected Map<String, String> placeholders() {
        ConfigurationSection category = category();
        Map<String, String> values = new HashMap<>();
        // The category's "name" is shown if it has one, otherwise its key in the settings.
        values.put("category", category == null ? "-" : category.getString("name", category.getName()));
        values.put("search", state.pickerSearch() == null ? "-" : state.pickerSearch());
        return values;
    }

    @Override
    protected void afterDraw(Map<String, String> placeholders) {
        ConfigurationSection category = category();
        ItemSpec spec = file.config().item("category");
        // A missing or unknown icon, or a missing "category" item in the layout, leaves the button
        // as render drew it.
        Material icon = category == null ? null : Material.matchMaterial(category.getString("icon", ""));
        if (spec == null || icon == null || !icon.isItem()) {
            return;
        }
        // The category button wears the current category's icon.
        ItemStack button = MenuFile.restyle(spec.build(placeholders), new ItemStack(icon));
        // Each slot gets its own clone, so the slots never share one stack object.
        for (int slot : file.config().slotsOfAction("category")) {
            getInventory().setItem(slot, button.clone());
        }
    }

    @Override
    protected void onEntryClick(InventoryClickEvent event, Material material) {
        state.setDraftItem(material);
        module.sounds().play(viewer, "select");
        new NewOrderMenu(viewer, module).open();
    }

    @Override
    protected void onAction(String action, InventoryClickEvent event) {
        switch (action) {
            case "category" -> {
                // Left click steps forward and right click steps back; the wrap-around is left to
                // category().
                state.setPickerCategory(state.pickerCategory() + (event.isRightClick() ? -1 : 1));
                state.setPickerSearch(null);
                // The page goes back to the first one, because the old page number may not exist
                // in the new list.
                state.setPickerPage(0);
                module.sounds().play(viewer, "toggle");
                refresh();
            }
            case "search" -> {
                // A right click clears the search at once, without asking for anything.
                if (event.isRightClick()) {
                    state.setPickerSearch(null);
                    module.sounds().play(viewer, "toggle");
                    refresh();
                    return;
                }
                // The answer can come through chat after the inventory was closed, so the callback
                // opens a new picker instead of refreshing this one; an empty reply arrives as
                // null and so clears the search.
                module.ask(viewer, "search", term -> {
                    state.setPickerSearch(term);
                    state.setPickerPage(0);
                    new ItemPickerMenu(viewer, module).open();
                });
            }
            case "back" -> {
                new NewOrderMenu(viewer, module).open();
                module.sounds().play(viewer, "click");
            }
            // Other actions in the layout do nothing here.
            default -> { }
        }
    }
}
