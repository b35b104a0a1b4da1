package net.beltaza.orders;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

import standin.Console;

/** Boots the stand-in server with the plug-in from target/classes and drives it through the console. */
abstract class ServerTest {

    @TempDir
    Path dir;
    Console console;

    /** Boots with the packaged settings, changed by {@code path, value} pairs. */
    Console boot(Object... settings) throws Exception {
        return start(true, settings);
    }

    Console bootWithoutVault() throws Exception {
        return start(false);
    }

    private Console start(boolean vault, Object... settings) throws Exception {
        File file = dir.resolve("plugins/SKOrders/lang/EN/settings.yml").toFile();
        if (!file.exists()) {
            file.getParentFile().mkdirs();
            Files.copy(Path.of("target/classes/lang/EN/settings.yml"), file.toPath());
        }
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file);
        for (int i = 0; i < settings.length; i += 2) yaml.set((String) settings[i], settings[i + 1]);
        yaml.save(file);
        console = new Console(dir.toFile(), vault, true, new File("target/classes"));
        return console;
    }

    /** Changes one setting in the file and reloads. */
    void setting(String path, Object value) throws Exception {
        write(path, value);
        run("/orders reload");
    }

    void write(String path, Object value) throws Exception {
        File file = dir.resolve("plugins/SKOrders/lang/EN/settings.yml").toFile();
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file);
        yaml.set(path, value);
        yaml.save(file);
    }

    /** Stops the running server and boots a new one in the same folder. */
    void restart(Object... settings) throws Exception {
        console.stop();
        boot(settings);
    }

    @AfterEach
    void shutDown() {
        if (console != null) console.stop();
    }

    /** Runs the lines one after another and returns what they printed. */
    String run(String... lines) {
        StringBuilder out = new StringBuilder();
        for (String line : lines) out.append(console.run(line));
        return out.toString();
    }

    OrdersPlugin plugin() {
        return (OrdersPlugin) Bukkit.getPluginManager().getPlugin("SKOrders");
    }

    Player player(String name) {
        return Bukkit.getPlayer(name);
    }

    int count(String name, Material material) {
        return count(player(name), material);
    }

    int count(Player player, Material material) {
        int total = 0;
        for (ItemStack stack : player.getInventory().getStorageContents()) {
            if (stack != null && stack.getType() == material) total += stack.getAmount();
        }
        return total;
    }

    double balance(String name) {
        Economy economy = Bukkit.getServicesManager().getRegistration(Economy.class).getProvider();
        return economy.getBalance(player(name));
    }

    /** An order placed straight into the store, as setup for the tests that use one. */
    Order order(String owner, ItemStack item, int amount, double price) {
        return plugin().store().create(player(owner).getUniqueId(), owner, item, amount, price);
    }

    /** The first top slot of the open view whose item name contains the text. */
    int slot(String name, String text) {
        Inventory top = player(name).getOpenInventory().getTopInventory();
        for (int i = 0; i < top.getSize(); i++) {
            ItemStack item = top.getItem(i);
            if (item != null && item.hasItemMeta() && item.getItemMeta().getDisplayName().contains(text)) return i;
        }
        throw new AssertionError(text + " is not in " + console.run("view " + name));
    }

    Object menu(String name) {
        return player(name).getOpenInventory().getTopInventory().getHolder();
    }

    String title(String name) {
        return player(name).getOpenInventory().getTitle();
    }
}
