/*
 * Mixin accessor that lets other code read the private templates list of a structure template
 * pool, as the fastutil list of pool elements.
 */
package dev.soldevan.pastimes.mixin;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.world.level.levelgen.structure.pools.StructurePoolElement;
import net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes the {@link StructureTemplatePool}'s templates list.
 */
@Mixin(StructureTemplatePool.class)
public interface StructureTemplatePoolAccessor {

    /**
     * The string must match the target field's name, and the pastimes$ prefix keeps the generated
     * method apart from the target's own members.
     */
    @Accessor("templates")
    ObjectArrayList<StructurePoolElement> pastimes$getTemplates();
}
