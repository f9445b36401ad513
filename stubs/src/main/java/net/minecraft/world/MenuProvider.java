// Stand-in for Minecraft's MenuProvider: a block entity that opens a menu.
package net.minecraft.world;

/**
 * Minecraft's declares createMenu and getDisplayName; this declares nothing.
 */
public interface MenuProvider {
}
