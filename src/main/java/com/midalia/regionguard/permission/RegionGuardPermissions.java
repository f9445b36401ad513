/*
 * Names the permission node strings for commands and for bypassing protections, and gathers all
 * fourteen into ALL in declaration order. Command access itself is decided by vanilla permission
 * level alone.
 */
package com.midalia.regionguard.permission;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;

public final class RegionGuardPermissions {
	public static final String COMMAND = "regionguard.command";
	public static final String COMMAND_DEFINE = "regionguard.command.define";
	public static final String COMMAND_REDEFINE = "regionguard.command.redefine";
	public static final String COMMAND_REMOVE = "regionguard.command.remove";
	public static final String COMMAND_LIST = "regionguard.command.list";
	public static final String COMMAND_INFO = "regionguard.command.info";
	public static final String COMMAND_FLAG = "regionguard.command.flag";
	public static final String COMMAND_MEMBERS = "regionguard.command.members";

	public static final String BYPASS_BUILD = "regionguard.bypass.build";
	public static final String BYPASS_INTERACT = "regionguard.bypass.interact";
	public static final String BYPASS_ENTRY = "regionguard.bypass.entry";
	public static final String BYPASS_PVP = "regionguard.bypass.pvp";
	public static final String BYPASS_MOB_SPAWNING = "regionguard.bypass.mob-spawning";
	public static final String BYPASS_MOB_ENTRY = "regionguard.bypass.mob-entry";

	/**
	 * List.of makes ALL unmodifiable and rejects null entries.
	 */
	public static final List<String> ALL = List.of(
			COMMAND,
			COMMAND_DEFINE,
			COMMAND_REDEFINE,
			COMMAND_REMOVE,
			COMMAND_LIST,
			COMMAND_INFO,
			COMMAND_FLAG,
			COMMAND_MEMBERS,
			BYPASS_BUILD,
			BYPASS_INTERACT,
			BYPASS_ENTRY,
			BYPASS_PVP,
			BYPASS_MOB_SPAWNING,
			BYPASS_MOB_ENTRY);

	private RegionGuardPermissions() {
	}

	/**
	 * Checks only whether the source has vanilla permission level 2 or higher, not any of the node
	 * strings above, so a level-0 player gets false.
	 */
	public static boolean canUseCommands(CommandSourceStack source) {
		return source.hasPermission(2);
	}
}
