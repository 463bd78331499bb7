// Stand-in for Brigadier's CommandDispatcher.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class CommandDispatcher<S> {
    private final LiteralArgumentBuilder<S> root = LiteralArgumentBuilder.literal("");

    public void register(LiteralArgumentBuilder<S> command) {
        merge(root, command);
    }

    private void merge(LiteralArgumentBuilder<S> into, LiteralArgumentBuilder<S> node) {
        for (LiteralArgumentBuilder<S> child : into.children) {
            if (child.literal.equals(node.literal)) {
                if (node.command != null) {
                    child.command = node.command;
                }
                node.children.forEach(grandchild -> merge(child, grandchild));
                return;
            }
        }
        into.children.add(node);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        LiteralArgumentBuilder<S> node = root;
        for (String word : input.trim().split(" +")) {
            node = node.children.stream()
                    .filter(child -> child.literal.equals(word) && child.requirement.test(source))
                    .findFirst().orElse(null);
            if (node == null) {
                break;
            }
        }
        if (node == null || node.command == null) {
            throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        }
        return node.command.run(new CommandContext<>(source));
    }
}
