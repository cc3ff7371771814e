/*
 * On each camera angle computation, scans rendered entities for nuke-mode purple entities within
 * 90 blocks and keeps the strongest shake any of them produces. Each strength takes the largest of
 * an opening detonation burst, an expanding shock front and a fading rumble, scaled by distance.
 * Layered sine waves driven by game time turn that strength into yaw, pitch and roll offsets.
 */
package net.galvador.client.renderer;

import net.galvador.entity.HollowPurpleEntity;
import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ViewportEvent;

@EventBusSubscriber(modid = "limitless", value = {Dist.CLIENT})
public final class HollowNukeCameraShake {
   // The distance factor reaches 0 at this range, so anything at or beyond it is skipped.
   private static final double SHAKE_RANGE = 90.0D;

   private HollowNukeCameraShake() {
   }

   @SubscribeEvent
   public static void shakeCamera(ViewportEvent.ComputeCameraAngles event) {
      Minecraft minecraft = Minecraft.getInstance();
      // No shake while paused.
      if (minecraft.level != null && !minecraft.isPaused()) {
         float partialTick = (float)event.getPartialTick();
         Vec3 camera = event.getCamera().getPosition();
         float strongest = 0.0F;

         for(Entity entity : minecraft.level.entitiesForRendering()) {
            if (entity instanceof HollowPurpleEntity purple && !purple.isRemoved() && purple.isNukeMode()) {
               // The shake starts 20 ticks after release.
               float nukeAge = purple.getReleasedTicks() + partialTick - 20.0F;
               if (nukeAge < 0.0F) {
                  continue;
               }

               double distance = camera.distanceTo(purple.getNukeVisualCenter());
               if (distance >= SHAKE_RANGE) {
                  continue;
               }

               // Smoothstepped closeness, so a camera 45 blocks away gets 0.5.
               float distanceFactor = smooth(1.0F - (float)(distance / SHAKE_RANGE));
               float progress = Mth.clamp(nukeAge / 60.0F, 0.0F, 1.0F);
               // Ease-out over 60 ticks: at nukeAge 30, progress 0.5 gives about 0.84, a front
               // radius near 21 blocks.
               float easedProgress = 1.0F - (float)Math.pow(1.0F - progress, 2.65D);
               float frontRadius = 25.0F * easedProgress;
               // Equals 1 when the camera sits on the front and falls to 0 at 8 blocks off it.
               float frontArrival = 1.0F - Mth.clamp((float)Math.abs(distance - frontRadius) / 8.0F, 0.0F, 1.0F);
               // Fades from 1 to 0 over the first 15 ticks of shake.
               float detonation = 1.0F - smooth(Mth.clamp(nukeAge / 15.0F, 0.0F, 1.0F));
               float rumble = (1.0F - smooth(progress)) * 0.32F;
               // Weights 2.4, 1.75 and 1 pick the dominant phase before distance scaling.
               float strength = Math.max(detonation * 2.4F, Math.max(frontArrival * 1.75F, rumble)) * distanceFactor;
               strongest = Math.max(strongest, strength);
            }
         }

         // Negligible strength leaves the angles untouched.
         if (strongest <= 0.001F) {
            return;
         }

         float time = minecraft.level.getGameTime() + partialTick;
         // Sines at unrelated frequencies make an irregular wobble with peaks of 0.82 yaw, 0.71
         // pitch and 0.34 roll before scaling.
         float yawShake = Mth.sin(time * 2.47F) * 0.58F + Mth.sin(time * 5.11F + 1.7F) * 0.24F;
         float pitchShake = Mth.sin(time * 3.19F + 0.8F) * 0.52F + Mth.sin(time * 6.73F) * 0.19F;
         float rollShake = Mth.sin(time * 2.03F + 2.1F) * 0.34F;
         event.setYaw(event.getYaw() + yawShake * strongest);
         event.setPitch(event.getPitch() + pitchShake * strongest);
         event.setRoll(event.getRoll() + rollShake * strongest);
      }
   }

   // Smoothstep 3x² − 2x³ on the clamped input: 0.25 gives 0.15625 and 0.5 gives 0.5.
   private static float smooth(float value) {
      float clamped = Mth.clamp(value, 0.0F, 1.0F);
      return clamped * clamped * (3.0F - 2.0F * clamped);
   }
}
