// Stand-in for Minecraft's Holder: a registered value together with its id.
package net.minecraft.core;

import net.minecraft.resources.ResourceLocation;

public final class Holder<T> {
    private final ResourceLocation key;
    private final T value;

    public Holder(ResourceLocation key, T value) {
        this.key = key;
        this.value = value;
    }

    public T value() {
        return value;
    }

    public String getRegisteredName() {
        return key.toString();
    }
}
