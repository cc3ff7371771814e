// Stand-in for Minecraft 1.21.1: written from the mod's calls, not the real library.
package net.minecraft.client.model;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.model.geom.ModelPart;
import net.neoforged.fml.loading.MixinInjections;

public class PlayerModel<T extends net.minecraft.world.entity.LivingEntity> extends net.minecraft.client.model.HumanoidModel<T> {
    public final ModelPart leftSleeve;
    public final ModelPart rightSleeve;
    public final ModelPart leftPants;
    public final ModelPart rightPants;
    public final ModelPart jacket;

    /**
     * slim is ignored here, so slim arms get the wide arms' hand offset, while Minecraft keeps it
     * to shift the arm by half a pixel in translateToHand.
     */
    public PlayerModel(ModelPart root, boolean slim) {
        super(root);
        leftSleeve = root.getChild("left_sleeve");
        rightSleeve = root.getChild("right_sleeve");
        leftPants = root.getChild("left_pants");
        rightPants = root.getChild("right_pants");
        jacket = root.getChild("jacket");
    }

    /** Host: the player's part tree at its rest pivots (pixels). */
    public static ModelPart createRoot() {
        Map<String, ModelPart> parts = new LinkedHashMap<>();
        parts.put("head", ModelPart.cube(0.0F, 0.0F, 0.0F));
        parts.put("hat", ModelPart.cube(0.0F, 0.0F, 0.0F));
        parts.put("body", ModelPart.cube(0.0F, 0.0F, 0.0F));
        parts.put("jacket", ModelPart.cube(0.0F, 0.0F, 0.0F));
        parts.put("right_arm", ModelPart.cube(-5.0F, 2.0F, 0.0F));
        parts.put("left_arm", ModelPart.cube(5.0F, 2.0F, 0.0F));
        parts.put("right_sleeve", ModelPart.cube(-5.0F, 2.0F, 0.0F));
        parts.put("left_sleeve", ModelPart.cube(5.0F, 2.0F, 0.0F));
        parts.put("right_leg", ModelPart.cube(-1.9F, 12.0F, 0.0F));
        parts.put("left_leg", ModelPart.cube(1.9F, 12.0F, 0.0F));
        parts.put("right_pants", ModelPart.cube(-1.9F, 12.0F, 0.0F));
        parts.put("left_pants", ModelPart.cube(1.9F, 12.0F, 0.0F));
        return new ModelPart(false, parts);
    }

    @Override
    protected List<ModelPart> parts() {
        return List.of(head, hat, body, jacket, rightArm, leftArm, rightSleeve, leftSleeve, rightLeg, leftLeg, rightPants, leftPants);
    }

    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        super.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        leftSleeve.copyFrom(leftArm);
        rightSleeve.copyFrom(rightArm);
        leftPants.copyFrom(leftLeg);
        rightPants.copyFrom(rightLeg);
        jacket.copyFrom(body);
        MixinInjections.tail(PlayerModel.class, "setupAnim", this, entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
    }
}
