// Stand-in for the Bukkit API type org.bukkit.profile.PlayerTextures (host stand-in, see README).
package org.bukkit.profile;

import java.net.URL;

public interface PlayerTextures {
    URL getSkin();
    void setSkin(URL skinUrl);
}
