// Stand-in for the Bukkit API type org.bukkit.util.io.BukkitObjectOutputStream (host stand-in, see README).
package org.bukkit.util.io;

import java.io.*;

/** Plain Java serialisation here: ItemStack and its meta are Serializable. */
public class BukkitObjectOutputStream extends ObjectOutputStream {
    public BukkitObjectOutputStream(OutputStream out) throws IOException {
        super(out);
    }
}
