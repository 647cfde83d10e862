package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Player;

/** Stand-in for Minecraft's ItemStack: an item, a count and its data components. */
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);

    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public boolean isEmpty() {
        return item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        return (T) components.get(type);
    }

    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<? super T> type, T value) {
        return (T) components.put(type, value);
    }

    /**
     * Minecraft's copy returns EMPTY for an empty stack, but this stub copies its item, count and
     * components.
     */
    public ItemStack copy() {
        ItemStack copy = new ItemStack(item, count);
        copy.components.putAll(components);
        return copy;
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public boolean is(TagKey<Item> tag) {
        return BuiltInRegistries.ITEM.isInTag(tag, getItem());
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem() && a.components.equals(b.components);
    }

    /**
     * This always gives the translated item name, ignoring any custom name component that
     * Minecraft would show.
     */
    public Component getHoverName() {
        return Component.translatable(getItem().getDescriptionId());
    }

    /**
     * Minecraft adds more lines after the name, but this stub gives only the name.
     */
    public List<Component> getTooltipLines(Item.TooltipContext context, Player player, TooltipFlag flag) {
        return List.of(getHoverName());
    }

    /** No item here draws a picture in its tooltip. */
    public Optional<Object> getTooltipImage() {
        return Optional.empty();
    }

    /** "count id" with the components' values in braces, as the stand-in console prints a stack. */
    @Override
    public String toString() {
        StringBuilder out = new StringBuilder(getCount() + " " + BuiltInRegistries.ITEM.getKey(getItem()));
        components.forEach((type, value) -> out.append(" {").append(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type))
                .append('=').append(value).append('}'));
        return out.toString();
    }
}
