package net.beltaza.orders.lib.economy;

import java.text.DecimalFormat;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Anbindung an die Economy über Vault: Kontostand, Ein- und Auszahlungen sowie
 * Formatieren und Einlesen von Beträgen.
 */
public final class EconomyHook {

    private final Plugin plugin;

    private Economy economy;

    public EconomyHook(Plugin plugin) {
        this.plugin = plugin;
    }

    /** Sucht die Economy. Fehlt Vault, wird nur gewarnt. */
    public void hook() {
        // A missing Vault only warns here. available() retries on every call, so an economy
        // registered later is still picked up.
        if (plugin.getServer().getPluginManager().getPlugin("Vault") == null) {
            plugin.getLogger().warning("Vault not found - selling is disabled until an economy is installed.");
            return;
        }
        resolve();
    }

    /** Löst die Economy auf, solange sie noch fehlt. */
    private void resolve() {
        // Once found, the provider is kept and never looked up again.
        if (economy != null) return;
        if (plugin.getServer().getPluginManager().getPlugin("Vault") == null) return;
        RegisteredServiceProvider<Economy> reg = plugin.getServer().getServicesManager()
                .getRegistration(Economy.class);
        // No registration yet leaves economy null, and the next available() tries again.
        if (reg != null) {
            economy = reg.getProvider();
            plugin.getLogger().info("Economy hooked: " + economy.getName());
        }
    }

    /**
     * Resolves lazily, which is why every method that touches the economy goes through this first.
     */
    public boolean available() {
        resolve();
        return economy != null;
    }

    public double balance(OfflinePlayer op) {
        // Without an economy the balance reads as 0, the same as an empty account.
        if (!available()) return 0;
        return economy.getBalance(op);
    }

    /** Wie eine Buchung ausging. */
    public enum Outcome {
        /** Gebucht. */
        DONE,
        /** Kein Geldwesen erreichbar - nichts ist geschehen. */
        NO_ECONOMY,
        /** Nicht buchbar, was kein Geld ist: NaN, ∞, Null und Minus. */
        BAD_AMOUNT,
        /** Zu wenig auf dem Konto. Nur beim Belasten. */
        NOT_ENOUGH,
        /** Vom Geldwesen abgelehnt oder mit einer Ausnahme gescheitert; {@code reason} sagt, warum. */
        REFUSED
    }

    /**
     * Ausgang einer Buchung, samt dem Grund, falls sie scheiterte.
     *
     * @param outcome wie die Buchung ausging
     * @param reason  warum sie abgelehnt wurde, sonst {@code null}
     */
    public record Booking(Outcome outcome, String reason) {
        /**
         * One shared instance for success; its reason is always null.
         */
        private static final Booking DONE = new Booking(Outcome.DONE, null);

        public boolean done() {
            return outcome == Outcome.DONE;
        }

        /** {@code true} bei {@link Outcome#REFUSED}. */
        public boolean refused() {
            return outcome == Outcome.REFUSED;
        }
    }

    /** Zahlt dem Spieler {@code amount} ein. */
    public Booking credit(OfflinePlayer op, double amount) {
        if (!available()) return new Booking(Outcome.NO_ECONOMY, null);
        // !(amount > 0) fängt auch NaN ab.
        if (!(amount > 0) || !Double.isFinite(amount)) return new Booking(Outcome.BAD_AMOUNT, null);
        try {
            EconomyResponse resp = economy.depositPlayer(op, amount);
            // A null response counts as refused, with no reason text.
            if (resp != null && resp.transactionSuccess()) return Booking.DONE;
            return refused("deposit of", op, amount, resp == null ? null : resp.errorMessage, null);
        } catch (RuntimeException t) {
            return refused("deposit of", op, amount, "the economy plugin failed (see the server console)", t);
        }
    }

    /** Zieht dem Spieler {@code amount} ab, sofern der Kontostand reicht. */
    public Booking debit(OfflinePlayer op, double amount) {
        if (!available()) return new Booking(Outcome.NO_ECONOMY, null);
        // !(amount > 0) fängt auch NaN ab.
        if (!(amount > 0) || !Double.isFinite(amount)) return new Booking(Outcome.BAD_AMOUNT, null);
        try {
            // The balance is checked before withdrawPlayer, so a shortfall reports NOT_ENOUGH and
            // the provider is never asked to withdraw.
            double bal = economy.getBalance(op);
            // Written as !(bal >= amount) so a NaN balance also counts as not enough.
            if (!(bal >= amount)) return new Booking(Outcome.NOT_ENOUGH, null);
            EconomyResponse resp = economy.withdrawPlayer(op, amount);
            if (resp != null && resp.transactionSuccess()) return Booking.DONE;
            return refused("withdrawal of", op, amount, resp == null ? null : resp.errorMessage, null);
        } catch (RuntimeException t) {
            return refused("withdrawal of", op, amount, "the economy plugin failed (see the server console)", t);
        }
    }

    /** Wie {@link #credit}, nur als {@code boolean}. */
    public boolean deposit(OfflinePlayer op, double amount) {
        return credit(op, amount).done();
    }

    /** Wie {@link #debit}, nur als {@code boolean}. */
    public boolean withdraw(OfflinePlayer op, double amount) {
        return debit(op, amount).done();
    }

    /** Protokolliert die Ablehnung und liefert sie als {@link Outcome#REFUSED}. */
    private Booking refused(String what, OfflinePlayer op, double amount, String detail, RuntimeException thrown) {
        // A null or blank detail becomes "no reason given". This text is the reason in the
        // returned Booking.
        String text = (detail == null || detail.isBlank()) ? "no reason given" : detail.trim();
        String name = caller();
        // The caller is only named in the log when it is another plugin or class.
        if (plugin.getName().equals(name)) name = null;  // das eigene Plugin wird nicht eigens genannt
        // Falls back to the UUID when the player has no known name.
        String who = op == null ? "?" : (op.getName() != null ? op.getName() : String.valueOf(op.getUniqueId()));
        plugin.getLogger().warning("The economy " + economy.getName() + " refused a " + what
                + " " + format(amount) + " for " + who
                + (name == null ? "" : " (" + name + ")")
                + ": " + (thrown == null ? text : thrown.toString()));
        return new Booking(Outcome.REFUSED, text);
    }

    /**
     * Das Plugin (oder ersatzweise die Klasse), das die Buchung ausgelöst hat,
     * oder {@code null}, wenn es sich nicht ermitteln lässt.
     */
    private static String caller() {
        try {
            // The first frame outside EconomyHook is the caller. getProvidingPlugin throws for
            // classes no plugin loaded; those are named by their simple class name instead.
            return StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE)
                    .walk(s -> s.map(StackWalker.StackFrame::getDeclaringClass)
                            .filter(c -> c != EconomyHook.class)
                            .findFirst()
                            .map(klasse -> {
                                try {
                                    return JavaPlugin.getProvidingPlugin(klasse).getName();
                                } catch (RuntimeException notAPlugin) {
                                    return klasse.getSimpleName();
                                }
                            })
                            .orElse(null));
        } catch (RuntimeException ignored) {
            return null;
        }
    }

    // ---- Formatierung ----

    /** Kompakte Einheiten, passend zu {@link #SCALES}. */
    private static final String[] SUFFIXES = {"K", "M", "B", "T", "Q", "Qi", "Sx", "Sp", "Oc", "No", "Dc"};
    /**
     * SCALES[i] belongs to SUFFIXES[i]. Both must keep the same length and ascending order,
     * because format and parseAmount index them together.
     */
    private static final double[] SCALES = {
            1e3, 1e6, 1e9, 1e12, 1e15, 1e18, 1e21, 1e24, 1e27, 1e30, 1e33
    };

    private static final java.text.DecimalFormatSymbols SYMBOLS =
            java.text.DecimalFormatSymbols.getInstance(java.util.Locale.ROOT);

    /** Formatiert eine Summe zum Anzeigen: kompakt ab 1 000, etwa "1.25K". */
    public static String format(double d) {
        if (!Double.isFinite(d)) return "?";
        double a = Math.abs(d);
        // No unit covers 1e36 and up, so these use exponent form: 2.5e37 gives "2.5E37".
        if (a >= 1e36) return new DecimalFormat("0.##E0", SYMBOLS).format(d); // jenseits der Einheiten
        // Searching from the largest scale down picks the biggest unit that fits: 1 250 000 gives
        // 1.25 and "M", so "1.25M".
        for (int i = SUFFIXES.length - 1; i >= 0; i--) {
            if (a >= SCALES[i]) {
                // Divides d rather than a, so the sign stays: -1500 gives "-1.5K".
                return trim(d / SCALES[i]) + SUFFIXES[i];
            }
        }
        // Below 1 000 the configured number of decimals applies.
        return muster(decimals).format(d);
    }

    /** Setzt die Nachkommastellen für Beträge unter 1 000, begrenzt auf 0 bis 4. */
    public static void nachkomma(int stellen) {
        decimals = Math.max(0, Math.min(4, stellen));
    }

    public static int nachkomma() {
        return decimals;
    }

    /**
     * Stays 0 until nachkomma is called. It is volatile so other threads see the change.
     */
    private static volatile int decimals;

    private static java.text.DecimalFormat muster(int stellen) {
        StringBuilder p = new StringBuilder("#,##0");
        if (stellen > 0) p.append('.').append("0".repeat(stellen));
        java.text.DecimalFormat f = new java.text.DecimalFormat(p.toString(), SYMBOLS);
        // Rounds toward zero. With 2 decimals, 9.999 shows as "9.99".
        f.setRoundingMode(java.math.RoundingMode.DOWN);
        return f;
    }

    /** Höchstens zwei Nachkommastellen, ohne überflüssige Nullen. */
    private static String trim(double wert) {
        // 1999 becomes 1.999, shown as "1.99K" rather than "2K".
        java.text.DecimalFormat f = new java.text.DecimalFormat("#,##0.##", SYMBOLS);
        // Abrunden statt runden.
        f.setRoundingMode(java.math.RoundingMode.DOWN);
        return f.format(wert);
    }

    /** Ganzzahlig mit Tausendertrennern. */
    public static String formatExact(double d) {
        // Uses the default HALF_EVEN rounding, unlike format: 2.5 gives "2".
        return new java.text.DecimalFormat("#,##0", SYMBOLS).format(d);
    }

    /**
     * Liest eine Eingabe wie "10k" oder "2.5m". Kommas und "$" werden ignoriert;
     * Ungültiges, Negatives oder Unendliches ergibt 0.
     */
    public static double parseAmount(String eingabe) {
        if (eingabe == null) return 0;
        // Commas are dropped, not read as a decimal point, so "1,5k" means 15 000.
        String s = eingabe.toLowerCase(java.util.Locale.ROOT).replace(",", "").replace("$", "").trim();

        double faktor = 1;
        // Only the first matching suffix is stripped. No suffix is the tail of another, so the
        // order does not matter.
        for (int i = 0; i < SUFFIXES.length; i++) {
            String kuerzel = SUFFIXES[i].toLowerCase(java.util.Locale.ROOT);
            if (s.endsWith(kuerzel)) {
                faktor = SCALES[i];
                s = s.substring(0, s.length() - kuerzel.length()).trim();
                break;
            }
        }
        try {
            // parseDouble also takes exponent form, so "1e3k" gives 1 000 000.
            double wert = Double.parseDouble(s) * faktor;
            // Negative results become 0, and so do overflows to infinity such as "1e308k".
            return Double.isFinite(wert) ? Math.max(0, wert) : 0;
        } catch (NumberFormatException e) {
            // An empty string after stripping lands here too.
            return 0;
        }
    }
}
