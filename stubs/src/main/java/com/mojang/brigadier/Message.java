// Stand-in for Brigadier's Message: the text of a command's reply or error.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
