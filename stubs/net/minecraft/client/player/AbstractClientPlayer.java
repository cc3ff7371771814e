// Stand-in for Minecraft 1.21.1: written from the mod's calls, not the real library.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;

/** A client-side copy of a server player, refreshed from it by syncFrom each client tick. */
public abstract class AbstractClientPlayer extends net.minecraft.world.entity.player.Player {
    private static final PlayerSkin DEFAULT_SKIN = new PlayerSkin(ResourceLocation.fromNamespaceAndPath("minecraft", "textures/entity/player/wide/steve.png"), PlayerSkin.Model.WIDE);
    private float syncedHealth;
    private float syncedMaxHealth;
    private boolean syncedSpectator;

    protected AbstractClientPlayer(ClientLevel level, ServerPlayer source) {
        super(level, source.getGameProfile());
        syncFrom(source);
        xo = getX();
        yo = getY();
        zo = getZ();
    }

    /**
     * Always the wide default skin; the game reads the skin from the connection's player info and,
     * without one, picks a default from the UUID.
     */
    public PlayerSkin getSkin() {
        return DEFAULT_SKIN;
    }

    /** Host: copies what the server would send: id, position, old position, rotation, motion, flags, held item, health and effects. */
    public void syncFrom(ServerPlayer source) {
        setId(source.getId());
        setUUID(source.getUUID());
        xo = getX();
        yo = getY();
        zo = getZ();
        yRotO = getYRot();
        xRotO = getXRot();
        setPos(source.getX(), source.getY(), source.getZ());
        setYRot(source.getYRot());
        setXRot(source.getXRot());
        yHeadRot = source.getYHeadRot();
        yBodyRot = source.yBodyRot;
        setDeltaMovement(source.getDeltaMovement());
        setOnGround(source.onGround());
        setShiftKeyDown(source.isShiftKeyDown());
        setSprinting(source.isSprinting());
        setInvisible(source.isInvisible());
        tickCount = source.tickCount;
        hurtTime = source.hurtTime;
        getInventory().selected = source.getInventory().selected;
        setItemInHand(InteractionHand.MAIN_HAND, source.getMainHandItem().copy());
        getAbilities().flying = source.getAbilities().flying;
        getAbilities().mayfly = source.getAbilities().mayfly;
        syncedHealth = source.getHealth();
        syncedMaxHealth = source.getMaxHealth();
        syncedSpectator = source.isSpectator();
        removeAllEffects();
        for (MobEffectInstance effect : source.getActiveEffects()) {
            addEffect(new MobEffectInstance(effect));
        }
    }

    /**
     * Returns what syncFrom stored, not the synced entity data the game reads.
     */
    @Override
    public float getHealth() {
        return syncedHealth;
    }

    @Override
    public float getMaxHealth() {
        return syncedMaxHealth;
    }

    @Override
    public boolean isSpectator() {
        return syncedSpectator;
    }
}
