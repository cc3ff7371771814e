/*
 * Keeps a client-side copy of one set of energy meters and technique flags in static fields, each
 * read through its own getter. A single update call overwrites every field at once, with no
 * partial updates. Until the first update, gojoActive is true, both meters sit at 100, the flags
 * are false and the numbers are zero. update clamps both meters into 0–100 and floors zoneTicks
 * and blackFlashChance at zero. outputOverride is stored exactly as passed in.
 */
package net.galvador.client;

public final class GojoEnergyClientState {
    /**
     * These initial values are what the getters return before update has ever been called.
     */
    private static boolean gojoActive = true;
    private static float cursedEnergy = 100.0F;
    private static float reversedCursedTechnique = 100.0F;
    private static boolean infinity;
    private static boolean fallingBlossomEmotion;
    private static boolean domainAmplification;
    private static boolean divergentFist;
    private static boolean domainActive;
    private static int outputOverride;
    private static int zoneTicks;
    private static float blackFlashChance;

    private GojoEnergyClientState() {
    }

    public static float cursedEnergy() {
        return cursedEnergy;
    }

    public static boolean gojoActive() {
        return gojoActive;
    }

    public static float reversedCursedTechnique() {
        return reversedCursedTechnique;
    }

    public static boolean fallingBlossomEmotion() {
        return fallingBlossomEmotion;
    }

    public static boolean infinity() {
        return infinity;
    }

    public static boolean domainAmplification() {
        return domainAmplification;
    }

    public static boolean divergentFist() {
        return divergentFist;
    }

    public static boolean domainActive() {
        return domainActive;
    }

    public static int outputOverride() {
        return outputOverride;
    }

    public static int zoneTicks() {
        return zoneTicks;
    }

    public static float blackFlashChance() {
        return blackFlashChance;
    }

    /**
     * Replaces all eleven fields in one step, so a reader never sees a mix of old and new flags.
     */
    public static void update(boolean gojoActive, float cursedEnergy, float reversedCursedTechnique, boolean infinity, boolean fallingBlossomEmotion, boolean domainAmplification, boolean divergentFist, boolean domainActive, int outputOverride, int zoneTicks, float blackFlashChance) {
        GojoEnergyClientState.gojoActive = gojoActive;
        GojoEnergyClientState.cursedEnergy = clampPercent(cursedEnergy);
        GojoEnergyClientState.reversedCursedTechnique = clampPercent(reversedCursedTechnique);
        GojoEnergyClientState.infinity = infinity;
        GojoEnergyClientState.fallingBlossomEmotion = fallingBlossomEmotion;
        GojoEnergyClientState.domainAmplification = domainAmplification;
        GojoEnergyClientState.divergentFist = divergentFist;
        GojoEnergyClientState.domainActive = domainActive;
        // No bounds are applied here, so negative values pass through unchanged.
        GojoEnergyClientState.outputOverride = outputOverride;
        GojoEnergyClientState.zoneTicks = Math.max(0, zoneTicks);
        // Only a lower bound is applied, so a value above 1 or 100 is kept as given.
        GojoEnergyClientState.blackFlashChance = Math.max(0.0F, blackFlashChance);
    }

    /**
     * Clamps a meter into 0–100, so -5 becomes 0 and 140 becomes 100.
     */
    private static float clampPercent(float value) {
        return Math.max(0.0F, Math.min(100.0F, value));
    }
}
