/*
 * Holds the client's list of active veils, written by add when sync payloads arrive and read
 * through active, which first prunes expired entries against the world's game time and then
 * returns a snapshot. Entries stay in insertion order, oldest first, and there are never more than
 * six after add returns. shouldHideEntityFromOutside builds on active to test a viewer and an
 * entity against each veil's sphere.
 */
package net.galvador.client;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.galvador.network.VeilSyncPayload;
import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public final class VeilClientState {
   /**
    * Static and shared by every caller; index 0 is always the oldest entry, which the size cap
    * relies on.
    */
   private static final List<Entry> ENTRIES = new ArrayList<>();

   private VeilClientState() {
   }

   public static void add(VeilSyncPayload payload) {
      Vec3 center = new Vec3(payload.x(), payload.y(), payload.z());
      // A non-positive lifetime removes the veils around the given center instead of adding one.
      if (payload.lifetimeTicks() <= 0) {
         // Squared bound of at least 4, so removal reaches at least 2 blocks even for a radius of
         // 0 or 1.
         double removeRadius = Math.max(4.0D, payload.radius() * payload.radius());
         ENTRIES.removeIf((entry) -> {
            return entry.center.distanceToSqr(center) <= removeRadius;
         });
      } else {
         long now = Minecraft.getInstance().level == null ? 0L : Minecraft.getInstance().level.getGameTime();
         ENTRIES.removeIf((entry) -> {
            // A new veil replaces any existing one whose center lies within 2 blocks of it.
            return entry.center.distanceToSqr(center) < 4.0D;
         });
         ENTRIES.add(new Entry(center, Mth.clamp(payload.radius(), 10, 30), Math.max(1, payload.lifetimeTicks()), payload.seed(), now));

         // Evicts oldest-first until six remain.
         while(ENTRIES.size() > 6) {
            ENTRIES.remove(0);
         }

      }
   }

   /**
    * With no level loaded, returns an empty list without pruning, so stale entries survive until a
    * level exists.
    */
   public static List<Entry> active() {
      Minecraft minecraft = Minecraft.getInstance();
      if (minecraft.level == null) {
         return List.of();
      } else {
         long now = minecraft.level.getGameTime();
         Iterator<Entry> iterator = ENTRIES.iterator();

         while(iterator.hasNext()) {
            Entry entry = iterator.next();
            // Strictly greater, so a veil with lifetime 40 spawned at tick 100 is still returned
            // at tick 140 and dropped at 141.
            if (now - entry.spawnTick > entry.lifetimeTicks) {
               iterator.remove();
            }
         }

         return List.copyOf(ENTRIES);
      }
   }

   /**
    * True only if some veil has the viewer strictly outside its radius and the entity inside or on
    * it; with radius 10, a viewer 12 away and an entity 5 away give true.
    */
   public static boolean shouldHideEntityFromOutside(Vec3 viewerPos, Vec3 entityPos) {
      Iterator<Entry> iterator = active().iterator();

      Entry entry;
      double radiusSqr;
      do {
         if (!iterator.hasNext()) {
            return false;
         }

         entry = iterator.next();
         radiusSqr = entry.radius * entry.radius;
      } while(!(viewerPos.distanceToSqr(entry.center) > radiusSqr) || !(entityPos.distanceToSqr(entry.center) <= radiusSqr));

      return true;
   }

   public static record Entry(Vec3 center, int radius, int lifetimeTicks, long seed, long spawnTick) {
      public float progress(long now, float partialTick) {
         // Fraction of lifetime elapsed, smoothed by partialTick: spawn 100, lifetime 40, now 120,
         // partialTick 0.5 gives 20.5 / 40 = 0.5125.
         return Mth.clamp(((now - this.spawnTick) + partialTick) / this.lifetimeTicks, 0.0F, 1.0F);
      }
   }
}
