// Stand-in for Minecraft 1.21.1: written from the mod's calls, not the real library.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.Collection;
import java.util.List;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.world.entity.Entity;

public class EntityArgument implements com.mojang.brigadier.arguments.ArgumentType<EntitySelector> {
    private EntityArgument() {
    }

    public static EntityArgument entities() { return new EntityArgument(); }

    public static Collection<? extends Entity> getEntities(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        List<? extends Entity> entities = context.getArgument(name, EntitySelector.class).findEntities(context.getSource());
        // An empty result throws a plain message here, while the game throws its translatable "no
        // entity was found" error.
        if (entities.isEmpty()) throw new CommandSyntaxException("No entity was found");
        return entities;
    }

    @Override
    public EntitySelector parse(StringReader reader) throws CommandSyntaxException { return EntitySelector.parse(reader); }
}
