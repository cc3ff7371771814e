// Stand-in for Minecraft 1.21.1: written from the mod's calls, not the real library.
package net.minecraft.util;

import java.util.SplittableRandom;

public interface RandomSource {
    static RandomSource create() { return new Simple(new SplittableRandom().nextLong() ^ System.nanoTime()); }

    static RandomSource create(long seed) { return new Simple(seed); }

    int nextInt();

    int nextInt(int bound);

    long nextLong();

    float nextFloat();

    double nextDouble();

    /** java.util.Random keeps the sequence fixed for a seed. */
    final class Simple implements RandomSource {
        private final java.util.Random random;

        Simple(long seed) {
            this.random = new java.util.Random(seed);
        }

        @Override
        public int nextInt() { return random.nextInt(); }

        @Override
        public int nextInt(int bound) { return random.nextInt(bound); }

        @Override
        public long nextLong() { return random.nextLong(); }

        @Override
        public float nextFloat() { return random.nextFloat(); }

        @Override
        public double nextDouble() { return random.nextDouble(); }
    }
}
