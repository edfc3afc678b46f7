// Stand-in for Minecraft's MerchantOffers (not the real class): only what Pastimes calls.
package net.minecraft.world.item.trading;

import java.util.ArrayList;

public class MerchantOffers extends ArrayList<MerchantOffer> {
}
