/*
 * Shared plugin lifecycle: onEnable loads settings.yml, caches the message prefix and hooks the
 * economy before calling the subclass's start, so start can rely on config() and economy(). If
 * start throws, the error is logged and the plugin disables itself. onDisable only delegates to
 * stop. message looks up text under messages.<key>, adds the prefix, fills in placeholders, sends
 * it, and may play a sound chosen by words found in the key.
 */
package net.beltaza.orders;

import java.util.Locale;
import java.util.Map;

import net.beltaza.orders.lib.SKModule;
import net.beltaza.orders.lib.config.ConfigFile;
import net.beltaza.orders.lib.economy.EconomyHook;
import net.beltaza.orders.lib.platform.Startup;
import net.beltaza.orders.lib.sound.Sounds;
import net.beltaza.orders.lib.text.Text;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

public abstract class OrdersBase extends SKModule {

    private ConfigFile config;
    private EconomyHook economy;
    /** Cached message prefix from settings.yml. */
    private String prefix = "";

    @Override
    public final void onEnable() {
        config = new ConfigFile(this, "settings.yml").load(true, "categories");
        prefix = config.yaml().getString("prefix", "");
        economy = new EconomyHook(this);
        economy.hook();
        // Any startup exception is caught here, so the plugin disables itself rather than staying
        // enabled in a half-started state.
        try {
            start();
            Startup.melde(this);
        } catch (Exception failure) {
            getLogger().severe("Startup failed - check plugins/" + getName() + "/settings.yml");
            failure.printStackTrace();
            disableSelf();
        }
    }

    protected abstract void start() throws Exception;

    protected void stop() {}

    @Override
    public final void onDisable() {
        stop();
    }

    protected ConfigFile config() {
        return config;
    }

    protected EconomyHook economy() {
        return economy;
    }

    /** Re-reads the cached prefix after a settings reload. */
    protected void reloadPrefix() {
        prefix = config.yaml().getString("prefix", "");
    }

    protected String prefix() {
        return prefix;
    }

    /** Sound manager for message cues; null when the module has none. */
    protected Sounds sounds() {
        // Subclasses override this; the null default turns off every sound cue.
        return null;
    }

    public void message(CommandSender target, String key, Map<String, String> placeholders) {
        String message = config.yaml().getString("messages." + key, "");
        // A missing or empty message sends nothing and plays no cue, so a message can be silenced
        // from the config alone.
        if (message == null || message.isEmpty()) return;
        // The prefix is joined before placeholders are applied, so the prefix itself may contain
        // placeholders.
        target.sendMessage(Text.chat(Text.apply(prefix + message, placeholders)));
        cue(target, key);
    }

    public void message(CommandSender target, String key) {
        message(target, key, Map.of());
    }

    /** Plays a deny or success sound when the message key contains a configured word - players only. */
    private void cue(CommandSender target, String key) {
        if (!(target instanceof Player viewer) || sounds() == null) return;
        ConfigurationSection cues =
                config.yaml().getConfigurationSection("sounds.match");
        if (cues == null) return;
        // Only the key is lowercased, so the configured words match only as written against it;
        // for example, the key order.nothing-to-collect with the deny word "nothing" plays deny.
        String id = key.toLowerCase(Locale.ROOT);
        // Deny words are checked first.
        for (String word : cues.getStringList("deny")) {
            // Empty entries are skipped because an empty string is contained in every key.
            if (!word.isEmpty() && id.contains(word)) {
                sounds().play(viewer, "deny");
                return;
            }
        }
        for (String word : cues.getStringList("success")) {
            if (!word.isEmpty() && id.contains(word)) {
                sounds().play(viewer, "success");
                return;
            }
        }
    }
}
