// Stand-in for the Bukkit API type org.bukkit.persistence.PersistentDataType (host stand-in, see README).
package org.bukkit.persistence;

public interface PersistentDataType<P, C> {
    PersistentDataType<Byte, Byte> BYTE = new PrimitivePersistentDataType<>(Byte.class);
    PersistentDataType<String, String> STRING = new PrimitivePersistentDataType<>(String.class);

    Class<P> getPrimitiveType();

    /** A primitive type: the value is stored as it is. */
    record PrimitivePersistentDataType<P>(Class<P> getPrimitiveType) implements PersistentDataType<P, P> {}
}
