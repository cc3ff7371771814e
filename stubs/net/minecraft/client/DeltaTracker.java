// Stand-in for Minecraft 1.21.1: written from the mod's calls, not the real library.
package net.minecraft.client;

public interface DeltaTracker {
    float getGameTimeDeltaTicks();

    float getGameTimeDeltaPartialTick(boolean runsNormally);

    /** Host: a frame's fixed timing (the stand-in has no wall clock between ticks). */
    final class Timer implements DeltaTracker {
        private final float partialTick;
        private final float deltaTicks;

        public Timer(float partialTick, float deltaTicks) {
            this.partialTick = partialTick;
            this.deltaTicks = deltaTicks;
        }

        @Override
        public float getGameTimeDeltaTicks() {
            return deltaTicks;
        }

        @Override
        public float getGameTimeDeltaPartialTick(boolean runsNormally) {
            return partialTick;
        }
    }
}
