// Stand-in for Brigadier (not served here): an unknown, incomplete or bad command input.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
