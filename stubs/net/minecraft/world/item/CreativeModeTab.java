// Stand-in for Minecraft 1.21.1: written from the mod's calls, not the real library.
package net.minecraft.world.item;

import java.util.*;
import java.util.function.Supplier;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;

public class CreativeModeTab {
    private final DisplayItemsGenerator displayItemsGenerator;
    private List<ItemStack> displayItems = List.of();
    private List<ItemStack> searchTabDisplayItems = List.of();

    private CreativeModeTab(Builder builder) {
        this.displayItemsGenerator = builder.displayItemsGenerator;
    }

    public static Builder builder() { return new Builder(); }

    /** Host-side: runs the displayItems generator, then BuildCreativeModeTabContentsEvent on the mod bus, and keeps the result. */
    public void buildContents(ItemDisplayParameters parameters, IEventBus modBus) {
        ResourceKey<CreativeModeTab> key = BuiltInRegistries.CREATIVE_MODE_TAB.getResourceKey(this).orElseThrow();
        BuildCreativeModeTabContentsEvent event = new BuildCreativeModeTabContentsEvent(key);
        displayItemsGenerator.accept(parameters, event);
        modBus.post(event);
        displayItems = List.copyOf(event.getParentEntries());
        searchTabDisplayItems = List.copyOf(event.getSearchEntries());
    }

    /** Host-side: what the tab shows, as built by buildContents. */
    public Collection<ItemStack> getDisplayItems() { return displayItems; }

    public boolean contains(ItemStack stack) {
        for (ItemStack s : searchTabDisplayItems) if (ItemStack.isSameItemSameComponents(s, stack)) return true;
        for (ItemStack s : displayItems) if (ItemStack.isSameItemSameComponents(s, stack)) return true;
        return false;
    }

    @Override
    public String toString() { return "CreativeModeTab[" + BuiltInRegistries.CREATIVE_MODE_TAB.getKey(this) + "]"; }

    public enum TabVisibility {
        PARENT_AND_SEARCH_TABS, PARENT_TAB_ONLY, SEARCH_TAB_ONLY
    }

    public static class Builder {
        private DisplayItemsGenerator displayItemsGenerator = (parameters, output) -> {
        };

        /**
         * The name is dropped here, while the real builder stores it as the tab's title.
         */
        public Builder title(Component displayName) {
            return this;
        }

        /**
         * The icon is dropped here, while the real builder keeps it for the tab button.
         */
        public Builder icon(Supplier<ItemStack> iconGenerator) {
            return this;
        }

        public Builder displayItems(DisplayItemsGenerator generator) {
            this.displayItemsGenerator = generator;
            return this;
        }

        public CreativeModeTab build() { return new CreativeModeTab(this); }
    }

    public interface Output {
        void accept(ItemStack stack, TabVisibility visibility);

        default void accept(Item item) { accept(new ItemStack(item), TabVisibility.PARENT_AND_SEARCH_TABS); }
    }

    @FunctionalInterface
    public interface DisplayItemsGenerator {
        void accept(ItemDisplayParameters parameters, Output output);
    }

    /**
     * Only the permission flag is carried here; the real record also holds the enabled feature
     * flags and a registry lookup.
     */
    public record ItemDisplayParameters(boolean hasPermissions) {
    }
}
