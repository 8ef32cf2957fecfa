// Stand-in for Brigadier (com.mojang.brigadier): a small working replacement that builds the command tree,
// parses a typed command word by word, runs it and lists tab suggestions.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final LiteralArgumentBuilder<S> root = LiteralArgumentBuilder.literal("");

    public void register(LiteralArgumentBuilder<S> command) {
        // Replaces any command with the same literal, whereas Brigadier merges the new node's
        // children into the existing one.
        root.getChildren().removeIf(child -> child instanceof LiteralArgumentBuilder<?> l && l.getLiteral().equals(command.getLiteral()));
        root.then(command);
    }

    /** Runs a command typed without its leading slash; throws when it is unknown, incomplete or badly typed. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        ArgumentBuilder<S, ?> node = walk(input.trim().isEmpty() ? new String[0] : input.trim().split(" +"), source, arguments);
        if (node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    /** Suggestions for the last, partly typed word of the input. */
    @SuppressWarnings("unchecked")
    public Suggestions getCompletionSuggestions(String input, S source) throws CommandSyntaxException {
        // Takes raw text and returns the suggestions at once, whereas Brigadier takes parse
        // results and returns a CompletableFuture; argument suggestions here get a builder with no
        // input text.
        int split = input.lastIndexOf(' ') + 1;
        String done = input.substring(0, split).trim();
        String partial = input.substring(split);
        Map<String, Object> arguments = new HashMap<>();
        ArgumentBuilder<S, ?> node = walk(done.isEmpty() ? new String[0] : done.split(" +"), source, arguments);
        List<String> result = new ArrayList<>();
        for (ArgumentBuilder<S, ?> child : node.getChildren()) {
            if (!child.getRequirement().test(source)) continue;
            if (child instanceof LiteralArgumentBuilder<?> literal) {
                if (literal.getLiteral().startsWith(partial)) result.add(literal.getLiteral());
            } else if (child instanceof RequiredArgumentBuilder<?, ?> argument && argument.getSuggestionsProvider() != null) {
                SuggestionsBuilder builder = new SuggestionsBuilder();
                result.addAll(((SuggestionProvider<S>) argument.getSuggestionsProvider())
                        .getSuggestions(new CommandContext<>(source, arguments), builder).join().getList());
            }
        }
        return new Suggestions(result);
    }

    private ArgumentBuilder<S, ?> walk(String[] words, S source, Map<String, Object> arguments) throws CommandSyntaxException {
        ArgumentBuilder<S, ?> node = root;
        for (String word : words) {
            ArgumentBuilder<S, ?> next = null;
            CommandSyntaxException error = null;
            for (ArgumentBuilder<S, ?> child : node.getChildren()) {
                if (!child.getRequirement().test(source)) continue;
                if (child instanceof LiteralArgumentBuilder<?> literal) {
                    if (literal.getLiteral().equals(word)) { next = child; break; }
                } else if (child instanceof RequiredArgumentBuilder<?, ?> argument) {
                    try {
                        // Each argument parses exactly one word and the first child that matches
                        // wins, whereas Brigadier's argument types read from a StringReader and
                        // may span several words.
                        arguments.put(argument.getName(), argument.getType().parse(word));
                        next = child;
                        break;
                    } catch (CommandSyntaxException e) {
                        error = e;
                    }
                }
            }
            if (next == null) {
                throw error != null ? error : new CommandSyntaxException("Unknown or incomplete command at '" + word + "'");
            }
            node = next;
        }
        return node;
    }
}
