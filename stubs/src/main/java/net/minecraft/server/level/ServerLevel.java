// Stand-in for Minecraft's ServerLevel (not the real class): only what Pastimes calls.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

public class ServerLevel extends Level {
    private static final double PARTICLE_RANGE = 32.0;

    /** Every particle batch sent, in order. */
    public final List<SentParticles> particles = new ArrayList<>();
    private final Set<BlockPos> blockEntitiesToBroadcast = new LinkedHashSet<>();
    private final MinecraftServer server;

    public record SentParticles(ParticleOptions options, double x, double y, double z, int count,
                                double xDist, double yDist, double zDist, double speed) {}

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension);
        this.server = server;
    }

    @Override
    public boolean isClientSide() {
        return false;
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public RegistryAccess registryAccess() {
        return server.registryAccess();
    }

    public void setDayTime(long dayTime) {
        this.dayTime = dayTime;
    }

    public List<ServerPlayer> players() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity entity : getAllEntities()) {
            if (entity instanceof ServerPlayer player) {
                players.add(player);
            }
        }
        return players;
    }

    /** Records the batch; returns how many players were near enough to see it. */
    public <T extends ParticleOptions> int sendParticles(T options, double x, double y, double z, int count,
                                                         double xDist, double yDist, double zDist, double speed) {
        particles.add(new SentParticles(options, x, y, z, count, xDist, yDist, zDist, speed));
        int seen = 0;
        for (ServerPlayer player : players()) {
            if (player.position().distanceToSqr(x, y, z) < PARTICLE_RANGE * PARTICLE_RANGE) {
                seen++;
            }
        }
        return seen;
    }

    /** The block entity there (if any) is sent to the players at the end of the tick. */
    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        blockEntitiesToBroadcast.add(pos.immutable());
    }

    /**
     * Host: the chunk holding {@code pos} is saved and loaded again: the block entity is saved
     * with full metadata, rebuilt from the tag and put in place of the old one (no removal side
     * effects; the new one gets {@code onLoad}). Returns the new block entity.
     */
    public BlockEntity reloadBlockEntity(BlockPos pos) {
        CompoundTag saved = getBlockEntity(pos).saveWithFullMetadata(registryAccess());
        BlockEntity loaded = BlockEntity.loadStatic(pos, getBlockState(pos), saved, registryAccess());
        addBlockEntity(loaded);
        return loaded;
    }

    /**
     * One tick: the clocks advance, every entity ticks (then {@link EntityTickEvent.Post}),
     * and changed block entities go out to the players as their update packets.
     */
    public void tick() {
        gameTime++;
        dayTime++;
        for (Entity entity : getAllEntities()) {
            if (entity.isRemoved()) {
                continue;
            }
            entity.tick();
            NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(entity));
        }
        broadcastBlockEntityUpdates();
    }

    private void broadcastBlockEntityUpdates() {
        List<BlockPos> pending = List.copyOf(blockEntitiesToBroadcast);
        blockEntitiesToBroadcast.clear();
        for (BlockPos pos : pending) {
            BlockEntity blockEntity = getBlockEntity(pos);
            Packet<ClientGamePacketListener> packet = blockEntity == null ? null : blockEntity.getUpdatePacket();
            if (packet != null) {
                for (ServerPlayer player : players()) {
                    player.connection.send(packet);
                }
            }
        }
    }

    @Override
    public String toString() {
        return "ServerLevel[" + dimension().identifier() + "]";
    }
}
