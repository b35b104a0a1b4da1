// Stand-in for the server's PlayerProfile implementation (host stand-in, see README).
package standin;

import java.io.Serializable;
import java.net.URL;
import java.util.*;

import org.bukkit.profile.*;

public class SimpleProfile implements PlayerProfile, Serializable {
    private static final long serialVersionUID = 1L;
    private final UUID id;
    private final String name;
    private Textures textures = new Textures();

    /**
     * Any id and name are accepted, where Bukkit rejects a null id together with a null or blank
     * name.
     */
    public SimpleProfile(UUID id, String name) {
        this.id = id;
        this.name = name;
    }

    /** The live textures of this profile. */
    @Override public PlayerTextures getTextures() { return textures; }

    @Override public void setTextures(PlayerTextures from) {
        textures = new Textures();
        // Only the skin is taken from the given textures, where Bukkit also copies the cape and
        // the skin model.
        if (from != null) textures.skin = from.getSkin();
    }

    @Override public SimpleProfile clone() {
        SimpleProfile c = new SimpleProfile(id, name);
        c.textures.skin = textures.skin;
        return c;
    }

    @Override public boolean equals(Object o) {
        return o instanceof SimpleProfile p && Objects.equals(id, p.id) && Objects.equals(name, p.name) && textures.equals(p.textures);
    }

    @Override public int hashCode() { return Objects.hash(id, name, textures); }
    @Override public String toString() { return "PlayerProfile{" + id + ", " + name + (textures.skin == null ? "" : ", skin=" + textures.skin) + "}"; }

    /** Compared by the URL's text: URL#equals would resolve host names. */
    static final class Textures implements PlayerTextures, Serializable {
        private static final long serialVersionUID = 1L;
        private URL skin;

        @Override public URL getSkin() { return skin; }
        @Override public void setSkin(URL skinUrl) { skin = skinUrl; }
        private String text() { return skin == null ? null : skin.toExternalForm(); }
        @Override public boolean equals(Object o) { return o instanceof Textures t && Objects.equals(text(), t.text()); }
        @Override public int hashCode() { return Objects.hashCode(text()); }
    }
}
