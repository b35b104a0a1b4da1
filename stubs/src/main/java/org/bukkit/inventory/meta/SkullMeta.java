// Stand-in for the Bukkit API type org.bukkit.inventory.meta.SkullMeta (host stand-in, see README).
package org.bukkit.inventory.meta;

import org.bukkit.profile.PlayerProfile;

public interface SkullMeta extends ItemMeta {
    void setOwnerProfile(PlayerProfile profile);
}
