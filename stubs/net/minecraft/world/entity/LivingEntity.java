// Stand-in for Minecraft 1.21.1: written from the mod's calls, not the real library.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityInvulnerabilityCheckEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingKnockBackEvent;

/**
 * Health, attributes, effects, damage (invulnerability check, incoming-damage event, Resistance,
 * health, post event), knockback, death, jumping and a simple walk/fall physics step.
 */
public abstract class LivingEntity extends Entity {
    private final AttributeSupplier attributeSupplier;
    private final Map<Holder<Attribute>, AttributeInstance> attributes = new HashMap<>();
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private float health;
    private boolean dead;
    protected float zza;
    protected float lastHurt;
    protected boolean jumping;
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    private ItemStack mainHand = ItemStack.EMPTY;
    private ItemStack offHand = ItemStack.EMPTY;
    public float yHeadRot, yBodyRot;
    public int hurtTime, deathTime;
    public boolean swinging;
    public int swingTime;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        attributeSupplier = DefaultAttributes.getSupplier(type);
        health = getMaxHealth();
    }

    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) { }

    /**
     * Six attributes here; Minecraft's list for living entities is longer, adding among others
     * absorption, armor toughness, scale, safe fall distance and fall damage multiplier.
     */
    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder().add(Attributes.MAX_HEALTH).add(Attributes.KNOCKBACK_RESISTANCE).add(Attributes.MOVEMENT_SPEED)
                .add(Attributes.ARMOR).add(Attributes.STEP_HEIGHT).add(Attributes.GRAVITY);
    }

    // ---- attributes

    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        AttributeInstance instance = attributes.get(attribute);
        if (instance == null) {
            instance = attributeSupplier.createInstance(attribute);
            if (instance != null) attributes.put(attribute, instance);
        }
        return instance;
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        AttributeInstance instance = getAttribute(attribute);
        return instance != null ? instance.getValue() : attribute.value().getDefaultValue();
    }

    // ---- health

    public float getHealth() { return health; }
    public void setHealth(float health) { this.health = Math.max(0.0F, Math.min(health, getMaxHealth())); }
    public float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }
    public void heal(float amount) {
        if (getHealth() > 0.0F) setHealth(getHealth() + amount);
    }
    public boolean isDeadOrDying() { return getHealth() <= 0.0F; }
    @Override public boolean isAlive() { return !isRemoved() && getHealth() > 0.0F; }

    // ---- effects

    public Collection<MobEffectInstance> getActiveEffects() { return new ArrayList<>(activeEffects.values()); }
    public boolean hasEffect(Holder<MobEffect> effect) { return activeEffects.containsKey(effect.value()); }
    public MobEffectInstance getEffect(Holder<MobEffect> effect) { return activeEffects.get(effect.value()); }
    public boolean canBeAffected(MobEffectInstance instance) { return true; }

    public final boolean addEffect(MobEffectInstance instance) { return addEffect(instance, null); }

    public boolean addEffect(MobEffectInstance instance, Entity source) {
        if (!canBeAffected(instance)) return false;
        MobEffect effect = instance.getEffect().value();
        MobEffectInstance old = activeEffects.get(effect);
        if (old == null) {
            activeEffects.put(effect, instance);
            effect.addAttributeModifiers(this, instance.getAmplifier());
            effect.onEffectStarted(this, instance.getAmplifier());
            return true;
        }
        if (old.update(instance)) {
            effect.addAttributeModifiers(this, old.getAmplifier());
            return true;
        }
        return false;
    }

    public boolean removeEffect(Holder<MobEffect> effect) {
        MobEffectInstance removed = activeEffects.remove(effect.value());
        if (removed == null) return false;
        effect.value().removeAttributeModifiers(this);
        return true;
    }

    public boolean removeAllEffects() {
        boolean any = !activeEffects.isEmpty();
        for (MobEffect effect : new ArrayList<>(activeEffects.keySet())) {
            activeEffects.remove(effect);
            effect.removeAttributeModifiers(this);
        }
        return any;
    }

    protected void tickEffects() {
        for (MobEffectInstance instance : new ArrayList<>(activeEffects.values())) {
            if (!instance.tick(this) && activeEffects.get(instance.getEffect().value()) == instance) {
                activeEffects.remove(instance.getEffect().value());
                instance.getEffect().value().removeAttributeModifiers(this);
            }
        }
        setInvisible(hasEffect(MobEffects.INVISIBILITY));
    }

    // ---- damage

    public boolean isInvulnerableTo(DamageSource source) { return isRemoved(); }
    /** The kill command's damage: more than any health, of a kind that ignores Resistance. */
    @Override public void kill() { hurt(damageSources().genericKill(), Float.MAX_VALUE); }
    @Override public boolean isPickable() { return !isRemoved(); }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (level().isClientSide() || isDeadOrDying()) return false;
        EntityInvulnerabilityCheckEvent check = NeoForge.EVENT_BUS.post(new EntityInvulnerabilityCheckEvent(this, source, isInvulnerableTo(source)));
        if (check.isInvulnerable()) return false;
        LivingIncomingDamageEvent incoming = NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, source, amount));
        if (incoming.isCanceled()) return false;
        amount = incoming.getAmount();
        boolean fullHit = true;
        if (invulnerableTime > 10) {
            if (amount <= lastHurt) return false;
            float extra = amount - lastHurt;
            lastHurt = amount;
            amount = extra;
            fullHit = false;
        } else {
            lastHurt = amount;
            invulnerableTime = 20;
            hurtTime = 10;
        }
        // Only Resistance reduces damage in this stub. Minecraft also applies armor, armor
        // toughness, protection enchantments, absorption and shield blocking, so the ARMOR
        // attribute has no effect here.
        float original = amount;
        MobEffectInstance resistance = getEffect(MobEffects.DAMAGE_RESISTANCE);
        if (resistance != null && !source.is(DamageTypeTags.BYPASSES_RESISTANCE)) {
            amount = Math.max(0.0F, amount * (1.0F - 0.2F * (resistance.getAmplifier() + 1)));
        }
        if (amount > 0.0F) setHealth(getHealth() - amount);
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(this, source, original, amount));

        Entity attacker = source.getEntity();
        if (attacker instanceof LivingEntity living) {
            setLastHurtByMob(living);
            if (living instanceof Player player) setLastHurtByPlayer(player);
        }
        if (fullHit) {
            hurtMarked = true;
            Entity pusher = source.getDirectEntity() != null ? source.getDirectEntity() : attacker;
            if (pusher != null) {
                double dx = pusher.getX() - getX(), dz = pusher.getZ() - getZ();
                if (dx * dx + dz * dz < 1.0E-4) { dx = (random.nextDouble() - random.nextDouble()) * 0.01; dz = (random.nextDouble() - random.nextDouble()) * 0.01; }
                knockback(0.4, dx, dz);
            }
        }
        if (isDeadOrDying()) die(source);
        return true;
    }

    /** Pushes away from the (ratioX, ratioZ) direction; LivingKnockBackEvent may change or cancel it. */
    public void knockback(double strength, double ratioX, double ratioZ) {
        LivingKnockBackEvent event = NeoForge.EVENT_BUS.post(new LivingKnockBackEvent(this, (float) strength, ratioX, ratioZ));
        if (event.isCanceled()) return;
        strength = event.getStrength() * (1.0 - getAttributeValue(Attributes.KNOCKBACK_RESISTANCE));
        if (strength <= 0) return;
        hasImpulse = true;
        Vec3 v = getDeltaMovement();
        Vec3 push = new Vec3(event.getRatioX(), 0, event.getRatioZ()).normalize().scale(strength);
        setDeltaMovement(v.x / 2 - push.x, onGround() ? Math.min(0.4, v.y / 2 + strength) : v.y, v.z / 2 - push.z);
    }

    /**
     * Only sets a flag: unlike in Minecraft, no loot, no experience and no death event are
     * produced here.
     */
    public void die(DamageSource source) {
        if (dead || isRemoved()) return;
        dead = true;
    }

    public LivingEntity getLastHurtByMob() { return lastHurtByMob; }
    public int getLastHurtByMobTimestamp() { return lastHurtByMobTimestamp; }
    public void setLastHurtByMob(LivingEntity mob) { lastHurtByMob = mob; lastHurtByMobTimestamp = tickCount; }
    /**
     * Empty in this stub, while Minecraft records the player and a timer that govern player-kill
     * drops and experience.
     */
    public void setLastHurtByPlayer(Player player) { }
    public void setLastHurtMob(Entity entity) { }

    // ---- hands

    public ItemStack getItemInHand(InteractionHand hand) { return hand == InteractionHand.MAIN_HAND ? getMainHandItem() : offHand; }
    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) mainHand = stack; else offHand = stack;
    }
    public ItemStack getMainHandItem() { return mainHand; }
    public void swing(InteractionHand hand) { swing(hand, false); }
    public void swing(InteractionHand hand, boolean updateSelf) {
        swinging = true;
        swingTime = 0;
    }
    protected void doPush(Entity entity) { entity.push(this); }
    /**
     * Returns no sound, while Minecraft's default is the generic hurt sound. getDeathSound below
     * likewise gives no generic death sound.
     */
    protected SoundEvent getHurtSound(DamageSource source) { return null; }
    protected SoundEvent getDeathSound() { return null; }
    public void stopUsingItem() { }

    // ---- rotation, sight

    public float getYHeadRot() { return yHeadRot; }
    public void setYHeadRot(float rot) { yHeadRot = rot; }

    /**
     * Minecraft also returns false when the two eye positions are more than 128 blocks apart, but
     * this stub has no distance limit.
     */
    public boolean hasLineOfSight(Entity other) {
        if (other.level().dimension() != level().dimension()) return false;
        return level().clip(new ClipContext(getEyePosition(), other.getEyePosition(), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)).getType() == HitResult.Type.MISS;
    }

    // ---- movement

    private static final net.minecraft.resources.ResourceLocation SPRINTING_ID = net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("minecraft", "sprinting");

    /** Sprinting adds +30% movement speed (multiplied total) while on. */
    @Override
    public void setSprinting(boolean sprinting) {
        super.setSprinting(sprinting);
        AttributeInstance speedAttribute = getAttribute(Attributes.MOVEMENT_SPEED);
        if (speedAttribute == null) return;
        speedAttribute.removeModifier(SPRINTING_ID);
        if (sprinting) speedAttribute.addTransientModifier(new net.minecraft.world.entity.ai.attributes.AttributeModifier(SPRINTING_ID, 0.3, net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
    }

    /** Three blocks are safe; each block beyond is one point of fall damage. */
    @Override
    public boolean causeFallDamage(float distance) {
        // Uses a fixed safe distance of three blocks. Minecraft reads the safe fall distance and
        // fall damage multiplier attributes and subtracts Jump Boost levels. A 5.5-block fall
        // gives ceil(2.5) = 3 here.
        int damage = (int) Math.ceil(distance - 3.0F);
        return damage > 0 && hurt(damageSources().fall(), damage);
    }

    /**
     * Ignored here, while Minecraft stores the speed that its travel step then uses.
     */
    public void setSpeed(float speed) { }
    public void setZza(float zza) { this.zza = zza; }
    public void setJumping(boolean jumping) { this.jumping = jumping; }
    @Override public float maxUpStep() { return (float) getAttributeValue(Attributes.STEP_HEIGHT); }
    @Override protected double getDefaultGravity() { return getAttributeValue(Attributes.GRAVITY); }
    /**
     * A fixed 0.42, while Minecraft scales it by the block's jump factor and adds Jump Boost.
     */
    protected float getJumpPower() { return 0.42F; }

    public void jumpFromGround() {
        Vec3 v = getDeltaMovement();
        setDeltaMovement(v.x, Math.max(getJumpPower(), v.y), v.z);
        if (isSprinting()) {
            float yaw = getYRot() * ((float) Math.PI / 180F);
            addDeltaMovement(new Vec3(-Math.sin(yaw) * 0.2, 0, Math.cos(yaw) * 0.2));
        }
        hasImpulse = true;
        NeoForge.EVENT_BUS.post(new LivingEvent.LivingJumpEvent(this));
    }

    /** Mob AI hook (goals, navigation), run before travel. */
    protected void serverAiStep() { }

    protected boolean isAffectedByGravity() { return !isNoGravity(); }

    public void aiStep() {
        if (!level().isClientSide() && !isDeadOrDying()) serverAiStep();
        if (jumping && onGround()) jumpFromGround();
        travel();
    }

    /** Walk input along yRot (zza), move with collisions, then gravity and friction. */
    protected void travel() {
        if (zza != 0.0F) {
            float yaw = getYRot() * ((float) Math.PI / 180F);
            // The acceleration ignores the movement-speed attribute, so Slowness and sprinting do
            // not change walking here, unlike in Minecraft. Block slipperiness and fluids are
            // ignored too.
            double accel = zza * (onGround() ? 0.4167 : 0.08);
            addDeltaMovement(new Vec3(-Math.sin(yaw) * accel, 0, Math.cos(yaw) * accel));
        }
        move(MoverType.SELF, getDeltaMovement());
        Vec3 v = getDeltaMovement();
        double friction = onGround() ? 0.546 : 0.91;
        double vy = isAffectedByGravity() ? (v.y - getGravity()) * 0.98 : v.y * 0.91;
        setDeltaMovement(v.x * friction, Math.abs(vy) < 0.003 ? 0 : vy, v.z * friction);
    }

    @Override
    public void baseTick() {
        super.baseTick();
        if (invulnerableTime > 0) invulnerableTime--;
        if (hurtTime > 0) hurtTime--;
        // The swing always ends after six ticks, while Minecraft shortens it with Haste and
        // lengthens it with Mining Fatigue.
        if (swinging && ++swingTime >= 6) { swinging = false; swingTime = 0; }
        if (getHealth() > getMaxHealth()) setHealth(getMaxHealth());
        if (isDeadOrDying()) tickDeath();
        tickEffects();
    }

    protected void tickDeath() {
        if (++deathTime >= 20 && !isRemoved()) remove(RemovalReason.KILLED);
    }

    @Override
    public void tick() {
        super.tick();
        if (!isRemoved()) aiStep();
    }
}
