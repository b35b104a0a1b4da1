package net.beltaza.orders.lib.platform;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/**
 * Spieler quer durch Bukkit und Folia ansprechen.
 *
 * <p>In beiden ist {@link Bukkit#getOnlinePlayers()} richtig. Der Unterschied
 * liegt im Weg zum Spieler: mutiert werden darf er nur auf dem Thread, der
 * seine Region besitzt - unter Folia ist das nicht zwingend der Thread, der
 * gerade zufaellig in der Schleife steht. Jedes Ding an einem Spieler laeuft
 * also ueber {@link Scheduler#atEntity}.</p>
 */
public final class Players {

    private Players() {}

    /** Fuehrt {@code bald} fuer jeden Spieler aus - jeden auf SEINEM Thread. */
    public static void each(Plugin plugin, Consumer<Player> bald) {
        // The loop works on a copy, so it goes over a fixed snapshot and not the live view. Each
        // task captures its own player.
        for (Player p : List.copyOf(Bukkit.getOnlinePlayers())) {
            Scheduler.atEntity(plugin, p, () -> bald.accept(p));
        }
    }

    /**
     * Kann {@code sender} diesen Spieler ueberhaupt sehen? Ohne Sichtbarkeit
     * kennt der Sender den Nutzernamen nicht (Vanish), und die
     * Tab-Vervollstaendigung wuerde ihn verraten. Alles ausser echten
     * Spielern (etwa die Konsole) sieht jeden.
     */
    public static boolean canSee(CommandSender sender, Player target) {
        // Console, command blocks and other non-player senders skip the visibility check entirely.
        return !(sender instanceof Player viewer) || viewer.canSee(target);
    }

    /**
     * Die Namen der fuer {@code sender} sichtbaren Spieler als Tab-Vorschlag.
     */
    public static List<String> visibleNames(CommandSender sender) {
        return visibleNames(sender, "");
    }

    /** Wie oben, nur Namen, die (ohne Gross-/Kleinschreibung) mit {@code prefix} beginnen. */
    public static List<String> visibleNames(CommandSender sender, String prefix) {
        // A null prefix matches every name. Locale.ROOT keeps case folding the same on every
        // server locale, so the prefix "St" matches "steve" and "STEVE".
        String need = prefix == null ? "" : prefix.toLowerCase(Locale.ROOT);
        List<String> out = new ArrayList<>();
        // Unlike each(), this reads every player on the calling thread and changes nothing on
        // them.
        for (Player p : Bukkit.getOnlinePlayers()) {
            if (!canSee(sender, p)) {
                continue;
            }
            String name = p.getName();
            if (name.toLowerCase(Locale.ROOT).startsWith(need)) {
                out.add(name);
            }
        }
        return out;
    }
}
