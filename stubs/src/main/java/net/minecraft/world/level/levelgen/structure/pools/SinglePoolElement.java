// Stand-in for Minecraft's SinglePoolElement (not the real class): only what Pastimes calls.
package net.minecraft.world.level.levelgen.structure.pools;

import net.minecraft.resources.Identifier;

public class SinglePoolElement extends StructurePoolElement {
    protected final Identifier template;

    protected SinglePoolElement(Identifier template, StructureTemplatePool.Projection projection) {
        super(projection);
        this.template = template;
    }

    @Override
    public String toString() {
        return "Single[" + template + "]";
    }
}
