// Stand-in for Minecraft's Entity (not the real class): only what Pastimes calls.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public abstract class Entity {
    private final UUID uuid;
    private final float width;
    private final float height;
    protected Level level;
    private Vec3 position = Vec3.ZERO;
    private float yRot;
    private boolean shiftKeyDown;
    private boolean removed;
    private @Nullable CompoundTag persistentData;

    protected Entity(Level level, float width, float height, UUID uuid) {
        this.level = level;
        this.width = width;
        this.height = height;
        this.uuid = uuid;
    }

    protected Entity(Level level, float width, float height) {
        this(level, width, height, UUID.randomUUID());
    }

    public abstract Component getName();

    public Component getDisplayName() {
        // Gives the bare name; the game's getDisplayName also formats it with the entity's team
        // and adds a hover event and the UUID as insertion text.
        return getName();
    }

    public UUID getUUID() {
        return uuid;
    }

    public Level level() {
        return level;
    }

    /**
     * Does nothing here, while the game's Entity.tick runs the base tick, which handles things
     * such as fire, fluids and portals.
     */
    public void tick() {
    }

    public InteractionResult interact(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    // --- position -------------------------------------------------------

    public Vec3 position() {
        return position;
    }

    public double getX() {
        return position.x;
    }

    public double getY() {
        return position.y;
    }

    public double getZ() {
        return position.z;
    }

    public void setPos(double x, double y, double z) {
        this.position = new Vec3(x, y, z);
    }

    public void setPos(Vec3 pos) {
        this.position = pos;
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(position.x, position.y, position.z);
    }

    public float getEyeHeight() {
        return height * 0.85F;
    }

    public Vec3 getEyePosition() {
        return position.add(0.0, getEyeHeight(), 0.0);
    }

    public AABB getBoundingBox() {
        double half = width / 2.0;
        return new AABB(position.x - half, position.y, position.z - half, position.x + half, position.y + height, position.z + half);
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    /** The horizontal direction the entity looks towards. */
    public Direction getDirection() {
        return Direction.fromYRot(yRot);
    }

    public double distanceToSqr(Entity other) {
        return position.distanceToSqr(other.position);
    }

    // --- state ----------------------------------------------------------

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    /** NeoForge: free-form data the entity keeps for mods. */
    public CompoundTag getPersistentData() {
        if (persistentData == null) {
            persistentData = new CompoundTag();
        }
        return persistentData;
    }

    public boolean isRemoved() {
        return removed;
    }

    public boolean isAlive() {
        return !removed;
    }

    /** Removes the entity from its level (which posts EntityLeaveLevelEvent). */
    public void discard() {
        if (removed) {
            return;
        }
        removed = true;
        level.removeEntity(this);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + getName().getString() + ", " + position + "]";
    }
}
