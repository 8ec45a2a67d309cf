// Stand-in for Brigadier (not served here): a long argument with a lower bound.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class LongArgumentType implements ArgumentType<Long> {
    private final long minimum;

    private LongArgumentType(long minimum) {
        this.minimum = minimum;
    }

    public static LongArgumentType longArg(long min) {
        return new LongArgumentType(min);
    }

    public static long getLong(CommandContext<?> context, String name) {
        return context.getArgument(name, Long.class);
    }

    @Override
    public Long parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        // Reads the whole token up to a space. Brigadier stops at the first non-numeric character,
        // so input like 5x fails differently there.
        String token = reader.readUnquotedString();
        long value;
        try {
            value = Long.parseLong(token);
        } catch (NumberFormatException exception) {
            reader.setCursor(start);
            throw new CommandSyntaxException("Invalid long '" + token + "'");
        }
        if (value < minimum) {
            reader.setCursor(start);
            throw new CommandSyntaxException("Long must not be less than " + minimum + ", found " + value);
        }
        return value;
    }
}
