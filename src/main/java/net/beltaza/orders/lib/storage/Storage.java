package net.beltaza.orders.lib.storage;

import java.util.Map;

/**
 * Speicher fuer BEREICH / SCHLUESSEL / FELDER.
 *
 * <p>Jedes Feld ist ein String; welche Felder ein Schluessel hat, weiss der Speicher nicht.
 */
public interface Storage extends AutoCloseable {

    /** Geladene Felder eines Schluessels - leer, wenn nicht vorhanden. */
    Map<String, String> read(String ns, String key);

    /** Ersetzt alle Felder eines Schluessels. */
    void write(String ns, String key, Map<String, String> fields);

    /** Entfernt einen Schluessel mit allen Feldern. */
    void delete(String ns, String key);

    /** Alle Schluessel eines Bereichs mit ihren Feldern. */
    Map<String, Map<String, String>> readAll(String ns);

    /** Schreibt noch gepufferte Aenderungen weg. */
    void flush();

    /** Schliesst den Speicher. */
    @Override
    void close();
}
