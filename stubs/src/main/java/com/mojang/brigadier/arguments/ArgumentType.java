// Stand-in for Brigadier's ArgumentType: turns an argument's text into a value; greedy types take the rest of the input.
package com.mojang.brigadier.arguments;

public interface ArgumentType<T> {
    T parse(String text);

    default boolean isGreedy() {
        return false;
    }
}
