// Stand-in host: the console main that plays the game's part, so a person can type commands, keys and ticks.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;

/**
 * Unlike Minecraft's Main, which parses launch options and starts the game client, this one boots
 * a Game in this process and reads console lines until quit, exit or end of input. It hands each
 * line to run and then prints the chat and action-bar messages that line caused.
 */
public final class Main {
    private Main() {
    }

    /**
     * args is never read, whereas Minecraft's Main takes its launch options from it.
     */
    public static void main(String[] args) throws Exception {
        PrintStream out = System.out;
        Game game = Game.boot();
        out.println("Limitless on the stand-in host. Logged in as " + Game.PLAYER_NAME + ". Type a command, key, tick, spawn, attack, use, look, click, scroll, screen, hud, status, join, as or quit.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        printMessages(game, out);
        out.print("> ");
        out.flush();
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.equals("quit") || line.equals("exit")) {
                break;
            }
            if (!line.isEmpty()) {
                try {
                    run(game, game.player(), line, out);
                } catch (RuntimeException e) {
                    out.println("error: " + e.getMessage());
                }
                printMessages(game, out);
            }
            out.print("> ");
            out.flush();
        }
    }

    /** Runs one console line as the given player. */
    public static void run(Game game, ServerPlayer player, String line, PrintStream out) {
        if (line.startsWith("/")) {
            game.command(player, line);
            return;
        }
        String[] words = line.split("\\s+");
        switch (words[0]) {
            case "key" -> {
                String state = words.length > 2 ? words[2] : "press";
                switch (state) {
                    case "down" -> game.key(words[1], true);
                    case "up" -> game.key(words[1], false);
                    default -> game.press(words[1]);
                }
            }
            case "scroll" -> game.scroll(Double.parseDouble(words[1]));
            case "tick" -> game.tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
            case "spawn" -> {
                double x = words.length > 4 ? Double.parseDouble(words[2]) : player.getX() + 3;
                double y = words.length > 4 ? Double.parseDouble(words[3]) : player.getY();
                double z = words.length > 4 ? Double.parseDouble(words[4]) : player.getZ();
                Entity entity = game.spawn(words[1], x, y, z);
                out.println("spawned " + EntityType.getKey(entity.getType()) + " #" + entity.getId());
            }
            case "attack" -> {
                Entity target = game.entity(words[1]);
                if (target == null) {
                    out.println("no entity " + words[1]);
                } else {
                    player.attack(target);
                }
            }
            case "use" -> game.use();
            case "look" -> Game.look(player, Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]));
            case "click" -> out.println(game.client.click(Double.parseDouble(words[1]), Double.parseDouble(words[2])) ? "clicked" : "nothing there");
            case "screen" -> {
                game.client.renderFrame();
                print(game.client.lastScreen(), out);
            }
            case "hud" -> {
                game.client.renderFrame();
                print(game.client.lastHud(), out);
            }
            case "status" -> status(player, out);
            case "join" -> out.println("joined " + game.join(words[1]).getScoreboardName());
            case "as" -> {
                ServerPlayer other = game.player(words[1]);
                if (other == null) {
                    out.println("no player " + words[1]);
                    return;
                }
                String rest = line.substring(line.indexOf(words[1]) + words[1].length()).trim();
                if (rest.startsWith("/") || other == game.player()) {
                    run(game, other, rest, out);
                } else {
                    // The one client drives the other player for this line, then returns.
                    ServerPlayer self = game.player();
                    game.client.connect(other);
                    try {
                        run(game, other, rest, out);
                        if (rest.startsWith("key ")) {
                            game.tick(1); // the tick that sees the key change goes as this player too
                        }
                    } finally {
                        game.client.connect(self);
                    }
                }
            }
            default -> out.println("unknown line: " + line);
        }
    }

    private static void print(GuiGraphics graphics, PrintStream out) {
        if (graphics == null) {
            out.println("(nothing drawn)");
            return;
        }
        for (GuiGraphics.Drawn drawn : graphics.drawn()) {
            if (drawn.kind().equals("text")) {
                out.printf("  %-60s (%d,%d)%n", drawn.text(), drawn.x(), drawn.y());
            }
        }
    }

    private static void status(Player player, PrintStream out) {
        out.printf("%s health %.1f/%.1f at %.1f %.1f %.1f%s, speed %.4f, step %.2f%n", player.getScoreboardName(), player.getHealth(), player.getMaxHealth(),
                player.getX(), player.getY(), player.getZ(), player.getAbilities().flying ? " flying" : "",
                player.getAttributeValue(Attributes.MOVEMENT_SPEED), player.getAttributeValue(Attributes.STEP_HEIGHT));
        for (MobEffectInstance effect : player.getActiveEffects()) {
            out.println("  " + effect);
        }
    }

    private static void printMessages(Game game, PrintStream out) {
        for (Player.Message message : game.messages()) {
            out.println((message.actionBar() ? "[action bar] " : "[chat] ") + message.text().getString());
        }
    }
}
