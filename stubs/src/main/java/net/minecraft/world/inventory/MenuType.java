// Stand-in for Minecraft's MenuType (not the real class): only what Pastimes calls.
package net.minecraft.world.inventory;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.network.IContainerFactory;

public class MenuType<T extends AbstractContainerMenu> implements IMenuTypeExtension<T> {
    public static final MenuType<MerchantMenu> MERCHANT = new MenuType<>(MerchantMenu::new);

    private final MenuSupplier<T> constructor;

    /**
     * Unlike the game's constructor, this one takes no feature flags.
     */
    public MenuType(MenuSupplier<T> constructor) {
        this.constructor = constructor;
    }

    @Override
    public T create(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf extraData) {
        if (constructor instanceof IContainerFactory<T> factory) {
            return factory.create(containerId, playerInventory, extraData);
        }
        return constructor.create(containerId, playerInventory);
    }

    @FunctionalInterface
    public interface MenuSupplier<T extends AbstractContainerMenu> {
        T create(int containerId, Inventory playerInventory);
    }
}
