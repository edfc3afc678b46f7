// Stand-in for Minecraft's CollisionContext (not the real class): only what Pastimes calls.
package net.minecraft.world.phys.shapes;

public interface CollisionContext {
    static CollisionContext empty() {
        // A new object each call here; Minecraft returns one shared instance.
        return new CollisionContext() {
        };
    }
}
