package net.galvador.client.renderer;

import net.galvador.entity.DomainExpansionEntity;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

/**
 * Draws nothing of its own. DomainInteriorRenderer draws every domain, inside and out, from the
 * level's entities.
 */
public class DomainExpansionRenderer extends EntityRenderer<DomainExpansionEntity> {
    private static final ResourceLocation TEXTURE = ResourceLocation.parse("limitless:textures/entities/invis.png");

    public DomainExpansionRenderer(EntityRendererProvider.Context context) {
        super(context);
        // No ground shadow is drawn under this entity.
        this.shadowRadius = 0.0f;
    }

    @Override
    public ResourceLocation getTextureLocation(DomainExpansionEntity entity) {
        return TEXTURE;
    }
}
