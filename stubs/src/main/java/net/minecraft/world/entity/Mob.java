// Stand-in for Minecraft's Mob (not the real class): only what Pastimes calls.
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public abstract class Mob extends LivingEntity {
    protected final PathNavigation navigation;

    protected Mob(Level level, float width, float height) {
        super(level, width, height);
        this.navigation = new PathNavigation(this);
    }

    public PathNavigation getNavigation() {
        return navigation;
    }

    /** The mob's AI runs on the server, then it moves along its path. */
    @Override
    public void tick() {
        super.tick();
        customServerAiStep((ServerLevel) level);
        navigation.tick();
    }

    protected void customServerAiStep(ServerLevel level) {
    }

    @Override
    public final InteractionResult interact(Player player, InteractionHand hand) {
        if (!isAlive()) {
            return InteractionResult.PASS;
        }
        return mobInteract(player, hand);
    }

    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }
}
