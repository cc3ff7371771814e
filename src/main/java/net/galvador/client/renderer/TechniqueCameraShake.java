/*
 * Keeps a client-side list of screen shakes received as TechniqueScreenShakePayload and applies
 * their combined effect to the camera angles each frame. add records a shake's position, strength,
 * duration and range, with the current game time as its start. shakeCamera walks the list and
 * drops expired entries. It sums each strength faded by squared distance and squared remaining
 * time, caps the total, and offsets yaw, pitch and roll by sine waves of different frequencies.
 */
package net.galvador.client.renderer;

import java.util.ArrayList;
import java.util.List;

import net.galvador.network.TechniqueScreenShakePayload;
import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ViewportEvent;

@EventBusSubscriber(modid = "limitless", value = Dist.CLIENT)
public final class TechniqueCameraShake {
    /**
     * Shared by add and shakeCamera; entries are removed only in shakeCamera, once expired.
     */
    private static final List<Shake> ACTIVE = new ArrayList<>();

    private TechniqueCameraShake() {
    }

    public static void add(TechniqueScreenShakePayload payload) {
        Minecraft minecraft = Minecraft.getInstance();
        // Without a level there is no start time, so the payload is dropped.
        if (minecraft.level == null) {
            return;
        }

        // Strength is floored at 0. Duration is at least 1 tick and range at least 1, so the later
        // divisions never divide by zero.
        ACTIVE.add(new Shake(
            new Vec3(payload.x(), payload.y(), payload.z()),
            Math.max(0.0F, payload.strength()),
            Math.max(1, payload.durationTicks()),
            Math.max(1.0F, payload.range()),
            minecraft.level.getGameTime()
        ));
    }

    @SubscribeEvent
    public static void shakeCamera(ViewportEvent.ComputeCameraAngles event) {
        Minecraft minecraft = Minecraft.getInstance();
        // While paused the angles are left alone and no entries are removed.
        if (minecraft.level == null || minecraft.isPaused()) {
            return;
        }

        float partialTick = (float) event.getPartialTick();
        long gameTime = minecraft.level.getGameTime();
        // The phase wraps once a day, so a float keeps the partial tick on long-running worlds.
        float now = (gameTime % 24000L) + partialTick;
        Vec3 camera = event.getCamera().getPosition();
        float strength = 0.0F;

        // Iterating backwards lets entries be removed by index without skipping the next one.
        for (int i = ACTIVE.size() - 1; i >= 0; i--) {
            Shake shake = ACTIVE.get(i);
            // A shake from a world with a later clock (left mid-shake) is dropped too.
            float age = (gameTime - shake.startedAt()) + partialTick;
            if (age < 0.0F || age >= shake.durationTicks()) {
                ACTIVE.remove(i);
                continue;
            }

            double distance = camera.distanceTo(shake.position());
            if (distance >= shake.range()) {
                continue;
            }

            // Example: at distance 5 with range 10 the fade is 0.5² = 0.25; halfway through, the
            // time fade is also 0.25, so strength 1 adds 0.0625.
            float distanceFade = 1.0F - (float) (distance / shake.range());
            distanceFade *= distanceFade;
            float timeFade = 1.0F - Mth.clamp(age / shake.durationTicks(), 0.0F, 1.0F);
            strength += shake.strength() * distanceFade * timeFade * timeFade;
        }

        // Stacked shakes are capped at 1.35, and a total below 0.001 changes nothing.
        strength = Math.min(strength, 1.35F);
        if (strength <= 0.001F) {
            return;
        }

        // Different frequencies and phase offsets keep the three axes out of step. Per unit of
        // strength the offsets reach 0.42, 0.36 and 0.22 degrees.
        event.setYaw(event.getYaw() + Mth.sin(now * 5.41F) * 0.42F * strength);
        event.setPitch(event.getPitch() + Mth.sin(now * 6.73F + 1.1F) * 0.36F * strength);
        event.setRoll(event.getRoll() + Mth.sin(now * 4.17F + 2.0F) * 0.22F * strength);
    }

    /**
     * startedAt is the absolute game time, not the day-wrapped value used for the wave phase.
     */
    private record Shake(Vec3 position, float strength, int durationTicks, float range, long startedAt) {
    }
}
