// Stand-in for FML's ModConfig: a registered spec and its TOML file, written with defaults when missing.
package net.neoforged.fml.config;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;

import java.nio.file.Files;
import java.nio.file.Path;

import net.neoforged.neoforge.common.ModConfigSpec;

public class ModConfig {
    private final Type type;
    private final ModConfigSpec spec;
    private final String fileName;

    public ModConfig(Type type, ModConfigSpec spec, String fileName) {
        this.type = type;
        this.spec = spec;
        this.fileName = fileName;
    }

    public Type getType() {
        return type;
    }

    public ModConfigSpec getSpec() {
        return spec;
    }

    // Reads the file in the folder (writing the spec's defaults where missing) and hands the values to the spec.
    public void load(Path folder) throws java.io.IOException {
        Files.createDirectories(folder);
        try (CommentedFileConfig config = CommentedFileConfig.of(folder.resolve(fileName))) {
            config.load();
            if (spec.correct(config)) {
                config.save();
            }
            // FML posts ModConfigEvent.Loading after a load; nothing is posted here.
            spec.acceptConfig(config);
        }
    }

    public enum Type {
        COMMON, CLIENT, SERVER, STARTUP
    }
}
