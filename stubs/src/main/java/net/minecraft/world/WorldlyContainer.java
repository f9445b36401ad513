// Stand-in for Minecraft's WorldlyContainer: a container with sided slots.
package net.minecraft.world;

public interface WorldlyContainer {
}
