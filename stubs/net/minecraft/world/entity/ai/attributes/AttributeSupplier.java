// Stand-in for Minecraft 1.21.1: written from the mod's calls, not the real library.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;

public class AttributeSupplier {
    private final Map<Holder<Attribute>, Double> baseValues;

    private AttributeSupplier(Map<Holder<Attribute>, Double> baseValues) { this.baseValues = Map.copyOf(baseValues); }

    public static Builder builder() { return new Builder(); }

    /** A fresh instance with the supplied base value, or null when the attribute is absent. */
    public AttributeInstance createInstance(Holder<Attribute> attribute) {
        Double v = baseValues.get(attribute);
        if (v == null) return null;
        AttributeInstance instance = new AttributeInstance(attribute);
        instance.setBaseValue(v);
        return instance;
    }

    public static class Builder {
        private final Map<Holder<Attribute>, Double> values = new LinkedHashMap<>();

        public Builder add(Holder<Attribute> attribute) { return add(attribute, attribute.value().getDefaultValue()); }
        public Builder add(Holder<Attribute> attribute, double base) { values.put(attribute, base); return this; }
        public AttributeSupplier build() { return new AttributeSupplier(values); }
    }
}
