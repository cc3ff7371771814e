// Stand-in for Minecraft 1.21.1: written from the mod's calls, not the real library.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import com.mojang.authlib.GameProfile;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;

/** Name, inventory, abilities, sneak/sprint, bare-hand attack and the messages it was sent. */
public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final String name;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final List<Message> messages = new ArrayList<>();
    public int abilityUpdates;

    protected Player(Level level, GameProfile profile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = profile;
        this.name = profile.getName();
        this.uuid = profile.getId();
    }

    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.createLivingAttributes().add(Attributes.ATTACK_DAMAGE, 1.0).add(Attributes.MOVEMENT_SPEED, 0.1)
                .add(Attributes.ATTACK_SPEED).add(Attributes.ATTACK_KNOCKBACK);
    }

    public GameProfile getGameProfile() { return gameProfile; }
    @Override public Component getName() { return Component.literal(name); }
    @Override public String getScoreboardName() { return name; }

    public Inventory getInventory() { return inventory; }
    public Abilities getAbilities() { return abilities; }
    public void onUpdateAbilities() { abilityUpdates++; }
    /**
     * Always false in this stub, while the real game answers from the player's game mode.
     */
    public boolean isCreative() { return false; }

    @Override public ItemStack getMainHandItem() { return inventory.getSelected(); }
    @Override public ItemStack getItemInHand(InteractionHand hand) { return hand == InteractionHand.MAIN_HAND ? inventory.getSelected() : super.getItemInHand(hand); }
    @Override public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) inventory.setItem(inventory.selected, stack); else super.setItemInHand(hand, stack);
    }

    @Override public float getBbHeight() { return isShiftKeyDown() ? 1.5F : 1.8F; }
    @Override public float getEyeHeight() { return isShiftKeyDown() ? 1.27F : 1.62F; }
    @Override public void setShiftKeyDown(boolean down) {
        super.setShiftKeyDown(down);
        refreshDimensions();
    }

    @Override protected boolean isAffectedByGravity() { return super.isAffectedByGravity() && !abilities.flying; }

    /** Throws the stack from the eyes along the look; empty stacks make nothing. */
    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        // includeThrowerName is ignored here, while the real method can record the player as the
        // item's thrower.
        if (stack.isEmpty()) return null;
        ItemEntity item = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack.copy());
        item.setDeltaMovement(getLookAngle().scale(0.3).add(0, 0.1, 0));
        item.setPickUpDelay(40);
        stack.setCount(0);
        level().addFreshEntity(item);
        return item;
    }

    /** A bare-hand hit: AttackEntityEvent (cancellable), then the attack-damage attribute as player damage. */
    public void attack(Entity target) {
        if (NeoForge.EVENT_BUS.post(new AttackEntityEvent(this, target)).isCanceled()) return;
        if (!target.isAttackable() || target.skipAttackInteraction(this)) return;
        swing(InteractionHand.MAIN_HAND);
        // Only the attack-damage attribute counts here, with no crits, sweeps, enchantments,
        // cooldown or knockback as in the real attack.
        target.hurt(damageSources().playerAttack(this), (float) getAttributeValue(Attributes.ATTACK_DAMAGE));
        setLastHurtMob(target);
    }

    // ---- messages

    public record Message(Component text, boolean actionBar) {
        @Override public String toString() { return (actionBar ? "[action bar] " : "[chat] ") + text.getString(); }
    }

    /**
     * Messages are only recorded in a list for the host to read rather than sent to a client.
     */
    public void displayClientMessage(Component text, boolean actionBar) { messages.add(new Message(text, actionBar)); }
    public void sendSystemMessage(Component text) { messages.add(new Message(text, false)); }
    /** Host: every message received so far, oldest first. */
    public List<Message> getMessages() { return messages; }
    /** Host: returns and forgets the messages received so far. */
    public List<Message> drainMessages() {
        List<Message> out = new ArrayList<>(messages);
        messages.clear();
        return out;
    }

    @Override protected void tickDeath() { deathTime++; }

    /** Death spills the inventory around the body (no keepInventory). */
    @Override
    public void die(DamageSource source) {
        // The inventory always spills here, while the real game keeps it when the keepInventory
        // game rule is on.
        if (isDeadOrDying() && !level().isClientSide()) {
            for (int i = 0; i < inventory.getContainerSize(); i++) {
                ItemStack stack = inventory.getItem(i);
                if (stack.isEmpty()) continue;
                ItemEntity item = drop(stack, true);
                if (item != null) item.setDeltaMovement(random.nextFloat() * 0.5 - 0.25, 0.2, random.nextFloat() * 0.5 - 0.25);
                inventory.setItem(i, ItemStack.EMPTY);
            }
        }
        super.die(source);
    }

    @Override public boolean causeFallDamage(float distance) { return !abilities.mayfly && super.causeFallDamage(distance); }

    @Override public boolean isInvulnerableTo(DamageSource source) {
        return super.isInvulnerableTo(source) || abilities.invulnerable && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY);
    }

    @Override public Vec3 getPassengerRidingPosition(Entity passenger) { return position().add(0, getBbHeight(), 0); }
}
