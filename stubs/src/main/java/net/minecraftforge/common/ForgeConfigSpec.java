// Stand-in for Forge 47's ForgeConfigSpec: defines the values, corrects a loaded config against them and saves the fixes.
package net.minecraftforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.FileConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;
    private CommentedConfig config;

    private ForgeConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
    }

    public void setConfig(CommentedConfig config) {
        this.config = config;
        boolean corrected = false;
        for (ConfigValue<?> value : values) {
            Object raw = config.get(value.path);
            Object fixed = value.corrector.apply(raw);
            if (!fixed.equals(raw)) {
                config.set(value.path, fixed);
                config.setComment(value.path, value.comment);
                corrected = true;
            }
        }
        if (corrected && config instanceof FileConfig file) {
            file.save();
        }
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String comment;

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(path, raw -> raw instanceof Number number
                    ? Math.max(min, Math.min(max, number.doubleValue())) : defaultValue));
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(path, raw -> raw instanceof Boolean ? raw : defaultValue));
        }

        public <T> ConfigValue<T> define(String path, T defaultValue, Predicate<Object> validator) {
            return add(new ConfigValue<>(path, raw -> validator.test(raw) ? raw : defaultValue));
        }

        private <V extends ConfigValue<?>> V add(V value) {
            value.comment = comment;
            comment = null;
            values.add(value);
            return value;
        }

        public ForgeConfigSpec build() {
            ForgeConfigSpec spec = new ForgeConfigSpec(List.copyOf(values));
            values.forEach(value -> value.spec = spec);
            return spec;
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final String path;
        private final UnaryOperator<Object> corrector;
        String comment;
        ForgeConfigSpec spec;

        ConfigValue(String path, UnaryOperator<Object> corrector) {
            this.path = path;
            this.corrector = corrector;
        }

        @SuppressWarnings("unchecked")
        @Override
        public T get() {
            return (T) spec.config.get(path);
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(String path, UnaryOperator<Object> corrector) {
            super(path, corrector);
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String path, UnaryOperator<Object> corrector) {
            super(path, corrector);
        }
    }
}
