// Stand-in for the Bukkit API type org.bukkit.profile.PlayerProfile (host stand-in, see README).
package org.bukkit.profile;

import java.util.UUID;

public interface PlayerProfile extends Cloneable {
    UUID getUniqueId();
    String getName();
    PlayerTextures getTextures();
    void setTextures(PlayerTextures textures);
    PlayerProfile clone();
}
