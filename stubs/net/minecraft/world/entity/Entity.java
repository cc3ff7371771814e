// Stand-in for Minecraft 1.21.1: written from the mod's calls, not the real library.
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SyncedDataHolder;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;

public abstract class Entity implements SyncedDataHolder {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid;
    protected final RandomSource random = RandomSource.create();
    protected final SynchedEntityData entityData;
    private Vec3 position = Vec3.ZERO;
    private BlockPos blockPosition = BlockPos.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private AABB bb = new AABB(0, 0, 0, 0, 0, 0);
    private float yRot, xRot;
    private RemovalReason removalReason;
    private final Set<String> tags = new HashSet<>();
    private CompoundTag persistentData;
    private boolean noGravity, onGround, shiftKeyDown, sprinting, invisible;

    public double xo, yo, zo;
    public float yRotO, xRotO;
    public int tickCount;
    public boolean noPhysics;
    public boolean hurtMarked;
    public boolean hasImpulse;
    public boolean horizontalCollision, verticalCollision;
    public float fallDistance;
    public int invulnerableTime;
    public boolean blocksBuilding;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.uuid = new UUID(random.nextLong(), random.nextLong());
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        this.entityData = builder.build();
        setPos(0, 0, 0);
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

    @Override public void onSyncedDataUpdated(EntityDataAccessor<?> accessor) { }

    /** Host hook, called when the entity joins a level. */
    public void onAddedToLevel() { }

    // ---- identity

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public String getStringUUID() { return uuid.toString(); }
    public EntityType<?> getType() { return type; }
    public Level level() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public RandomSource getRandom() { return random; }
    public DamageSources damageSources() { return level.damageSources(); }

    /**
     * Gives a literal English name built from the type key, unlike Minecraft, which returns a
     * custom name when one is set and otherwise a translatable type description.
     */
    public Component getName() { return Component.literal(type.getDisplayName()); }
    public Component getDisplayName() { return getName(); }
    public String getScoreboardName() { return getStringUUID(); }

    public PlayerTeam getTeam() { return level.getScoreboard().getPlayersTeam(getScoreboardName()); }
    public int getTeamColor() {
        PlayerTeam team = getTeam();
        Integer color = team == null ? null : team.getColor().getColor();
        return color == null ? 0xFFFFFF : color;
    }

    // ---- tags and data

    public Set<String> getTags() { return tags; }
    public boolean addTag(String tag) { return tags.size() < 1024 && tags.add(tag); }
    public boolean removeTag(String tag) { return tags.remove(tag); }
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    // ---- position and rotation

    public double getX() { return position.x; }
    public double getY() { return position.y; }
    public double getZ() { return position.z; }
    public double getY(double fraction) { return position.y + getBbHeight() * fraction; }
    public double getEyeY() { return position.y + getEyeHeight(); }
    public Vec3 position() { return position; }
    public BlockPos blockPosition() { return blockPosition; }
    public Vec3 getEyePosition() { return new Vec3(getX(), getEyeY(), getZ()); }
    public Vec3 getEyePosition(float partialTick) {
        return new Vec3(Mth.lerp(partialTick, xo, getX()), Mth.lerp(partialTick, yo, getY()) + getEyeHeight(), Mth.lerp(partialTick, zo, getZ()));
    }
    /**
     * Always 85% of the box height here, whereas Minecraft lets each type set its own eye height.
     * A player's is 1.62 there but 1.8 × 0.85 = 1.53 in this stub.
     */
    public float getEyeHeight() { return getBbHeight() * 0.85F; }
    public float getBbWidth() { return type.getWidth(); }
    public float getBbHeight() { return type.getHeight(); }
    public AABB getBoundingBox() { return bb; }
    protected AABB makeBoundingBox() {
        double w = getBbWidth() / 2.0;
        return new AABB(getX() - w, getY(), getZ() - w, getX() + w, getY() + getBbHeight(), getZ() + w);
    }
    public final void refreshDimensions() { bb = makeBoundingBox(); }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
        blockPosition = BlockPos.containing(x, y, z);
        bb = makeBoundingBox();
    }
    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setOldPosAndRot(x, y, z);
        setYRot(yRot); setXRot(xRot);
        yRotO = yRot; xRotO = xRot;
        setPos(x, y, z);
    }
    public void moveTo(double x, double y, double z) { moveTo(x, y, z, getYRot(), getXRot()); }
    private void setOldPosAndRot(double x, double y, double z) {
        xo = x; yo = y; zo = z;
    }
    public void teleportTo(double x, double y, double z) {
        moveTo(x, y, z, getYRot(), getXRot());
        resetFallDistance();
    }

    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public void setYRot(float yRot) { if (Float.isFinite(yRot)) this.yRot = yRot; }
    public void setXRot(float xRot) { if (Float.isFinite(xRot)) this.xRot = Mth.clamp(xRot % 360.0F, -90.0F, 90.0F); }
    public Vec3 getLookAngle() { return Vec3.directionFromRotation(getXRot(), getYRot()); }

    public double distanceToSqr(Entity e) { return position.distanceToSqr(e.position()); }
    public double distanceToSqr(Vec3 v) { return position.distanceToSqr(v); }
    public double distanceToSqr(double x, double y, double z) { return position.distanceToSqr(x, y, z); }

    // ---- motion

    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 v) { deltaMovement = v; }
    public void setDeltaMovement(double x, double y, double z) { setDeltaMovement(new Vec3(x, y, z)); }
    public void addDeltaMovement(Vec3 v) { setDeltaMovement(deltaMovement.add(v)); }
    public void push(double x, double y, double z) {
        setDeltaMovement(deltaMovement.add(x, y, z));
        hasImpulse = true;
    }
    public void push(Vec3 v) { push(v.x, v.y, v.z); }
    /**
     * An empty body, so entities never push each other apart as they do in Minecraft.
     */
    public void push(Entity other) { }

    public boolean isNoGravity() { return noGravity; }
    public void setNoGravity(boolean noGravity) { this.noGravity = noGravity; }
    public boolean onGround() { return onGround; }
    public void setOnGround(boolean onGround) { this.onGround = onGround; }
    public void resetFallDistance() { fallDistance = 0; }
    /** Called on landing with the distance fallen; returns whether damage was dealt. */
    public boolean causeFallDamage(float distance) { return false; }
    protected double getDefaultGravity() { return 0.0; }
    public double getGravity() { return isNoGravity() ? 0.0 : getDefaultGravity(); }
    public float maxUpStep() { return 0.0F; }

    /** Moves by the offset; unless noPhysics, solid blocks stop the movement axis by axis (y, x, z). */
    public void move(MoverType type, Vec3 movement) {
        if (noPhysics) {
            setPos(getX() + movement.x, getY() + movement.y, getZ() + movement.z);
            return;
        }
        Vec3 allowed = collide(getBoundingBox(), movement);
        float step = maxUpStep();
        if (step > 0 && (onGround || movement.y < 0) && (allowed.x != movement.x || allowed.z != movement.z)) {
            Vec3 up = collide(getBoundingBox(), new Vec3(0, step, 0));
            Vec3 across = collide(getBoundingBox().move(up), new Vec3(movement.x, 0, movement.z));
            Vec3 down = collide(getBoundingBox().move(up).move(across), new Vec3(0, -up.y, 0));
            Vec3 stepped = up.add(across).add(down);
            if (stepped.horizontalDistanceSqr() > allowed.horizontalDistanceSqr()) allowed = stepped;
        }
        horizontalCollision = allowed.x != movement.x || allowed.z != movement.z;
        verticalCollision = allowed.y != movement.y;
        onGround = verticalCollision && movement.y < 0;
        setPos(getX() + allowed.x, getY() + allowed.y, getZ() + allowed.z);
        if (onGround) {
            if (fallDistance > 0) causeFallDamage(fallDistance);
            resetFallDistance();
        } else if (allowed.y < 0) {
            fallDistance -= (float) allowed.y;
        }
        Vec3 v = getDeltaMovement();
        setDeltaMovement(allowed.x != movement.x ? 0 : v.x, allowed.y != movement.y ? 0 : v.y, allowed.z != movement.z ? 0 : v.z);
    }

    /**
     * Only block boxes are tested here. Entities, the world border and fluids never stop movement,
     * unlike in Minecraft's collision.
     */
    private Vec3 collide(AABB box, Vec3 m) {
        double dy = clipAxis(box, m.y, 1);
        box = box.move(0, dy, 0);
        double dx = clipAxis(box, m.x, 0);
        box = box.move(dx, 0, 0);
        double dz = clipAxis(box, m.z, 2);
        return new Vec3(dx, dy, dz);
    }

    private double clipAxis(AABB box, double d, int axis) {
        if (d == 0) return 0;
        AABB swept = box.expandTowards(axis == 0 ? d : 0, axis == 1 ? d : 0, axis == 2 ? d : 0);
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int x = (int) Math.floor(swept.minX); x < Math.ceil(swept.maxX); x++)
            for (int y = (int) Math.floor(swept.minY); y < Math.ceil(swept.maxY); y++)
                for (int z = (int) Math.floor(swept.minZ); z < Math.ceil(swept.maxZ); z++) {
                    // Any block with a non-empty collision shape counts as a full unit cube, so
                    // slabs, stairs and fences block like solid blocks. Minecraft clips against
                    // the block's actual shape.
                    if (level.getBlockState(p.set(x, y, z)).getCollisionShape(level, p).isEmpty()) continue;
                    double[] lo = {x, y, z}, hi = {x + 1, y + 1, z + 1};
                    double[] bmin = {box.minX, box.minY, box.minZ}, bmax = {box.maxX, box.maxY, box.maxZ};
                    boolean overlap = true;
                    for (int a = 0; a < 3; a++) if (a != axis && (bmax[a] <= lo[a] + 1.0E-7 || bmin[a] >= hi[a] - 1.0E-7)) overlap = false;
                    if (!overlap) continue;
                    if (d > 0 && bmax[axis] <= lo[axis] + 1.0E-7) d = Math.min(d, lo[axis] - bmax[axis]);
                    else if (d < 0 && bmin[axis] >= hi[axis] - 1.0E-7) d = Math.max(d, hi[axis] - bmin[axis]);
                }
        return d;
    }

    // ---- flags

    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean down) { shiftKeyDown = down; }
    public boolean isSprinting() { return sprinting; }
    public void setSprinting(boolean sprinting) { this.sprinting = sprinting; }
    public boolean isInvisible() { return invisible; }
    public void setInvisible(boolean invisible) { this.invisible = invisible; }
    public boolean isSpectator() { return false; }
    /**
     * Always false because this stub has no vehicles or passengers.
     */
    public boolean isPassenger() { return false; }
    public boolean isPushable() { return false; }
    public boolean canCollideWith(Entity entity) { return false; }
    public boolean canBeCollidedWith() { return false; }
    public boolean isAttackable() { return true; }
    public boolean skipAttackInteraction(Entity attacker) { return false; }
    public boolean canBeHitByProjectile() { return isAlive() && isPickable(); }
    public boolean isPickable() { return false; }
    public Vec3 getPassengerRidingPosition(Entity passenger) { return position.add(0, getBbHeight(), 0); }

    // ---- life cycle

    public boolean hurt(DamageSource source, float amount) { return false; }

    public void tick() { baseTick(); }

    /**
     * Only records the previous position and rotation and counts ticks. Minecraft's baseTick also
     * handles fire, fluids, portals and void damage.
     */
    public void baseTick() {
        xo = getX(); yo = getY(); zo = getZ();
        yRotO = getYRot(); xRotO = getXRot();
        tickCount++;
    }

    public boolean isAlive() { return !isRemoved(); }
    public boolean isRemoved() { return removalReason != null; }
    public void remove(RemovalReason reason) {
        if (removalReason == null) removalReason = reason;
        if (level != null) level.removeEntity(this);
    }
    public void discard() { remove(RemovalReason.DISCARDED); }
    /** Host: the server calls it before each tick of the entity. */
    public void checkDespawn() { }
    public void kill() { remove(RemovalReason.KILLED); }

    @Override public String toString() {
        return getClass().getSimpleName() + "['" + getName().getString() + "'/" + id + ", x=" + String.format("%.2f", getX()) + ", y=" + String.format("%.2f", getY()) + ", z=" + String.format("%.2f", getZ()) + "]";
    }

    /**
     * Only two reasons exist here, while Minecraft also has reasons for unloading and for changing
     * dimension.
     */
    public enum RemovalReason { KILLED, DISCARDED }
}
