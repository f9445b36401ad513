/*
 * Builds a server config spec with two boolean options under "general" and mirrors their values
 * into static fields that callers read through plain getters. The fields keep their true defaults
 * until a load or reload event for this spec triggers bake.
 */
package com.midalia.regionguard;

import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

public final class RegionGuardServerConfig {
    public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.BooleanValue ALLOW_FALLBACK_SELECTION;
    public static final ModConfigSpec.BooleanValue ENABLE_PIXELMON_COMPAT;

    /**
     * These are volatile because config events write them while other threads may read them, and
     * they default to true to match the spec defaults.
     */
    private static volatile boolean allowFallbackSelection = true;
    private static volatile boolean enablePixelmonCompat = true;

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        builder.push("general");
        ALLOW_FALLBACK_SELECTION = builder
                .comment("Allow RegionGuard to keep its own pos1/pos2 fallback selection when WorldEdit is not available.")
                .define("allowFallbackSelection", true);
        ENABLE_PIXELMON_COMPAT = builder
                .comment("Enable the Pixelmon compatibility bridge when Pixelmon is present.")
                .define("enablePixelmonCompat", true);
        builder.pop();
        SPEC = builder.build();
    }

    private RegionGuardServerConfig() {}

    public static boolean allowFallbackSelection() {
        return allowFallbackSelection;
    }

    public static boolean enablePixelmonCompat() {
        return enablePixelmonCompat;
    }

    public static void onConfigLoaded(ModConfigEvent event) {
        // Checking both the type and the identity of the spec makes events for any other config
        // leave these values unchanged.
        if (event.getConfig().getType() == ModConfig.Type.SERVER && event.getConfig().getSpec() == SPEC) {
            bake();
        }
    }

    private static void bake() {
        // Boolean.TRUE.equals turns a null or non-true raw value into false, so unboxing cannot
        // throw.
        allowFallbackSelection = Boolean.TRUE.equals(ALLOW_FALLBACK_SELECTION.getRaw());
        enablePixelmonCompat = Boolean.TRUE.equals(ENABLE_PIXELMON_COMPAT.getRaw());
    }
}
