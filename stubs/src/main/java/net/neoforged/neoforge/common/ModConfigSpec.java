// Stand-in for NeoForge's ModConfigSpec: boolean settings with comments, read from a night-config TOML file.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.UnmodifiableConfig;

import java.util.ArrayList;
import java.util.List;

public final class ModConfigSpec {
    private final List<BooleanValue> values;
    private UnmodifiableConfig config;

    private ModConfigSpec(List<BooleanValue> values) {
        this.values = values;
    }

    // Puts each missing or mistyped value back to its default; true when anything changed.
    public boolean correct(CommentedConfig target) {
        boolean changed = false;
        for (BooleanValue value : values) {
            // Keys the spec does not define are kept here, whereas NeoForge's correction removes
            // them.
            if (!(target.get(value.path) instanceof Boolean)) {
                target.set(value.path, value.defaultValue);
                changed = true;
            }
            // A changed comment does not count as a change here, so it is saved only alongside a
            // value fix; NeoForge's counts it.
            target.setComment(value.path, value.comment);
        }
        return changed;
    }

    public void acceptConfig(UnmodifiableConfig loaded) {
        config = loaded;
    }

    public static final class Builder {
        private final List<BooleanValue> values = new ArrayList<>();
        private final List<String> section = new ArrayList<>();
        private String comment = "";

        public Builder push(String name) {
            section.add(name);
            return this;
        }

        public Builder pop() {
            section.remove(section.size() - 1);
            return this;
        }

        public Builder comment(String text) {
            comment = text;
            return this;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            List<String> path = new ArrayList<>(section);
            path.add(name);
            BooleanValue value = new BooleanValue(path, defaultValue, comment);
            values.add(value);
            comment = "";
            return value;
        }

        public ModConfigSpec build() {
            ModConfigSpec spec = new ModConfigSpec(values);
            values.forEach(value -> value.spec = spec);
            return spec;
        }
    }

    public static final class BooleanValue {
        private final List<String> path;
        private final boolean defaultValue;
        private final String comment;
        private ModConfigSpec spec;

        private BooleanValue(List<String> path, boolean defaultValue, String comment) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.comment = comment;
        }

        public Boolean getRaw() {
            Object value = spec.config == null ? null : spec.config.get(path);
            return value instanceof Boolean flag ? flag : defaultValue;
        }
    }
}
