// Stand-in for Minecraft's StructurePoolElement (not the real class): only what Pastimes calls.
package net.minecraft.world.level.levelgen.structure.pools;

import java.util.function.Function;

import net.minecraft.resources.Identifier;

public abstract class StructurePoolElement {
    private final StructureTemplatePool.Projection projection;

    protected StructurePoolElement(StructureTemplatePool.Projection projection) {
        this.projection = projection;
    }

    public StructureTemplatePool.Projection getProjection() {
        return projection;
    }

    public static Function<StructureTemplatePool.Projection, SinglePoolElement> single(String id) {
        return projection -> new SinglePoolElement(Identifier.parse(id), projection);
    }

    public static Function<StructureTemplatePool.Projection, LegacySinglePoolElement> legacy(String id) {
        return projection -> new LegacySinglePoolElement(Identifier.parse(id), projection);
    }
}
