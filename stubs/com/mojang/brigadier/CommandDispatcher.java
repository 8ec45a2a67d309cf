// Stand-in for Brigadier (not served here): holds the registered command trees, parses an input
// against them (trying each branch in turn) and runs the command it ends on.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final List<CommandNode<S>> roots = new ArrayList<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        roots.add(node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        Command<S> command = parse(roots, new StringReader(input), arguments);
        return command.run(new CommandContext<>(source, arguments));
    }

    /** Tries each node in turn; an error past a matching node wins over a node that did not match. */
    private Command<S> parse(List<CommandNode<S>> nodes, StringReader reader, Map<String, Object> arguments) throws CommandSyntaxException {
        int start = reader.getCursor();
        CommandSyntaxException mismatch = null;
        CommandSyntaxException deeper = null;
        for (CommandNode<S> node : nodes) {
            try {
                node.parse(reader, arguments);
            } catch (CommandSyntaxException exception) {
                mismatch = mismatch != null ? mismatch : exception;
                reader.setCursor(start);
                continue;
            }
            try {
                return parseRest(node, reader, arguments);
            } catch (CommandSyntaxException exception) {
                deeper = deeper != null ? deeper : exception;
                reader.setCursor(start);
            }
        }
        if (deeper != null) {
            throw deeper;
        }
        throw mismatch != null ? mismatch : new CommandSyntaxException("Incorrect argument for command at position " + start);
    }

    private Command<S> parseRest(CommandNode<S> node, StringReader reader, Map<String, Object> arguments) throws CommandSyntaxException {
        if (!reader.canRead()) {
            if (node.getCommand() == null) {
                throw new CommandSyntaxException("Unknown or incomplete command");
            }
            return node.getCommand();
        }
        if (reader.peek() != ' ') {
            throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data at position " + reader.getCursor());
        }
        reader.skip();
        // Descends only into children; real Brigadier also follows a node's redirect here, which
        // this stub never does.
        return parse(node.getChildren(), reader, arguments);
    }
}
