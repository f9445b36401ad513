/*
 * Holds one dimension's regions keyed by id in insertion order and answers position queries by
 * scanning every region.
 */
package com.midalia.regionguard.region;

import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;

public final class RegionManager
{
    private final String dimensionId;
    private final Map<String, CuboidRegion> regions = new LinkedHashMap<>();

    public RegionManager(final String dimensionId)
    {
        this.dimensionId = dimensionId;
    }

    public String dimensionId()
    {
        return this.dimensionId;
    }

    /**
     * Returns the live map, so changes made through it alter this manager.
     */
    public Map<String, CuboidRegion> regions()
    {
        return this.regions;
    }

    public boolean hasRegion(final String id)
    {
        return this.regions.containsKey(id);
    }

    public void addRegion(final CuboidRegion region)
    {
        // A region with an existing id replaces the old one.
        this.regions.put(region.id(), region);
    }

    public boolean removeRegion(final String id)
    {
        return this.regions.remove(id) != null;
    }

    public Optional<CuboidRegion> getRegion(final String id)
    {
        return Optional.ofNullable(this.regions.get(id));
    }

    /**
     * Empty when no region contains the position.
     */
    public Optional<CuboidRegion> highestPriorityRegionAt(final BlockPos pos)
    {
        return this.regions.values().stream()
                .filter(region -> region.contains(pos))
                .max(Comparator.comparingInt(CuboidRegion::priority));
    }

    /**
     * Returns every containing region in insertion order as an unmodifiable list.
     */
    public Collection<CuboidRegion> allAt(final BlockPos pos)
    {
        return this.regions.values().stream()
                .filter(region -> region.contains(pos))
                .toList();
    }
}
