// Stand-in for Brigadier: written from the mod's calls, not the real library.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class DoubleArgumentType implements ArgumentType<Double> {
    private final double minimum;
    private final double maximum;

    private DoubleArgumentType(double minimum, double maximum) {
        this.minimum = minimum;
        this.maximum = maximum;
    }

    public static DoubleArgumentType doubleArg() { return doubleArg(-Double.MAX_VALUE, Double.MAX_VALUE); }
    public static DoubleArgumentType doubleArg(double min, double max) { return new DoubleArgumentType(min, max); }

    public static double getDouble(CommandContext<?> context, String name) { return context.getArgument(name, Double.class); }

    @Override
    public Double parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        double result = reader.readDouble();
        if (result < minimum) {
            reader.setCursor(start);
            // This exception carries only a message, the input and the cursor; Brigadier raises it
            // through its built-in double-too-low exception type instead.
            throw new CommandSyntaxException("Double must not be less than " + minimum + ", found " + result, reader.getString(), start);
        }
        if (result > maximum) {
            reader.setCursor(start);
            throw new CommandSyntaxException("Double must not be more than " + maximum + ", found " + result, reader.getString(), start);
        }
        return result;
    }
}
