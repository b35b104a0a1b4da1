// Stand-in for the Bukkit API type org.bukkit.util.io.BukkitObjectInputStream (host stand-in, see README).
package org.bukkit.util.io;

import java.io.*;

/** Plain Java serialisation here: reads what BukkitObjectOutputStream wrote. */
public class BukkitObjectInputStream extends ObjectInputStream {
    public BukkitObjectInputStream(InputStream in) throws IOException {
        super(in);
    }
}
