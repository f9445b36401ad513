/*
 * Reads a player's current WorldEdit selection through reflection alone, so this class loads and
 * runs whether or not WorldEdit is installed. getSelection walks from the WorldEdit singleton to
 * its session manager, then to the player's local session, its selection world and the selected
 * region. It turns the region's minimum and maximum points into a Selection of two BlockPos
 * corners. The session is looked up in three stages in order: a player object wrapped by a
 * platform adapter, then a dynamic proxy posing as a session owner, then a scan of the manager's
 * session collections matching by name or UUID. Every failure ends in an empty Optional, and only
 * unexpected exceptions and a missing session are logged.
 */
package com.midalia.regionguard.compat.worldedit;

import com.midalia.regionguard.RegionGuardMod;
import com.midalia.regionguard.selection.Selection;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;

public final class WorldEditSelectionProvider {

    // Candidate WorldEdit adapter class names, tried in order
    private static final String[] ADAPTER_CLASSES = new String[] {
            "com.sk89q.worldedit.neoforge.ForgeAdapter",
            "com.sk89q.worldedit.forge.ForgeAdapter",
            "com.sk89q.worldedit.neoforge.NeoForgeAdapter",
            "com.sk89q.worldedit.neoforge.adapter.ForgeAdapter",
            "com.sk89q.worldedit.forge.adapter.ForgeAdapter"
    };

    /**
     * Each null along the chain stops the walk with an empty result. Exceptions from deeper
     * helpers reach the outer catch and are logged there.
     */
    public Optional<Selection> getSelection(final ServerPlayer player) {
        try {
            // WorldEdit.getInstance()
            final Object worldEdit = invokeStatic("com.sk89q.worldedit.WorldEdit", "getInstance");
            if (worldEdit == null)
                return Optional.empty();

            // WorldEdit#getSessionManager
            final Object sessionManager = invokeNoArgs(worldEdit, "getSessionManager");
            if (sessionManager == null)
                return Optional.empty();

            // Reaching here means WorldEdit is loaded, so a null session is treated as noteworthy
            // and logged as a warning instead of passing silently.
            final Object localSession = resolveLocalSession(sessionManager, player);
            if (localSession == null) {
                RegionGuardMod.LOGGER.warn(
                        RegionGuardMod.get().locale().get("startup.worldedit_session_missing"));
                return Optional.empty();
            }
            // localSession.getSelectionWorld()
            final Object selectionWorld = invokeNoArgs(localSession, "getSelectionWorld");
            if (selectionWorld == null)
                return Optional.empty();

            // localSession.getSelection(selectionWorld)
            final Object region;
            try {
                // Reflection wraps anything thrown by the target in InvocationTargetException, so
                // the real cause has to be read from getCause.
                region = invokeSingleArg(localSession, "getSelection", selectionWorld);
            } catch (final InvocationTargetException ex) {
                // An IncompleteRegionException means the player has not set both corners yet. That
                // is a normal state, so it gives an empty result without logging.
                if (isIncompleteRegion(ex.getCause())) {
                    return Optional.empty();
                }
                // Any other cause is rethrown to the Throwable catch below, where it is logged as
                // a selection failure.
                throw ex;
            }
            if (region == null)
                return Optional.empty();

            // Get min/max points as WorldEdit vectors
            final Object min = invokeNoArgs(region, "getMinimumPoint");
            final Object max = invokeNoArgs(region, "getMaximumPoint");
            if (min == null || max == null)
                return Optional.empty();

            return Optional.of(new Selection(
                    toBlockPos(min),
                    toBlockPos(max)));

        } catch (final ClassNotFoundException ignored) {
            return Optional.empty();
        } catch (final Throwable t) {
            RegionGuardMod.LOGGER.error(
                    RegionGuardMod.get().locale().get("startup.worldedit_selection_failed"), t);
            return Optional.empty();
        }
    }

    /**
     * Class.forName also initialises the class, so a load error other than ClassNotFoundException
     * would propagate rather than return false.
     */
    public boolean isAvailable() {
        try {
            Class.forName("com.sk89q.worldedit.WorldEdit");
            return true;
        } catch (final ClassNotFoundException ex) {
            return false;
        }
    }

    /**
     * Each stage runs only when the previous one produced no session. Exceptions from
     * tryGetSession other than NoSuchMethodException propagate to getSelection's logged catch.
     */
    private static Object resolveLocalSession(final Object sessionManager, final ServerPlayer player) throws Exception {
        final Object actor = adaptPlayer(player);
        if (actor != null) {
            final Object fromActor = tryGetSession(sessionManager, actor);
            if (fromActor != null)
                return fromActor;
        }

        final Object proxyOwner = createSessionOwnerProxy(player);
        if (proxyOwner != null) {
            final Object fromProxy = tryGetSession(sessionManager, proxyOwner);
            if (fromProxy != null)
                return fromProxy;
        }

        return findSessionByOwnerInfo(sessionManager, player);
    }

    /**
     * For each candidate class in order, the method scans public static one-argument methods that
     * accept the player's runtime class. It keeps those named like an adapter or returning a
     * WorldEdit player, actor or session-owner type, and returns the first non-null result. The
     * order of getMethods is not specified, so when several methods qualify, which one wins is not
     * fixed. Exceptions thrown by an invoked method propagate.
     */
    private static Object adaptPlayer(final ServerPlayer player) throws Exception {
        for (final String className : ADAPTER_CLASSES) {
            try {
                final Class<?> adapterClass = Class.forName(className);

                for (final Method method : adapterClass.getMethods()) {
                    if (!Modifier.isStatic(method.getModifiers()))
                        continue;
                    if (method.getParameterCount() != 1)
                        continue;

                    final Class<?> param = method.getParameterTypes()[0];
                    // A parameter typed as the player's class or any supertype, including Object,
                    // passes this check. The name and return-type filter below keeps unrelated
                    // methods out.
                    if (!param.isAssignableFrom(player.getClass()))
                        continue;

                    final String returnName = method.getReturnType().getName();
                    final String methodName = method.getName();
                    final boolean likelyPlayerAdapter =
                            methodName.equals("adapt")
                                    || methodName.equals("adaptPlayer")
                                    || methodName.equals("wrapPlayer")
                                    || returnName.contains("worldedit.entity.Player")
                                    || returnName.contains("worldedit.extension.platform.Actor")
                                    || returnName.contains("worldedit.session.SessionOwner");

                    if (!likelyPlayerAdapter)
                        continue;
                    final Object result = method.invoke(null, player);
                    if (result != null) {
                        return result;
                    }
                }
            } catch (final ClassNotFoundException ignored) {
                // Try next known class name.
            }
        }
        return null;
    }

    /**
     * The proxy implements only the SessionOwner interface and answers from the player's name and
     * UUID, which are captured once here. Any failure, such as the interface not loading, gives
     * null, so the next lookup stage runs.
     */
    private static Object createSessionOwnerProxy(final ServerPlayer player) {
        try {
            final Class<?> sessionOwnerClass = Class.forName("com.sk89q.worldedit.session.SessionOwner");
            final UUID uuid = player.getUUID();
            final String name = player.getGameProfile().getName();

            return Proxy.newProxyInstance(
                    sessionOwnerClass.getClassLoader(),
                    new Class<?>[] { sessionOwnerClass },
                    (proxy, method, args) -> {
                        switch (method.getName()) {
                            case "getName":
                                return name;
                            case "getUniqueId":
                                return uuid;
                            case "getSessionKey":
                                return uuid.toString();
                            case "isActive":
                                return true;
                            case "toString":
                                return "RegionGuardSessionOwnerProxy{" + name + "/" + uuid + "}";
                            case "hashCode":
                                return uuid.hashCode();
                            case "equals":
                                // Equality is by identity, so two proxies built for the same
                                // player never compare equal.
                                return proxy == args[0];
                            default:
                                // A proxy handler that returns null for a primitive return type
                                // causes a NullPointerException at the call site. Primitive
                                // returns therefore get zero or false here.
                                return defaultValue(method.getReturnType());
                        }
                    });
        } catch (final Throwable ignored) {
            return null;
        }
    }

    /**
     * getIfPresent is tried first so an existing session is found without going through get. If it
     * is missing or returns null, get is tried next. A NoSuchMethodException means no one-argument
     * overload accepts this owner's class.
     */
    private static Object tryGetSession(final Object sessionManager, final Object owner) throws Exception {
        if (owner == null)
            return null;

        // Try getIfPresent before get.
        try {
            final Object existing = invokeSingleArg(sessionManager, "getIfPresent", owner);
            if (existing != null)
                return existing;
        } catch (final NoSuchMethodException ignored) {
            // Fall through.
        }

        try {
            return invokeSingleArg(sessionManager, "get", owner);
        } catch (final NoSuchMethodException ignored) {
            return null;
        }
    }

    /**
     * Every public no-argument method that returns an Iterable, or whose name contains "session"
     * in any case, is invoked and its elements are checked. An error reading one session skips
     * only that session. An error invoking a manager method aborts the whole scan with null.
     */
    private static Object findSessionByOwnerInfo(final Object sessionManager, final ServerPlayer player) {
        final String wantedName = player.getGameProfile().getName();
        final String wantedUuid = player.getUUID().toString();

        try {
            for (final Method method : sessionManager.getClass().getMethods()) {
                if (method.getParameterCount() != 0)
                    continue;
                if (!Iterable.class.isAssignableFrom(method.getReturnType())
                        && !method.getName().toLowerCase().contains("session"))
                    continue;

                final Object sessionsObj = method.invoke(sessionManager);
                // Methods picked only by their name can return something that is not iterable.
                // They are invoked but their result is ignored.
                if (!(sessionsObj instanceof Iterable<?> sessions))
                    continue;

                for (final Object session : sessions) {
                    if (session == null)
                        continue;

                    try {
                        final Object owner = invokeNoArgs(session, "getOwner");
                        if (ownerMatches(owner, wantedName, wantedUuid)) {
                            return session;
                        }
                    } catch (final Throwable ignored) {
                        // Keep scanning.
                    }
                }
            }
        } catch (final Throwable ignored) {
            return null;
        }
        return null;
    }

    /**
     * Each accessor that exists is tried in turn, and its value's string form is compared,
     * ignoring case, with the player's name and UUID string. For example, an owner whose
     * getUniqueId returns the player's UUID matches, because String.valueOf gives the same
     * hyphenated text as wantedUuid. If no accessor matches, the owner's own toString is compared
     * last.
     */
    private static boolean ownerMatches(final Object owner, final String wantedName, final String wantedUuid) {
        if (owner == null)
            return false;

        for (final String methodName : Arrays.asList("getName", "getSessionKey", "getUniqueId", "getUniqueID", "id", "name")) {
            try {
                final Object value = invokeNoArgs(owner, methodName);
                if (value == null)
                    continue;
                final String s = String.valueOf(value);
                if (wantedName.equalsIgnoreCase(s) || wantedUuid.equalsIgnoreCase(s)) {
                    return true;
                }
            } catch (final Throwable ignored) {
                // Keep checking next candidate.
            }
        }
        return wantedName.equalsIgnoreCase(String.valueOf(owner)) || wantedUuid.equalsIgnoreCase(String.valueOf(owner));
    }

    private static Object defaultValue(final Class<?> type) {
        if (!type.isPrimitive())
            return null;
        if (type == boolean.class)
            return false;
        if (type == byte.class)
            return (byte) 0;
        if (type == short.class)
            return (short) 0;
        if (type == int.class)
            return 0;
        if (type == long.class)
            return 0L;
        if (type == float.class)
            return 0f;
        if (type == double.class)
            return 0d;
        if (type == char.class)
            return (char) 0;
        return null;
    }

    /* ---------- Reflection helpers (no compile-time dependency on WorldEdit) ---------- */

    private static Object invokeStatic(final String className, final String methodName) throws Exception {
        final Class<?> type = Class.forName(className);
        final Method method = type.getMethod(methodName);
        return method.invoke(null);
    }

    private static Object invokeNoArgs(final Object target, final String methodName) throws Exception {
        final Method method = target.getClass().getMethod(methodName);
        return method.invoke(target);
    }

    /**
     * The first public method in reflection order with this name and one parameter that accepts
     * the argument's runtime class is invoked. A null argument never matches, so it always ends in
     * NoSuchMethodException.
     */
    private static Object invokeSingleArg(final Object target, final String methodName, final Object arg) throws Exception {
        for (final Method method : target.getClass().getMethods()) {
            if (!method.getName().equals(methodName))
                continue;
            if (method.getParameterCount() != 1)
                continue;

            final Class<?> param = method.getParameterTypes()[0];
            if (arg != null && param.isAssignableFrom(arg.getClass())) {
                return method.invoke(target, arg);
            }
        }
        throw new NoSuchMethodException("No compatible method " + methodName + " found on " + target.getClass().getName());
    }

    private static boolean isIncompleteRegion(final Throwable throwable) {
        // The exception is matched by its exact class name because it cannot be referenced at
        // compile time. Subclasses of it therefore do not match.
        return throwable != null && "com.sk89q.worldedit.IncompleteRegionException".equals(throwable.getClass().getName());
    }

    /**
     * Each axis is resolved on its own: getBlockX, then getX, then x. Vector types that expose any
     * one of these spellings can therefore be read.
     */
    private static BlockPos toBlockPos(final Object blockVector3) throws Exception {
        final int x = readInt(blockVector3, "x", "getBlockX", "getX");
        final int y = readInt(blockVector3, "y", "getBlockY", "getY");
        final int z = readInt(blockVector3, "z", "getBlockZ", "getZ");
        return new BlockPos(x, y, z);
    }

    /**
     * A candidate that exists but returns something other than a Number is skipped in favour of
     * the next one. Exceptions thrown by an invoked accessor propagate rather than being skipped.
     */
    private static int readInt(final Object target, final String fieldMethod, final String... methodCandidates) throws Exception {
        for (final String methodName : methodCandidates) {
            try {
                final Method method = target.getClass().getMethod(methodName);
                final Object value = method.invoke(target);
                // intValue truncates toward zero, so a double coordinate of -3.7 becomes -3, not
                // -4.
                if (value instanceof Number number) {
                    return number.intValue();
                }
            } catch (final NoSuchMethodException ignored) {
                // Try next candidate.
            }
        }

        // Fallback for method spellings like x() instead of getX().
        try {
            final Method method = target.getClass().getMethod(fieldMethod);
            final Object value = method.invoke(target);
            if (value instanceof Number number) {
                return number.intValue();
            }
        } catch (final NoSuchMethodException ignored) {
            // Continue to explicit exception below.
        }

        throw new NoSuchMethodException("Unable to read coordinate from " + target.getClass().getName());
    }
}
