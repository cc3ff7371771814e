// Stand-in for Minecraft 1.21.1: written from the mod's calls, not the real library.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.List;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;

public class HumanoidModel<T extends net.minecraft.world.entity.LivingEntity> extends net.minecraft.client.model.EntityModel<T> {
    public final ModelPart head;
    public final ModelPart hat;
    public final ModelPart body;
    public final ModelPart rightArm;
    public final ModelPart leftArm;
    public final ModelPart rightLeg;
    public final ModelPart leftLeg;

    public HumanoidModel(ModelPart root) {
        head = root.getChild("head");
        hat = root.getChild("hat");
        body = root.getChild("body");
        rightArm = root.getChild("right_arm");
        leftArm = root.getChild("left_arm");
        rightLeg = root.getChild("right_leg");
        leftLeg = root.getChild("left_leg");
    }

    protected List<ModelPart> parts() {
        return List.of(head, hat, body, rightArm, leftArm, rightLeg, leftLeg);
    }

    /** Rest pose (arms back at their pivots), the head follows the look, the limbs swing with the walk. */
    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // entity and ageInTicks go unused, so there is no attack swing, crouch or idle arm bob as
        // in Minecraft.
        head.yRot = netHeadYaw * Mth.DEG_TO_RAD;
        head.xRot = headPitch * Mth.DEG_TO_RAD;
        hat.copyFrom(head);
        body.xRot = body.yRot = body.zRot = 0.0F;
        // Minecraft swings the limbs by cosines of limbSwing * 0.6662, while this stub uses one
        // sine for all four.
        float swing = Mth.sin(limbSwing) * limbSwingAmount;
        rightArm.xRot = -swing;
        leftArm.xRot = swing;
        rightArm.yRot = leftArm.yRot = rightArm.zRot = leftArm.zRot = 0.0F;
        rightArm.x = -5.0F;
        leftArm.x = 5.0F;
        rightArm.y = leftArm.y = 2.0F;
        rightArm.z = leftArm.z = 0.0F;
        rightLeg.xRot = swing;
        leftLeg.xRot = -swing;
        rightLeg.yRot = leftLeg.yRot = rightLeg.zRot = leftLeg.zRot = 0.0F;
    }

    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer consumer, int packedLight, int packedOverlay, int color) {
        for (ModelPart part : parts()) {
            part.render(poseStack, consumer, packedLight, packedOverlay, color);
        }
    }

    protected ModelPart getArm(HumanoidArm arm) {
        return arm == HumanoidArm.LEFT ? leftArm : rightArm;
    }

    public void translateToHand(HumanoidArm arm, PoseStack poseStack) {
        getArm(arm).translateAndRotate(poseStack);
    }
}
