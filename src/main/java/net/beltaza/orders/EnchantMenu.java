/*
 * Lists the enchantments offered for the player's draft item as a paged ContentMenu entry list.
 * The page and chosen levels are stored in the per-player ViewState from the module, not in the
 * menu. Each entry is drawn as a selected or available item based on its draft level. Clicks
 * change that level, and adding a new enchantment must first pass erlaubt, which checks the
 * per-order limit and conflicts. The clear and back actions empty the draft or reopen
 * NewOrderMenu.
 */
package net.beltaza.orders;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.beltaza.orders.lib.gui.ItemSpec;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

public final class EnchantMenu extends ContentMenu<Enchantment> {

    private final ViewState state;

    public EnchantMenu(Player player, OrdersPlugin module) {
        super(player, module, module.enchantMenuFile());
        this.state = module.state(player);
    }

    @Override
    protected List<Enchantment> entries() {
        // The offered list depends on the draft item, so changing the item changes the entries.
        return module.enchants().offered(state.draftItem());
    }

    @Override
    protected int page() {
        return state.enchantPage();
    }

    @Override
    protected void setPage(int page) {
        state.setEnchantPage(page);
    }

    @Override
    protected Map<String, String> placeholders() {
        Enchants enchants = module.enchants();
        Map<String, String> placeholders = new HashMap<>();
        placeholders.put("item", module.itemName(state.draftItem()));
        placeholders.put("material", state.draftItem().name());
        placeholders.put("enchants", module.enchantSummary(state.draftEnchants()));
        placeholders.put("enchant_count", String.valueOf(state.draftEnchants().size()));
        // A limit of zero or below is shown as "-", and erlaubt applies no count limit in that
        // case.
        placeholders.put("max_enchants", enchants.maxPerOrder() > 0
                ? String.valueOf(enchants.maxPerOrder())
                : "-");
        return placeholders;
    }

    @Override
    protected ItemStack render(Enchantment enchant) {
        Enchants enchants = module.enchants();
        int level = state.draftEnchantLevel(enchant);
        int maxLevel = enchants.maxLevel(enchant);

        // placeholders() builds a new map on each call, so the keys added for one entry do not
        // carry over to the next.
        Map<String, String> placeholders = placeholders();
        placeholders.put("enchant", enchants.display(enchant));
        placeholders.put("key", enchant.getKey().toString());
        // Level 0 means not selected and is shown with the module's none text.
        placeholders.put("level", level > 0 ? enchants.roman(level) : module.enchantNone());
        placeholders.put("level_number", String.valueOf(level));
        placeholders.put("max_level", enchants.roman(maxLevel));
        placeholders.put("max_number", String.valueOf(maxLevel));

        // Without a configured spec, the fallback is a plain book for available entries and an
        // enchanted book for selected ones.
        ItemSpec spec = file.config().item(level > 0 ? "enchant_selected" : "enchant_available");
        if (spec == null) {
            return file.decorate(new ItemStack(level > 0 ? Material.ENCHANTED_BOOK : Material.BOOK), placeholders);
        }
        return spec.build(placeholders);
    }

    @Override
    protected void afterDraw(Map<String, String> placeholders) {
        ItemSpec spec = file.config().item("selected_item");
        if (spec == null) {
            return;
        }
        // The preview copies its look from the draft stack built from the current state.
        ItemStack preview = MenuFile.restyle(spec.build(placeholders), module.draftStack(state));
        for (int slot : file.config().slotsOfAction("selected_item")) {
            getInventory().setItem(slot, preview.clone());
        }
    }

    @Override
    protected void onEntryClick(InventoryClickEvent event, Enchantment enchant) {
        int maxLevel = module.enchants().maxLevel(enchant);
        int level = state.draftEnchantLevel(enchant);
        // Right click removes, shift click jumps to max, left click steps up; past max wraps to none.
        int next;
        // With max level 3 and current level 1, a left click gives 2 and a shift click gives 3.
        // From level 3, both wrap to 0.
        if (event.isRightClick()) {
            next = 0;
        } else if (event.isShiftClick()) {
            next = level >= maxLevel ? 0 : maxLevel;
        } else {
            next = level >= maxLevel ? 0 : level + 1;
        }

        // The limit and conflict checks apply only when an enchantment goes from none to a level.
        // Raising or lowering one already in the draft skips them.
        if (next > 0 && level <= 0 && !erlaubt(enchant)) {
            return;
        }
        state.setDraftEnchant(enchant, next);
        module.sounds().play(viewer, next > 0 ? "select" : "toggle");
        refresh();
    }

    private boolean erlaubt(Enchantment enchant) {
        Enchants enchants = module.enchants();

        int max = enchants.maxPerOrder();
        // With a limit of 2 and two enchantments drafted, a third is refused.
        if (max > 0 && state.draftEnchants().size() >= max) {
            module.message(viewer, "enchant.too-many", Map.of("max", String.valueOf(max)));
            module.sounds().play(viewer, "error");
            return false;
        }

        // The new enchantment is compared against every enchantment already in the draft, and the
        // conflicting one is named in the message.
        Enchantment conflict = enchants.conflict(state.draftEnchants().keySet(), enchant);
        if (conflict != null) {
            module.message(viewer, "enchant.conflicts",
                    Map.of("enchant", enchants.display(enchant), "other", enchants.display(conflict)));
            module.sounds().play(viewer, "error");
            return false;
        }
        return true;
    }

    @Override
    protected void onAction(String action, InventoryClickEvent event) {
        switch (action) {
            case "clear" -> {
                // Only the enchantments are cleared, and the draft item stays as it is.
                state.clearDraftEnchants();
                module.sounds().play(viewer, "toggle");
                refresh();
            }
            case "back" -> {
                // The draft stays in ViewState, so it is still there after going back.
                new NewOrderMenu(viewer, module).open();
                module.sounds().play(viewer, "click");
            }
            default -> { }
        }
    }
}
