// Stand-in for Brigadier: written from the mod's calls, not the real library.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.*;

/**
 * Parses a line word by word down the registered trees: a literal matching the next word is taken before any
 * argument; nodes whose requirement fails for the source are invisible. The first path that consumes the whole
 * line and ends on a node with a command runs it.
 */
public class CommandDispatcher<S> {
    private final Map<String, LiteralArgumentBuilder<S>> roots = new LinkedHashMap<>();

    public void register(LiteralArgumentBuilder<S> command) {
        LiteralArgumentBuilder<S> existing = roots.putIfAbsent(command.getLiteral(), command);
        if (existing != null && existing != command) {
            for (ArgumentBuilder<S, ?> child : command.getArguments()) existing.then(child);
            if (command.getCommand() != null) existing.executes(command.getCommand());
        }
    }

    /** Host read-back: the registered root literals. */
    public Set<String> rootLiterals() { return Collections.unmodifiableSet(roots.keySet()); }

    public int execute(String input, S source) throws CommandSyntaxException {
        Parsed<S> parsed = parse(new ArrayList<>(roots.values()), input, 0, source, new LinkedHashMap<>());
        if (parsed.error != null) throw parsed.error;
        return parsed.node.getCommand().run(new CommandContext<>(source, input, parsed.arguments));
    }

    private record Parsed<S>(ArgumentBuilder<S, ?> node, Map<String, Object> arguments, CommandSyntaxException error) {
    }

    private Parsed<S> parse(List<? extends ArgumentBuilder<S, ?>> children, String input, int cursor, S source, Map<String, Object> arguments) {
        List<ArgumentBuilder<S, ?>> candidates = new ArrayList<>();
        StringReader probe = new StringReader(input);
        probe.setCursor(cursor);
        for (ArgumentBuilder<S, ?> child : children) {
            // A literal whose requirement fails is skipped here, so its argument siblings get
            // tried; Brigadier keeps a matching literal and then tries no arguments at that node.
            if (child instanceof LiteralArgumentBuilder<?> literal && literal.matches(probe) && child.getRequirement().test(source)) {
                candidates.add(child);
            }
        }
        if (candidates.isEmpty()) {
            for (ArgumentBuilder<S, ?> child : children) {
                if (!(child instanceof LiteralArgumentBuilder) && child.getRequirement().test(source)) candidates.add(child);
            }
        }
        CommandSyntaxException error = null;
        for (ArgumentBuilder<S, ?> child : candidates) {
            StringReader reader = new StringReader(input);
            reader.setCursor(cursor);
            Map<String, Object> args = new LinkedHashMap<>(arguments);
            try {
                Object value = child.parse(reader);
                if (!(child instanceof LiteralArgumentBuilder)) args.put(child.getName(), value);
            } catch (CommandSyntaxException e) {
                if (error == null) error = e;
                continue;
            }
            if (reader.canRead() && reader.peek() != ' ') {
                if (error == null) error = new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data", input, reader.getCursor());
                continue;
            }
            if (!reader.canRead()) {
                // The first candidate to reach the end on a command wins here; Brigadier parses
                // every candidate and ranks the results before running one.
                if (child.getCommand() != null) return new Parsed<>(child, args, null);
                if (error == null) error = unknown(input, reader.getCursor());
                continue;
            }
            reader.skip();
            Parsed<S> sub = parse(child.getArguments(), input, reader.getCursor(), source, args);
            if (sub.error == null) return sub;
            if (error == null) error = sub.error;
        }
        return new Parsed<>(null, arguments, error != null ? error : unknown(input, cursor));
    }

    private static CommandSyntaxException unknown(String input, int cursor) {
        boolean incomplete = cursor == 0 || cursor >= input.length();
        return new CommandSyntaxException(incomplete ? "Unknown or incomplete command, see below for error" : "Incorrect argument for command", input, cursor);
    }
}
