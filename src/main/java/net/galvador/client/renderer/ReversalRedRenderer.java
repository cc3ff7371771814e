package net.galvador.client.renderer;

import net.galvador.entity.ReversalRedEntity;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public class ReversalRedRenderer extends EntityRenderer<ReversalRedEntity> {
    private static final ResourceLocation TEXTURE = ResourceLocation.parse("limitless:textures/entities/invis.png");

    public ReversalRedRenderer(EntityRendererProvider.Context context) {
        super(context);
        // No ground shadow is drawn under this entity.
        this.shadowRadius = 0.0f;
    }

    /**
     * The warp reaches beyond the entity's own box, so frustum culling is never applied.
     */
    @Override
    public boolean shouldRender(ReversalRedEntity entity, Frustum camera,
            double camX, double camY, double camZ) {
        return true;
    }

    /**
     * Same 0.03 to 4 clamp as ReversalRedEntity.visualCenter on the server.
     */
    public static float visualCenterScale(ReversalRedEntity entity) {
        return Mth.clamp(entity.getRedVisualScale(), 0.03f, 4.0f);
    }

    /**
     * Client-side twin of ReversalRedEntity.visualCenter: the interpolated position raised by 0.82,
     * plus the part of the core radius (0.72 × scale) above 0.55. Scale 1.55 gives radius 1.116
     * and an offset of about 1.39.
     */
    public static Vec3 visualPosition(ReversalRedEntity entity, float partialTick) {
        double x = Mth.lerp(partialTick, entity.xo, entity.getX());
        double y = Mth.lerp(partialTick, entity.yo, entity.getY()) + HollowPurpleRenderer.visualYOffset(visualCenterScale(entity));
        double z = Mth.lerp(partialTick, entity.zo, entity.getZ());
        return new Vec3(x, y, z);
    }

    @Override
    public ResourceLocation getTextureLocation(ReversalRedEntity entity) {
        return TEXTURE;
    }
}
