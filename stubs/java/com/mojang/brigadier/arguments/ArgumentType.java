// Stand-in for Brigadier (com.mojang.brigadier): a small working replacement.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

/**
 * Takes a whole word here, unlike Brigadier, which reads from a StringReader.
 */
public interface ArgumentType<T> {
    /** Parses one word of the typed command. */
    T parse(String word) throws CommandSyntaxException;
}
