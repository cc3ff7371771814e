// Stand-in for Minecraft 1.21.1: written from the mod's calls, not the real library.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.Map;
import net.minecraft.client.gui.Font;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class EntityRenderDispatcher {
    private static final ResourceLocation NO_TEXTURE = ResourceLocation.fromNamespaceAndPath("minecraft", "textures/misc/white.png");
    private final EntityRendererProvider.Context context;
    private Map<net.minecraft.world.entity.EntityType<?>, EntityRenderer<?>> renderers = Map.of();
    private Map<PlayerSkin.Model, EntityRenderer<? extends Player>> playerRenderers = Map.of();
    /** Stand-ins for vanilla renderers the stand-in lacks: living entities as a humanoid, the rest as nothing. */
    private final EntityRenderer<LivingEntity> livingFallback;
    private final EntityRenderer<Entity> plainFallback;
    /** Host: entities whose render event was cancelled since the host last cleared the list. */
    public final java.util.List<Entity> cancelled = new java.util.ArrayList<>();

    public EntityRenderDispatcher(Font font, BlockRenderDispatcher blockRenderDispatcher) {
        this.context = new EntityRendererProvider.Context(this, blockRenderDispatcher, font);
        this.livingFallback = new LivingEntityRenderer<LivingEntity, HumanoidModel<LivingEntity>>(context, new HumanoidModel<>(PlayerModel.createRoot()), 0.5F) {
            @Override
            public ResourceLocation getTextureLocation(LivingEntity entity) {
                return NO_TEXTURE;
            }
        };
        this.plainFallback = new EntityRenderer<Entity>(context) {
            @Override
            public ResourceLocation getTextureLocation(Entity entity) {
                return NO_TEXTURE;
            }
        };
    }

    /** Host: (re)creates every renderer from the registered providers (the game does it on resource reload). */
    public void createRenderers() {
        renderers = EntityRenderers.createEntityRenderers(context);
        playerRenderers = EntityRenderers.createPlayerRenderers(context);
    }

    public Map<PlayerSkin.Model, EntityRenderer<? extends Player>> getSkinMap() {
        return playerRenderers;
    }

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> getRenderer(T entity) {
        if (entity instanceof AbstractClientPlayer player) {
            EntityRenderer<?> renderer = playerRenderers.get(player.getSkin().model());
            if (renderer != null) {
                return (EntityRenderer<? super T>) renderer;
            }
        }
        EntityRenderer<?> renderer = renderers.get(entity.getType());
        if (renderer != null) {
            return (EntityRenderer<? super T>) renderer;
        }
        // Types with no registered renderer get a fallback here, where the game returns null.
        return entity instanceof LivingEntity ? (EntityRenderer<? super T>) (EntityRenderer<?>) livingFallback : plainFallback;
    }

    public <E extends Entity> boolean shouldRender(E entity, Frustum frustum, double camX, double camY, double camZ) {
        return getRenderer(entity).shouldRender(entity, frustum, camX, camY, camZ);
    }

    /** Renders the entity at (x, y, z) relative to the camera. */
    public <E extends Entity> void render(E entity, double x, double y, double z, float yaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        poseStack.pushPose();
        poseStack.translate(x, y, z);
        // Draws only the renderer's output; the game also applies its render offset and adds fire,
        // shadows and hitboxes.
        getRenderer(entity).render(entity, yaw, partialTick, poseStack, bufferSource, packedLight);
        poseStack.popPose();
    }
}
