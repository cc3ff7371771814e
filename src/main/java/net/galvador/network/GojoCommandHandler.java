/*
 * Registers the /gojo command, whose activate, deactivate and book subcommands run when the server
 * builds its command tree. Each subcommand needs a player source, and each returns the number
 * brigadier reports as the command's result.
 */
package net.galvador.network;

import com.mojang.brigadier.CommandDispatcher;

import net.galvador.init.LimitlessModItems;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

@EventBusSubscriber(modid = "limitless")
public final class GojoCommandHandler {

	private GojoCommandHandler() {
	}

	@SubscribeEvent
	public static void onRegisterCommands(RegisterCommandsEvent event) {
		register(event.getDispatcher());
	}

	private static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
		// getPlayerOrException fails the command with an error when the source is not a player,
		// such as the server console.
		dispatcher.register(Commands.literal("gojo")
				.then(Commands.literal("activate").executes(context -> setActive(context.getSource().getPlayerOrException(), true)))
				.then(Commands.literal("deactivate").executes(context -> setActive(context.getSource().getPlayerOrException(), false)))
				.then(Commands.literal("book").executes(context -> giveBook(context.getSource().getPlayerOrException()))));
	}

	private static int setActive(ServerPlayer player, boolean active) {
		// Returns 1 only when the active state actually changed and 0 when it was already set,
		// with a matching message either way.
		boolean changed = GojoEnergyServerHandler.setGojoActive(player, active);
		String state = active ? "activated" : "deactivated";
		player.sendSystemMessage(Component.literal(changed ? "Gojo " + state + "." : "Gojo is already " + state + "."));
		return changed ? 1 : 0;
	}

	private static int giveBook(ServerPlayer player) {
		ItemStack book = new ItemStack(LimitlessModItems.GOJO_GUIDE.get());
		// If the inventory does not take the book it is dropped at the player instead, so the
		// message is always sent and the command returns 1.
		if (!player.getInventory().add(book)) {
			player.drop(book, false);
		}
		player.sendSystemMessage(Component.literal("You received the Limitless Guide."));
		return 1;
	}

}
