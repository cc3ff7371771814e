/*
 * Keeps a client-side list of short-lived text panels, each tied to an entity id and timed in game
 * ticks. add cleans the text, can shorten every existing panel so a new chant replaces the old
 * ones, and caps the list at eight. active prunes expired or distant panels and returns a
 * snapshot. Each Entry then gives a position and yaw that follow its owner entity while that
 * entity is loaded, else fixed fallback values, plus a 0–1 progress for animation. All state is a
 * shared, unsynchronized static list.
 */
package net.galvador.client;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public final class ChantPanelClientState {
    private static final int LIFETIME_TICKS = 80;
    private static final int NEXT_CHANT_GRACE_TICKS = 2;
    private static final List<Entry> ENTRIES = new ArrayList<>();

    private ChantPanelClientState() {
    }

    /**
     * Null or whitespace-only text adds nothing, and it does not expire earlier panels either.
     */
    public static void add(int ownerEntityId, double x, double y, double z, float yaw, String text, long seed, int color, boolean flipped, boolean expirePrevious, int lifetimeTicks, int appearDelayTicks) {
        String cleaned = text == null ? "" : text.trim();
        if (cleaned.isEmpty()) {
            return;
        }

        Vec3 position = new Vec3(x, y, z);
        // With no level loaded, now is 0, so start and expiry become plain offsets from zero.
        long now = Minecraft.getInstance().level == null ? 0L : Minecraft.getInstance().level.getGameTime();
        if (expirePrevious) {
            for (Entry entry : ENTRIES) {
                // expireSoon only ever moves a deadline earlier, so older panels vanish within two
                // ticks but a nearly finished one is never extended.
                entry.expireSoon(now + NEXT_CHANT_GRACE_TICKS);
            }
        }
        // A lifetime of zero or less falls back to 80 ticks, so passing 0 gives 80 and passing 30
        // gives 30.
        int safeLifetime = Math.max(1, lifetimeTicks <= 0 ? LIFETIME_TICKS : lifetimeTicks);
        // Keeping the delay below the lifetime makes the start tick come before expiry; with
        // lifetime 80 and delay 100, the delay becomes 79.
        int safeDelay = Mth.clamp(appearDelayTicks, 0, safeLifetime - 1);
        // Masking to the low 24 bits drops any alpha byte, leaving only RGB.
        ENTRIES.add(new Entry(ownerEntityId, position, yaw, cleaned, now + safeDelay, now + safeLifetime, seed, color & 0xFFFFFF, flipped));
        // The oldest entries sit at index 0, so removing from the front keeps the eight newest.
        while (ENTRIES.size() > 8) {
            ENTRIES.remove(0);
        }
    }

    /**
     * Removes entries whose expiry tick has passed, entries more than 96 blocks from the local
     * player, or every entry when there is no player, then returns an immutable copy that callers
     * can iterate while the list changes.
     */
    public static List<Entry> active() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) {
            return List.of();
        }

        long now = minecraft.level.getGameTime();
        Iterator<Entry> iterator = ENTRIES.iterator();
        while (iterator.hasNext()) {
            Entry entry = iterator.next();
            if (now > entry.expireTick || minecraft.player == null || minecraft.player.distanceToSqr(entry.position(minecraft, 1.0F)) > 96.0D * 96.0D) {
                iterator.remove();
            }
        }
        return List.copyOf(ENTRIES);
    }

    public static final class Entry {
        private final int ownerEntityId;
        private final Vec3 fallbackPosition;
        private final float fallbackYaw;
        private final String text;
        private final long startTick;
        private final long seed;
        private final int color;
        private final boolean flipped;
        /**
         * Not final only because expireSoon can pull it earlier.
         */
        private long expireTick;

        private Entry(int ownerEntityId, Vec3 position, float yaw, String text, long startTick, long expireTick, long seed, int color, boolean flipped) {
            this.ownerEntityId = ownerEntityId;
            this.fallbackPosition = position;
            this.fallbackYaw = yaw;
            this.text = text;
            this.startTick = startTick;
            this.expireTick = expireTick;
            this.seed = seed;
            this.color = color;
            this.flipped = flipped;
        }

        /**
         * Follows the owner interpolated between its previous and current tick positions, at 0.72
         * of its bounding-box height, then offset 1.15 blocks sideways along (cos yaw, 0, sin
         * yaw); at yaw 0 the offset is (1.15, 0, 0), and flipped mirrors it to the other side.
         */
        public Vec3 position(Minecraft minecraft, float partialTick) {
            Entity owner = trackedOwner(minecraft);
            if (owner == null) {
                return fallbackPosition;
            }

            float yawRadians = yaw(minecraft, partialTick) * Mth.DEG_TO_RAD;
            double sideSign = flipped ? -1.0D : 1.0D;
            Vec3 side = new Vec3(Mth.cos(yawRadians), 0.0D, Mth.sin(yawRadians)).scale(1.15D * sideSign);
            double x = Mth.lerp(partialTick, owner.xo, owner.getX());
            double y = Mth.lerp(partialTick, owner.yo, owner.getY()) + owner.getBbHeight() * 0.72D;
            double z = Mth.lerp(partialTick, owner.zo, owner.getZ());
            return new Vec3(x, y, z).add(side);
        }

        public float yaw(Minecraft minecraft, float partialTick) {
            Entity owner = trackedOwner(minecraft);
            // rotLerp interpolates across the 360-degree wrap, so turning from 350 to 10 degrees
            // does not spin the long way round.
            return owner == null ? fallbackYaw : Mth.rotLerp(partialTick, owner.yRotO, owner.getYRot());
        }

        private Entity trackedOwner(Minecraft minecraft) {
            return minecraft.level == null ? null : minecraft.level.getEntity(ownerEntityId);
        }

        public String text() {
            return text;
        }

        public long seed() {
            return seed;
        }

        public int color() {
            return color;
        }

        public boolean flipped() {
            return flipped;
        }

        private void expireSoon(long tick) {
            if (tick < expireTick) {
                expireTick = tick;
            }
        }

        /**
         * For start 100, expiry 180, now 140 and partial 0.5, this gives 40.5 / 80 ≈ 0.506. During
         * the appear delay it clamps to 0. If expireSoon moves expiry before start, the lifetime
         * floor of 1 avoids dividing by zero or a negative.
         */
        public float progress(long now, float partialTick) {
            float lifetime = Math.max(1.0F, expireTick - startTick);
            return Mth.clamp((now - startTick + partialTick) / lifetime, 0.0F, 1.0F);
        }

    }
}
