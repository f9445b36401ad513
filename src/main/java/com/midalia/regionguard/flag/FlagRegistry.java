/*
 * Keeps one process-wide table of flag keys by id, filled with the built-in flags by bootstrap()
 * and open to more register() calls. get() and values() read that same static map, so they only
 * see flags registered before the call.
 */
package com.midalia.regionguard.flag;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public final class FlagRegistry {
	/**
	 * Insertion order is kept, so values() lists flags in registration order. Registering an id
	 * again replaces the key but keeps its first position.
	 */
	private static final Map<String, FlagKey<?>> FLAGS = new LinkedHashMap<>();
	private static boolean bootstrapped;

	private FlagRegistry() {
	}

	/**
	 * Later calls return at once, because the guard is set only after every built-in flag is in.
	 */
	public static void bootstrap() {
		if (bootstrapped) {
			return;
		}
		register(Flags.BUILD);
		register(Flags.BLOCK_BREAK);
		register(Flags.BLOCK_PLACE);
		register(Flags.INTERACT);
		register(Flags.USE);
		register(Flags.CHEST_ACCESS);
		register(Flags.INTERACT_ALLOW);
		register(Flags.INTERACT_DENY);
		register(Flags.CHEST_ACCESS_ALLOW);
		register(Flags.CHEST_ACCESS_DENY);
		register(Flags.ENTRY);
		register(Flags.PVP);
		register(Flags.MOB_SPAWNING);
		register(Flags.MOB_ENTRY);
		register(Flags.MOB_SPAWNING_ALLOW_ONLY);
		register(Flags.MOB_SPAWNING_DENY_ONLY);
		register(Flags.PASSIVE_ENTITY_DAMAGE);
		register(Flags.FIRE_SPREAD);
		register(Flags.TNT);
		register(Flags.CREEPER_EXPLOSION);
		register(Flags.OTHER_EXPLOSION);
		register(Flags.WEATHER);
		register(Flags.THUNDER);
		register(Flags.BEACON);
		register(Flags.PIXELMON_SPAWN);
		register(Flags.PIXELMON_ENTRY);
		register(Flags.PIXELMON_PLAYER);
		register(Flags.GREETING);
		register(Flags.FAREWELL);
		register(Flags.DENY_MESSAGE);
		bootstrapped = true;
	}

	public static void register(FlagKey<?> flag) {
		FLAGS.put(flag.id(), flag);
	}

	public static FlagKey<?> get(String id) {
		return FLAGS.get(id);
	}

	public static Collection<FlagKey<?>> values() {
		return FLAGS.values();
	}
}
