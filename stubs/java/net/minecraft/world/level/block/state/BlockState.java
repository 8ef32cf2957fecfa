// Stand-in for Minecraft 1.21.1 (not served here): only what the mod and the stand-in host call.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.state.properties.Property;

import java.util.HashMap;
import java.util.Map;

public class BlockState {
    private final Map<Property<?>, Object> values = new HashMap<>();

    /**
     * Unlike Minecraft, setValue accepts any property and makes a new state on each call.
     */
    public <T> BlockState setValue(Property<T> property, T value) {
        BlockState state = new BlockState();
        state.values.putAll(values);
        state.values.put(property, value);
        return state;
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Property<T> property) {
        if (!values.containsKey(property)) throw new IllegalArgumentException("Cannot get property " + property.name());
        return (T) values.get(property);
    }
}
