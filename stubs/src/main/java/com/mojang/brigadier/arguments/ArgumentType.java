// Stand-in for Mojang Brigadier (not served by any registry here): a small working replacement with only what the mod calls.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {
    /**
     * Brigadier's real parse reads from a StringReader, not a single word.
     */
    T parse(String word) throws CommandSyntaxException;
}
