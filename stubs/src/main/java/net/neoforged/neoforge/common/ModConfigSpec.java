package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for NeoForge's config spec: boolean options with their defaults and comments, in order. */
public class ModConfigSpec {
    private final List<BooleanValue> values;

    private ModConfigSpec(List<BooleanValue> values) {
        this.values = values;
    }

    public List<BooleanValue> getValues() {
        return values;
    }

    public static class Builder {
        private final List<BooleanValue> values = new ArrayList<>();
        private final List<String> comments = new ArrayList<>();

        /** Comments gather until the next define, which takes them all. */
        public Builder comment(String comment) {
            comments.add(comment);
            return this;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            BooleanValue value = new BooleanValue(path, defaultValue, List.copyOf(comments));
            comments.clear();
            values.add(value);
            return value;
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(List.copyOf(values));
        }
    }

    public static class BooleanValue {
        private final String path;
        private final boolean defaultValue;
        private final List<String> comments;
        private boolean value;

        BooleanValue(String path, boolean defaultValue, List<String> comments) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.comments = comments;
            this.value = defaultValue;
        }

        public String getPath() {
            return path;
        }

        public boolean getDefault() {
            return defaultValue;
        }

        public List<String> getComments() {
            return comments;
        }

        /**
         * This gives the default before any load, whereas NeoForge's get throws
         * IllegalStateException until the config is loaded.
         */
        public boolean get() {
            return value;
        }

        /**
         * This only changes this field, whereas NeoForge's set writes the value into the loaded
         * config.
         */
        public void set(boolean value) {
            this.value = value;
        }
    }
}
