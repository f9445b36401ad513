/*
 * Wraps a String-to-value function that parse simply applies, and provides three shared instances
 * for booleans, unchanged strings and comma-separated string sets.
 */
package com.midalia.regionguard.flag;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

public final class FlagType<T> {
	/**
	 * Accepts allow/true and deny/false in any letter case; any other text, including empty,
	 * throws IllegalArgumentException.
	 */
	public static final FlagType<Boolean> BOOLEAN = new FlagType<>(value -> {
		if (value.equalsIgnoreCase("allow") || value.equalsIgnoreCase("true")) {
			return true;
		}
		if (value.equalsIgnoreCase("deny") || value.equalsIgnoreCase("false")) {
			return false;
		}
		throw new IllegalArgumentException("Expected allow/deny or true/false.");
	});

	public static final FlagType<String> STRING = new FlagType<>(Function.identity());
	/**
	 * Splits on commas, trims, drops empty entries and keeps first-seen order without duplicates,
	 * so " a, b,,a" gives [a, b].
	 */
	public static final FlagType<Set<String>> STRING_SET = new FlagType<>(value -> Arrays.stream(value.split(","))
			.map(String::trim)
			.filter(entry -> !entry.isEmpty())
			.collect(Collectors.toCollection(LinkedHashSet::new)));

	private final Function<String, T> parser;

	public FlagType(Function<String, T> parser) {
		this.parser = parser;
	}

	public T parse(String raw) {
		return this.parser.apply(raw);
	}
}
