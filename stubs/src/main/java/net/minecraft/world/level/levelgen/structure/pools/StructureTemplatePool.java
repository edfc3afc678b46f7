// Stand-in for Minecraft's StructureTemplatePool (not the real class): only what Pastimes calls.
package net.minecraft.world.level.levelgen.structure.pools;

import com.mojang.datafixers.util.Pair;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.List;
import java.util.function.Function;

public class StructureTemplatePool {
    // Each element appears once per unit of weight, as in the game.
    private final ObjectArrayList<StructurePoolElement> templates = new ObjectArrayList<>();

    public StructureTemplatePool(List<Pair<Function<Projection, ? extends StructurePoolElement>, Integer>> rawTemplateFactories,
            Projection projection) {
        for (Pair<Function<Projection, ? extends StructurePoolElement>, Integer> pair : rawTemplateFactories) {
            StructurePoolElement element = pair.getFirst().apply(projection);
            for (int i = 0; i < pair.getSecond(); i++) {
                templates.add(element);
            }
        }
    }

    public enum Projection {
        RIGID
    }
}
