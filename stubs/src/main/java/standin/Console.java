// The stand-in server's console (java -jar standin-server.jar) and the JUnit harness API (host stand-in, see README).
package standin;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.logging.Level;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.*;
import org.bukkit.block.ShulkerBox;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Item;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.*;
import org.bukkit.inventory.meta.*;

import standin.papi.PapiPlugin;
import standin.vault.VaultPlugin;

public final class Console {
    private final StandInServer server;
    private final StringBuilder all = new StringBuilder();
    private StringBuilder current;
    private boolean stopped;

    /** Boots in {@code dir} with the stand-in Vault / PlaceholderAPI when asked and the plugins (jars or directories). */
    public Console(File dir, boolean vault, boolean papi, File... plugins) {
        server = new StandInServer(dir, this::emit);
        StandInPluginManager pm = server.getPluginManager();
        try {
            if (vault) pm.addBuiltIn(VaultPlugin.class, "Vault", "1.7.3-standin");
            if (papi) pm.addBuiltIn(PapiPlugin.class, "PlaceholderAPI", "2.11.6-standin");
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        for (File f : plugins) {
            try {
                pm.loadPlugin(f);
            } catch (Exception | LinkageError e) {
                server.getLogger().log(Level.SEVERE, "Could not load '" + f + "'", e);
            }
        }
        pm.enableAll();
    }

    private synchronized void emit(String line) {
        line = ChatColor.stripColor(line);
        all.append(line).append('\n');
        if (current != null) current.append(line).append('\n');
        System.out.println(line);
    }

    public synchronized String output() { return all.toString(); }

    public void stop() {
        if (!stopped) server.stop();
        stopped = true;
    }

    /** Runs one console line and returns everything printed while it ran. */
    public String run(String line) {
        synchronized (this) { current = new StringBuilder(); }
        try {
            String t = line.strip();
            if (!t.isEmpty() && !t.startsWith("#")) {
                if (stopped) throw new IllegalStateException("the server is stopped");
                exec(t, t.split("\\s+"));
            }
        } catch (IllegalArgumentException | IllegalStateException e) {
            emit("[error] " + e.getMessage());
        } catch (IndexOutOfBoundsException e) {
            emit("[error] missing argument: " + line.strip());
        }
        synchronized (this) {
            String out = current.toString();
            current = null;
            return out;
        }
    }

    private void exec(String t, String[] w) {
        // Only a leading slash sends a line to the command dispatcher as the console sender. A
        // real server console also runs lines without a slash as commands, but here such lines are
        // harness actions like join, give or tick.
        if (t.startsWith("/")) {
            server.dispatchCommand(server.getConsoleSender(), t.substring(1));
        } else if (w.length > 1 && w[1].startsWith("/")) {
            server.dispatchCommand(player(w[0]), rest(t, 1).substring(1));
        } else {
            switch (w[0]) {
                case "join" -> server.join(w[1]);
                case "quit" -> server.quit(player(w[1]));
                case "click" -> player(w[1]).click(Integer.parseInt(w[2]), w.length > 3 ? ClickType.valueOf(w[3].toUpperCase(Locale.ROOT)) : ClickType.LEFT);
                case "clone" -> player(w[1]).cloneSlot(Integer.parseInt(w[2]));
                case "close" -> player(w[1]).closeInventory();
                case "chat" -> server.chat(player(w[1]), rest(t, 2));
                case "sign" -> player(w[1]).finishSign(rest(t, 2));
                case "give" -> give(player(w[1]), w);
                case "money" -> money(w);
                case "gamemode" -> player(w[1]).setGameMode(GameMode.valueOf(w[2].toUpperCase(Locale.ROOT)));
                case "perm" -> {
                    if (!w[3].matches("true|false")) throw new IllegalArgumentException("perm NAME NODE true|false");
                    player(w[1]).setPermission(w[2], Boolean.parseBoolean(w[3]));
                }
                case "view" -> view(player(w[1]));
                case "inv" -> inv(player(w[1]));
                case "ground" -> {
                    emit("[ground]");
                    for (Item i : server.world().drops()) {
                        Location l = i.getLocation();
                        emit("  " + l.getBlockX() + "," + l.getBlockY() + "," + l.getBlockZ() + ": " + describe(i.getItemStack()));
                    }
                }
                case "papi" -> emit("[papi " + w[1] + "] " + PlaceholderAPI.setPlaceholders(server.getOfflinePlayer(w[1]), rest(t, 2)));
                case "tick" -> server.getScheduler().tick(w.length > 1 ? Integer.parseInt(w[1]) : 1);
                case "stop" -> stop();
                default -> throw new IllegalArgumentException("unknown line: " + t);
            }
        }
    }

    /** The text after the first {@code n} words. */
    private static String rest(String t, int n) {
        String[] parts = t.split("\\s+", n + 1);
        return parts.length > n ? parts[n] : "";
    }

    private StandInPlayer player(String name) {
        StandInPlayer p = server.getPlayerExact(name);
        if (p == null) throw new IllegalArgumentException("no player " + name + " online");
        return p;
    }

    private void money(String[] w) {
        if (!(server.getPluginManager().getPlugin("Vault") instanceof VaultPlugin vault)) throw new IllegalStateException("no Vault stand-in");
        UUID id = server.getOfflinePlayer(w[1]).getUniqueId();
        if (w.length > 2) vault.bank().set(id, Double.parseDouble(w[2]));
        emit("[money " + w[1] + "] " + vault.bank().get(id));
    }

    /** give NAME MATERIAL [AMOUNT] [ENCHANT:LEVEL...] [damage:N] [holds:MATERIAL:AMOUNT...]; what does not fit drops. */
    private void give(StandInPlayer p, String[] w) {
        Material m = material(w[2]);
        int amount = 1, i = 3;
        if (w.length > 3 && w[3].matches("\\d+")) amount = Integer.parseInt(w[i++]);
        ItemStack proto = new ItemStack(m);
        ItemMeta meta = proto.getItemMeta();
        List<ItemStack> holds = new ArrayList<>();
        for (; i < w.length; i++) {
            String[] kv = w[i].split(":");
            if (kv[0].equalsIgnoreCase("damage")) {
                ((Damageable) meta).setDamage(Integer.parseInt(kv[1]));
            } else if (kv[0].equalsIgnoreCase("holds")) {
                holds.addAll(stacks(new ItemStack(material(kv[1])), kv.length > 2 ? Integer.parseInt(kv[2]) : 1));
            } else {
                Enchantment e = Registry.ENCHANTMENT.get(NamespacedKey.minecraft(kv[0].toLowerCase(Locale.ROOT)));
                if (e == null) throw new IllegalArgumentException("unknown enchantment " + kv[0]);
                int level = kv.length > 1 ? Integer.parseInt(kv[1]) : 1;
                if (meta instanceof EnchantmentStorageMeta book) book.addStoredEnchant(e, level, true);
                else meta.addEnchant(e, level, true);
            }
        }
        if (!holds.isEmpty()) {
            if (!(meta instanceof BlockStateMeta bsm) || !(bsm.getBlockState() instanceof ShulkerBox box)) throw new IllegalArgumentException(m + " holds no items");
            box.getInventory().addItem(holds.toArray(new ItemStack[0]));
            bsm.setBlockState(box);
        }
        proto.setItemMeta(meta);
        for (ItemStack s : stacks(proto, amount)) {
            for (ItemStack left : p.getInventory().addItem(s).values()) p.getWorld().dropItemNaturally(p.getLocation(), left);
        }
    }

    private static Material material(String name) {
        Material m = Material.matchMaterial(name);
        if (m == null || !m.isItem()) throw new IllegalArgumentException("unknown item " + name);
        return m;
    }

    private static List<ItemStack> stacks(ItemStack proto, int amount) {
        List<ItemStack> out = new ArrayList<>();
        for (int left = amount; left > 0; left -= proto.getMaxStackSize()) {
            ItemStack s = proto.clone();
            s.setAmount(Math.min(left, proto.getMaxStackSize()));
            out.add(s);
        }
        return out;
    }

    private void view(StandInPlayer p) {
        InventoryView v = p.getOpenInventory();
        emit("[view " + p.getName() + "] \"" + v.getTitle() + "\" (" + v.getTopInventory().getSize() + " slots)");
        for (int raw = 0; raw < v.countSlots(); raw++) {
            ItemStack item = v.getItem(raw);
            if (item != null && !item.getType().isAir()) emit("  " + raw + ": " + describe(item));
        }
    }

    private void inv(StandInPlayer p) {
        emit("[inv " + p.getName() + "]");
        ItemStack[] contents = p.getInventory().getContents();
        for (int i = 0; i < contents.length; i++) {
            if (contents[i] != null && !contents[i].getType().isAir()) emit("  " + i + ": " + describe(contents[i]));
        }
        if (p.getItemOnCursor() != null) emit("  cursor: " + describe(p.getItemOnCursor()));
    }

    /** DIAMOND x64 "Name" [lore 1 | lore 2] {sharpness=5} damage=3 holds[DIAMOND x64, ...], parts only when present. */
    private static String describe(ItemStack item) {
        StringBuilder b = new StringBuilder(item.getType() + " x" + item.getAmount());
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return b.toString();
        if (meta.hasDisplayName()) b.append(" \"").append(meta.getDisplayName()).append('"');
        if (meta.hasLore()) b.append(" [").append(String.join(" | ", meta.getLore())).append(']');
        Map<Enchantment, Integer> ench = meta instanceof EnchantmentStorageMeta book ? book.getStoredEnchants() : item.getEnchantments();
        StringJoiner e = new StringJoiner(", ", " {", "}").setEmptyValue("");
        ench.forEach((k, l) -> e.add(k.getKey().getKey() + "=" + l));
        b.append(e);
        if (meta instanceof Damageable d && d.hasDamage()) b.append(" damage=").append(d.getDamage());
        if (meta instanceof BlockStateMeta bsm && bsm.hasBlockState() && bsm.getBlockState() instanceof ShulkerBox box) {
            StringJoiner in = new StringJoiner(", ", " holds[", "]");
            for (ItemStack s : box.getInventory().getContents()) if (s != null && !s.getType().isAir()) in.add(describe(s));
            b.append(in);
        }
        return b.toString();
    }

    /** java -jar standin-server.jar [--dir DIR] [--no-vault] [--no-papi] PLUGIN... (lines from stdin until stop or EOF) */
    public static void main(String[] args) throws IOException {
        File dir = new File("server");
        boolean vault = true, papi = true;
        List<File> plugins = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--dir" -> dir = new File(args[++i]);
                case "--no-vault" -> vault = false;
                case "--no-papi" -> papi = false;
                default -> plugins.add(new File(args[i]));
            }
        }
        Console console = new Console(dir, vault, papi, plugins.toArray(new File[0]));
        boolean echo = System.console() == null;
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; !console.stopped && (line = in.readLine()) != null; ) {
            if (echo && !line.isBlank()) System.out.println("> " + line);
            console.run(line);
        }
        console.stop();
    }
}
