package net.beltaza.orders;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;

/** What one player is doing in the menus: the order draft, the pages and the search terms. */
final class ViewState {

    private Material draftItem;
    /** Insertion order, so the summary lists the enchantments in the order they were picked. */
    private final Map<Enchantment, Integer> draftEnchants = new LinkedHashMap<>();
    private int draftAmount;
    private double draftPrice;

    private int enchantPage;
    private int overviewPage;
    private int ordersPage;
    private int pickerPage;
    private int pickerCategory;
    private String overviewSearch;
    private String pickerSearch;

    Material draftItem() { return draftItem; }

    /** A new material clears the enchantments, since they were picked for the old one. */
    void setDraftItem(Material item) {
        if (item != draftItem) {
            clearDraftEnchants();
            enchantPage = 0;
        }
        draftItem = item;
    }

    Map<Enchantment, Integer> draftEnchants() { return Collections.unmodifiableMap(draftEnchants); }

    int draftEnchantLevel(Enchantment enchant) { return draftEnchants.getOrDefault(enchant, 0); }

    void setDraftEnchant(Enchantment enchant, int level) {
        if (level <= 0) draftEnchants.remove(enchant);
        else draftEnchants.put(enchant, level);
    }

    void clearDraftEnchants() { draftEnchants.clear(); }

    int draftAmount() { return draftAmount; }
    void setDraftAmount(int amount) { draftAmount = amount; }

    double draftPrice() { return draftPrice; }
    void setDraftPrice(double price) { draftPrice = price; }

    /** Empties the draft once it became an order. */
    void clearDraft() {
        setDraftItem(null);
        draftAmount = 0;
        draftPrice = 0;
    }

    int enchantPage() { return enchantPage; }
    void setEnchantPage(int page) { enchantPage = page; }

    int overviewPage() { return overviewPage; }
    void setOverviewPage(int page) { overviewPage = page; }

    int ordersPage() { return ordersPage; }
    void setOrdersPage(int page) { ordersPage = page; }

    int pickerPage() { return pickerPage; }
    void setPickerPage(int page) { pickerPage = page; }

    int pickerCategory() { return pickerCategory; }
    void setPickerCategory(int category) { pickerCategory = category; }

    String overviewSearch() { return overviewSearch; }
    void setOverviewSearch(String term) { overviewSearch = term; }

    String pickerSearch() { return pickerSearch; }
    void setPickerSearch(String term) { pickerSearch = term; }
}
