/*
 * Draws the domain clash HUD: a damage-share bar at the top of the screen and, while panel state
 * is visible, a dimmed and zoomed overlay of slanted, team-coloured panels, each showing an
 * entity. render always calls renderLiveClashBar first, then reads DomainClashClientState. It lays
 * out the panels up to eight per row through layoutFor and draws each with drawDomainPanel, which
 * stacks slanted quads, energy streaks, cut shapes, the entity model or a fallback bust, and a
 * name label. Custom shapes go through drawQuad and drawDisc, which build position-colour vertex
 * buffers with the current pose matrix, then turn depth test and culling back on and blending off.
 * Colours pass through normalizeTeamColor and the alpha helpers, so near-black teams are swapped
 * for a visible colour.
 */
package net.galvador.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.List;
import java.util.Locale;

import net.galvador.network.DomainClashDamageSyncPayload;
import net.galvador.network.DomainClashSyncPayload;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Matrix4f;

public final class DomainClashOverlayRenderer {
    /**
     * Full turn in radians; drawDisc divides it into equal rim steps.
     */
    private static final double TAU = Math.PI * 2.0D;

    private DomainClashOverlayRenderer() {
    }

    /**
     * The damage bar is drawn before any check, so it shows even while the panels are hidden. The
     * null level check matters because drawDomainPanel looks up entities in client.level.
     */
    public static void render(GuiGraphics graphics, Minecraft client, float tickDelta) {
        renderLiveClashBar(graphics, client);

        if (!DomainClashClientState.visible() || client.level == null) {
            return;
        }

        List<DomainClashSyncPayload.Panel> panels = DomainClashClientState.panels();
        if (panels.isEmpty()) {
            return;
        }

        int sw = graphics.guiWidth();
        int sh = graphics.guiHeight();
        int total = panels.size();
        // reveal ramps from 0 to 1 over the first 180 ms the panels are visible, and zoom eases
        // from 0.86 to 1.0. At 90 ms: reveal 0.5, easeOut 0.875, zoom 0.86 + 0.1225 = 0.9825.
        float reveal = Mth.clamp(DomainClashClientState.visibleAgeMillis() / 180.0F, 0.0F, 1.0F);
        float zoom = 0.86F + (easeOut(reveal) * 0.14F);
        int ticksLeft = DomainClashClientState.remainingTicks();
        // guardDrain stays 0 while 40 or more ticks remain and reaches 1 at zero. For example, 10
        // ticks left gives 1 - 0.25 = 0.75.
        float guardDrain = 1.0F - Mth.clamp(ticksLeft / 40.0F, 0.0F, 1.0F);

        graphics.pose().pushPose();
        // The z offset of 420 lifts the overlay above other GUI layers. The translate, scale,
        // translate-back sequence makes the zoom pivot on the point at half width and a quarter of
        // the height.
        graphics.pose().translate(0.0F, 0.0F, 420.0F);
        graphics.pose().translate(sw * 0.5F, sh * 0.25F, 0.0F);
        graphics.pose().scale(zoom, zoom, 1.0F);
        graphics.pose().translate(-sw * 0.5F, -sh * 0.25F, 0.0F);
        graphics.fill(0, 0, sw, sh, 0x55000000);

        // maxRight ends as the widest row's width, used for the drain bar. maxTitleY ends 12 px
        // below the lowest row's bottom, where the title goes.
        int maxRight = 0;
        int maxPanelHeight = 0;
        int maxTitleY = 0;
        // Up to eight panels per row
        int rows = (total + 7) / 8;
        // Rows use ceiling division. Nine panels give two rows, holding 8 and then 1.
        for (int row = 0; row < rows; row++) {
            int start = row * 8;
            int rowCount = Math.min(8, total - start);
            Layout layout = layoutFor(graphics, rowCount, row);
            maxRight = Math.max(maxRight, layout.totalWidth);
            maxPanelHeight = Math.max(maxPanelHeight, layout.panelHeight);
            maxTitleY = Math.max(maxTitleY, layout.top + layout.panelHeight + 12);

            for (int i = 0; i < rowCount; i++) {
                DomainClashSyncPayload.Panel panel = panels.get(start + i);
                int x = layout.startX + (i * (layout.panelWidth + layout.gap));
                // With exactly three panels the outer two sit 9 px lower than the middle one,
                // since |i - 1| is 1, 0, 1.
                int y = layout.top + (rowCount == 3 ? Math.abs(i - 1) * 9 : 0);
                // A lone panel leans 12. Otherwise leans spread evenly around zero, so four panels
                // get -12, -4, 4 and 12.
                float lean = rowCount == 1 ? 12.0F : (i - ((rowCount - 1) * 0.5F)) * 8.0F;
                // The global index is passed so each panel's pulse has its own phase across rows.
                // dark is true, so these panels get ink cuts.
                drawDomainPanel(graphics, client, panel, x, y, layout.panelWidth, layout.panelHeight, lean, start + i, guardDrain, tickDelta, true);
            }
        }

        String title = total > 1 ? "DOMAIN CLASH" : "DOMAIN EXPANSION";
        int titleWidth = client.font.width(title);
        // The black box extends 10 px past the title on each side and 3 px above it.
        graphics.fill(sw / 2 - titleWidth / 2 - 10, maxTitleY - 3, sw / 2 + titleWidth / 2 + 10, maxTitleY + 10, 0xCC000000);
        graphics.drawString(client.font, title, sw / 2 - titleWidth / 2, maxTitleY, 0xFFFFFFFF, true);

        // The drain bar is centred and as wide as the widest row. Its cyan part grows with
        // guardDrain above a full-width dark underline.
        int barWidth = maxRight;
        int barX = sw / 2 - barWidth / 2;
        int barY = maxTitleY + 14;
        graphics.fill(barX, barY, barX + (int) (barWidth * guardDrain), barY + 3, 0xFF36DFFF);
        graphics.fill(barX, barY + 3, barX + barWidth, barY + 4, 0xAA000000);
        graphics.pose().popPose();
    }

    /**
     * Splits a bar among the synced entries in proportion to their damage and labels it with the
     * leader's name when one is set.
     */
    private static void renderLiveClashBar(GuiGraphics graphics, Minecraft client) {
        if (!DomainClashDamageClientState.visible()) {
            return;
        }

        List<DomainClashDamageSyncPayload.Entry> entries = DomainClashDamageClientState.entries();
        if (entries.isEmpty()) {
            return;
        }

        int sw = graphics.guiWidth();
        // The bar is at most 640 px wide and keeps at least 34 px of margin per side; the backing
        // frame reaches 10 px beyond it.
        int width = Math.min(sw - 68, 640);
        int x = (sw - width) / 2;
        int y = 8;
        int height = 18;
        // The entrance takes 220 ms. slide starts at -18, so the bar begins above its place, and
        // eases to 0.
        float entrance = Mth.clamp(DomainClashDamageClientState.visibleAgeMillis() / 220.0F, 0.0F, 1.0F);
        float slide = (1.0F - easeOut(entrance)) * -18.0F;
        String leader = DomainClashDamageClientState.leaderName();
        String title = leader == null || leader.isBlank() ? "DOMAIN CLASH" : "DOMAIN CLASH - " + leader;
        // Negative damage counts as zero, both in the total and in each weight.
        float total = 0.0F;
        for (DomainClashDamageSyncPayload.Entry entry : entries) {
            total += Math.max(0.0F, entry.damage());
        }

        // With no damage dealt yet, every entry gets an equal share
        boolean equal = total <= 0.001F;
        graphics.pose().pushPose();
        graphics.pose().translate(0.0F, slide, 440.0F);
        graphics.fill(x - 10, y - 4, x + width + 10, y + height + 15, 0xB9000000);
        graphics.fill(x - 10, y - 4, x + width + 10, y - 2, 0xFF36DFFF);
        graphics.fill(x - 8, y + height + 8, x + width + 8, y + height + 9, 0x7736DFFF);

        int cursor = x;
        for (int i = 0; i < entries.size(); i++) {
            DomainClashDamageSyncPayload.Entry entry = entries.get(i);
            // Example: width 400 with damages 30 and 10 gives the first segment round(300) = 300,
            // and the last takes the remaining 100. With width 100 and damages 1000, 1, 1, the
            // first is capped at 100 - 4 = 96, and the others get 2 each.
            float weight = equal ? 1.0F / entries.size() : Math.max(0.0F, entry.damage()) / total;
            // The last segment takes whatever width is left, so rounding of the earlier segments
            // never leaves a gap. Every other segment is at least 2 px wide and leaves 2 px for
            // each segment after it, so none is pushed past the frame.
            int segmentWidth = i == entries.size() - 1 ? (x + width) - cursor
                : Math.min(Math.max(2, Math.round(width * weight)), (x + width) - cursor - 2 * (entries.size() - 1 - i));
            int team = normalizeTeamColor(entry.teamColor());
            int fill = withAlpha(team, 0xEB);
            int dim = withAlpha(team, 0x7C);
            // Each segment's pulse is phased by 1.3 rad per index. The top stripe's alpha swings
            // between 155 and 225.
            float pulse = (float) Math.sin((System.currentTimeMillis() * 0.007D) + (i * 1.3D));
            graphics.fill(cursor, y, cursor + segmentWidth, y + height, dim);
            graphics.fill(cursor, y, cursor + segmentWidth, y + 3, withAlpha(fill, 190 + (int) (pulse * 35.0F)));
            graphics.fill(cursor, y + height - 3, cursor + segmentWidth, y + height, withAlpha(fill, 120));
            // The damage figure, rounded to a whole number with Locale.ROOT, is drawn only on
            // segments wider than 34 px.
            if (segmentWidth > 34) {
                String value = String.format(Locale.ROOT, "%.0f", entry.damage());
                int textX = cursor + (segmentWidth / 2) - (client.font.width(value) / 2);
                graphics.drawString(client.font, value, textX, y + 6, 0xFFFFFFFF, true);
            }
            cursor += segmentWidth;
        }

        // The white 1 px border is drawn after the segments so it sits over their edges.
        graphics.fill(x - 1, y - 1, x + width + 1, y, 0xFFFFFFFF);
        graphics.fill(x - 1, y + height, x + width + 1, y + height + 1, 0xFFFFFFFF);
        graphics.fill(x - 1, y - 1, x, y + height + 1, 0xFFFFFFFF);
        graphics.fill(x + width, y - 1, x + width + 1, y + height + 1, 0xFFFFFFFF);
        int titleX = x + (width / 2) - (client.font.width(title) / 2);
        graphics.drawString(client.font, title, titleX, y + height + 4, 0xFFFFFFFF, true);
        graphics.pose().popPose();
    }

    /**
     * Sizes one row of count panels. Example: with sh 480 and two panels, sh / 5 = 96 is raised to
     * the 112 floor. With five panels, sh / 6 = 80 is raised to 92.
     */
    private static Layout layoutFor(GuiGraphics graphics, int count, int row) {
        int sw = graphics.guiWidth();
        int sh = graphics.guiHeight();
        int totalWidth = Math.min(sw - 28, count <= 1 ? 360 : 760);
        int panelHeight = count <= 1
            ? Math.min(178, Math.max(132, sh / 4))
            : Math.min(168, Math.max(112, sh / 5));
        if (count > 3) {
            panelHeight = Math.min(132, Math.max(92, sh / 6));
        }
        // Rows are spaced by the height before the shrink, so a later row never starts inside
        // the full-height first row.
        int top = Math.max(10, sh / 9) + (row * (panelHeight + 8));
        if (row > 0) {
            // Rows after the first are 82% as tall, but never under 72. For example, 132 becomes
            // 108.
            panelHeight = Math.max(72, (int) (panelHeight * 0.82F));
        }
        int gap = count > 3 ? 5 : 8;
        // Integer division drops the remainder. With totalWidth 760, eight panels and gap 5, each
        // panel is 90 px wide, and 5 px on the right stay empty.
        int panelWidth = (totalWidth - (gap * (count - 1))) / count;
        int startX = (sw - totalWidth) / 2;
        return new Layout(totalWidth, panelWidth, panelHeight, gap, startX, top);
    }

    /**
     * The shadow colour scales the team channels down into a dark tint. mid and bright add fixed
     * amounts per channel, capped at 255. For the fallback colour 0x2BCBFF, mid becomes 88, 255,
     * 255.
     */
    private static void drawDomainPanel(GuiGraphics graphics, Minecraft client, DomainClashSyncPayload.Panel panel, int x, int y, int width, int height, float lean, int index, float guardDrain, float tickDelta, boolean dark) {
        int color = normalizeTeamColor(panel.teamColor());
        float[] rgb = rgb(color);
        float pulse = (float) Math.sin((System.currentTimeMillis() * 0.005D) + (index * 1.7D));
        int shadow = argb(225, (int) (rgb[0] * 30), (int) (rgb[1] * 42), (int) (rgb[2] * 48));
        int mid = argb(168, (int) Math.min(255, (rgb[0] * 255) + 45), (int) Math.min(255, (rgb[1] * 255) + 60), (int) Math.min(255, (rgb[2] * 255) + 80));
        int bright = argb(210, (int) Math.min(255, (rgb[0] * 255) + 90), (int) Math.min(255, (rgb[1] * 255) + 110), (int) Math.min(255, (rgb[2] * 255) + 120));

        // Draw order sets layering: the black border, then the tinted body, energy and cuts, with
        // the entity and label last on top.
        drawSlantedQuad(graphics, x - 5, y - 6, width + 10, height + 12, lean, 0xEE000000);
        drawSlantedQuad(graphics, x, y, width, height, lean, shadow);
        drawEnergyBehindCaster(graphics, x, y, width, height, lean, mid, bright, pulse, guardDrain);
        if (dark) {
            drawInkCuts(graphics, x, y, width, height, lean);
        } else {
            drawCompactPanelCuts(graphics, x, y, width, height, lean);
        }

        // The entity is looked up by id in the client world. If it is not found or is not living,
        // a two-disc placeholder is drawn instead.
        Entity entity = client.level.getEntity(panel.entityId());
        if (entity instanceof LivingEntity living) {
            int postureInset = Math.max(6, width / 14);
            int entityX1 = x + postureInset;
            int entityY1 = y + 7;
            int entityX2 = x + width - postureInset;
            int entityY2 = y + height - 14;
            // The model size is 78% of the panel height, clamped to 42..96. A height of 112 gives
            // 87.
            int size = Mth.clamp((int) (height * 0.78F), 42, 96);
            InventoryScreen.renderEntityInInventoryFollowsAngle(graphics, entityX1, entityY1, entityX2, entityY2, size, 0.28F, 0.0F, 0.0F, living);
        } else {
            drawFallbackBust(graphics, x, y, width, height, bright);
        }

        int labelWidth = client.font.width(panel.name()) + 14;
        // The label is centred but kept at least 8 px from the left edge, so a long name runs past
        // the right side.
        int labelX = x + Math.max(8, (width - labelWidth) / 2);
        int labelY = y + height - 18;
        graphics.fill(labelX, labelY, labelX + labelWidth, labelY + 14, 0xD9000000);
        graphics.drawString(client.font, panel.name(), labelX + 7, labelY + 4, 0xFFFFFFFF, true);
    }

    /**
     * Draws a soft disc, seven swaying streaks and a band that sweeps downward. The band grows
     * more opaque as guardDrain rises, with alpha going from 78 to 148.
     */
    private static void drawEnergyBehindCaster(GuiGraphics graphics, int x, int y, int width, int height, float lean, int mid, int bright, float pulse, float guardDrain) {
        int centerX = x + (width / 2);
        int baseY = y + height - 10;
        int auraWidth = Math.max(26, width / 3);
        int auraHeight = Math.max(32, height / 2);
        drawDisc(graphics, centerX, y + (height / 2) + 8, Math.min(auraWidth, auraHeight), withAlpha(mid, 94));

        // Streaks sit at 1/8 through 7/8 of the width. Each is a quad from a shared base to a top
        // that drifts on its own sine phase.
        for (int i = 0; i < 7; i++) {
            float p = (i + 1.0F) / 8.0F;
            int lx = x + (int) (width * p) + (int) (Math.sin((System.currentTimeMillis() * 0.004D) + i) * 5.0D);
            int sway = (int) (Math.sin((System.currentTimeMillis() * 0.003D) + (i * 1.2D)) * 12.0D);
            int topY = y + 12 + (int) (Math.sin((System.currentTimeMillis() * 0.002D) + i) * 8.0D);
            drawQuad(graphics, lx - 3 + sway, baseY, lx + 2 + sway, baseY, lx + 9 + (sway / 2), topY, lx + 4 + (sway / 2), topY, withAlpha(bright, 86 + (int) (pulse * 18.0F)));
        }

        // The band moves from 16 px below the top through height - 38 px over each 1600 ms cycle,
        // then jumps back.
        float sweepMillis = System.currentTimeMillis() % 1600L;
        int sweep = y + 16 + (int) (((height - 38) * (sweepMillis / 1600.0F)));
        drawSlantedQuad(graphics, x + 8, sweep, width - 16, 8.0F, lean * 0.35F, withAlpha(bright, 78 + (int) (guardDrain * 70.0F)));
    }

    /**
     * Two dark diagonal strips cross the panel in an X. lean shifts their right-hand ends and is
     * truncated to int.
     */
    private static void drawInkCuts(GuiGraphics graphics, int x, int y, int width, int height, float lean) {
        drawQuad(graphics, x - 4, y - 4, x + 10, y - 4, x + width + (int) lean - 7, y + height + 4, x + width + (int) lean - 18, y + height + 4, 0xBB000000);
        drawQuad(graphics, x + width + (int) lean - 10, y - 5, x + width + (int) lean + 6, y - 5, x + 8, y + height + 5, x - 8, y + height + 5, 0x99000000);
    }

    /**
     * This is the lighter pair of crossing strips, used when dark is false. Here lean moves the
     * top and bottom ends in opposite directions.
     */
    private static void drawCompactPanelCuts(GuiGraphics graphics, int x, int y, int width, int height, float lean) {
        drawQuad(graphics, x + lean - 2.0F, y - 4, x + lean + 8.0F, y - 4, x - lean + width - 8.0F, y + height + 4, x - lean + width - 18.0F, y + height + 4, 0x88000000);
        drawQuad(graphics, x - lean + width - 8.0F, y - 3, x - lean + width + 2.0F, y - 3, x + lean + 18.0F, y + height + 3, x + lean + 8.0F, y + height + 3, 0x66000000);
    }

    private static void drawFallbackBust(GuiGraphics graphics, int x, int y, int width, int height, int color) {
        int centerX = x + (width / 2);
        int headSize = Math.max(14, width / 9);
        drawDisc(graphics, centerX, y + (height / 3), headSize, withAlpha(color, 210));
        drawDisc(graphics, centerX, y + (height / 2) + 20, headSize * 2, withAlpha(color, 144));
    }

    /**
     * The top edge shifts right by lean and the bottom edge shifts left, giving a parallelogram.
     * Vertices run top-left, top-right, bottom-right, bottom-left.
     */
    private static void drawSlantedQuad(GuiGraphics graphics, float x, float y, float width, float height, float lean, int color) {
        drawQuad(graphics, x + lean, y, x + width + lean, y, x + width - lean, y + height, x - lean, y + height, color);
    }

    /**
     * GPU state is set on every call. Culling is off so vertex winding does not matter, and depth
     * test is off so the quad draws over whatever is below. Each quad is its own draw call.
     */
    private static void drawQuad(GuiGraphics graphics, float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4, int color) {
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableCull();
        RenderSystem.disableDepthTest();
        RenderSystem.setShader(GameRenderer::getPositionColorShader);
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        // The current pose matrix is used so the translate and scale from render and
        // renderLiveClashBar also apply to these raw vertices.
        Matrix4f pose = graphics.pose().last().pose();
        BufferBuilder buffer = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
        addVertex(buffer, pose, x1, y1, 0.0F, color);
        addVertex(buffer, pose, x2, y2, 0.0F, color);
        addVertex(buffer, pose, x3, y3, 0.0F, color);
        addVertex(buffer, pose, x4, y4, 0.0F, color);
        BufferUploader.drawWithShader(buffer.buildOrThrow());
        RenderSystem.enableDepthTest();
        RenderSystem.enableCull();
        RenderSystem.disableBlend();
    }

    /**
     * A triangle fan: the centre vertex first, then 49 rim vertices.
     */
    private static void drawDisc(GuiGraphics graphics, int centerX, int centerY, int radius, int color) {
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableCull();
        RenderSystem.disableDepthTest();
        RenderSystem.setShader(GameRenderer::getPositionColorShader);
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        Matrix4f pose = graphics.pose().last().pose();
        BufferBuilder buffer = Tesselator.getInstance().begin(VertexFormat.Mode.TRIANGLE_FAN, DefaultVertexFormat.POSITION_COLOR);

        addVertex(buffer, pose, centerX, centerY, 0.0F, color);
        int segments = 48;
        // The loop runs to segments inclusive, so the last rim vertex repeats the first and closes
        // the circle.
        for (int i = 0; i <= segments; i++) {
            double angle = TAU * i / segments;
            addVertex(buffer, pose, centerX + (float) Math.cos(angle) * radius, centerY + (float) Math.sin(angle) * radius, 0.0F, color);
        }

        BufferUploader.drawWithShader(buffer.buildOrThrow());
        RenderSystem.enableDepthTest();
        RenderSystem.enableCull();
        RenderSystem.disableBlend();
    }

    private static void addVertex(BufferBuilder buffer, Matrix4f pose, float x, float y, float z, int color) {
        // Colours are packed as ARGB, but setColor takes red, green, blue, alpha, so the channels
        // are unpacked first.
        int a = (color >> 24) & 0xFF;
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = color & 0xFF;
        buffer.addVertex(pose, x, y, z).setColor(r, g, b, a);
    }

    // Near-black team colors are replaced so the panel stays visible
    private static int normalizeTeamColor(int color) {
        // Alpha is dropped and the result carries none; callers add it with withAlpha or argb. A
        // sum below 36 is replaced, so 0x0A0A0A (sum 30) becomes 0x2BCBFF, while 0x0C0C0C (sum 36)
        // is kept.
        int rgb = color & 0x00FFFFFF;
        int r = (rgb >> 16) & 0xFF;
        int g = (rgb >> 8) & 0xFF;
        int b = rgb & 0xFF;
        return r + g + b < 36 ? 0x2BCBFF : rgb;
    }

    private static float[] rgb(int color) {
        return new float[] {
            ((color >> 16) & 0xFF) / 255.0F,
            ((color >> 8) & 0xFF) / 255.0F,
            (color & 0xFF) / 255.0F
        };
    }

    /**
     * Each channel is clamped so values like a brightened 335 cannot overflow into the next byte.
     */
    private static int argb(int alpha, int red, int green, int blue) {
        return (Mth.clamp(alpha, 0, 255) << 24)
            | (Mth.clamp(red, 0, 255) << 16)
            | (Mth.clamp(green, 0, 255) << 8)
            | Mth.clamp(blue, 0, 255);
    }

    /**
     * Replaces any existing alpha with the clamped one and keeps the RGB bits.
     */
    private static int withAlpha(int color, int alpha) {
        return (Mth.clamp(alpha, 0, 255) << 24) | (color & 0x00FFFFFF);
    }

    /**
     * Cubic ease-out maps 0 to 0 and 1 to 1, moving fast at first and slowing near the end.
     */
    private static float easeOut(float value) {
        float inverse = 1.0F - value;
        return 1.0F - (inverse * inverse * inverse);
    }

    /**
     * Holds the geometry of one row: panel size, spacing, the left edge of the centred row and its
     * top.
     */
    private record Layout(int totalWidth, int panelWidth, int panelHeight, int gap, int startX, int top) {
    }
}
