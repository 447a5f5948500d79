// Stand-in for Mojang Brigadier (not served by any registry here): a small working replacement with only what the mod calls.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class FloatArgumentType implements ArgumentType<Float> {
    private final float minimum;
    private final float maximum;

    private FloatArgumentType(float minimum, float maximum) {
        this.minimum = minimum;
        this.maximum = maximum;
    }

    public static FloatArgumentType floatArg(float min, float max) {
        return new FloatArgumentType(min, max);
    }

    public static float getFloat(CommandContext<?> context, String name) {
        return context.getArgument(name, Float.class);
    }

    /**
     * Takes a word rather than Brigadier's StringReader, and uses one message for both bounds
     * where Brigadier has separate too-low and too-high errors.
     */
    @Override
    public Float parse(String word) throws CommandSyntaxException {
        float value;
        try {
            value = Float.parseFloat(word);
        } catch (NumberFormatException ex) {
            throw new CommandSyntaxException("Expected a number, found '" + word + "'");
        }
        if (value < minimum || value > maximum) {
            throw new CommandSyntaxException("Number must be between " + minimum + " and " + maximum + ", found " + word);
        }
        return value;
    }
}
