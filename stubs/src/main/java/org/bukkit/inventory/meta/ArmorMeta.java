// Stand-in for the Bukkit API type org.bukkit.inventory.meta.ArmorMeta (host stand-in, see README).
package org.bukkit.inventory.meta;

import org.bukkit.inventory.meta.trim.ArmorTrim;

public interface ArmorMeta extends ItemMeta {
    void setTrim(ArmorTrim trim);
}
