/*
 * Models a box-shaped region inside one dimension, bounded by two corner blocks and carrying owner
 * and member UUID sets, a priority, an optional parent id and a map of flag values keyed by flag
 * id. Flag writes and reads both pass through normalizeFlagValue, which coerces values for flags
 * whose default is a Set toward a Set. getFlag also writes normalized values back and moves a
 * value stored under the old beacon key. Unset flags fall back to the key's default, and Set
 * defaults are copied first. The collection accessors hand out the live internal map and sets, so
 * callers that change them change the region itself.
 */
package com.midalia.regionguard.region;

import com.midalia.regionguard.flag.FlagKey;
import com.midalia.regionguard.flag.Flags;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

public final class CuboidRegion
{
    private final String id;
    private final String dimensionId;
    private final BlockPos min;
    private final BlockPos max;
    /**
     * Entries can hold raw values, such as a list or a string put through flags(), until getFlag
     * normalizes them and stores the result.
     */
    private final Map<String, Object> flags = new HashMap<>();
    private final Set<UUID> owners = new HashSet<>();
    private final Set<UUID> members = new HashSet<>();
    /**
     * Starts at 0; parent stays null until setParent is called.
     */
    private int priority;
    private String parent;

    public CuboidRegion(final String id, final String dimensionId, final BlockPos min, final BlockPos max)
    {
        this.id = id;
        this.dimensionId = dimensionId;
        this.min = min;
        this.max = max;
    }

    public String id()
    {
        return this.id;
    }

    public String dimensionId()
    {
        return this.dimensionId;
    }

    public BlockPos min()
    {
        return this.min;
    }

    public BlockPos max()
    {
        return this.max;
    }

    public Map<String, Object> flags()
    {
        return this.flags;
    }

    public Set<UUID> owners()
    {
        return this.owners;
    }

    public Set<UUID> members()
    {
        return this.members;
    }

    public int priority()
    {
        return this.priority;
    }

    public void setPriority(final int priority)
    {
        this.priority = priority;
    }

    public String parent()
    {
        return this.parent;
    }

    public void setParent(final String parent)
    {
        this.parent = parent;
    }

    /**
     * Both corners are inclusive: with min x=0 and max x=10, block x=10 is inside and x=11 is not.
     * This assumes min is not greater than max on any axis, since nothing here swaps them.
     */
    public boolean contains(final BlockPos pos)
    {
        return pos.getX() >= this.min.getX() && pos.getX() <= this.max.getX()
                && pos.getY() >= this.min.getY() && pos.getY() <= this.max.getY()
                && pos.getZ() >= this.min.getZ() && pos.getZ() <= this.max.getZ();
    }

    /**
     * Entity positions are continuous, so each upper bound is raised by one to reach the far face
     * of the max block. With max x=10, x=10.9 and x=11.0 count as inside, but x=11.01 does not.
     */
    public boolean contains(final Vec3 pos)
    {
        return pos.x >= this.min.getX() && pos.x <= this.max.getX() + 1
                && pos.y >= this.min.getY() && pos.y <= this.max.getY() + 1
                && pos.z >= this.min.getZ() && pos.z <= this.max.getZ() + 1;
    }

    public void addOwner(final UUID uuid)
    {
        this.owners.add(uuid);
    }

    public void removeOwner(final UUID uuid)
    {
        this.owners.remove(uuid);
    }

    public void addMember(final UUID uuid)
    {
        this.members.add(uuid);
    }

    public void removeMember(final UUID uuid)
    {
        this.members.remove(uuid);
    }

    public boolean isOwner(final UUID uuid)
    {
        return this.owners.contains(uuid);
    }

    public boolean isMember(final UUID uuid)
    {
        return this.members.contains(uuid);
    }

    public boolean isOwnerOrMember(final UUID uuid)
    {
        return isOwner(uuid) || isMember(uuid);
    }

    public <T> void setFlag(final FlagKey<T> key, final T value)
    {
        // A null value is stored as a null mapping. hasExplicitFlag then reports the flag as set,
        // while getFlag returns the default.
        this.flags.put(key.id(), normalizeFlagValue(key, value));
    }

    public void setFlagUntyped(final FlagKey<?> key, final Object value)
    {
        // Stores values the same way as setFlag, but nothing checks that the value fits the key's
        // type.
        this.flags.put(key.id(), normalizeFlagValue(key, value));
    }

    public boolean hasExplicitFlag(final FlagKey<?> key)
    {
        return this.flags.containsKey(key.id());
    }

    @SuppressWarnings("unchecked")
    public <T> T getFlag(final FlagKey<T> key)
    {
        final Object value = this.flags.get(key.id());
        if (value == null)
        {
            // Move a value stored under the old "beacon-buffs" key over to "beacon".
            if (Flags.BEACON.id().equals(key.id()))
            {
                final Object legacyValue = this.flags.get("beacon-buffs");
                if (legacyValue != null)
                {
                    final Object legacy = normalizeFlagValue(key, legacyValue);
                    this.flags.put(key.id(), legacy);
                    // Dropping the old key means this migration runs only once per region.
                    this.flags.remove("beacon-buffs");
                    return (T) legacy;
                }
            }
            return copyDefaultValue(key);
        }

        // The value is written back only when normalizing created a new object (an identity
        // check). For example, a stored list becomes a LinkedHashSet on its first read.
        final Object normalized = normalizeFlagValue(key, value);
        if (normalized != value)
        {
            this.flags.put(key.id(), normalized);
        }
        return (T) normalized;
    }

    @SuppressWarnings("unchecked")
    private <T> T copyDefaultValue(final FlagKey<T> key)
    {
        final T defaultValue = key.defaultValue();
        // Copying means changes to the returned set never reach the object that defaultValue
        // returned.
        if (defaultValue instanceof Set<?> set)
        {
            return (T) new LinkedHashSet<>(set);
        }
        return defaultValue;
    }

    private Object normalizeFlagValue(final FlagKey<?> key, final Object value)
    {
        if (value == null)
        {
            return null;
        }

        // Only flags whose default is a Set are coerced; values for every other flag pass through
        // unchanged.
        if (key.defaultValue() instanceof Set<?>)
        {
            if (value instanceof Set<?>)
            {
                // An existing Set is kept as it is, even if its elements are not strings.
                return value;
            }

            // Null entries and entries that are blank after trimming are dropped, and order is
            // kept. For example, ["a ", null, "", " b", "a"] becomes {"a", "b"}.
            if (value instanceof Collection<?> collection)
            {
                final LinkedHashSet<String> normalized = new LinkedHashSet<>();
                for (final Object entry : collection)
                {
                    if (entry == null)
                    {
                        continue;
                    }

                    final String str = String.valueOf(entry).trim();
                    if (!str.isEmpty())
                    {
                        normalized.add(str);
                    }
                }
                return normalized;
            }

            if (value instanceof String str)
            {
                // A single string is handed to the key's own parser.
                return key.parse(str);
            }

            // Any other type, such as a number, is replaced by an empty set, so the value is lost.
            return new LinkedHashSet<String>();
        }

        return value;
    }

    /**
     * This calls getFlag, so it can rewrite stored flags through normalization or the beacon
     * migration; describing a region is not read-only.
     */
    public String describe()
    {
        return "Region{" +
                "id='" + this.id + '\'' +
                ", dimension='" + this.dimensionId + '\'' +
                ", min=" + this.min +
                ", max=" + this.max +
                ", priority=" + this.priority +
                ", owners=" + this.owners.size() +
                ", members=" + this.members.size() +
                ", entry=" + getFlag(Flags.ENTRY) +
                ", mob-spawning=" + getFlag(Flags.MOB_SPAWNING) +
                ", mob-entry=" + getFlag(Flags.MOB_ENTRY) +
                ", passive-entity-damage=" + getFlag(Flags.PASSIVE_ENTITY_DAMAGE) +
                ", weather=" + getFlag(Flags.WEATHER) +
                ", thunder=" + getFlag(Flags.THUNDER) +
                ", beacon=" + getFlag(Flags.BEACON) +
                ", pixelmon-entry=" + getFlag(Flags.PIXELMON_ENTRY) +
                ", pixelmon-player=" + getFlag(Flags.PIXELMON_PLAYER) +
                ", pixelmon-spawn=" + getFlag(Flags.PIXELMON_SPAWN) +
                '}';
    }
}
