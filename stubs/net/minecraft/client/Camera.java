// Stand-in for Minecraft 1.21.1: written from the mod's calls, not the real library.
package net.minecraft.client;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;

public class Camera {
    private Vec3 position = new Vec3(0.0D, 0.0D, 0.0D);
    private float xRot;
    private float yRot;
    private final Quaternionf rotation = new Quaternionf();

    /** Places the camera at the entity's eyes (interpolated) looking along its view. */
    public void setup(Entity entity, float partialTick) {
        double x = Mth.lerp(partialTick, entity.xo, entity.getX());
        double y = Mth.lerp(partialTick, entity.yo, entity.getY()) + entity.getEyeHeight();
        double z = Mth.lerp(partialTick, entity.zo, entity.getZ());
        this.position = new Vec3(x, y, z);
        setRotation(entity.getYRot(), entity.getXRot(), 0.0F);
    }

    /** Yaw 0 looks along +Z and positive yaw turns toward -X; the view looks down -Z in camera space. */
    public void setRotation(float yRot, float xRot, float roll) {
        this.yRot = yRot;
        this.xRot = xRot;
        rotation.rotationYXZ((float) Math.toRadians(180.0F - yRot), (float) Math.toRadians(-xRot), (float) Math.toRadians(roll));
    }

    public Vec3 getPosition() {
        return position;
    }

    public Quaternionf rotation() {
        return rotation;
    }

    public float getXRot() {
        return xRot;
    }

    public float getYRot() {
        return yRot;
    }
}
