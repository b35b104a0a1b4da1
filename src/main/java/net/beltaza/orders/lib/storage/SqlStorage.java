/*
 * Stores each key's fields as rows (ns, k, feld, wert) of one table, reached over JDBC for MySQL
 * or SQLite. The constructor creates the table at once, so a bad URL or login fails there. Every
 * operation gets its connection through verbindung(), which keeps one shared connection and
 * reopens it when needed. write replaces a key's rows in one transaction, so flush has nothing to
 * do, and close only closes the connection.
 */
package net.beltaza.orders.lib.storage;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Speichert in SQL - wahlweise MySQL oder SQLite.
 *
 * <p>Eine Tabelle {@code <tabelle>(ns, k, feld, wert)}. Schreiben heisst: alte Zeilen dieses
 * Schluessels loeschen und die neuen einfuegen, in EINER Transaktion.
 */
public final class SqlStorage implements Storage {

    private final String url;
    private final String benutzer;
    private final String passwort;
    /**
     * Taken from the URL prefix and used only to choose the column type in legeAn.
     */
    private final boolean mysql;
    private final String tabelle;
    /**
     * Opened lazily and replaced by verbindung() when it is closed or stops answering, so it is
     * never read directly.
     */
    private Connection conn;

    public SqlStorage(String url, String benutzer, String passwort, String tabelle) {
        this.url = url; this.benutzer = benutzer; this.passwort = passwort;
        this.mysql = url.startsWith("jdbc:mysql"); this.tabelle = tabelle;
        legeAn();
    }

    private Connection verbindung() {
        try {
            // isValid waits at most 2 seconds. With no user (SQLite passes null), the URL alone is
            // used to connect.
            if (conn == null || conn.isClosed() || !conn.isValid(2)) {
                conn = (benutzer == null || benutzer.isEmpty())
                        ? DriverManager.getConnection(url)
                        : DriverManager.getConnection(url, benutzer, passwort);
            }
            return conn;
        } catch (SQLException e) {
            throw new IllegalStateException("Keine Verbindung zu " + url, e);
        }
    }

    private void legeAn() {
        // MySQL cannot put TEXT columns into a primary key without a length, so the three key
        // columns get a bounded VARCHAR there.
        String t = mysql ? "VARCHAR(190)" : "TEXT";
        String sql = "CREATE TABLE IF NOT EXISTS " + tabelle + " ("
                + "ns " + t + " NOT NULL,"
                + "k " + t + " NOT NULL,"
                + "feld " + t + " NOT NULL,"
                + "wert TEXT,"
                + "PRIMARY KEY (ns, k, feld))";
        try (Statement s = verbindung().createStatement()) { s.executeUpdate(sql); }
        catch (SQLException e) { throw new IllegalStateException("Tabelle " + tabelle + " nicht anlegbar", e); }
    }

    @Override
    public Map<String, String> read(String ns, String key) {
        // Returns an empty map when the key has no rows. Field order is whatever the database
        // returns, since the query has no ORDER BY.
        Map<String, String> ausgabe = new LinkedHashMap<>();
        String sql = "SELECT feld, wert FROM " + tabelle + " WHERE ns=? AND k=?";
        try (PreparedStatement ps = verbindung().prepareStatement(sql)) {
            ps.setString(1, ns); ps.setString(2, key);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) ausgabe.put(rs.getString(1), rs.getString(2));
            }
        } catch (SQLException e) { throw new IllegalStateException("Lesen fehlgeschlagen: " + ns + "/" + key, e); }
        return ausgabe;
    }

    @Override
    public void write(String ns, String key, Map<String, String> werte) {
        String loesche = "DELETE FROM " + tabelle + " WHERE ns=? AND k=?";
        String fuege = "INSERT INTO " + tabelle + " (ns,k,feld,wert) VALUES (?,?,?,?)";
        Connection c = verbindung();
        // Starts as true so the reset in the catch block turns autocommit back on even if
        // getAutoCommit itself fails.
        boolean alt = true;
        try {
            alt = c.getAutoCommit();
            c.setAutoCommit(false);
            // Deleting first drops fields that are missing from werte. With an empty werte map,
            // only the delete runs and the key vanishes.
            try (PreparedStatement del = c.prepareStatement(loesche)) {
                del.setString(1, ns); del.setString(2, key); del.executeUpdate();
            }
            try (PreparedStatement ins = c.prepareStatement(fuege)) {
                for (Map.Entry<String, String> e : werte.entrySet()) {
                    ins.setString(1, ns); ins.setString(2, key);
                    ins.setString(3, e.getKey()); ins.setString(4, e.getValue());
                    ins.addBatch();
                }
                ins.executeBatch();
            }
            // Commits before autocommit is restored, so the delete and all inserts become visible
            // together.
            c.commit();
            c.setAutoCommit(alt);
        } catch (SQLException e) {
            // Undoes the delete when an insert fails, so the key keeps its old fields.
            try { c.rollback(); } catch (SQLException ignore) {}
            // Verbindung nicht im manuellen Commit-Modus zuruecklassen
            try { c.setAutoCommit(alt); } catch (SQLException ignore) {}
            throw new IllegalStateException("Schreiben fehlgeschlagen: " + ns + "/" + key, e);
        }
    }

    @Override
    public void delete(String ns, String key) {
        try (PreparedStatement ps = verbindung().prepareStatement(
                "DELETE FROM " + tabelle + " WHERE ns=? AND k=?")) {
            ps.setString(1, ns); ps.setString(2, key); ps.executeUpdate();
        } catch (SQLException e) { throw new IllegalStateException("Loeschen fehlgeschlagen: " + ns + "/" + key, e); }
    }

    @Override
    public Map<String, Map<String, String>> readAll(String ns) {
        Map<String, Map<String, String>> ausgabe = new LinkedHashMap<>();
        // ORDER BY k gives the outer LinkedHashMap keys in sorted order. Each inner HashMap does
        // not keep field order.
        String sql = "SELECT k, feld, wert FROM " + tabelle + " WHERE ns=? ORDER BY k";
        try (PreparedStatement ps = verbindung().prepareStatement(sql)) {
            ps.setString(1, ns);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    ausgabe.computeIfAbsent(rs.getString(1), k -> new HashMap<>())
                            .put(rs.getString(2), rs.getString(3));
                }
            }
        } catch (SQLException e) { throw new IllegalStateException("Lesen fehlgeschlagen: " + ns, e); }
        return ausgabe;
    }

    @Override
    public void flush() { /* jede Schreib-Operation geht direkt in die Datenbank */ }

    @Override
    public void close() { try { if (conn != null && !conn.isClosed()) conn.close(); } catch (SQLException ignore) {} }
}
