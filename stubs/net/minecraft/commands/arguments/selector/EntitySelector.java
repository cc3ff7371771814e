// Stand-in for Minecraft 1.21.1: written from the mod's calls, not the real library.
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.*;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * A parsed selector: @s @p @a @e with options type=[!]id, name=, limit=, sort=nearest|furthest|arbitrary,
 * distance=..max|min..|min..max, or a player name, or an entity UUID. Resolved against the source at execution.
 */
public class EntitySelector {
    private char kind; // s p a e, or 0 for a name / UUID
    private String name;
    private UUID uuid;
    private ResourceLocation type;
    private boolean typeInverted;
    private String nameFilter;
    private int limit = Integer.MAX_VALUE;
    private String sort = "arbitrary";
    private double minDistance = 0;
    private double maxDistance = Double.MAX_VALUE;

    public static EntitySelector parse(StringReader reader) throws CommandSyntaxException {
        EntitySelector s = new EntitySelector();
        int start = reader.getCursor();
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            // @r is rejected here, while the game accepts it for a random player.
            if (!reader.canRead() || "spae".indexOf(reader.peek()) < 0) {
                throw new CommandSyntaxException("Unknown selector type '" + reader.getString().substring(start, Math.min(start + 2, reader.getString().length())) + "'", reader.getString(), start);
            }
            s.kind = reader.read();
            if (s.kind == 'p') {
                s.limit = 1;
                s.sort = "nearest";
            }
            if (s.kind == 's') s.limit = 1;
            if (reader.canRead() && reader.peek() == '[') {
                reader.skip();
                s.parseOptions(reader);
            }
            return s;
        }
        String text = reader.readString();
        try {
            s.uuid = UUID.fromString(text);
            return s;
        } catch (IllegalArgumentException ignored) {
            // not a UUID: a player name
        }
        if (text.isEmpty() || text.length() > 16) throw new CommandSyntaxException("Invalid name or UUID", reader.getString(), start);
        s.name = text;
        s.limit = 1;
        return s;
    }

    private void parseOptions(StringReader reader) throws CommandSyntaxException {
        while (reader.canRead() && reader.peek() != ']') {
            int at = reader.getCursor();
            String key = reader.readUnquotedString();
            if (!reader.canRead() || reader.read() != '=') throw new CommandSyntaxException("Expected value for option '" + key + "'", reader.getString(), at);
            boolean inverted = reader.canRead() && reader.peek() == '!';
            if (inverted) reader.skip();
            int valueStart = reader.getCursor();
            while (reader.canRead() && reader.peek() != ',' && reader.peek() != ']') reader.skip();
            String value = reader.getString().substring(valueStart, reader.getCursor()).trim();
            try {
                switch (key) {
                    case "type" -> {
                        type = ResourceLocation.parse(value);
                        typeInverted = inverted;
                    }
                    // A leading ! is ignored for name, limit, sort and distance, while the game
                    // supports name=! to exclude a name.
                    case "name" -> nameFilter = value.startsWith("\"") && value.endsWith("\"") && value.length() >= 2 ? value.substring(1, value.length() - 1) : value;
                    // No lower bound is checked here, while the game rejects a limit below 1.
                    case "limit" -> limit = Integer.parseInt(value);
                    // Any sort value is stored here and unknown ones act as arbitrary, while the
                    // game also offers random and rejects other values.
                    case "sort" -> sort = value;
                    case "distance" -> {
                        int dots = value.indexOf("..");
                        if (dots < 0) minDistance = maxDistance = Double.parseDouble(value);
                        else {
                            if (dots > 0) minDistance = Double.parseDouble(value.substring(0, dots));
                            if (dots + 2 < value.length()) maxDistance = Double.parseDouble(value.substring(dots + 2));
                        }
                    }
                    default -> throw new CommandSyntaxException("Unknown option '" + key + "'", reader.getString(), at);
                }
            } catch (IllegalArgumentException e) {
                throw new CommandSyntaxException("Invalid value '" + value + "' for option '" + key + "'", reader.getString(), valueStart);
            }
            if (reader.canRead() && reader.peek() == ',') reader.skip();
        }
        if (!reader.canRead()) throw new CommandSyntaxException("Expected end of options", reader.getString(), reader.getCursor());
        reader.skip();
    }

    /**
     * There is no permission check here, while the game requires level 2 to use @ selectors.
     */
    public List<? extends Entity> findEntities(CommandSourceStack source) {
        List<Entity> found = new ArrayList<>();
        List<ServerPlayer> players = source.getServer().getPlayerList().getPlayers();
        if (name != null) {
            for (ServerPlayer p : players) if (p.getName().getString().equalsIgnoreCase(name)) found.add(p);
            return found;
        }
        if (uuid != null) {
            for (Entity e : source.getLevel().getAllEntities()) if (uuid.equals(e.getUUID())) found.add(e);
            return found;
        }
        switch (kind) {
            case 's' -> {
                if (source.getEntity() != null) found.add(source.getEntity());
            }
            case 'p', 'a' -> found.addAll(players);
            // Only the source's level is searched here, while the game's @e and UUID lookups
            // search every loaded level.
            default -> source.getLevel().getAllEntities().forEach(found::add);
        }
        Vec3 origin = source.getPosition();
        found.removeIf(e -> !e.isAlive() || !matches(e, origin));
        if (sort.equals("nearest")) found.sort(Comparator.comparingDouble(e -> e.distanceToSqr(origin)));
        if (sort.equals("furthest")) found.sort(Comparator.comparingDouble(e -> -e.distanceToSqr(origin)));
        return found.size() > limit ? new ArrayList<>(found.subList(0, limit)) : found;
    }

    private boolean matches(Entity e, Vec3 origin) {
        if (type != null && type.equals(BuiltInRegistries.ENTITY_TYPE.getKey(e.getType())) == typeInverted) return false;
        if (nameFilter != null && !e.getName().getString().equals(nameFilter)) return false;
        double d = Math.sqrt(e.distanceToSqr(origin));
        return d >= minDistance && d <= maxDistance;
    }
}
