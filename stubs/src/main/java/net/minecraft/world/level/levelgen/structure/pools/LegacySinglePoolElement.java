// Stand-in for Minecraft's LegacySinglePoolElement (not the real class): only what Pastimes calls.
package net.minecraft.world.level.levelgen.structure.pools;

import net.minecraft.resources.Identifier;

public class LegacySinglePoolElement extends SinglePoolElement {
    protected LegacySinglePoolElement(Identifier template, StructureTemplatePool.Projection projection) {
        super(template, projection);
    }

    @Override
    public String toString() {
        return "LegacySingle[" + template + "]";
    }
}
