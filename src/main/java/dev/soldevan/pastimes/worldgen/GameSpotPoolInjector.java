package dev.soldevan.pastimes.worldgen;

import com.mojang.logging.LogUtils;

import dev.soldevan.pastimes.mixin.StructureTemplatePoolAccessor;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.levelgen.structure.pools.StructurePoolElement;
import net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.TagsUpdatedEvent;

import org.slf4j.Logger;

/**
 * Adds three "game spot" elements to the plains {@code town_centers} pool
 * so vanilla village generation can place chess/checkers boards.
 *
 * Instead of replacing the pool, the elements are appended to vanilla's list
 * on {@link TagsUpdatedEvent.ServerDataLoad}. The elements list is accessed
 * via the Accessor mixin {@link StructureTemplatePoolAccessor}.
 *
 * Sites:
 *   - {@code village/plains/game_spot_chess_chess}
 *   - {@code village/plains/game_spot_checkers_checkers}
 *   - {@code village/plains/game_spot_chess_checkers}
 *
 * The entries share {@code TOTAL_WEIGHT} via {@link #splitWeight(int, int)}.
 */
@EventBusSubscriber(modid = "pastimes")
public final class GameSpotPoolInjector {

    private static final Logger LOGGER = LogUtils.getLogger();

    private static final ResourceKey<StructureTemplatePool> TOWN_CENTERS = ResourceKey.create(
            Registries.TEMPLATE_POOL,
            Identifier.withDefaultNamespace("village/plains/town_centers")
    );

    private static final Identifier GAME_SPOT_CHESS_CHESS = Identifier.fromNamespaceAndPath(
            "pastimes", "village/plains/game_spot_chess_chess");
    private static final Identifier GAME_SPOT_CHECKERS_CHECKERS = Identifier.fromNamespaceAndPath(
            "pastimes", "village/plains/game_spot_checkers_checkers");
    private static final Identifier GAME_SPOT_CHESS_CHECKERS = Identifier.fromNamespaceAndPath(
            "pastimes", "village/plains/game_spot_chess_checkers");

    /** Total weight budget for all entries of this mod in the pool. */
    private static final int TOTAL_WEIGHT = 100; // 3 entries -> 34/33/33

    /**
     * Identity-set so we don't patch one pool twice in case of
     * repeated reloads.
     */
    private static final Set<StructureTemplatePool> PATCHED =
            Collections.newSetFromMap(new IdentityHashMap<>());

    private GameSpotPoolInjector() {
    }

    @SubscribeEvent
    public static void onTagsUpdated(TagsUpdatedEvent.ServerDataLoad event) {
        RegistryAccess registries = event.getRegistries();
        // getOrThrow throws if the vanilla town_centers pool is absent from the registry.
        Holder<StructureTemplatePool> townCenters = registries
                .lookupOrThrow(Registries.TEMPLATE_POOL)
                .getOrThrow(TOWN_CENTERS);

        StructureTemplatePool pool = townCenters.value();
        // Sets compare by reference. A reload that keeps the same pool object is skipped, while a
        // reload that builds a new pool object is patched again.
        if (!PATCHED.add(pool)) return; // already patched

        // The pool's own list is mutated in place, so vanilla's existing entries are kept.
        ObjectArrayList<StructurePoolElement> templates =
                ((StructureTemplatePoolAccessor) pool).pastimes$getTemplates();

        // With 100 split into 3 parts, base is 33 and the remainder is 1, giving 34, 33 and 33.
        int[] weights = splitWeight(TOTAL_WEIGHT, 3);
        addWeighted(templates, GAME_SPOT_CHESS_CHESS, weights[0]);
        addWeighted(templates, GAME_SPOT_CHECKERS_CHECKERS, weights[1]);
        addWeighted(templates, GAME_SPOT_CHESS_CHECKERS, weights[2]);

        // The size counts weighted copies, so it already includes the 100 copies added above.
        LOGGER.info("Pastimes: added {}({}), {}({}), {} ({}) to {} (pool now has {} weighted entries)",
                GAME_SPOT_CHESS_CHESS, weights[0],
                GAME_SPOT_CHECKERS_CHECKERS, weights[1],
                GAME_SPOT_CHESS_CHECKERS, weights[2],
                TOWN_CENTERS.identifier(), templates.size());
    }

    /**
     * Appends {@code weight} copies of a single-pool-element with RIGID
     * projection to the list; the number of copies is the element's weight.
     */
    private static void addWeighted(List<StructurePoolElement> templates, Identifier location, int weight) {
        // One element instance is shared by all copies of the entry.
        StructurePoolElement element = StructurePoolElement
                .single(location.toString())
                .apply(StructureTemplatePool.Projection.RIGID);
        // A weight of 0 or less adds nothing.
        for (int i = 0; i < weight; i++) {
            templates.add(element);
        }
    }

    /**
     * Splits {@code total} integer weight into {@code parts} entries whose
     * sum is {@code total}, with any remainder given to leading parts.
     */
    private static int[] splitWeight(int total, int parts) {
        // parts must be above zero, because 0 makes the division below throw ArithmeticException.
        int[] out = new int[parts];
        int base = total / parts;
        int rem = total % parts;
        for (int i = 0; i < parts; i++) {
            // The first rem parts get one extra. For total 100 and parts 3, index 0 gets 34 and
            // the others get 33.
            out[i] = base + (i < rem ? 1 : 0);
        }
        return out;
    }
}
