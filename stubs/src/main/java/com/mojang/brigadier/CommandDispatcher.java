// Stand-in for Brigadier's CommandDispatcher: parses and runs commands, and completes partial ones.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public final class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> args = new HashMap<>();
        CommandNode<S> node = root;
        int pos = 0;
        while (node != null && pos <= input.length()) {
            node = pick(node, input, pos, source);
            if (node != null) {
                pos = consume(node, input, pos, args) + 1;
            }
        }
        if (node == null || node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        }
        return node.getCommand().run(new CommandContext<>(source, input, args));
    }

    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) {
        Map<String, Object> args = new HashMap<>();
        CommandNode<S> node = root;
        int pos = 0;
        while (input.indexOf(' ', pos) >= 0) {
            CommandNode<S> child = pick(node, input, pos, source);
            if (child == null) {
                return Suggestions.empty();
            }
            if (isGreedy(child)) {
                break;
            }
            pos = consume(child, input, pos, args) + 1;
            node = child;
        }
        SuggestionsBuilder all = new SuggestionsBuilder(input, pos);
        for (CommandNode<S> child : node.getChildren()) {
            if (child instanceof LiteralCommandNode && child.canUse(source)
                    && child.getName().toLowerCase(Locale.ROOT).startsWith(all.getRemainingLowerCase())) {
                all.suggest(child.getName());
            }
        }
        CommandContext<S> context = new CommandContext<>(source, input, args);
        for (CommandNode<S> child : node.getChildren()) {
            if (child instanceof ArgumentCommandNode<S, ?> arg && arg.canUse(source) && arg.getSuggestionProvider() != null) {
                try {
                    arg.getSuggestionProvider().getSuggestions(context, new SuggestionsBuilder(input, pos)).join()
                            .getList().forEach(suggestion -> all.suggest(suggestion.getText()));
                } catch (CommandSyntaxException ignored) {
                    // A failing provider contributes nothing.
                }
            }
        }
        return all.buildFuture();
    }

    // The accessible child for the word at pos: the literal of that name, else the first argument.
    private CommandNode<S> pick(CommandNode<S> node, String input, int pos, S source) {
        String word = wordAt(input, pos);
        if (word.isEmpty()) {
            return null;
        }
        CommandNode<S> argument = null;
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source)) {
                continue;
            }
            if (child instanceof LiteralCommandNode && child.getName().equals(word)) {
                return child;
            }
            // Only the first usable argument child is kept, with no fallback if it fails to parse;
            // Brigadier parses against every argument child and keeps the best result.
            if (argument == null && child instanceof ArgumentCommandNode) {
                argument = child;
            }
        }
        return argument;
    }

    // Stores the argument (if node is one) starting at pos; returns where it ends.
    private static int consume(CommandNode<?> node, String input, int pos, Map<String, Object> args) {
        // A non-greedy argument here is exactly the text up to the next space, whereas Brigadier's
        // argument types read from a StringReader, so a quoted string can hold spaces.
        int end = isGreedy(node) ? input.length() : pos + wordAt(input, pos).length();
        if (node instanceof ArgumentCommandNode<?, ?> arg) {
            args.put(arg.getName(), arg.getType().parse(input.substring(pos, end)));
        }
        return end;
    }

    private static boolean isGreedy(CommandNode<?> node) {
        return node instanceof ArgumentCommandNode<?, ?> argument && argument.getType().isGreedy();
    }

    private static String wordAt(String input, int pos) {
        int space = input.indexOf(' ', pos);
        return input.substring(pos, space < 0 ? input.length() : space);
    }
}
