// Stand-in for Minecraft's StructureTemplatePool (not the real class): only what Pastimes calls.
package net.minecraft.world.level.levelgen.structure.pools;

import com.mojang.datafixers.util.Pair;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.List;
import java.util.function.Function;

public class StructureTemplatePool {
    // Each element appears once per unit of weight, as in the game.
    private final ObjectArrayList<StructurePoolElement> templates;

    public StructureTemplatePool(List<Pair<StructurePoolElement, Integer>> rawTemplates) {
        this.templates = new ObjectArrayList<>();
        for (Pair<StructurePoolElement, Integer> pair : rawTemplates) {
            for (int i = 0; i < pair.getSecond(); i++) {
                this.templates.add(pair.getFirst());
            }
        }
    }

    public StructureTemplatePool(List<Pair<Function<Projection, ? extends StructurePoolElement>, Integer>> rawTemplateFactories,
            Projection projection) {
        this(rawTemplateFactories.stream()
                .map(pair -> Pair.<StructurePoolElement, Integer>of(pair.getFirst().apply(projection), pair.getSecond()))
                .toList());
    }

    public int size() {
        return templates.size();
    }

    public enum Projection {
        TERRAIN_MATCHING("terrain_matching"),
        RIGID("rigid");

        private final String name;

        Projection(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
