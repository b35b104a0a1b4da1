// Stand-in for the plugin "Vault" with an in-memory Economy service (host stand-in, see README).
package standin.vault;

import java.util.*;

import net.milkbowl.vault.economy.*;
import net.milkbowl.vault.economy.EconomyResponse.ResponseType;

import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Registers its Bank as the Economy service at Normal priority when enabled; the Bank keeps
 * balances only in memory.
 */
public final class VaultPlugin extends JavaPlugin {
    /** The most an account may hold; a deposit past it fails (real economies cap balances too). */
    public static final double MAX_BALANCE = 1e12;
    private final Bank bank = new Bank();

    @Override public void onEnable() { getServer().getServicesManager().register(Economy.class, bank, this, ServicePriority.Normal); }

    public Bank bank() { return bank; }

    /** Balances by UUID; refuses an overdraft and a balance above {@link #MAX_BALANCE}. */
    public static final class Bank implements Economy {
        private final Map<UUID, Double> balances = new HashMap<>();

        public synchronized void set(UUID id, double amount) { balances.put(id, amount); }
        public synchronized double get(UUID id) { return balances.getOrDefault(id, 0.0); }
        @Override public String getName() { return "StandInEconomy"; }
        @Override public double getBalance(OfflinePlayer player) { return get(player.getUniqueId()); }

        @Override public synchronized EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
            double balance = get(player.getUniqueId());
            if (amount < 0) return fail(balance, "Cannot withdraw negative funds");
            if (balance < amount) return fail(balance, "Insufficient funds");
            set(player.getUniqueId(), balance - amount);
            return new EconomyResponse(amount, balance - amount, ResponseType.SUCCESS, null);
        }

        @Override public synchronized EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
            double balance = get(player.getUniqueId());
            if (amount < 0) return fail(balance, "Cannot deposit negative funds");
            if (balance + amount > MAX_BALANCE) return fail(balance, "Balance limit reached");
            set(player.getUniqueId(), balance + amount);
            return new EconomyResponse(amount, balance + amount, ResponseType.SUCCESS, null);
        }

        private static EconomyResponse fail(double balance, String why) { return new EconomyResponse(0, balance, ResponseType.FAILURE, why); }
    }
}
