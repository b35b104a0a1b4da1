// Stand-in for the Paper API type io.papermc.paper.math.BlockPosition (host stand-in, see README).
package io.papermc.paper.math;

public interface BlockPosition extends Position {
    record Impl(int blockX, int blockY, int blockZ) implements BlockPosition {}
}
