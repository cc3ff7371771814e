/*
 * Holds the latest snapshot of the values the Six Eyes panel displays for a target, in static
 * fields shared across the client. update replaces every field at once, clamping numbers below
 * zero to zero and storing null names as empty. The accessors return those stored values
 * unchanged, with present showing whether the snapshot describes a target.
 */
package net.galvador.client;

public final class SixEyesClientState {
    private static boolean present;
    /**
     * Starts non-null and update maps null to empty, so name() never returns null.
     */
    private static String name = "";
    private static float health;
    private static float maxHealth;
    private static float cursedEnergy;
    private static float reversedCursedTechnique;
    private static int cursedEnergyOutput;
    private static int zoneTicks;
    private static float blackFlashChance;

    private SixEyesClientState() {
    }

    /**
     * Every field is overwritten on each call, including when present is false. Negative inputs
     * are stored as zero, so a health of -3 reads back as 0.0 and a zoneTicks of -5 as 0.
     */
    public static void update(boolean present, String name, float health, float maxHealth, float cursedEnergy,
                              float reversedCursedTechnique, int cursedEnergyOutput,
                              int zoneTicks, float blackFlashChance) {
        SixEyesClientState.present = present;
        SixEyesClientState.name = name == null ? "" : name;
        SixEyesClientState.health = Math.max(0.0f, health);
        SixEyesClientState.maxHealth = Math.max(0.0f, maxHealth);
        SixEyesClientState.cursedEnergy = Math.max(0.0f, cursedEnergy);
        SixEyesClientState.reversedCursedTechnique = Math.max(0.0f, reversedCursedTechnique);
        SixEyesClientState.cursedEnergyOutput = Math.max(0, cursedEnergyOutput);
        SixEyesClientState.zoneTicks = Math.max(0, zoneTicks);
        SixEyesClientState.blackFlashChance = Math.max(0.0f, blackFlashChance);
    }

    public static boolean present() {
        return present;
    }

    public static String name() {
        return name;
    }

    public static float health() {
        return health;
    }

    public static float maxHealth() {
        return maxHealth;
    }

    public static float cursedEnergy() {
        return cursedEnergy;
    }

    public static float reversedCursedTechnique() {
        return reversedCursedTechnique;
    }

    public static int cursedEnergyOutput() {
        return cursedEnergyOutput;
    }

    public static int zoneTicks() {
        return zoneTicks;
    }

    public static float blackFlashChance() {
        return blackFlashChance;
    }
}
