// Stand-in for Minecraft's PlayerList (not the real class): only what Pastimes calls.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import org.jspecify.annotations.Nullable;

public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();

    /** Host: a player named {@code name} logs in and appears at {@code pos} in {@code level}. */
    public ServerPlayer placeNewPlayer(String name, ServerLevel level, Vec3 pos) {
        ServerPlayer player = new ServerPlayer(level, name);
        player.setPos(pos.x, pos.y, pos.z);
        players.add(player);
        level.addFreshEntity(player);
        return player;
    }

    /** Logs the player out: {@link PlayerEvent.PlayerLoggedOutEvent}, then the player leaves its level. */
    public void remove(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        player.discard();
        players.remove(player);
    }

    public @Nullable ServerPlayer getPlayer(UUID uuid) {
        for (ServerPlayer player : players) {
            if (player.getUUID().equals(uuid)) {
                return player;
            }
        }
        return null;
    }

    public List<ServerPlayer> getPlayers() {
        return List.copyOf(players);
    }
}
