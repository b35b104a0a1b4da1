// Stand-in for the Paper API type io.papermc.paper.math.Position (host stand-in, see README).
package io.papermc.paper.math;

public interface Position {
    int blockX();
    int blockY();
    int blockZ();

    static BlockPosition block(int x, int y, int z) { return new BlockPosition.Impl(x, y, z); }
}
