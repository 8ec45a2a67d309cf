// Stand-in for Brigadier (not served here): one node of the command tree with its children.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class CommandNode<S> {
    private final Command<S> command;
    private final List<CommandNode<S>> children;

    protected CommandNode(Command<S> command, List<CommandNode<S>> children) {
        this.command = command;
        this.children = new ArrayList<>(children);
    }

    public Command<S> getCommand() {
        return command;
    }

    public List<CommandNode<S>> getChildren() {
        return children;
    }

    /** Reads this node's part of the input, leaving the reader at the end of it; throws when it does not match. */
    public abstract void parse(StringReader reader, Map<String, Object> arguments) throws CommandSyntaxException;
}
