package net.beltaza.orders.lib.gui;

import java.util.ArrayList;
import java.util.List;

/**
 * <b>Eine Aufstellung aus einem {@code layout:}-Block der config.yml.</b>
 *
 * <p>Jede Zeile beschreibt eine Inventarreihe mit neun Zeichen; jedes Zeichen
 * steht für den Eintrag, der auf diesem Platz liegt.
 */
public final class LayoutGrid {

    private final char[] slots;
    private final int rows;

    private LayoutGrid(char[] slots, int rows) {
        this.slots = slots;
        this.rows = rows;
    }

    /**
     * Liest eine Aufstellung mit so vielen Reihen, wie der Block hat (1 bis 6).
     *
     * @param layout die Zeilen des Blocks; zu kurze werden aufgefüllt, zu lange gekürzt
     * @param fill   das Zeichen, mit dem fehlende Plätze aufgefüllt werden
     */
    public static LayoutGrid parse(List<String> layout, char fill) {
        return parse(layout, fill, 0);
    }

    /**
     * Liest eine Aufstellung mit fester Reihenzahl, wenn {@code rows > 0}
     * (höchstens sechs); fehlende Reihen werden mit {@code fill} aufgefüllt,
     * überzählige abgeschnitten.
     */
    static LayoutGrid parse(List<String> layout, char fill, int rows) {
        // A whole row of fill, used to pad missing rows.
        String voll = String.valueOf(fill).repeat(9);
        List<String> zeilen = new ArrayList<>();
        for (String z : layout) {
            // Null lines are dropped and do not count as rows.
            if (z == null) continue;
            // With fill '#', "ab" becomes "ab#######". Longer lines keep their first nine
            // characters.
            zeilen.add(z.length() >= 9 ? z.substring(0, 9) : z + String.valueOf(fill).repeat(9 - z.length()));
        }

        // With rows 0, the line count decides, but there is at least one row: an empty list gives
        // one row of fill.
        int reihen = rows > 0 ? Math.min(rows, 6) : Math.max(1, zeilen.size());
        while (zeilen.size() < reihen) zeilen.add(voll);
        // Ein Inventar hat höchstens sechs Reihen.
        if (zeilen.size() > 6) zeilen = zeilen.subList(0, 6);
        // With a fixed row count, surplus lines are cut off.
        if (zeilen.size() > reihen) zeilen = zeilen.subList(0, reihen);

        char[] slots = new char[zeilen.size() * 9];
        for (int r = 0; r < zeilen.size(); r++) {
            String zeile = zeilen.get(r);
            for (int c = 0; c < 9; c++) slots[r * 9 + c] = zeile.charAt(c);
        }
        return new LayoutGrid(slots, zeilen.size());
    }

    /** Setzt das Zeichen eines Platzes, nachdem der Block gelesen ist. */
    void put(int slot, char zeichen) {
        // No bounds check; slot must be below size().
        slots[slot] = zeichen;
    }

    /** Die Zahl der Reihen. */
    public int rows() {
        return rows;
    }

    /** Die Zahl der Plätze. */
    public int size() {
        return slots.length;
    }

    /** Das Zeichen des Platzes, oder {@code \0}, wenn es ihn nicht gibt. */
    public char symbolAt(int slot) {
        // Out-of-range slots read as \0, the same value an entry without a symbol has.
        return slot < 0 || slot >= slots.length ? 0 : slots[slot];
    }

    /** Alle Plätze, die dieses Zeichen tragen. */
    public List<Integer> slotsOf(char zeichen) {
        List<Integer> gefunden = new ArrayList<>();
        for (int i = 0; i < slots.length; i++) if (slots[i] == zeichen) gefunden.add(i);
        return gefunden;
    }
}
