/*
 * Declares the shared flag keys, each with an id, a parser type and a default value. Every Boolean
 * flag defaults to true, every string-set flag to an empty LinkedHashSet, and each string flag to
 * fixed text. The block and environment handlers pass some of these constants to ProtectionChecks
 * to decide whether to cancel an event.
 */
package com.midalia.regionguard.flag;

import java.util.LinkedHashSet;
import java.util.Set;

public final class Flags {
	/**
	 * Ids are lowercase hyphenated strings; a Boolean key such as BUILD parses "Deny" to false,
	 * while "yes" throws IllegalArgumentException through FlagType.BOOLEAN.
	 */
	public static final FlagKey<Boolean> BUILD = new FlagKey<>("build", FlagType.BOOLEAN, true);
	public static final FlagKey<Boolean> BLOCK_BREAK = new FlagKey<>("block-break", FlagType.BOOLEAN, true);
	public static final FlagKey<Boolean> BLOCK_PLACE = new FlagKey<>("block-place", FlagType.BOOLEAN, true);
	public static final FlagKey<Boolean> INTERACT = new FlagKey<>("interact", FlagType.BOOLEAN, true);
	public static final FlagKey<Boolean> USE = new FlagKey<>("use", FlagType.BOOLEAN, true);
	public static final FlagKey<Boolean> CHEST_ACCESS = new FlagKey<>("chest-access", FlagType.BOOLEAN, true);
	/**
	 * Each set key owns one mutable LinkedHashSet, and defaultValue hands that same instance to
	 * every caller, so callers must not modify it.
	 */
	public static final FlagKey<Set<String>> INTERACT_ALLOW = new FlagKey<>("interact-allow", FlagType.STRING_SET, new LinkedHashSet<>());
	public static final FlagKey<Set<String>> INTERACT_DENY = new FlagKey<>("interact-deny", FlagType.STRING_SET, new LinkedHashSet<>());
	public static final FlagKey<Set<String>> CHEST_ACCESS_ALLOW = new FlagKey<>("chest-access-allow", FlagType.STRING_SET, new LinkedHashSet<>());
	public static final FlagKey<Set<String>> CHEST_ACCESS_DENY = new FlagKey<>("chest-access-deny", FlagType.STRING_SET, new LinkedHashSet<>());
	public static final FlagKey<Boolean> ENTRY = new FlagKey<>("entry", FlagType.BOOLEAN, true);
	public static final FlagKey<Boolean> PVP = new FlagKey<>("pvp", FlagType.BOOLEAN, true);
	public static final FlagKey<Boolean> MOB_SPAWNING = new FlagKey<>("mob-spawning", FlagType.BOOLEAN, true);
	public static final FlagKey<Boolean> MOB_ENTRY = new FlagKey<>("mob-entry", FlagType.BOOLEAN, true);
	/**
	 * Allow-only and deny-only take comma lists, so "zombie, skeleton" parses to [zombie,
	 * skeleton] and an empty string parses to an empty set.
	 */
	public static final FlagKey<Set<String>> MOB_SPAWNING_ALLOW_ONLY = new FlagKey<>("mob-spawning-allow-only", FlagType.STRING_SET, new LinkedHashSet<>());
	public static final FlagKey<Set<String>> MOB_SPAWNING_DENY_ONLY = new FlagKey<>("mob-spawning-deny-only", FlagType.STRING_SET, new LinkedHashSet<>());
	public static final FlagKey<Boolean> PASSIVE_ENTITY_DAMAGE = new FlagKey<>("passive-entity-damage", FlagType.BOOLEAN, true);
	public static final FlagKey<Boolean> FIRE_SPREAD = new FlagKey<>("fire-spread", FlagType.BOOLEAN, true);
	public static final FlagKey<Boolean> TNT = new FlagKey<>("tnt", FlagType.BOOLEAN, true);
	public static final FlagKey<Boolean> CREEPER_EXPLOSION = new FlagKey<>("creeper-explosion", FlagType.BOOLEAN, true);
	public static final FlagKey<Boolean> OTHER_EXPLOSION = new FlagKey<>("other-explosion", FlagType.BOOLEAN, true);
	/**
	 * STRING does no validation, so any raw text is kept exactly as given, with "server" as the
	 * default.
	 */
	public static final FlagKey<String> WEATHER = new FlagKey<>("weather", FlagType.STRING, "server");
	public static final FlagKey<Boolean> THUNDER = new FlagKey<>("thunder", FlagType.BOOLEAN, true);
	public static final FlagKey<Set<String>> BEACON = new FlagKey<>("beacon", FlagType.STRING_SET, new LinkedHashSet<>());
	public static final FlagKey<Boolean> PIXELMON_SPAWN = new FlagKey<>("pixelmon-spawn", FlagType.BOOLEAN, true);
	public static final FlagKey<Boolean> PIXELMON_ENTRY = new FlagKey<>("pixelmon-entry", FlagType.BOOLEAN, true);
	public static final FlagKey<Boolean> PIXELMON_PLAYER = new FlagKey<>("pixelmon-player", FlagType.BOOLEAN, true);
	/**
	 * Greeting and farewell default to empty text, while the deny message has fixed default
	 * wording.
	 */
	public static final FlagKey<String> GREETING = new FlagKey<>("greeting", FlagType.STRING, "");
	public static final FlagKey<String> FAREWELL = new FlagKey<>("farewell", FlagType.STRING, "");
	public static final FlagKey<String> DENY_MESSAGE = new FlagKey<>("deny-message", FlagType.STRING, "You cannot do that here.");

	/**
	 * Private so that the class serves only as a holder of constants.
	 */
	private Flags() {
	}
}
