/*
 * Client-side input handling and HUD for the Gojo ability set in the "limitless" mod. A client
 * tick handler reads the mod's key mappings, cycles the selected ability, starts and releases
 * charged abilities, and sends technique key presses and releases to the server as packets. A GUI
 * render handler draws the flight bar, energy bars, the Six Eyes panel and the selected ability
 * and technique boxes. Both handlers share static fields: the selected ability, the previous-tick
 * key states used for edge detection, and countdown timers. The hand animation and preview queries
 * read the same fields, and the tick handler must store the new key states only after all of its
 * edge checks.
 */
package net.galvador.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.systems.RenderSystem;

import net.galvador.network.GojoAbilityPayload;
import net.galvador.network.GojoAbilityServerHandler;
import net.galvador.network.GojoTechniqueUsePayload;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * All input and timer state lives in static fields, so the nested event subscribers and any
 * renderer calling the public query methods see the same values.
 */
public class GojoKeyMappings {
   private static final String CATEGORY = "key.categories.limitless.gojo";
   /**
    * Index equals selectedAbility. The array length of 5 drives the wrap-around when cycling.
    * Indices 1 to 3 are charged through start and release commands, 0 fires on key release and 4
    * fires on key press.
    */
   private static final String[] ABILITY_NAMES = new String[]{"Infinity", "Lapse Blue", "Reversal Red", "Hollow Purple", "Infinite Void"};
   /**
    * The command codes are packed from bit 16 of the ability payload. START is sent on the press
    * edge of a charged ability and RELEASE on its release edge.
    */
   private static final int COMMAND_START = 1;
   private static final int COMMAND_RELEASE = 2;
   /**
    * Sent only by sendSelectedAbilitySync, to report a new selection rather than an action.
    */
   private static final int COMMAND_SELECT = 255;
   /**
    * Length of the post-release hand animation. Release progress is 1 minus remaining/16, so 8
    * remaining ticks give 0.5.
    */
   private static final int RELEASE_HAND_TICKS = 16;
   /**
    * Wheel index of the veil technique. This technique is sized with the mouse wheel while its key
    * is held.
    */
   private static final int VEIL_TECHNIQUE = 3;
   /**
    * Radius bounds for veil sizing. Scrolling below the minimum marks the veil cancelled instead
    * of clamping, and only the upper bound is clamped.
    */
   private static final int VEIL_MIN_RADIUS = 10;
   private static final int VEIL_MAX_RADIUS = 30;
   private static final ResourceLocation WING_TEXTURE = ResourceLocation.fromNamespaceAndPath("limitless", "textures/screens/wing.png");
   private static final int WING_TEXTURE_WIDTH = 250;
   private static final int WING_TEXTURE_HEIGHT = 300;
   /**
    * Range 0 to 4, an index into ABILITY_NAMES. It is sent in the low byte of every ability
    * payload.
    */
   private static int selectedAbility = 0;
   /**
    * The key state from the previous tick. Comparing it with the current state yields press edges
    * (false to true) and release edges (true to false).
    */
   private static boolean wasUseAbilityDown;
   private static boolean wasUseTechniqueDown;
   /**
    * Despite the name, this is set for any of abilities 1 to 3 once a START packet has been sent
    * successfully, and cleared on release or when Gojo is inactive.
    */
   private static boolean chargingLapseBlue;
   /**
    * Captures whether the player was sneaking at the moment a Lapse Blue charge began. Letting go
    * of shift mid-charge therefore does not switch between the normal and shift variants.
    */
   private static boolean shiftLapseBlueLatched;
   /**
    * These three flags hold the toggle state last requested from the server. Domain Amplification
    * and Divergent Fist clear each other when either is switched on.
    */
   private static boolean toggledFallingBlossomEmotion;
   private static boolean toggledDomainAmplification;
   private static boolean toggledDivergentFist;
   /**
    * veilSizing is true between a veil key press and its release. veilCancelled is set while the
    * radius has been scrolled below the minimum, and makes the release send a radius of 0.
    */
   private static boolean veilSizing;
   private static boolean veilCancelled;
   private static int veilRadius = VEIL_MIN_RADIUS;
   /**
    * Each of these counters is decremented once per client tick in onClientTick, except
    * lapseBlueChargeTicks, which counts up while the ability key is held during a charge.
    */
   private static int lapseBlueChargeTicks;
   private static int releaseHandTicks;
   private static int redReleaseHandTicks;
   private static int simpleDomainTicks;
   private static int domainOpeningTicks;
   /**
    * Default key codes use the KEYSYM input type. All five mappings share one controls category
    * and must be registered through ModBusEvents before they receive input.
    */
   public static final KeyMapping SWITCH_ABILITY = new KeyMapping("key.limitless.switch_ability", InputConstants.Type.KEYSYM, 82, CATEGORY);
   public static final KeyMapping USE_ABILITY = new KeyMapping("key.limitless.use_ability", InputConstants.Type.KEYSYM, 90, CATEGORY);
   public static final KeyMapping USE_TECHNIQUE = new KeyMapping("key.limitless.use_technique", InputConstants.Type.KEYSYM, 86, CATEGORY);
   public static final KeyMapping RESET_ABILITY = new KeyMapping("key.limitless.reset_ability", InputConstants.Type.KEYSYM, 88, CATEGORY);
   public static final KeyMapping TECHNIQUE_MENU = new KeyMapping("key.limitless.technique_menu", InputConstants.Type.KEYSYM, 67, CATEGORY);

   /**
    * Ten pips, each covering 10 points of energy clamped to 0..100. For energy 35, pips 0 to 2 are
    * full, pip 3 has a fill of 0.5 and the rest are empty. Each pip is first drawn as a dim base,
    * then, if it has any fill, redrawn with a tint whose red and alpha rise with the fill. The
    * 250x300 texture is scaled down into each 8x10 icon.
    */
   private static void renderFlightBar(GuiGraphics graphics, Minecraft minecraft) {
      float energy = Mth.clamp(FlightEnergyClientState.energy(), 0.0F, 100.0F);
      int iconWidth = 8;
      int iconHeight = 10;
      int gap = 0;
      int totalWidth = iconWidth * 10 + gap * 9;
      // The bar's right edge sits 90 px right of the screen centre. With 80 px of total width, it
      // starts 10 px right of centre.
      int x = graphics.guiWidth() / 2 + 90 - totalWidth;
      int y = graphics.guiHeight() - 60;
      RenderSystem.enableBlend();

      for (int i = 0; i < 10; i++) {
         float pipFill = Mth.clamp((energy - i * 10.0F) / 10.0F, 0.0F, 1.0F);
         int iconX = x + i * (iconWidth + gap);
         RenderSystem.setShaderColor(0.25F, 0.36F, 0.44F, 0.28F);
         graphics.blit(WING_TEXTURE, iconX, y, iconWidth, iconHeight, 0.0F, 0.0F, WING_TEXTURE_WIDTH, WING_TEXTURE_HEIGHT, WING_TEXTURE_WIDTH, WING_TEXTURE_HEIGHT);
         if (pipFill > 0.0F) {
            RenderSystem.setShaderColor(0.58F + pipFill * 0.42F, 0.88F, 1.0F, 0.48F + pipFill * 0.52F);
            graphics.blit(WING_TEXTURE, iconX, y, iconWidth, iconHeight, 0.0F, 0.0F, WING_TEXTURE_WIDTH, WING_TEXTURE_HEIGHT, WING_TEXTURE_WIDTH, WING_TEXTURE_HEIGHT);
         }
      }

      // Restores the neutral shader colour and turns blending off, so later GUI drawing is not
      // tinted by the last pip's colour.
      RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
      RenderSystem.disableBlend();
   }

   /**
    * Draws nothing unless the Six Eyes state reports a target. The panel is sized from the widest
    * line plus 18 px of padding, and its height is 11 px per line plus 10.
    */
   private static void renderSixEyesPanel(GuiGraphics graphics, Minecraft minecraft) {
      if (!SixEyesClientState.present()) {
         return;
      }

      String[] lines = new String[]{
         "Name: " + SixEyesClientState.name(),
         "Health: " + formatNumber(SixEyesClientState.health()) + "/" + formatNumber(SixEyesClientState.maxHealth()),
         "CE Amount: " + formatNumber(SixEyesClientState.cursedEnergy()),
         "RCT: " + formatNumber(SixEyesClientState.reversedCursedTechnique()),
         "CE Output: " + SixEyesClientState.cursedEnergyOutput() + "%",
         "Zone Time: " + formatTicksAsClock(SixEyesClientState.zoneTicks()),
         "Black Flash Chance: " + formatPercent(SixEyesClientState.blackFlashChance())
      };

      int width = 0;
      for (String line : lines) {
         width = Math.max(width, minecraft.font.width(line));
      }
      width += 18;
      int height = lines.length * 11 + 10;
      int x = 24;
      int y = 28;
      graphics.fill(x, y, x + width, y + height, -1442706664);
      graphics.fill(x, y, x + 2, y + height, -10423553);

      for (int i = 0; i < lines.length; i++) {
         // The first line, the name, gets its own colour. The remaining lines use the default
         // colour, and all lines use drop shadows.
         graphics.drawString(minecraft.font, lines[i], x + 8, y + 6 + i * 11, i == 0 ? -4326401 : -1, true);
      }
   }

   /**
    * Values within 0.05 of a whole number print as integers, for example 19.97 becomes "20", while
    * 19.5 stays "19.5". Locale.ROOT keeps the decimal point a dot in every locale.
    */
   private static String formatNumber(float value) {
      if (Math.abs(value - Math.round(value)) < 0.05F) {
         return Integer.toString(Math.round(value));
      }
      return String.format(java.util.Locale.ROOT, "%.1f", value);
   }

   /**
    * Both bars are bottom-aligned at barBottom = y + 19, so the 42 px CE bar rises higher than the
    * 30 px RCT bar. The labels sit 10 px above each bar, and the three text lines below are spaced
    * 11 px apart.
    */
   private static void renderEnergyBars(GuiGraphics graphics, Minecraft minecraft) {
      int x = 14;
      int y = graphics.guiHeight() - 58;
      int ceWidth = 10;
      int ceHeight = 42;
      int rctWidth = 8;
      int rctHeight = 30;
      int gap = 9;
      // The team colour is plain RGB. ORing with 0xFF000000 makes it fully opaque before
      // readableTeamColor checks whether it is too dark.
      int teamColor = 0xFF000000 | minecraft.player.getTeamColor();
      int ceFill = readableTeamColor(teamColor);
      int output = currentOutputPercent();
      int outputY = y + 23;
      int barBottom = outputY - 4;
      int ceBarY = barBottom - ceHeight;
      int rctBarY = barBottom - rctHeight;

      graphics.drawString(minecraft.font, "CE", x - 1, ceBarY - 10, -1, true);
      graphics.drawString(minecraft.font, "RCT", x + ceWidth + gap - 4, rctBarY - 10, -4784174, true);
      drawVerticalBar(graphics, x, ceBarY, ceWidth, ceHeight, ceFill, GojoEnergyClientState.cursedEnergy() / 100.0F);
      drawVerticalBar(graphics, x + ceWidth + gap, rctBarY, rctWidth, rctHeight, -13309832, GojoEnergyClientState.reversedCursedTechnique() / 100.0F);
      graphics.drawString(minecraft.font, "Output: " + output + "%", x, outputY, outputColor(output), true);
      graphics.drawString(minecraft.font, "Zone: " + formatTicksAsClock(GojoEnergyClientState.zoneTicks()), x, outputY + 11, GojoEnergyClientState.zoneTicks() > 0 ? -6518 : -6641480, true);
      graphics.drawString(minecraft.font, "Black Flash: " + formatPercent(GojoEnergyClientState.blackFlashChance()), x, outputY + 22, -42920, true);
   }

   /**
    * Draws a 1 px border outside the bar, then the background, then the fill growing upward from
    * the bottom. The filled height is height * fill truncated and clamped, so for a height of 42
    * and a fill of 0.5, 21 px are filled. Fill values below 0 or above 1 draw an empty or full
    * bar. The top row of the fill gets a highlight brightened by 72 per channel.
    */
   private static void drawVerticalBar(GuiGraphics graphics, int x, int y, int width, int height, int fillColor, float fill) {
      graphics.fill(x - 1, y - 1, x + width + 1, y + height + 1, -872282094);
      graphics.fill(x, y, x + width, y + height, -1442377443);
      int filled = Mth.clamp((int)(height * fill), 0, height);
      graphics.fill(x, y + height - filled, x + width, y + height, fillColor);
      graphics.fill(x, y + height - filled, x + width, y + height - filled + 1, brighten(fillColor, 72));
   }

   /**
    * Sums the three channels. Below 96, for example for a black team colour, it returns a fixed
    * fallback colour; otherwise it returns the input unchanged, alpha included.
    */
   public static int readableTeamColor(int color) {
      int red = color >> 16 & 255;
      int green = color >> 8 & 255;
      int blue = color & 255;
      if (red + green + blue < 96) {
         return -9536257;
      }
      return color;
   }

   /**
    * Adds the amount to each channel, capped at 255, and always returns an opaque colour, dropping
    * the input alpha. For example, 0x20C040 plus 72 gives 0x68FF88.
    */
   private static int brighten(int color, int amount) {
      int red = Math.min(255, (color >> 16 & 255) + amount);
      int green = Math.min(255, (color >> 8 & 255) + amount);
      int blue = Math.min(255, (color & 255) + amount);
      return 0xFF000000 | red << 16 | green << 8 | blue;
   }

   /**
    * Starts from the server override when it is positive, otherwise 100. Maximum output (technique
    * 4) adds 100, and each active toggle or a simple-domain cooldown above 100 ticks subtracts its
    * penalty. The result is clamped to 0..300. For example, with no override, technique 4 and
    * Infinity on, the output is 100 + 100 - 20 = 180.
    */
   private static int currentOutputPercent() {
      int output = GojoEnergyClientState.outputOverride() > 0 ? GojoEnergyClientState.outputOverride() : 100;
      int technique = GojoTechniqueWheelScreen.getSelectedTechniqueIndex();
      if (technique == 4) {
         output += 100;
      }
      if (GojoEnergyClientState.infinity()) {
         output -= 20;
      }
      if (GojoEnergyClientState.divergentFist()) {
         output -= 5;
      }
      if (GojoEnergyClientState.fallingBlossomEmotion()) {
         output -= 15;
      }
      if (GojoCooldownClientState.simpleDomainTicks() > 100) {
         output -= 10;
      }
      return Mth.clamp(output, 0, 300);
   }

   /**
    * Rounds up to whole seconds, so 1 tick shows "0:01" and 1250 ticks become (1250 + 19) / 20 =
    * 63 s, shown as "1:03". Math.max keeps negative inputs at "0:00".
    */
   private static String formatTicksAsClock(int ticks) {
      int seconds = Math.max(0, (ticks + 19) / 20);
      int minutes = seconds / 60;
      seconds %= 60;
      return String.format(java.util.Locale.ROOT, "%d:%02d", minutes, seconds);
   }

   /**
    * Uses two decimals below 10 % and one above, so 3.456 shows "3.46%" and 12.34 shows "12.3%".
    * %% prints the literal percent sign.
    */
   private static String formatPercent(float percentage) {
      if (percentage >= 10.0F) {
         return String.format(java.util.Locale.ROOT, "%.1f%%", percentage);
      }
      return String.format(java.util.Locale.ROOT, "%.2f%%", percentage);
   }

   /**
    * Three colour bands for the output readout: 115 % or more, 85 % or less, and a default colour
    * in between.
    */
   private static int outputColor(int output) {
      if (output >= 115) {
         return -3168;
      }
      if (output <= 85) {
         return -6301697;
      }
      return -1;
   }

   /**
    * The shift check is the only difference from isShiftLapseBlueCharging, so at most one of the
    * two is true at a time. Opening any screen or releasing the key makes both false immediately,
    * even before the tick handler sends the release.
    */
   public static boolean isLapseBlueCharging() {
      Minecraft minecraft = Minecraft.getInstance();
      return chargingLapseBlue
         && selectedAbility == 1
         && USE_ABILITY.isDown()
         && minecraft.player != null
         && minecraft.screen == null
         && !shiftLapseBlueLatched;
   }

   public static boolean isShiftLapseBlueCharging() {
      Minecraft minecraft = Minecraft.getInstance();
      return chargingLapseBlue
         && selectedAbility == 1
         && USE_ABILITY.isDown()
         && minecraft.player != null
         && minecraft.screen == null
         && shiftLapseBlueLatched;
   }

   /**
    * The teleport preview starts only after 10 ticks of a shift charge. Before that, the tick
    * handler spawns no preview particle.
    */
   public static boolean shouldPreviewLapseBlueTeleport() {
      return isShiftLapseBlueCharging() && lapseBlueChargeTicks >= 10;
   }

   /**
    * Hands are hidden whenever Domain Amplification is active. Otherwise they show during a normal
    * Lapse Blue charge and for the release countdown afterwards.
    */
   public static boolean shouldRenderLapseBlueHands() {
      return !isDomainAmplificationActive() && (isLapseBlueCharging() || releaseHandTicks > 0);
   }

   /**
    * No shift latch check is needed here, because the latch is only ever set when ability 1 starts
    * charging.
    */
   public static boolean isReversalRedCharging() {
      Minecraft minecraft = Minecraft.getInstance();
      return chargingLapseBlue
         && selectedAbility == 2
         && USE_ABILITY.isDown()
         && minecraft.player != null
         && minecraft.screen == null;
   }

   public static boolean shouldRenderReversalRedHand() {
      return !isDomainAmplificationActive() && (HandAnimationConfig.previewActive() || isReversalRedCharging() || redReleaseHandTicks > 0);
   }

   /**
    * Maximum output is simply wheel index 4 being selected. It raises costs, output percent and
    * the domain expansion cost.
    */
   public static boolean isChargingMaximumOutput() {
      return GojoTechniqueWheelScreen.getSelectedTechniqueIndex() == 4;
   }

   public static boolean isSimpleDomainActive() {
      return simpleDomainTicks > 0 && Minecraft.getInstance().player != null;
   }

   /**
    * The scale stays at 1 while more than 12 ticks remain, then shrinks linearly over the last 12
    * ticks, interpolated by the partial tick. For example, 6 ticks left at partial 0.5 gives 5.5 /
    * 12 ≈ 0.46.
    */
   public static float simpleDomainVisualScale(float partialTick) {
      if (simpleDomainTicks <= 0) {
         return 0.0F;
      }
      if (simpleDomainTicks > 12) {
         return 1.0F;
      }
      return Mth.clamp((simpleDomainTicks - partialTick) / 12.0F, 0.0F, 1.0F);
   }

   public static boolean isDomainAmplificationActive() {
      return GojoEnergyClientState.domainAmplification() && Minecraft.getInstance().player != null;
   }

   public static boolean isFallingBlossomEmotionActive() {
      return GojoEnergyClientState.fallingBlossomEmotion() && Minecraft.getInstance().player != null;
   }

   public static boolean isDivergentFistActive() {
      return GojoEnergyClientState.divergentFist() && Minecraft.getInstance().player != null;
   }

   /**
    * Adding the partial tick lets animations advance smoothly between the whole-tick increments
    * made in onClientTick.
    */
   public static float getLapseBlueChargeAge(float partialTick) {
      return lapseBlueChargeTicks + partialTick;
   }

   public static float getLapseBlueChargeVisualScale(float partialTick) {
      return 0.25F;
   }

   /**
    * Returns 0 while charging and 1 once the countdown ends. In between, it ramps with the
    * remaining ticks. The countdown is set to 16 on the release tick and decremented in that same
    * tick, so the first rendered frame already starts at 1 - 15/16.
    */
   public static float getLapseBlueHandReleaseProgress(float partialTick) {
      if (isLapseBlueCharging()) {
         return 0.0F;
      }
      if (releaseHandTicks <= 0) {
         return 1.0F;
      }
      return 1.0F - Mth.clamp((releaseHandTicks - partialTick) / RELEASE_HAND_TICKS, 0.0F, 1.0F);
   }

   /**
    * An active hand-animation preview pins the red hand in its charged pose, taking priority over
    * the charge and release states.
    */
   public static float getReversalRedHandReleaseProgress(float partialTick) {
      if (HandAnimationConfig.previewActive()) {
         return 0.0F;
      }
      if (isReversalRedCharging()) {
         return 0.0F;
      }
      if (redReleaseHandTicks <= 0) {
         return 1.0F;
      }
      return 1.0F - Mth.clamp((redReleaseHandTicks - partialTick) / RELEASE_HAND_TICKS, 0.0F, 1.0F);
   }

   /**
    * Domain Amplification blocks abilities 0 to 3. Ability 4 while a domain is active skips the
    * cooldown and acts as the cancel, whereas a new domain must pass both the cooldown check and
    * the CE check. The payload packs the ability in the low byte and the technique at bit 8, with
    * no command bits.
    */
   private static void sendUse() {
      if (GojoEnergyClientState.domainAmplification() && selectedAbility <= 3) {
         return;
      }
      int cooldownTicks = selectedAbilityCooldownTicks();
      if ((selectedAbility == 4 && GojoEnergyClientState.domainActive()) || cooldownTicks <= 0) {
         if (selectedAbility == 4 && !GojoEnergyClientState.domainActive() && !hasClientCursedEnergy(domainExpansionCost())) {
            showNotEnoughCursedEnergy(selectedAbilityName());
            return;
         }
         // With no connection, nothing is sent and no message is shown.
         if (Minecraft.getInstance().getConnection() != null) {
            try {
               PacketDistributor.sendToServer(
                  new GojoAbilityPayload(selectedAbility | GojoTechniqueWheelScreen.getSelectedTechniqueIndex() << 8),
                  new CustomPacketPayload[0]
               );
               if (selectedAbility == 4 && !GojoEnergyClientState.domainActive()) {
                  // For 100 ticks after opening a domain, selectedAbilityCooldownTicks reports 0
                  // for ability 4, whatever the cooldown state holds.
                  domainOpeningTicks = 100;
               }
            } catch (UnsupportedOperationException exception) {
               if (Minecraft.getInstance().player != null) {
                  Minecraft.getInstance().player.displayClientMessage(Component.literal("Ability packet is not ready"), true);
               }
            }
         }
      } else {
         showCooldown(selectedAbilityName(), cooldownTicks);
      }
   }

   /**
    * Returns true only when the packet was handed to PacketDistributor; the tick handler enters
    * the charging state only on true. Under Domain Amplification only RELEASE passes, so an
    * existing charge can still end. The cooldown and CE checks apply only to START. For example,
    * ability 2, technique 4 and START pack to 2 + 1024 + 65536 = 66562.
    */
   private static boolean sendLapseBlueCommand(int command) {
      if (GojoEnergyClientState.domainAmplification() && command != COMMAND_RELEASE) {
         return false;
      }
      int cooldownTicks = selectedAbilityCooldownTicks();
      if (command == COMMAND_START && cooldownTicks > 0) {
         showCooldown(selectedAbilityName(), cooldownTicks);
         return false;
      }
      if (command == COMMAND_START && !hasClientCursedEnergy(selectedAbilityStartCost())) {
         showNotEnoughCursedEnergy(selectedAbilityName());
         return false;
      }
      if (Minecraft.getInstance().getConnection() != null) {
         try {
            // Packed as ability (low byte), technique (second byte), command (from bit 16)
            PacketDistributor.sendToServer(
               new GojoAbilityPayload(selectedAbility | GojoTechniqueWheelScreen.getSelectedTechniqueIndex() << 8 | command << 16),
               new CustomPacketPayload[0]
            );
            return true;
         } catch (UnsupportedOperationException exception) {
            if (Minecraft.getInstance().player != null) {
               Minecraft.getInstance().player.displayClientMessage(Component.literal("Ability packet is not ready"), true);
            }

            return false;
         }
      } else {
         return false;
      }
   }

   /**
    * Convenience overload that sends a value of 0.
    */
   private static void sendTechniqueUse(int technique, boolean down) {
      sendTechniqueUse(technique, down, 0);
   }

   /**
    * Technique index 4 (maximum output) never sends a technique packet. It only affects the
    * technique bits in ability payloads and the local cost and output figures.
    */
   private static void sendTechniqueUse(int technique, boolean down, int value) {
      if (technique == 4) {
         return;
      }
      if (Minecraft.getInstance().getConnection() != null) {
         try {
            PacketDistributor.sendToServer(new GojoTechniqueUsePayload(technique, down, value), new CustomPacketPayload[0]);
         } catch (UnsupportedOperationException exception) {
            if (Minecraft.getInstance().player != null) {
               Minecraft.getInstance().player.displayClientMessage(Component.literal("Technique packet is not ready"), true);
            }
         }
      }
   }

   /**
    * Called only when the technique key's state changes. Toggle techniques 2, 5 and 6 act on press
    * only and request the inverse of the server-reported state, and their cooldown only blocks
    * switching on. Veil uses both edges: the press starts sizing and the release commits the
    * radius.
    */
   private static void handleTechniqueKeyChange(int technique, boolean down) {
      if (technique == VEIL_TECHNIQUE) {
         if (down) {
            // Pressing while a veil is active sends a press with value 0 and skips the sizing and
            // cooldown paths.
            if (GojoCooldownClientState.veilActive()) {
               sendTechniqueUse(technique, true, 0);
               return;
            }
            if (GojoCooldownClientState.veilTicks() > 0) {
               showCooldown("Veil", GojoCooldownClientState.veilTicks());
               return;
            }

            veilSizing = true;
            veilCancelled = false;
            veilRadius = VEIL_MIN_RADIUS;
            showVeilStatus();
            // The press already carries the starting radius of 10. Scroll changes stay local until
            // the release sends the final value.
            sendTechniqueUse(technique, true, veilRadius);
         } else if (veilSizing) {
            // A cancelled veil reports radius 0 on release. Releases without a preceding sizing
            // press, for example after hitting the active or cooldown branch, send nothing.
            int releaseRadius = veilCancelled ? 0 : veilRadius;
            veilSizing = false;
            sendTechniqueUse(technique, false, releaseRadius);
         }
      } else if (technique == 2) {
         if (down) {
            boolean active = GojoEnergyClientState.fallingBlossomEmotion();
            if (!active && GojoCooldownClientState.fallingBlossomEmotionTicks() > 0) {
               showCooldown("Falling Blossom Emotion", GojoCooldownClientState.fallingBlossomEmotionTicks());
               return;
            }

            toggledFallingBlossomEmotion = !active;
            sendTechniqueUse(technique, toggledFallingBlossomEmotion);
         }
      } else if (technique == 0) {
         if (down) {
            if (GojoCooldownClientState.simpleDomainTicks() > 0) {
               showCooldown("Simple Domain", GojoCooldownClientState.simpleDomainTicks());
               return;
            }

            // This is a local visual timer only. The scale stays full for 100 ticks and then
            // shrinks over the last 12.
            simpleDomainTicks = 112;
            sendTechniqueUse(technique, true);
         }
      } else if (technique == 5) {
         if (down) {
            boolean active = GojoEnergyClientState.domainAmplification();
            if (!active && GojoCooldownClientState.domainAmplificationTicks() > 0) {
               showCooldown("Domain Amplification", GojoCooldownClientState.domainAmplificationTicks());
               return;
            }

            toggledDomainAmplification = !active;
            // Switching Domain Amplification on clears the local Divergent Fist flag; the
            // Divergent Fist branch below does the reverse.
            if (toggledDomainAmplification) {
               toggledDivergentFist = false;
            }

            sendTechniqueUse(technique, toggledDomainAmplification);
         }
      } else if (technique == 6) {
         if (down) {
            boolean active = GojoEnergyClientState.divergentFist();
            if (!active && GojoCooldownClientState.divergentFistTicks() > 0) {
               showCooldown("Divergent Fist", GojoCooldownClientState.divergentFistTicks());
               return;
            }

            toggledDivergentFist = !active;
            if (toggledDivergentFist) {
               toggledDomainAmplification = false;
            }

            sendTechniqueUse(technique, toggledDivergentFist);
         }
      } else if (technique == 1) {
         // With shift held, the value carries the selected ability. Ability 0 with shift therefore
         // sends the same value as no shift.
         sendTechniqueUse(technique, down, Screen.hasShiftDown() ? selectedAbility : 0);
      } else {
         sendTechniqueUse(technique, down);
      }
   }

   /**
    * Syncs the selection to the server first, then shows the new name in the action bar.
    */
   private static void showSelected() {
      sendSelectedAbilitySync();
      if (Minecraft.getInstance().player != null) {
         Minecraft.getInstance().player.displayClientMessage(Component.literal("Ability: " + selectedAbilityName()), true);
      }
   }

   /**
    * Carries no action. With no connection, the sync is silently skipped.
    */
   private static void sendSelectedAbilitySync() {
      if (Minecraft.getInstance().getConnection() != null) {
         // The select command (255) shifted into the command bits
         PacketDistributor.sendToServer(
            new GojoAbilityPayload(selectedAbility | GojoTechniqueWheelScreen.getSelectedTechniqueIndex() << 8 | COMMAND_SELECT << 16),
            new CustomPacketPayload[0]
         );
      }
   }

   /**
    * While a domain is active, ability 4 is labelled as its cancel action. sendUse follows the
    * same rule.
    */
   private static String selectedAbilityName() {
      return selectedAbility == 4 && GojoEnergyClientState.domainActive() ? "Cancel Infinite Void" : ABILITY_NAMES[selectedAbility];
   }

   /**
    * Empty text for the cancel action makes the HUD box shrink from 39 px to 28 px. The CE part is
    * doubled under maximum output, while the RCT part is not.
    */
   private static String selectedAbilityCostText() {
      if (selectedAbility == 4 && GojoEnergyClientState.domainActive()) {
         return "";
      }
      return switch (selectedAbility) {
         case 0 -> "Cost: 1%/s";
         case 1 -> "Cost: " + spellCostText(5) + "% CE";
         case 2 -> "Cost: " + spellCostText(10) + "% CE + 10% RCT";
         case 3 -> "Cost: " + spellCostText(20) + "% CE + 20% RCT";
         case 4 -> "Cost: " + (int)domainExpansionCost() + "%";
         default -> "";
      };
   }

   /**
    * The cost is 60 only when ability 4 is selected, maximum output is on and the player is
    * sneaking; in every other case it is 30.
    */
   private static float domainExpansionCost() {
      return selectedAbility == 4
            && GojoTechniqueWheelScreen.getSelectedTechniqueIndex() == 4
            && Minecraft.getInstance().player != null
            && Minecraft.getInstance().player.isShiftKeyDown()
         ? 60.0F
         : 30.0F;
   }

   private static int spellCostText(int baseCost) {
      return GojoTechniqueWheelScreen.getSelectedTechniqueIndex() == 4 ? baseCost * 2 : baseCost;
   }

   /**
    * A sneaking Lapse Blue start costs a flat 5 even under maximum output. Abilities 0 and 4
    * return 0, which hasClientCursedEnergy always accepts.
    */
   private static float selectedAbilityStartCost() {
      boolean maximumOutput = GojoTechniqueWheelScreen.getSelectedTechniqueIndex() == 4;
      return switch (selectedAbility) {
         case 1 -> Minecraft.getInstance().player != null && Minecraft.getInstance().player.isShiftKeyDown() ? 5.0F : spellCostValue(5.0F, maximumOutput);
         case 2 -> spellCostValue(10.0F, maximumOutput);
         case 3 -> spellCostValue(20.0F, maximumOutput);
         default -> 0.0F;
      };
   }

   private static float spellCostValue(float baseCost, boolean maximumOutput) {
      return maximumOutput ? baseCost * 2.0F : baseCost;
   }

   private static boolean hasClientCursedEnergy(float amount) {
      // The 0.001 tolerance lets a float value such as 19.9995 still cover a cost of 20.
      return amount <= 0.0F || GojoEnergyClientState.cursedEnergy() + 0.001F >= amount;
   }

   /**
    * Feeds both the gating in sendUse and sendLapseBlueCommand and the HUD countdown. Ability 4
    * reads 0 while a domain is active or during the opening timer.
    */
   private static int selectedAbilityCooldownTicks() {
      return switch (selectedAbility) {
         case 0 -> GojoCooldownClientState.infinityTicks();
         case 1 -> GojoCooldownClientState.lapseBlueTicks();
         case 2 -> GojoCooldownClientState.reversalRedTicks();
         case 3 -> GojoCooldownClientState.hollowPurpleTicks();
         case 4 -> !GojoEnergyClientState.domainActive() && domainOpeningTicks <= 0 ? GojoCooldownClientState.domainExpansionTicks() : 0;
         default -> 0;
      };
   }

   /**
    * These maximums are the divisors of the HUD cooldown bar. The default of 1 keeps the divisor
    * nonzero.
    */
   private static int selectedAbilityCooldownMaxTicks() {
      return switch (selectedAbility) {
         case 0 -> GojoCooldownClientState.INFINITY_MAX_TICKS;
         case 1 -> GojoCooldownClientState.LAPSE_BLUE_MAX_TICKS;
         case 2 -> GojoCooldownClientState.REVERSAL_RED_MAX_TICKS;
         case 3 -> GojoCooldownClientState.HOLLOW_PURPLE_MAX_TICKS;
         case 4 -> GojoCooldownClientState.DOMAIN_EXPANSION_MAX_TICKS;
         default -> 1;
      };
   }

   /**
    * An active veil reports 0, so the HUD shows no countdown while it is up. Techniques 1 and 4
    * fall through to 0.
    */
   private static int selectedTechniqueCooldownTicks() {
      return switch (GojoTechniqueWheelScreen.getSelectedTechniqueIndex()) {
         case 0 -> GojoCooldownClientState.simpleDomainTicks();
         case 2 -> GojoCooldownClientState.fallingBlossomEmotionTicks();
         case VEIL_TECHNIQUE -> GojoCooldownClientState.veilActive() ? 0 : GojoCooldownClientState.veilTicks();
         case 5 -> GojoCooldownClientState.domainAmplificationTicks();
         case 6 -> GojoCooldownClientState.divergentFistTicks();
         default -> 0;
      };
   }

   private static int selectedTechniqueCooldownMaxTicks() {
      return switch (GojoTechniqueWheelScreen.getSelectedTechniqueIndex()) {
         case 0 -> GojoCooldownClientState.SIMPLE_DOMAIN_MAX_TICKS;
         case 2 -> GojoCooldownClientState.FALLING_BLOSSOM_EMOTION_MAX_TICKS;
         case VEIL_TECHNIQUE -> GojoCooldownClientState.VEIL_MAX_TICKS;
         case 5 -> GojoCooldownClientState.DOMAIN_AMPLIFICATION_MAX_TICKS;
         case 6 -> GojoCooldownClientState.DIVERGENT_FIST_MAX_TICKS;
         default -> 1;
      };
   }

   /**
    * Messages go to the action bar because the second argument is true. Each of these helpers does
    * nothing when there is no player.
    */
   private static void showVeilStatus() {
      if (Minecraft.getInstance().player == null) {
         return;
      }
      Minecraft.getInstance().player.displayClientMessage(Component.literal(veilCancelled ? "Veil cancelled" : "Veil radius: " + veilRadius), true);
   }

   private static void showCooldown(String name, int ticks) {
      if (Minecraft.getInstance().player == null) {
         return;
      }
      Minecraft.getInstance().player.displayClientMessage(Component.literal(name + " cooldown: " + GojoCooldownClientState.format(ticks)), true);
   }

   private static void showNotEnoughCursedEnergy(String name) {
      if (Minecraft.getInstance().player == null) {
         return;
      }
      Minecraft.getInstance().player.displayClientMessage(Component.literal("Not enough CE: " + name), true);
   }

   /**
    * Mod-bus subscriber. Registering the mappings here is what puts them in the controls menu and
    * lets the input system update them.
    */
   @EventBusSubscriber(
      modid = "limitless",
      value = {Dist.CLIENT},
      bus = EventBusSubscriber.Bus.MOD
   )
   public static class ModBusEvents {
      @SubscribeEvent
      public static void registerKeyMappings(RegisterKeyMappingsEvent event) {
         event.register(GojoKeyMappings.SWITCH_ABILITY);
         event.register(GojoKeyMappings.USE_ABILITY);
         event.register(GojoKeyMappings.USE_TECHNIQUE);
         event.register(GojoKeyMappings.RESET_ABILITY);
         event.register(GojoKeyMappings.TECHNIQUE_MENU);
      }
   }

   @EventBusSubscriber(
      modid = "limitless",
      value = {Dist.CLIENT}
   )
   public static class GameBusEvents {
      // The order matters: clicks are drained, then press edges, charge counting and release edges
      // are handled, timers count down, and only then is wasUseAbilityDown stored. The technique
      // key is handled last.
      @SubscribeEvent
      public static void onClientTick(ClientTickEvent.Post event) {
         // Even while Gojo is inactive, the previous-key flags keep tracking the real key states.
         // Activating with a key already held then produces no false press edge.
         if (!GojoEnergyClientState.gojoActive()) {
            GojoKeyMappings.chargingLapseBlue = false;
            GojoKeyMappings.shiftLapseBlueLatched = false;
            GojoKeyMappings.veilSizing = false;
            GojoKeyMappings.wasUseAbilityDown = GojoKeyMappings.USE_ABILITY.isDown();
            GojoKeyMappings.wasUseTechniqueDown = GojoKeyMappings.USE_TECHNIQUE.isDown();
         } else {
            // Selection is frozen while charging, sizing a veil or holding the technique key
            // outside screens. The loops below still consume the clicks, so they do not queue up
            // for later.
            boolean lockedByCharge = GojoKeyMappings.chargingLapseBlue || GojoKeyMappings.veilSizing || GojoKeyMappings.isLapseBlueCharging() || GojoKeyMappings.USE_TECHNIQUE.isDown() && Minecraft.getInstance().screen == null;

            while (GojoKeyMappings.SWITCH_ABILITY.consumeClick()) {
               if (!lockedByCharge) {
                  if (Screen.hasShiftDown()) {
                     // Shift steps backward by adding length - 1 before the modulo, so 0 becomes
                     // (0 + 4) % 5 = 4.
                     GojoKeyMappings.selectedAbility = (GojoKeyMappings.selectedAbility + GojoKeyMappings.ABILITY_NAMES.length - 1) % GojoKeyMappings.ABILITY_NAMES.length;
                  } else {
                     GojoKeyMappings.selectedAbility = (GojoKeyMappings.selectedAbility + 1) % GojoKeyMappings.ABILITY_NAMES.length;
                  }

                  GojoKeyMappings.showSelected();
               }
            }

            while (GojoKeyMappings.RESET_ABILITY.consumeClick()) {
               if (!lockedByCharge) {
                  GojoKeyMappings.selectedAbility = 0;
                  GojoKeyMappings.showSelected();
               }
            }

            boolean useAbilityDown = GojoKeyMappings.USE_ABILITY.isDown();
            // Press edge for abilities 1 to 3 with no screen open. The send call comes last in the
            // condition, so the START packet goes out only when every other test has passed, and
            // charging starts only if it was sent.
            if (!GojoKeyMappings.wasUseAbilityDown && useAbilityDown && (GojoKeyMappings.selectedAbility == 1 || GojoKeyMappings.selectedAbility == 2 || GojoKeyMappings.selectedAbility == 3) && Minecraft.getInstance().screen == null && GojoKeyMappings.sendLapseBlueCommand(GojoKeyMappings.COMMAND_START)) {
               GojoKeyMappings.chargingLapseBlue = true;
               // Only Lapse Blue latches shift. The release timers are reset so an earlier release
               // animation does not overlap the new charge.
               GojoKeyMappings.shiftLapseBlueLatched = GojoKeyMappings.selectedAbility == 1 && Minecraft.getInstance().player != null && Minecraft.getInstance().player.isShiftKeyDown();
               GojoKeyMappings.lapseBlueChargeTicks = 0;
               GojoKeyMappings.releaseHandTicks = 0;
               GojoKeyMappings.redReleaseHandTicks = 0;
            }

            // Ability 4 fires on the press edge, while ability 0 fires on the release edge below.
            if (!GojoKeyMappings.wasUseAbilityDown && useAbilityDown && GojoKeyMappings.selectedAbility == 4 && Minecraft.getInstance().screen == null) {
               GojoKeyMappings.sendUse();
            }

            if (useAbilityDown && GojoKeyMappings.chargingLapseBlue) {
               GojoKeyMappings.lapseBlueChargeTicks++;
            } else if (!useAbilityDown || GojoKeyMappings.selectedAbility != 1 && GojoKeyMappings.selectedAbility != 2 && GojoKeyMappings.selectedAbility != 3) {
               GojoKeyMappings.lapseBlueChargeTicks = 0;
            }

            // The release edge ends a charge with RELEASE and starts hand countdowns only for a
            // plain Lapse Blue or a Reversal Red. Hollow Purple and shift Lapse Blue get none.
            // Without a charge, only Infinity fires here.
            if (GojoKeyMappings.wasUseAbilityDown && !useAbilityDown) {
               if (GojoKeyMappings.chargingLapseBlue) {
                  GojoKeyMappings.sendLapseBlueCommand(GojoKeyMappings.COMMAND_RELEASE);
                  GojoKeyMappings.chargingLapseBlue = false;
                  GojoKeyMappings.releaseHandTicks = GojoKeyMappings.selectedAbility == 1 && !GojoKeyMappings.shiftLapseBlueLatched ? GojoKeyMappings.RELEASE_HAND_TICKS : 0;
                  GojoKeyMappings.redReleaseHandTicks = GojoKeyMappings.selectedAbility == 2 ? GojoKeyMappings.RELEASE_HAND_TICKS : 0;
                  GojoKeyMappings.shiftLapseBlueLatched = false;
               } else if (GojoKeyMappings.selectedAbility == 0) {
                  GojoKeyMappings.sendUse();
               }

               GojoKeyMappings.lapseBlueChargeTicks = 0;
            }

            // These countdowns run after the release edge in the same tick, so a freshly set 16 is
            // already 15 when the frame renders.
            if (GojoKeyMappings.releaseHandTicks > 0) {
               GojoKeyMappings.releaseHandTicks--;
            }

            if (GojoKeyMappings.redReleaseHandTicks > 0) {
               GojoKeyMappings.redReleaseHandTicks--;
            }

            if (GojoKeyMappings.simpleDomainTicks > 0) {
               GojoKeyMappings.simpleDomainTicks--;
            }

            if (GojoKeyMappings.domainOpeningTicks > 0) {
               GojoKeyMappings.domainOpeningTicks--;
            }

            // The teleport preview marks, each tick, the spot where the release would put the player.
            Vec3 teleport = GojoKeyMappings.shouldPreviewLapseBlueTeleport() ? GojoAbilityServerHandler.shiftLapseBlueTeleportDestination(Minecraft.getInstance().player, GojoKeyMappings.isChargingMaximumOutput()) : null;
            // Spawns one motionless portal particle per tick at the destination computed by the
            // server handler. If that method returns null, or the preview is off, nothing is
            // spawned.
            if (teleport != null) {
               Minecraft.getInstance().level.addParticle(ParticleTypes.PORTAL, teleport.x, teleport.y, teleport.z, 0.0, 0.0, 0.0);
            }

            // Stored only after every edge check above. Storing it earlier would hide this tick's
            // press and release edges.
            GojoKeyMappings.wasUseAbilityDown = useAbilityDown;
            // The key counts as up while any screen is open, so opening a screen with the key held
            // produces a release edge.
            boolean techniqueDown = GojoKeyMappings.USE_TECHNIQUE.isDown() && Minecraft.getInstance().screen == null;
            // During a charge, technique key changes are recorded without calling the handler.
            // Because the stored state follows the key, a press made mid-charge cannot fire later.
            if ((GojoKeyMappings.chargingLapseBlue || GojoKeyMappings.isLapseBlueCharging() || GojoKeyMappings.isShiftLapseBlueCharging())
               && techniqueDown != GojoKeyMappings.wasUseTechniqueDown) {
               GojoKeyMappings.wasUseTechniqueDown = techniqueDown;
            } else {
               if (techniqueDown != GojoKeyMappings.wasUseTechniqueDown) {
                  GojoKeyMappings.handleTechniqueKeyChange(GojoTechniqueWheelScreen.getSelectedTechniqueIndex(), techniqueDown);
               }

               GojoKeyMappings.wasUseTechniqueDown = techniqueDown;
               // Uses isDown rather than consumeClick. Once the wheel screen is open, the screen
               // check stops it from being opened again each tick.
               if (GojoKeyMappings.TECHNIQUE_MENU.isDown() && Minecraft.getInstance().screen == null && !GojoKeyMappings.chargingLapseBlue && !GojoKeyMappings.veilSizing) {
                  Minecraft.getInstance().setScreen(new GojoTechniqueWheelScreen());
               }
            }
         }
      }

      @SubscribeEvent
      public static void onMouseScroll(InputEvent.MouseScrollingEvent event) {
         if (GojoKeyMappings.veilSizing && Minecraft.getInstance().screen == null) {
            double scroll = event.getScrollDeltaY();
            if (scroll != 0.0) {
               GojoKeyMappings.veilRadius = GojoKeyMappings.veilRadius + (scroll > 0.0 ? 1 : -1);
               if (GojoKeyMappings.veilRadius < GojoKeyMappings.VEIL_MIN_RADIUS) {
                  GojoKeyMappings.veilCancelled = true;
                  GojoKeyMappings.showVeilStatus();
               } else {
                  GojoKeyMappings.veilCancelled = false;
                  GojoKeyMappings.veilRadius = Mth.clamp(GojoKeyMappings.veilRadius, GojoKeyMappings.VEIL_MIN_RADIUS, GojoKeyMappings.VEIL_MAX_RADIUS);
                  GojoKeyMappings.showVeilStatus();
               }

               // Cancelling stops the scroll from reaching the game's normal handling, such as
               // hotbar selection, while sizing.
               event.setCanceled(true);
            }
         }
      }

      @SubscribeEvent
      public static void onRenderGui(RenderGuiEvent.Post event) {
         Minecraft minecraft = Minecraft.getInstance();
         if (minecraft.player != null && !minecraft.options.hideGui && GojoEnergyClientState.gojoActive()) {
            GuiGraphics graphics = event.getGuiGraphics();
            DomainClashOverlayRenderer.render(graphics, minecraft, event.getPartialTick().getGameTimeDeltaPartialTick(false));
            GojoKeyMappings.renderFlightBar(graphics, minecraft);
            GojoKeyMappings.renderEnergyBars(graphics, minecraft);
            GojoKeyMappings.renderSixEyesPanel(graphics, minecraft);
            String label = "Ability";
            int abilityCooldownTicks = GojoKeyMappings.selectedAbilityCooldownTicks();
            String name = GojoKeyMappings.selectedAbilityName();
            if (abilityCooldownTicks > 0) {
               name = name + " " + GojoCooldownClientState.format(abilityCooldownTicks);
            }

            String abilityCost = GojoKeyMappings.selectedAbilityCostText();
            // The box is as wide as its widest text plus 16 px and anchored 12 px from the right
            // edge, so it grows leftward as the names change.
            int width = Math.max(Math.max(minecraft.font.width(label), minecraft.font.width(name)), minecraft.font.width(abilityCost)) + 16;
            int x = graphics.guiWidth() - width - 12;
            int y = graphics.guiHeight() - 64;
            boolean abilityCoolingDown = abilityCooldownTicks > 0;
            int abilityHeight = abilityCost.isEmpty() ? 28 : 39;
            graphics.fill(x, y, x + width, y + abilityHeight, abilityCoolingDown ? -1440479993 : -1727919336);
            graphics.fill(
               x,
               y + abilityHeight - 1,
               x + width,
               y + abilityHeight,
               abilityCoolingDown ? -53200 : (GojoKeyMappings.selectedAbility == 1 ? -13906945 : -8919297)
            );
            if (abilityCoolingDown) {
               // The bar length is proportional to remaining/max cooldown. For example, an inner
               // width of 96 with 60 of 120 ticks remaining gives 48 px.
               int fill = Mth.clamp(
                  (int)((width - 4) * ((float)abilityCooldownTicks / GojoKeyMappings.selectedAbilityCooldownMaxTicks())), 0, width - 4
               );
               graphics.fill(x + 2, y + 2, x + 2 + fill, y + 4, -44976);
            }

            graphics.drawString(minecraft.font, label, x + 8, y + 5, abilityCoolingDown ? -26215 : -7938049, false);
            graphics.drawString(minecraft.font, name, x + 8, y + 16, abilityCoolingDown ? -12080 : -1, true);
            if (!abilityCost.isEmpty()) {
               graphics.drawString(minecraft.font, abilityCost, x + 8, y + 27, -10367, true);
            }
            int techniqueCooldownTicks = GojoKeyMappings.selectedTechniqueCooldownTicks();
            String technique = GojoTechniqueWheelScreen.getSelectedTechnique();
            if (techniqueCooldownTicks > 0) {
               technique = technique + " " + GojoCooldownClientState.format(techniqueCooldownTicks);
            }

            int techniqueWidth = minecraft.font.width(technique) + 16;
            int techniqueX = graphics.guiWidth() - techniqueWidth - 12;
            // The technique box sits 20 px above the ability box and is sized from its own text
            // alone, so the two boxes can differ in width.
            int techniqueY = y - 20;
            graphics.fill(
               techniqueX, techniqueY, techniqueX + techniqueWidth, techniqueY + 16, techniqueCooldownTicks > 0 ? -1725692665 : 1996622616
            );
            if (techniqueCooldownTicks > 0) {
               int fill = Mth.clamp(
                  (int)((techniqueWidth - 4) * ((float)techniqueCooldownTicks / GojoKeyMappings.selectedTechniqueCooldownMaxTicks())),
                  0,
                  techniqueWidth - 4
               );
               graphics.fill(techniqueX + 2, techniqueY + 13, techniqueX + 2 + fill, techniqueY + 15, -53200);
            }

            graphics.drawString(minecraft.font, technique, techniqueX + 8, techniqueY + 4, techniqueCooldownTicks > 0 ? -24416 : -4590337, false);
         }
      }
   }
}
