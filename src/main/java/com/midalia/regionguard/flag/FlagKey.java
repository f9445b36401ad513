/*
 * Pairs a string id with a FlagType parser and a default value; parse hands raw text straight to
 * that type's parser.
 */
package com.midalia.regionguard.flag;

public final class FlagKey<T> {
	private final String id;
	private final FlagType<T> type;
	private final T defaultValue;

	public FlagKey(String id, FlagType<T> type, T defaultValue) {
		this.id = id;
		this.type = type;
		this.defaultValue = defaultValue;
	}

	public String id() {
		return this.id;
	}

	public T defaultValue() {
		return this.defaultValue;
	}

	public T parse(String raw) {
		return this.type.parse(raw);
	}
}
