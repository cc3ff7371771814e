// Stand-in for Minecraft 1.21.1: written from the mod's calls, not the real library.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.MainTarget;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceProvider;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * The client of the stand-in: no window, no GL. The host drives it with connect, tick, renderFrame
 * and the input methods (key, click, scroll); what a frame draws is kept for the host to print.
 */
public class Minecraft {
    /** GUI layers a frame offers to RenderGuiLayerEvent.Pre, in vanilla order. */
    public static final List<ResourceLocation> VANILLA_GUI_LAYERS = List.of(
            "camera_overlays", "crosshair", "hotbar", "jump_meter", "experience_bar", "player_health", "armor_level",
            "food_level", "air_level", "selected_item_name", "effects", "boss_overlay", "scoreboard_sidebar",
            "overlay_message", "title", "chat", "tab_list", "subtitle_overlay", "debug_overlay").stream()
            .map(name -> ResourceLocation.fromNamespaceAndPath("minecraft", name)).toList();
    private static Minecraft instance;

    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    public final Options options = new Options();
    public final Font font = new Font();
    public final GameRenderer gameRenderer = new GameRenderer();
    public final KeyboardHandler keyboardHandler = new KeyboardHandler();
    private final Window window = new Window(1708, 960, 2.0D);
    private final RenderTarget mainRenderTarget = new MainTarget(1708, 960);
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final ResourceManager resourceManager = ResourceProvider.classpath()::getResource;
    private final TextureManager textureManager = new TextureManager(resourceManager);
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher(font, blockRenderer);
    private ClientPacketListener connection;
    private ServerPlayer serverPlayer;
    private DeltaTracker timer = new DeltaTracker.Timer(0.0F, 0.0F);
    private int jumpTriggerTime;
    private double mouseX;
    private double mouseY;
    private int frames;
    private GuiGraphics lastHud;
    private GuiGraphics lastScreen;
    private final List<Entity> renderedEntities = new ArrayList<>();
    private final List<Entity> hiddenEntities = new ArrayList<>();
    private final List<ResourceLocation> cancelledGuiLayers = new ArrayList<>();
    private final List<DrawnHand> drawnHands = new ArrayList<>();

    private Minecraft() {
        mouseX = window.getGuiScaledWidth() / 2.0D;
        mouseY = window.getGuiScaledHeight() / 2.0D;
    }

    public static Minecraft getInstance() {
        if (instance == null) {
            instance = new Minecraft();
        }
        return instance;
    }

    // ---- game API used by the mod

    public void setScreen(Screen newScreen) {
        Screen old = screen;
        if (old != null) {
            old.removed();
        }
        screen = newScreen;
        if (newScreen != null) {
            if (old == null) {
                // The mouse is let go: the cursor starts in the middle of the window.
                mouseMove(window.getGuiScaledWidth() / 2.0D, window.getGuiScaledHeight() / 2.0D);
            }
            KeyMapping.releaseAll();
            newScreen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        } else if (old != null) {
            // The game takes the mouse back and re-reads the keys still held.
            KeyMapping.setAll();
        }
    }

    public Window getWindow() {
        return window;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    public RenderTarget getMainRenderTarget() {
        return mainRenderTarget;
    }

    public RenderBuffers renderBuffers() {
        return renderBuffers;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public BlockRenderDispatcher getBlockRenderer() {
        return blockRenderer;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    public boolean isPaused() {
        return screen != null && screen.isPauseScreen();
    }

    // ---- host: connection

    /** Host: joins the server player's world (and connects the payload loopback to it); the local player and client level mirror it from now on. A respawned player is followed in tick. */
    public void connect(ServerPlayer serverPlayer) {
        this.serverPlayer = serverPlayer;
        this.level = new ClientLevel(serverPlayer.serverLevel());
        this.player = new LocalPlayer(level, serverPlayer);
        this.connection = new ClientPacketListener(this);
        PacketDistributor.connect(serverPlayer);
        level.sync(serverPlayer, player);
    }

    /** Host: the server player the client is connected as, or null. */
    public ServerPlayer serverPlayer() {
        return serverPlayer;
    }

    // ---- host: loop

    /** Host: one client tick (20 per second): shift, sprint, jump and the hotbar keys drive the player (as their packets would), the level and player mirror the server, the screen ticks, then ClientTickEvent.Post. */
    public void tick() {
        if (serverPlayer != null && serverPlayer.isRemoved()) {
            for (ServerPlayer respawned : serverPlayer.server.getPlayerList().getPlayers()) {
                if (!respawned.isRemoved() && respawned.getScoreboardName().equals(serverPlayer.getScoreboardName())) {
                    connect(respawned);
                    break;
                }
            }
        }
        if (serverPlayer != null) {
            // The connected player sneaks and sprints as the keys say, whoever it was connected as before.
            if (options.keyShift.isDown() != serverPlayer.isShiftKeyDown()) {
                serverPlayer.setShiftKeyDown(options.keyShift.isDown());
            }
            if (options.keySprint.isDown() != serverPlayer.isSprinting()) {
                serverPlayer.setSprinting(options.keySprint.isDown());
            }
            tickJump();
            for (int slot = 0; slot < options.keyHotbarSlots.length; slot++) {
                while (options.keyHotbarSlots[slot].consumeClick()) {
                    serverPlayer.getInventory().selected = slot;
                }
            }
            level.sync(serverPlayer, player);
        }
        if (screen != null) {
            screen.tick();
        }
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /** Jump held jumps from the ground; a second press within 7 ticks toggles flying where the abilities allow flight. */
    private void tickJump() {
        if (jumpTriggerTime > 0) {
            jumpTriggerTime--;
        }
        while (options.keyJump.consumeClick()) {
            if (!serverPlayer.getAbilities().mayfly) {
                continue;
            }
            if (jumpTriggerTime == 0) {
                jumpTriggerTime = 7;
            } else {
                serverPlayer.getAbilities().flying = !serverPlayer.getAbilities().flying;
                serverPlayer.onUpdateAbilities();
                jumpTriggerTime = 0;
            }
        }
        serverPlayer.setJumping(options.keyJump.isDown());
    }

    /** Host: one frame at partial tick 0. */
    public void renderFrame() {
        renderFrame(0.0F);
    }

    /** Host: one frame: camera and viewport events, the level (entities, RenderLevelStageEvent stages), the HUD, then the screen. */
    public void renderFrame(float partialTick) {
        frames++;
        timer = new DeltaTracker.Timer(partialTick, 1.0F);
        renderedEntities.clear();
        hiddenEntities.clear();
        cancelledGuiLayers.clear();
        drawnHands.clear();
        font.worldTexts().clear();
        MultiBufferSource.BufferSource buffers = renderBuffers.bufferSource();
        if (level != null && player != null) {
            renderLevel(partialTick, buffers);
        }
        GuiGraphics hud = new GuiGraphics(this, buffers);
        if (level != null && player != null) {
            if (!options.hideGui) {
                for (ResourceLocation layer : VANILLA_GUI_LAYERS) {
                    if (NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Pre(hud, timer, layer)).isCanceled()) {
                        cancelledGuiLayers.add(layer);
                    }
                }
            }
            NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(hud, timer));
        }
        hud.flush();
        lastHud = hud;
        if (screen != null) {
            GuiGraphics graphics = new GuiGraphics(this, buffers);
            screen.render(graphics, (int) mouseX, (int) mouseY, partialTick);
            graphics.flush();
            lastScreen = graphics;
        } else {
            lastScreen = null;
        }
    }

    private void renderLevel(float partialTick, MultiBufferSource.BufferSource buffers) {
        Camera camera = gameRenderer.getMainCamera();
        camera.setup(player, partialTick);
        ViewportEvent.ComputeFov fovEvent = NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeFov(gameRenderer, camera, partialTick, options.fov, true));
        gameRenderer.lastFov = fovEvent.getFOV();
        ViewportEvent.ComputeCameraAngles angles = NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeCameraAngles(gameRenderer, camera, partialTick, camera.getYRot(), camera.getXRot(), 0.0F));
        camera.setRotation(angles.getYaw(), angles.getPitch(), angles.getRoll());

        Matrix4f projection = new Matrix4f().perspective((float) Math.toRadians(gameRenderer.lastFov), (float) window.getWidth() / window.getHeight(), 0.05F, 1024.0F);
        Matrix4f modelView = new Matrix4f().rotation(new Quaternionf(camera.rotation()).conjugate());
        Frustum frustum = new Frustum(modelView, projection);
        double camX = camera.getPosition().x, camY = camera.getPosition().y, camZ = camera.getPosition().z;
        frustum.prepare(camX, camY, camZ);
        PoseStack poseStack = new PoseStack();
        poseStack.mulPose(new Quaternionf(camera.rotation()).conjugate());

        for (RenderLevelStageEvent.Stage stage : RenderLevelStageEvent.Stage.IN_ORDER) {
            if (stage == RenderLevelStageEvent.Stage.AFTER_ENTITIES) {
                for (Entity entity : level.entitiesForRendering()) {
                    if (entity.isRemoved() || !entityRenderDispatcher.shouldRender(entity, frustum, camX, camY, camZ)) {
                        continue;
                    }
                    double x = Mth.lerp(partialTick, entity.xo, entity.getX()) - camX;
                    double y = Mth.lerp(partialTick, entity.yo, entity.getY()) - camY;
                    double z = Mth.lerp(partialTick, entity.zo, entity.getZ()) - camZ;
                    float yaw = Mth.rotLerp(partialTick, entity.yRotO, entity.getYRot());
                    entityRenderDispatcher.cancelled.clear();
                    entityRenderDispatcher.render(entity, x, y, z, yaw, partialTick, poseStack, buffers, LightTexture.FULL_BRIGHT);
                    if (entityRenderDispatcher.cancelled.isEmpty()) {
                        renderedEntities.add(entity);
                    } else {
                        hiddenEntities.add(entity);
                    }
                }
                buffers.endBatch();
            }
            NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, poseStack, modelView, projection, frames, timer, camera, frustum));
        }
        buffers.endBatch();
        // The first-person hands, in view space: uncancelled, an empty main hand is the player's arm (the stand-in draws no items).
        for (InteractionHand hand : InteractionHand.values()) {
            PoseStack handPose = new PoseStack();
            if (!NeoForge.EVENT_BUS.post(new RenderHandEvent(hand, handPose, buffers, LightTexture.FULL_BRIGHT, partialTick)).isCanceled()
                    && hand == InteractionHand.MAIN_HAND && player.getMainHandItem().isEmpty() && !player.isInvisible()) {
                handPose.translate(0.64F, -0.6F, -0.72F);
                ((PlayerRenderer) entityRenderDispatcher.getRenderer(player)).renderRightHand(handPose, buffers, LightTexture.FULL_BRIGHT, player);
            }
        }
        buffers.endBatch();
    }

    // ---- host: input

    /** Host: a key goes down or up, by key code. With a screen open the screen gets it; mappings follow only without one (release always). */
    public void keyEvent(int key, boolean down) {
        InputConstants.setKeyState(key, down);
        InputConstants.Key input = InputConstants.Type.KEYSYM.getOrCreate(key);
        if (screen != null) {
            if (down) {
                screen.keyPressed(key, 0, 0);
            } else {
                screen.keyReleased(key, 0, 0);
            }
        }
        if (!down) {
            KeyMapping.set(input, false);
        } else if (screen == null) {
            KeyMapping.set(input, true);
            KeyMapping.click(input);
        }
    }

    /** Host: a key by mapping name ("use_ability", "key.limitless.use_ability"), "shift", a letter or a key code; returns the code or -1. */
    public static int keyCode(String name) {
        KeyMapping mapping = KeyMapping.byName(name);
        if (mapping != null) {
            return mapping.getKey().getValue();
        }
        if (name.equalsIgnoreCase("shift")) {
            return InputConstants.KEY_LSHIFT;
        }
        if (name.equalsIgnoreCase("escape") || name.equalsIgnoreCase("esc")) {
            return InputConstants.KEY_ESCAPE;
        }
        if (name.length() == 1 && Character.isLetterOrDigit(name.charAt(0))) {
            return Character.toUpperCase(name.charAt(0));
        }
        try {
            return Integer.parseInt(name);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** Host: moves the mouse (GUI pixels). */
    public void mouseMove(double x, double y) {
        mouseX = x;
        mouseY = y;
    }

    /** Host: a left click at (x, y) on the open screen (press then release); false when none took it. */
    public boolean click(double x, double y) {
        mouseMove(x, y);
        if (screen == null) {
            return false;
        }
        Screen target = screen;
        boolean handled = target.mouseClicked(x, y, 0);
        target.mouseReleased(x, y, 0);
        return handled;
    }

    /** Host: the mouse wheel; the open screen gets it, else InputEvent.MouseScrollingEvent is posted and, uncancelled, steps the hotbar slot. Returns whether it was consumed. */
    public boolean scroll(double amount) {
        if (screen != null) {
            return screen.mouseScrolled(mouseX, mouseY, 0.0D, amount);
        }
        if (NeoForge.EVENT_BUS.post(new InputEvent.MouseScrollingEvent(0.0D, amount, mouseX, mouseY)).isCanceled()) {
            return true;
        }
        if (serverPlayer != null && amount != 0.0D) {
            serverPlayer.getInventory().selected = Math.floorMod(serverPlayer.getInventory().selected - (int) Math.signum(amount), 9);
        }
        return false;
    }

    // ---- host: what the last frame did

    public GuiGraphics lastHud() {
        return lastHud;
    }

    /** The open screen's drawing in the last frame, or null when no screen was open. */
    public GuiGraphics lastScreen() {
        return lastScreen;
    }

    /** Entities whose renderer ran in the last frame (frustum-culled and cancelled ones excluded). */
    public List<Entity> renderedEntities() {
        return renderedEntities;
    }

    /** A first-person arm the last frame drew, and where its pose put it (view space, blocks). */
    public record DrawnHand(HumanoidArm arm, Vector3f position) {
    }

    public List<DrawnHand> drawnHands() {
        return drawnHands;
    }

    /** Vanilla GUI layers cancelled in the last frame. */
    public List<ResourceLocation> cancelledGuiLayers() {
        return cancelledGuiLayers;
    }
}
