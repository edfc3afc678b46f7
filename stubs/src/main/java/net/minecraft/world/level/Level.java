// Stand-in for Minecraft's Level (not the real class): only what Pastimes calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;

import org.jspecify.annotations.Nullable;

// A level is a sparse map of block states (air elsewhere), their block entities,
// the entities by UUID, block light and the clocks.
public abstract class Level implements BlockGetter {
    public static final ResourceKey<Level> OVERWORLD =
            ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("overworld"));

    private final ResourceKey<Level> dimension;
    private final Map<BlockPos, BlockState> blockStates = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final Map<UUID, Entity> entities = new LinkedHashMap<>();
    private final Map<BlockPos, Integer> blockLight = new HashMap<>();
    protected long gameTime;
    protected long dayTime;

    protected Level(ResourceKey<Level> dimension) {
        this.dimension = dimension;
    }

    public abstract boolean isClientSide();

    public abstract @Nullable MinecraftServer getServer();

    public abstract RegistryAccess registryAccess();

    public abstract void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags);

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public long getGameTime() {
        return gameTime;
    }

    public long getDayTime() {
        return dayTime;
    }

    // --- blocks ---------------------------------------------------------

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState state = blockStates.get(pos);
        return state == null ? Blocks.AIR.defaultBlockState() : state;
    }

    @Override
    public @Nullable BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    /**
     * Sets the state at {@code pos}. A block entity of a replaced block is told
     * {@code preRemoveSideEffects} and dropped; a newly placed {@link EntityBlock}
     * gets its block entity, which is added to the level and told {@code onLoad}.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        pos = pos.immutable();
        BlockState old = getBlockState(pos);
        if (old.equals(state)) {
            return false;
        }
        boolean sameBlock = old.getBlock() == state.getBlock();
        BlockEntity oldBlockEntity = blockEntities.get(pos);
        if (oldBlockEntity != null && !sameBlock) {
            oldBlockEntity.preRemoveSideEffects(pos, old);
            blockEntities.remove(pos);
        }
        if (state.isAir()) {
            blockStates.remove(pos);
        } else {
            blockStates.put(pos, state);
        }
        BlockEntity kept = blockEntities.get(pos);
        if (kept != null) {
            kept.setBlockState(state);
        } else if (state.getBlock() instanceof EntityBlock entityBlock) {
            BlockEntity created = entityBlock.newBlockEntity(pos, state);
            if (created != null) {
                addBlockEntity(created);
            }
        }
        sendBlockUpdated(pos, old, state, flags);
        return true;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, Block.UPDATE_ALL);
    }

    public boolean removeBlock(BlockPos pos, boolean movedByPiston) {
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    protected void addBlockEntity(BlockEntity blockEntity) {
        blockEntity.setLevel(this);
        blockEntities.put(blockEntity.getBlockPos(), blockEntity);
        blockEntity.onLoad();
    }

    // --- light ----------------------------------------------------------

    /** Sky light is full under open sky and none below a block (light does not spread here). */
    public int getBrightness(LightLayer layer, BlockPos pos) {
        if (layer == LightLayer.BLOCK) {
            return blockLight.getOrDefault(pos, 0);
        }
        for (BlockPos above : blockStates.keySet()) {
            if (above.getX() == pos.getX() && above.getZ() == pos.getZ() && above.getY() > pos.getY()) {
                return 0;
            }
        }
        return 15;
    }

    /** Host: the block light level at {@code pos} (as a light source nearby would give it). */
    public void setBlockLight(BlockPos pos, int level) {
        blockLight.put(pos.immutable(), Math.clamp(level, 0, 15));
    }

    // --- entities -------------------------------------------------------

    /** Adds the entity and posts {@link EntityJoinLevelEvent}; a cancelled join leaves it out. */
    public boolean addFreshEntity(Entity entity) {
        if (entities.containsKey(entity.getUUID())) {
            return false;
        }
        if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this)).isCanceled()) {
            return false;
        }
        entities.put(entity.getUUID(), entity);
        return true;
    }

    /** Takes the entity out and posts {@link EntityLeaveLevelEvent}. */
    public void removeEntity(Entity entity) {
        if (entities.remove(entity.getUUID()) != null) {
            NeoForge.EVENT_BUS.post(new EntityLeaveLevelEvent(entity, this));
        }
    }

    public @Nullable Entity getEntity(UUID uuid) {
        return entities.get(uuid);
    }

    public @Nullable Player getPlayerByUUID(UUID uuid) {
        return entities.get(uuid) instanceof Player player ? player : null;
    }

    public Iterable<Entity> getAllEntities() {
        return List.copyOf(entities.values());
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities.values()) {
            if (type.isInstance(entity) && entity.getBoundingBox().intersects(area)) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }
}
