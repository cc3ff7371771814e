// Stand-in for Brigadier: written from the mod's calls, not the real library.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class LiteralArgumentBuilder<S> extends ArgumentBuilder<S, LiteralArgumentBuilder<S>> {
    private final String literal;

    protected LiteralArgumentBuilder(String literal) {
        this.literal = literal;
    }

    public static <S> LiteralArgumentBuilder<S> literal(String name) { return new LiteralArgumentBuilder<>(name); }

    public String getLiteral() { return literal; }

    @Override
    protected LiteralArgumentBuilder<S> getThis() { return this; }

    @Override
    public String getName() { return literal; }

    /** Whether the next word of the input is this literal. */
    public boolean matches(StringReader reader) {
        String s = reader.getString();
        int start = reader.getCursor();
        int end = start + literal.length();
        return s.startsWith(literal, start) && (end == s.length() || s.charAt(end) == ' ');
    }

    @Override
    public Object parse(StringReader reader) throws CommandSyntaxException {
        // Brigadier does this matching in LiteralCommandNode rather than in the builder, and fails
        // with its built-in incorrect-literal exception type, not a bare message.
        if (!matches(reader)) throw new CommandSyntaxException("Expected literal " + literal, reader.getString(), reader.getCursor());
        reader.setCursor(reader.getCursor() + literal.length());
        return null;
    }
}
