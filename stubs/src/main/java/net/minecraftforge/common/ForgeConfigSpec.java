// Stand-in for Forge's ForgeConfigSpec.
package net.minecraftforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.FileConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values = new ArrayList<>();
    private CommentedConfig config;

    // Invalid entries get their default, numbers are clamped; a corrected file is saved.
    public void setConfig(CommentedConfig config) {
        this.config = config;
        boolean corrected = false;
        for (ConfigValue<?> value : values) {
            Object fixed = value.corrector.apply(config.get(value.path));
            if (!fixed.equals(config.get(value.path))) {
                config.set(value.path, fixed);
                // Forge's correction also fixes comments on unchanged entries.
                config.setComment(value.path, value.comment);
                corrected = true;
            }
        }
        if (corrected && config instanceof FileConfig file) {
            file.save();
        }
    }

    public static class Builder {
        private final ForgeConfigSpec spec = new ForgeConfigSpec();
        private String comment;

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(), path, raw -> raw instanceof Number number ? Math.max(min, Math.min(max, number.doubleValue())) : defaultValue);
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(), path, raw -> raw instanceof Boolean ? raw : defaultValue);
        }

        public <T> ConfigValue<T> define(String path, T defaultValue, Predicate<Object> validator) {
            return add(new ConfigValue<>(), path, raw -> validator.test(raw) ? raw : defaultValue);
        }

        private <V extends ConfigValue<?>> V add(V value, String path, UnaryOperator<Object> corrector) {
            value.spec = spec;
            value.path = path;
            value.corrector = corrector;
            // Never cleared, so a comment carries on to later values; Forge's builder resets it
            // after each define.
            value.comment = comment;
            spec.values.add(value);
            return value;
        }

        public ForgeConfigSpec build() {
            return spec;
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        ForgeConfigSpec spec;
        String path;
        UnaryOperator<Object> corrector;
        String comment;

        @SuppressWarnings("unchecked")
        @Override
        public T get() {
            // Reads the config on each call; before setConfig this throws NullPointerException,
            // where Forge throws IllegalStateException.
            return (T) spec.config.get(path);
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
    }
}
