// Stand-in for the Bukkit API type org.bukkit.profile.PlayerProfile (host stand-in, see README).
package org.bukkit.profile;

public interface PlayerProfile extends Cloneable {
    PlayerTextures getTextures();
    void setTextures(PlayerTextures textures);
    PlayerProfile clone();
}
