package net.beltaza.orders.lib.text;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Klickbare Nachrichten und Leiste ueber der Hotbar ueber die BungeeCord-Chat-API.
 * Wird nur genutzt, wenn {@link Text#reich()} zutrifft.
 */
final class RichText {

    private RichText() {
    }

    /** Leiste ueber der Hotbar. */
    static void actionBar(Player spieler, String text) {
        // fromLegacyText reads § codes, so the text must already have gone through Text.toLegacy.
        spieler.spigot().sendMessage(ChatMessageType.ACTION_BAR,
                net.md_5.bungee.api.chat.TextComponent.fromLegacyText(text));
    }

    /**
     * Nachricht mit Klickaktion und Hovertext; {@code null} oder leer laesst
     * das jeweilige Ereignis weg. Befehle ohne fuehrendes {@code /} bekommen eines.
     */
    static void clickable(CommandSender empfaenger, String text, String aktion, String hover, boolean link) {
        // Every component gets the same click and hover events, so the whole message reacts,
        // whatever its colour segments.
        BaseComponent[] teile = net.md_5.bungee.api.chat.TextComponent.fromLegacyText(text);
        for (BaseComponent teil : teile) {
            if (aktion != null && !aktion.isEmpty()) {
                teil.setClickEvent(new ClickEvent(link ? ClickEvent.Action.OPEN_URL : ClickEvent.Action.RUN_COMMAND,
                        link || aktion.startsWith("/") ? aktion : "/" + aktion));
            }
            if (hover != null && !hover.isEmpty()) {
                // The hover text is parsed from § codes as well. Text.sende converts it before
                // passing it in.
                teil.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                        new net.md_5.bungee.api.chat.hover.content.Text(
                                net.md_5.bungee.api.chat.TextComponent.fromLegacyText(hover))));
            }
        }
        if (empfaenger instanceof Player spieler) {
            spieler.spigot().sendMessage(teile);
        } else {
            // Auf der Konsole gibt es weder Klick noch Hover: nur der Text.
            empfaenger.sendMessage(net.md_5.bungee.api.chat.TextComponent.toLegacyText(teile));
        }
    }
}
