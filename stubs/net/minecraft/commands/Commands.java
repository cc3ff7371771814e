// Stand-in for Minecraft 1.21.1: written from the mod's calls, not the real library.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.Collection;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Difficulty;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/** The server's command set: made once per server, it fires RegisterCommandsEvent on the game bus. */
public class Commands {
    private static final org.slf4j.Logger LOGGER = org.slf4j.LoggerFactory.getLogger(Commands.class);
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public Commands() {
        // The game's own /tp <targets> <x> <y> <z>, so the console can place players and mobs.
        dispatcher.register(literal("tp").requires(source -> source.hasPermission(2))
                .then(argument("targets", EntityArgument.entities())
                        .then(argument("x", DoubleArgumentType.doubleArg()).then(argument("y", DoubleArgumentType.doubleArg())
                                .then(argument("z", DoubleArgumentType.doubleArg()).executes(context -> {
                                    Collection<? extends Entity> targets = EntityArgument.getEntities(context, "targets");
                                    for (Entity target : targets) {
                                        // Coordinates are plain numbers here, while the game also
                                        // accepts ~ and ^ relative positions and an entity as the
                                        // destination.
                                        target.teleportTo(DoubleArgumentType.getDouble(context, "x"), DoubleArgumentType.getDouble(context, "y"), DoubleArgumentType.getDouble(context, "z"));
                                    }
                                    return targets.size();
                                }))))));
        // The game's own /effect give|clear <targets> <effect> (30 seconds), e.g. to make a player invisible.
        dispatcher.register(literal("effect").requires(source -> source.hasPermission(2))
                .then(literal("give").then(effectTargets(true)))
                .then(literal("clear").then(effectTargets(false))));
        // The game's own /kill <targets> and /difficulty <peaceful|easy|normal|hard>.
        dispatcher.register(literal("kill").requires(source -> source.hasPermission(2))
                .then(argument("targets", EntityArgument.entities()).executes(context -> {
                    Collection<? extends Entity> targets = EntityArgument.getEntities(context, "targets");
                    // Targets are required here, while the game's bare /kill kills the source
                    // itself.
                    targets.forEach(Entity::kill);
                    return targets.size();
                })));
        LiteralArgumentBuilder<CommandSourceStack> difficulty = literal("difficulty").requires(source -> source.hasPermission(2));
        for (Difficulty value : Difficulty.values()) {
            difficulty.then(literal(value.getKey()).executes(context -> {
                // Setting the current difficulty again succeeds here, while the game fails with an
                // error saying the difficulty did not change.
                context.getSource().getServer().setDifficulty(value);
                context.getSource().sendSuccess(() -> Component.literal("The difficulty has been set to " + value.getKey()), true);
                return 0;
            }));
        }
        dispatcher.register(difficulty);
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
    }

    private static RequiredArgumentBuilder<CommandSourceStack, ?> effectTargets(boolean give) {
        return argument("targets", EntityArgument.entities())
                .then(argument("effect", StringArgumentType.greedyString()).executes(context -> effect(context, give)));
    }

    private static int effect(CommandContext<CommandSourceStack> context, boolean give) throws CommandSyntaxException {
        String id = StringArgumentType.getString(context, "effect");
        Holder<MobEffect> effect = BuiltInRegistries.MOB_EFFECT.getHolder(ResourceLocation.parse(id)).orElseThrow(() -> new CommandSyntaxException("Unknown effect: " + id));
        int changed = 0;
        for (Entity target : EntityArgument.getEntities(context, "targets")) {
            // Duration is fixed at 600 ticks and amplifier at 0, while the game takes optional
            // seconds, amplifier and particle flag, lets clear omit the effect, and fails with an
            // error when no target changed.
            if (target instanceof LivingEntity living && (give ? living.addEffect(new MobEffectInstance(effect, 600, 0)) : living.removeEffect(effect))) {
                changed++;
            }
        }
        return changed;
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() { return dispatcher; }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) { return LiteralArgumentBuilder.literal(name); }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    /** Runs "/cmd ..." (the slash is optional); failures go to the source as messages. Returns the command's result, 0 on failure. */
    public int performPrefixedCommand(CommandSourceStack source, String command) {
        String line = command.startsWith("/") ? command.substring(1) : command;
        try {
            return dispatcher.execute(line, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
            return 0;
        } catch (RuntimeException e) {
            LOGGER.error("Command exception: /{}", line, e);
            source.sendFailure(Component.literal("An unexpected error occurred trying to execute that command"));
            return 0;
        }
    }
}
