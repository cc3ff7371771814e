// Stand-in for NeoForge 21.1: written from the mod's calls, not the real library.
package net.neoforged.neoforge.event;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;

/** Fired per tab after its displayItems generator; entries are matched by item (stand-in stacks have no components). */
public class BuildCreativeModeTabContentsEvent extends net.neoforged.bus.api.Event implements net.neoforged.fml.event.IModBusEvent, CreativeModeTab.Output {
    private final ResourceKey<CreativeModeTab> tabKey;
    /**
     * Plain lists searched one by one, where NeoForge keeps ordered sets that also allow inserting
     * before or after an entry.
     */
    private final List<ItemStack> parentEntries = new ArrayList<>();
    private final List<ItemStack> searchEntries = new ArrayList<>();

    /**
     * Only the key is kept; NeoForge's event also carries the tab, its display parameters and the
     * permission flag.
     */
    public BuildCreativeModeTabContentsEvent(ResourceKey<CreativeModeTab> tabKey) {
        this.tabKey = tabKey;
    }

    public ResourceKey<CreativeModeTab> getTabKey() { return tabKey; }

    public List<ItemStack> getParentEntries() { return parentEntries; }

    public List<ItemStack> getSearchEntries() { return searchEntries; }

    private static boolean parent(CreativeModeTab.TabVisibility v) { return v != CreativeModeTab.TabVisibility.SEARCH_TAB_ONLY; }

    private static boolean search(CreativeModeTab.TabVisibility v) { return v != CreativeModeTab.TabVisibility.PARENT_TAB_ONLY; }

    private static int indexOf(List<ItemStack> list, ItemStack stack) {
        for (int i = 0; i < list.size(); i++) if (ItemStack.isSameItemSameComponents(list.get(i), stack)) return i;
        return -1;
    }

    @Override
    public void accept(ItemStack stack, CreativeModeTab.TabVisibility visibility) {
        if (stack.getCount() != 1) throw new IllegalArgumentException("The stack count must be 1");
        if (parent(visibility)) {
            if (indexOf(parentEntries, stack) >= 0) throw new IllegalStateException("Accidentally adding the same item stack twice " + stack + " to a Creative Mode Tab: " + tabKey.location());
            parentEntries.add(stack);
        }
        if (search(visibility)) {
            if (indexOf(searchEntries, stack) >= 0) throw new IllegalStateException("Accidentally adding the same item stack twice " + stack + " to a Creative Mode Tab: " + tabKey.location());
            searchEntries.add(stack);
        }
    }

    public void remove(ItemStack stack, CreativeModeTab.TabVisibility visibility) {
        int i;
        if (parent(visibility) && (i = indexOf(parentEntries, stack)) >= 0) parentEntries.remove(i);
        if (search(visibility) && (i = indexOf(searchEntries, stack)) >= 0) searchEntries.remove(i);
    }
}
