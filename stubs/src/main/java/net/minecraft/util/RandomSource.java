// Stand-in for Minecraft's RandomSource, written for this mod: a seeded random number source.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    static RandomSource create() {
        return new Seeded(System.nanoTime());
    }

    static RandomSource create(long seed) {
        return new Seeded(seed);
    }

    int nextInt(int bound);

    long nextLong();

    float nextFloat();

    double nextDouble();

    /** The game's linear congruential generator, here java.util.Random's (the same algorithm). */
    final class Seeded implements RandomSource {
        private final Random random;

        Seeded(long seed) {
            this.random = new Random(seed);
        }

        @Override
        public int nextInt(int bound) {
            return random.nextInt(bound);
        }

        @Override
        public long nextLong() {
            return random.nextLong();
        }

        @Override
        public float nextFloat() {
            return random.nextFloat();
        }

        @Override
        public double nextDouble() {
            return random.nextDouble();
        }
    }
}
