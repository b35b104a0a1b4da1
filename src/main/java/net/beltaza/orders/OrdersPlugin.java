/*
 * Ties the buy-order market together: on start it applies the settings, loads one MenuFile per
 * menu name, opens the OrderStore on the configured storage, and registers the listeners and the
 * /orders command. The menus call back into it for shared per-player state (ViewState, pending
 * chat answers), for formatting (money, item names, placeholders) and for every change to an
 * order. createOrder takes the draft's total into escrow, deliver and handIn book items and pay
 * deliverers out of that escrow, collect and dropCollectable hand the owner the delivered items,
 * and cancelOrder refunds what is left. Every change is followed by store.save or store.remove, so
 * storage keeps up with memory.
 */
package net.beltaza.orders;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.beltaza.orders.lib.SKLookup;
import net.beltaza.orders.lib.economy.EconomyHook;
import net.beltaza.orders.lib.gui.MenuListener;
import net.beltaza.orders.lib.gui.Menus;
import net.beltaza.orders.lib.gui.SignInput;
import net.beltaza.orders.lib.item.Items;
import net.beltaza.orders.lib.item.PacedDrops;
import net.beltaza.orders.lib.platform.Scheduler;
import net.beltaza.orders.lib.sound.Sounds;
import net.beltaza.orders.lib.storage.StorageFactory;
import net.beltaza.orders.lib.text.Placeholders;
import net.beltaza.orders.lib.text.Text;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;

/** The plug-in: a market of buy orders, opened with /orders. */
public final class OrdersPlugin extends OrdersBase implements Listener, CommandExecutor {

    /** Marks the menus of this plug-in, so stop and reload can close them. */
    public interface OrdersOwned {}

    /** Result of one delivery: how many items the order took, and every input it did not take. */
    public record Settlement(int accepted, List<ItemStack> leftovers) {}

    /**
     * Each name is read from menus/<name>.yml by MenuFile and fetched through the getters further
     * down.
     */
    private static final String[] MENUS = {"overview", "your-orders", "new-order", "item-picker", "order",
            "collect", "confirm-cancel", "deliver-order", "deliver", "enchants"};

    private OrderStore store;
    private Enchants enchants;
    private Sounds sounds;
    private SignInput signInput;
    private PacedDrops drops;
    private final Map<String, MenuFile> menus = new HashMap<>();
    /**
     * Created on first use by state() and dropped when the player quits.
     */
    private final Map<UUID, ViewState> states = new ConcurrentHashMap<>();
    /** Players whose next chat line answers a question. */
    private final Map<UUID, Consumer<String>> chatInput = new ConcurrentHashMap<>();

    @Override
    protected void start() throws Exception {
        // Settings come first, so enchants, sounds, sign input and drops exist before any menu can
        // open.
        applySettings();
        for (String name : MENUS) menus.put(name, new MenuFile(this, name));
        // The store reads every saved order at once, from the backend that the "storage" section
        // describes.
        store = new OrderStore(StorageFactory.baue(this, settings().getConfigurationSection("storage")), getLogger());
        getServer().getPluginManager().registerEvents(new MenuListener(this), this);
        getServer().getPluginManager().registerEvents(this, this);
        PluginCommand command = getCommand("orders");
        if (owns(command)) command.setExecutor(this);
        // Placeholders are registered only when PlaceholderAPI is present.
        if (SKLookup.find("PlaceholderAPI") != null) OrdersPlaceholders.register(this);
    }

    /** Reads every setting that lives outside the menus; runs on start and on reload. */
    private void applySettings() {
        YamlConfiguration settings = settings();
        Decoration.configure(settings.getStringList("matching.strip-lore"));
        Decoration.configureData(settings.getStringList("matching.strip-data"));
        EconomyHook.nachkomma(settings.getInt("money.decimals", 2));
        // Enchants is rebuilt on every call, while sounds, sign input and drops are created once
        // and reconfigured on later calls, so the same instances stay in use across reloads.
        enchants = new Enchants(settings.getConfigurationSection("enchantments"), getLogger());
        if (sounds == null) sounds = new Sounds(settings.getConfigurationSection("sounds"));
        else sounds.reload(settings.getConfigurationSection("sounds"));
        if (signInput == null) signInput = new SignInput(this);
        // The sign is used when search.input is "sign", which is the default; any other value
        // makes ask() fall back to chat, with a timeout of 60 unless set.
        signInput.configure("search.input", settings.getString("search.input", "sign").equalsIgnoreCase("sign"),
                settings.getInt("search.timeout", 60));
        int perTick = settings.getInt("collect.drops-per-tick", 4);
        if (drops == null) drops = new PacedDrops(this, perTick);
        else drops.proTick(perTick);
        Placeholders.load(YamlConfiguration.loadConfiguration(new File(getDataFolder(), "config.yml")));
    }

    @Override
    protected void stop() {
        // A disabled plug-in gets no close events, so the open deposit chests are handed in here.
        for (Player player : Bukkit.getOnlinePlayers()) {
            // Open deposit chests are handed in before closeAll, so the items in them are
            // delivered or given back while the chest still holds them.
            if (player.getOpenInventory().getTopInventory().getHolder() instanceof DeliverMenu chest) chest.handIn();
        }
        Menus.closeAll(this, holder -> holder instanceof OrdersOwned);
        if (drops != null) drops.flush();
        // The store is closed last, after any deliveries above have been saved.
        if (store != null) store.close();
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length > 0 && args[0].equalsIgnoreCase("reload")) {
            if (!sender.hasPermission("skorders.reload")) {
                message(sender, "no-permission");
                return true;
            }
            // This plug-in's menus are closed before anything is reread, so none stays open on an
            // old layout.
            Menus.closeAll(this, holder -> holder instanceof OrdersOwned);
            config().load(true, "categories");
            reloadPrefix();
            applySettings();
            for (MenuFile file : menus.values()) file.reload();
            message(sender, "reloaded");
            return true;
        }
        // Every other argument, or none, opens the overview, which only players can see.
        if (!(sender instanceof Player player)) {
            message(sender, "players-only");
            return true;
        }
        openOverview(player);
        return true;
    }

    // ---- listeners ----

    @EventHandler(priority = EventPriority.LOWEST)
    public void onChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        // Removing the answer means each question takes exactly one chat line; without a pending
        // question the message is left alone.
        Consumer<String> answer = chatInput.remove(player.getUniqueId());
        if (answer == null) return;
        // Cancelled so the answer is not sent to chat, and at LOWEST priority so this happens
        // before other listeners act on the message.
        event.setCancelled(true);
        // A blank line reaches the answer as null.
        String text = event.getMessage().trim();
        // The answer opens menus, so it runs on the player's own thread.
        Scheduler.atEntity(this, player, () -> answer.accept(text.isEmpty() ? null : text));
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        // Renamed players get the stored owner name of their orders updated; orders whose name
        // already matches are not saved again.
        for (Order order : store.ordersOf(player.getUniqueId())) {
            if (player.getName().equals(order.ownerName())) continue;
            order.setOwnerName(player.getName());
            store.save(order);
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // A returning player therefore starts with an empty draft and no pending question.
        states.remove(event.getPlayer().getUniqueId());
        chatInput.remove(event.getPlayer().getUniqueId());
    }

    // ---- what the menus call ----

    OrderStore store() { return store; }

    ViewState state(Player player) {
        return states.computeIfAbsent(player.getUniqueId(), id -> new ViewState());
    }

    void openOverview(Player player) {
        new OverviewMenu(player, this).open();
    }

    @Override
    protected Sounds sounds() { return sounds; }

    Enchants enchants() { return enchants; }

    private YamlConfiguration settings() { return config().yaml(); }

    /** A new mutable map with the placeholders every order view shares. */
    Map<String, String> placeholders(Order order) {
        // A fresh map on each call, so callers can add their own keys such as count, pay or
        // refund.
        Map<String, String> values = new HashMap<>();
        values.put("id", String.valueOf(order.id()));
        values.put("owner", String.valueOf(order.ownerName()));
        values.put("item", itemName(order.item().getType()));
        values.put("material", order.item().getType().name());
        values.put("amount", String.valueOf(order.amount()));
        values.put("delivered", String.valueOf(order.delivered()));
        values.put("remaining", String.valueOf(order.remaining()));
        values.put("collectable", String.valueOf(order.collectable()));
        values.put("price", money(order.price()));
        values.put("total", money(order.totalValue()));
        values.put("escrow", money(order.escrow()));
        values.put("enchants", enchantSummary(enchants.read(order.item())));
        return values;
    }

    String money(double amount) {
        // Rounded to six places first, so a product like 100 x 0.57 = 56.99999... is not shown a cent short.
        return Text.apply(settings().getString("money.format", "%amount%"),
                Map.of("amount", EconomyHook.format(Math.round(amount * 1e6) / 1e6)));
    }

    /** "DIAMOND_SWORD" -> "Diamond Sword", the way enchantment keys are shown. */
    String itemName(Material material) {
        return Enchants.huebsch(material.name());
    }

    String enchantSummary(Map<Enchantment, Integer> enchantments) {
        String summary = enchants.describe(enchantments);
        // An empty description is shown as the enchantments.none setting, "-" by default.
        return summary.isEmpty() ? enchantNone() : summary;
    }

    String enchantNone() { return settings().getString("enchantments.none", "-"); }

    /**
     * Used both as the preview in NewOrderMenu and as the item stored in a new order.
     */
    ItemStack draftStack(ViewState state) { return enchants.template(state.draftItem(), state.draftEnchants()); }

    boolean allowOwnOrders() { return settings().getBoolean("orders.allow-own-orders", false); }

    int maxOrdersPerPlayer() { return settings().getInt("orders.max-per-player", 5); }

    /** The largest limit the player has a permission for; 0 or less is unlimited. */
    int orderLimit(Player player) {
        // With permissions for limits a = 3 and b = 10, the result is 10; a granted limit of 0 or
        // less returns at once as unlimited; with no granted limit, orders.max-per-player applies,
        // 5 by default.
        ConfigurationSection limits = settings().getConfigurationSection("orders.limits");
        Integer best = null;
        if (limits != null) {
            for (String name : limits.getKeys(false)) {
                if (!player.hasPermission("skorders.limit." + name)) continue;
                int limit = limits.getInt(name);
                if (limit <= 0) return limit;
                if (best == null || limit > best) best = limit;
            }
        }
        return best == null ? maxOrdersPerPlayer() : best;
    }

    boolean quickKeys() { return settings().getBoolean("collect.quick-keys", true); }

    int takeSingleAmount() { return settings().getInt("collect.take-left", 1); }

    /** -1 takes the clicked pile. */
    int takeStackAmount() { return settings().getInt("collect.take-right", -1); }

    int dropSingleAmount() { return settings().getInt("collect.drop-q", 1); }

    int dropStackAmount() { return settings().getInt("collect.drop-ctrl-q", 64); }

    /**
     * Integer.MAX_VALUE is the "all" that MenuFile reads, and -1 means the clicked pile.
     */
    String takeText(int amount) {
        if (amount == Integer.MAX_VALUE) return settings().getString("collect.text-all", "all");
        if (amount == -1) return settings().getString("collect.text-pile", "pile");
        return String.valueOf(amount);
    }

    MenuFile overviewMenuFile() { return menus.get("overview"); }
    MenuFile yourOrdersMenuFile() { return menus.get("your-orders"); }
    MenuFile newOrderMenuFile() { return menus.get("new-order"); }
    MenuFile itemPickerMenuFile() { return menus.get("item-picker"); }
    MenuFile orderMenuFile() { return menus.get("order"); }
    MenuFile collectMenuFile() { return menus.get("collect"); }
    MenuFile confirmCancelMenuFile() { return menus.get("confirm-cancel"); }
    MenuFile deliverOrderMenuFile() { return menus.get("deliver-order"); }
    MenuFile deliverMenuFile() { return menus.get("deliver"); }
    MenuFile enchantMenuFile() { return menus.get("enchants"); }

    // ---- typed input ----

    /**
     * Asks the player to type a search term, amount or price: on a sign while that works, else as the
     * next chat line. The answer is null for an empty reply.
     */
    void ask(Player player, String kind, Consumer<String> answer) {
        // The chat fallback registers the answer before closing the inventory and sending the
        // prompt, so the next line the player types goes to it.
        Runnable chat = () -> {
            chatInput.put(player.getUniqueId(), answer);
            player.closeInventory();
            message(player, "input." + kind);
        };
        // The sign input receives the chat fallback as well.
        if (signInput.active()) {
            signInput.ask(player, settings().getStringList("search.hints." + kind), answer, chat);
        } else {
            chat.run();
        }
    }

    // ---- placing an order ----

    /** Turns the player's draft into an order, with its whole value taken into escrow. */
    boolean createOrder(Player player) {
        ViewState state = state(player);
        // Writing the price test as !(price > 0) also refuses a NaN price.
        if (state.draftItem() == null || state.draftAmount() < 1 || !(state.draftPrice() > 0)) {
            refuse(player, "order.incomplete", Map.of());
            return false;
        }
        int limit = orderLimit(player);
        // countOf counts every order of the player still in the store, including closed ones kept
        // for pickup.
        if (limit > 0 && store.countOf(player.getUniqueId()) >= limit) {
            refuse(player, "order.limit", Map.of("limit", String.valueOf(limit)));
            return false;
        }
        // For 64 items at 2.5 each, 160 is debited and becomes the order's escrow.
        double total = state.draftAmount() * state.draftPrice();
        EconomyHook.Booking paid = economy().debit(player, total);
        if (!paid.done()) {
            // The message key comes from the outcome's name: an outcome named X_Y becomes
            // "economy.x-y".
            refuse(player, "economy." + paid.outcome().name().toLowerCase(Locale.ROOT).replace('_', '-'),
                    Map.of("total", money(total), "reason", String.valueOf(paid.reason())));
            return false;
        }
        // The order is created only once the money was taken.
        Order order = store.create(player.getUniqueId(), player.getName(), draftStack(state),
                state.draftAmount(), state.draftPrice());
        // The draft is cleared only on success, so a refused draft can be corrected and confirmed
        // again.
        state.clearDraft();
        message(player, "order.created", placeholders(order));
        return true;
    }

    /** The message with the error sound. */
    void refuse(Player player, String key, Map<String, String> values) {
        message(player, key, values);
        sounds.play(player, "error");
    }

    // ---- delivering ----

    private boolean deepScan() { return settings().getBoolean("delivery.shulker-contents", true); }

    /** The matching items in the player's storage slots, shulker box contents included when that is on. */
    int carried(Player player, Order order) {
        boolean deep = deepScan();
        int total = 0;
        // Storage contents cover the main inventory and hotbar, not armor or the off-hand.
        for (ItemStack stack : player.getInventory().getStorageContents()) {
            if (stack == null) continue;
            // A stack that matches is counted whole; only non-matching stacks are searched for
            // shulker contents.
            if (order.matches(stack)) total += stack.getAmount();
            else if (deep) total += ShulkerDelivery.matching(order, stack);
        }
        return total;
    }

    /** Books the matching items, pays the deliverer out of the escrow and hands back the rest. */
    Settlement deliver(Player player, Order order, List<ItemStack> inputs) {
        int count = 0;
        boolean worn = false;
        // The first pass only counts matching items; a mismatched stack of the same material is
        // logged when delivery.debug-mismatch is on.
        for (ItemStack stack : inputs) {
            if (order.matches(stack)) {
                count += stack.getAmount();
                continue;
            }
            worn |= order.onlyWorn(stack);
            if (settings().getBoolean("delivery.debug-mismatch", false) && stack.getType() == order.item().getType()) {
                getLogger().info("Order " + order.id() + " refused an item from " + player.getName() + ": "
                        + MatchDebug.differences(order.item(), Decoration.plain(stack))
                        + " - delivered: " + MatchDebug.components(stack));
            }
        }
        // The worn-item message is sent even when other items are still delivered.
        if (worn) refuse(player, "delivery.worn", Map.of());
        Order.Delivery booked = order.book(count);
        // Nothing booked means every input goes back unchanged.
        if (booked.isEmpty()) return new Settlement(0, new ArrayList<>(inputs));
        // If the payout fails, the booking is rolled back and all inputs go back, so nothing is
        // saved.
        if (booked.pay() > 0 && !economy().credit(player, booked.pay()).done()) {
            order.rollback(booked);
            refuse(player, "delivery.payment-failed", Map.of());
            return new Settlement(0, new ArrayList<>(inputs));
        }
        store.save(order);

        // The second pass takes booked.count items from the matching stacks in input order and
        // returns the rest: with 40 booked and two matching stacks of 32, the first is taken
        // whole, 8 come from the second and 24 go back.
        List<ItemStack> leftovers = new ArrayList<>();
        int unpaid = booked.count();
        for (ItemStack stack : inputs) {
            if (!order.matches(stack) || unpaid <= 0) {
                leftovers.add(stack);
                continue;
            }
            int taken = Math.min(unpaid, stack.getAmount());
            unpaid -= taken;
            if (taken < stack.getAmount()) {
                ItemStack rest = stack.clone();
                rest.setAmount(stack.getAmount() - taken);
                leftovers.add(rest);
            }
        }
        Map<String, String> values = placeholders(order);
        values.put("count", String.valueOf(booked.count()));
        values.put("pay", money(booked.pay()));
        message(player, "delivery.delivered", values);
        return new Settlement(booked.count(), leftovers);
    }

    /** Delivers everything matching the order out of the player's storage slots. */
    void deliverAll(Player player, Order order) {
        boolean deep = deepScan();
        ItemStack[] storage = player.getInventory().getStorageContents();
        List<ItemStack> taken = new ArrayList<>();
        for (int slot = 0; slot < storage.length; slot++) {
            ItemStack stack = storage[slot];
            // Stacks of the order's material are taken even when they do not match exactly;
            // deliver sorts them, and handIn gives back what is refused. Shulker boxes are taken
            // only when deep scanning is on and they hold matching items.
            if (stack == null || !(stack.getType() == order.item().getType() || deep && ShulkerDelivery.matching(order, stack) > 0)) continue;
            taken.add(stack.clone());
            // Slots are emptied before delivery, and what is not accepted comes back through
            // handIn.
            player.getInventory().setItem(slot, null);
        }
        if (taken.isEmpty()) {
            refuse(player, "delivery.nothing", Map.of());
            return;
        }
        handIn(player, order, taken);
    }

    /** Delivers the items, shulker boxes opened for what the order still needs, and gives back the rest. */
    void handIn(Player player, Order order, List<ItemStack> items) {
        // prepare splits the items into what to deliver, deliver books them, and settle decides
        // what goes back to the player after that result.
        ShulkerDelivery split = ShulkerDelivery.prepare(order, items, deepScan());
        Settlement result = deliver(player, order, split.toDeliver());
        for (ItemStack back : split.settle(order, result)) Items.give(player, back);
    }

    // ---- collecting and cancelling ----

    /** Takes up to {@code wanted} collectable items, as many as the inventory has room for. */
    void collect(Player player, Order order, int wanted) {
        int stackSize = Math.max(1, order.item().getMaxStackSize());
        // Room is free slots times the stack size plus the space left in similar stacks: 2 free
        // slots at 64 plus one stack of 50 give 128 + 14 = 142.
        long room = (long) Items.freeSlots(player) * stackSize;
        for (ItemStack slot : player.getInventory().getStorageContents()) {
            if (slot != null && slot.isSimilar(order.item())) room += Math.max(0, stackSize - slot.getAmount());
        }
        if (room <= 0) {
            refuse(player, "collect.inventory-full", Map.of());
            return;
        }
        // The min with an int wanted keeps the cast within int range.
        hand(player, order, order.takeCollectable((int) Math.min(wanted, room)));
    }

    /** Takes everything collectable; what does not fit drops at the player's feet. */
    void collectAll(Player player, Order order) {
        hand(player, order, order.takeCollectable(Integer.MAX_VALUE));
    }

    private void hand(Player player, Order order, int count) {
        if (count <= 0) {
            refuse(player, "order.nothing-to-collect", Map.of());
            return;
        }
        ItemStack items = order.item().clone();
        // The count can exceed the stack size; it goes to Items.give as a single stack.
        items.setAmount(count);
        Items.give(player, items);
        collected(player, order, count, "collect.collected");
    }

    /** Takes that many collectable items and throws them in front of the player. */
    void dropCollectable(Player player, Order order, int amount) {
        int count = order.takeCollectable(amount);
        if (count <= 0) {
            refuse(player, "order.nothing-to-collect", Map.of());
            return;
        }
        int stackSize = Math.max(1, order.item().getMaxStackSize());
        List<ItemStack> stacks = new ArrayList<>();
        // Split into full stacks: 150 items at a stack size of 64 become 64, 64 and 22.
        for (int left = count; left > 0; left -= stackSize) {
            ItemStack stack = order.item().clone();
            stack.setAmount(Math.min(left, stackSize));
            stacks.add(stack);
        }
        drops.throwFrom(player, stacks);
        collected(player, order, count, "collect.dropped");
    }

    /** A finished order leaves the store, any other is saved. */
    private void collected(Player player, Order order, int count, String key) {
        // A finished order is removed; any other is saved with its reduced collectable count.
        if (order.finished()) store.remove(order);
        else store.save(order);
        Map<String, String> values = placeholders(order);
        values.put("count", String.valueOf(count));
        message(player, key, values);
    }

    /** Closes the order and refunds the escrow; delivered items stay to be collected. */
    void cancelOrder(Player player, Order order) {
        // The order is closed before the refund; if the owner cannot be credited, reopen restores
        // the refund and the order is saved in that state.
        order.close();
        double refund = order.refund();
        // The owner is credited through getOfflinePlayer, so the owner does not need to be online.
        if (refund > 0 && !economy().credit(Bukkit.getOfflinePlayer(order.owner()), refund).done()) {
            order.reopen(refund);
            store.save(order);
            refuse(player, "order.refund-failed", placeholders(order));
            return;
        }
        Map<String, String> values = placeholders(order);
        values.put("refund", money(refund));
        // An order kept for pickup stays in the store so its delivered items can still be
        // collected; any other leaves the store.
        if (order.keepForPickup()) {
            store.save(order);
            message(player, "order.cancelled-pickup", values);
        } else {
            store.remove(order);
            message(player, "order.cancelled", values);
        }
    }
}
