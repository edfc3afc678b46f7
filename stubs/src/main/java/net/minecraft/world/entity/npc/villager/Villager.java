// Stand-in for Minecraft's Villager (not the real class): only what Pastimes calls.
package net.minecraft.world.entity.npc.villager;

import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.WalkTarget;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.schedule.Activity;
import net.minecraft.world.entity.schedule.Schedule;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

// A villager: its data, offers and trading partner, and a brain following the villager
// schedule. Each tick the brain runs, then the villager walks towards its WALK_TARGET.
public class Villager extends Mob {
    private static final List<Activity> VANILLA_ACTIVITIES = List.of(
            Activity.CORE, Activity.IDLE, Activity.WORK, Activity.MEET, Activity.REST, Activity.PLAY,
            Activity.PANIC, Activity.PRE_RAID, Activity.RAID, Activity.HIDE);

    private VillagerData villagerData;
    private boolean baby;
    private final MerchantOffers offers = new MerchantOffers();
    private @Nullable Player tradingPlayer;

    public Villager(Level level) {
        super(level, 0.6F, 1.95F);
        this.villagerData = new VillagerData(
                level.registryAccess().lookupOrThrow(Registries.VILLAGER_PROFESSION).getOrThrow(VillagerProfession.NONE), 1);
        this.brain = makeBrain();
    }

    // The activities the game's villager brain registers (their own behaviors are not modelled).
    private static Brain<Villager> makeBrain() {
        Brain<Villager> brain = new Brain<>();
        for (Activity activity : VANILLA_ACTIVITIES) {
            brain.addActivity(activity, ImmutableList.of(), Set.of(), Set.of());
        }
        brain.setCoreActivities(Set.of(Activity.CORE));
        brain.setDefaultActivity(Activity.IDLE);
        brain.setSchedule(Schedule.VILLAGER_DEFAULT);
        brain.setActiveActivityIfPossible(Activity.IDLE);
        return brain;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Brain<Villager> getBrain() {
        return (Brain<Villager>) brain;
    }

    @Override
    public Component getName() {
        return villagerData.profession().value().name();
    }

    public VillagerData getVillagerData() {
        return villagerData;
    }

    public void setVillagerData(VillagerData villagerData) {
        this.villagerData = villagerData;
    }

    @Override
    public boolean isBaby() {
        return baby;
    }

    public void setBaby(boolean baby) {
        this.baby = baby;
        getBrain().setSchedule(baby ? Schedule.VILLAGER_BABY : Schedule.VILLAGER_DEFAULT);
    }

    // --- trading --------------------------------------------------------

    public MerchantOffers getOffers() {
        return offers;
    }

    public void setTradingPlayer(@Nullable Player player) {
        this.tradingPlayer = player;
    }

    public boolean isTrading() {
        return tradingPlayer != null;
    }

    public void openTradingScreen(Player player, Component displayName, int level) {
        // The level argument goes unused: the game's Merchant also sends the offers, the merchant
        // level and experience to the player once the menu opens, which never happens here.
        player.openMenu(new SimpleMenuProvider(
                (containerId, inventory, p) -> new MerchantMenu(containerId, inventory, this), displayName));
    }

    /** Babies and villagers without offers turn the player away; otherwise they start trading. */
    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        if (isTrading() || player.isSecondaryUseActive()) {
            return super.mobInteract(player, hand);
        }
        if (isBaby()) {
            // Returns without more; the game's villager also shakes its head here, and again when
            // its offer list is empty.
            return InteractionResult.SUCCESS;
        }
        if (offers.isEmpty()) {
            return InteractionResult.CONSUME;
        }
        // The game's startTrading also works out special prices from reputation and effects before
        // the screen opens, so here offers reach the player unchanged.
        setTradingPlayer(player);
        openTradingScreen(player, getDisplayName(), villagerData.level());
        return InteractionResult.SUCCESS;
    }

    // --- AI ---------------------------------------------------------------

    @Override
    protected void customServerAiStep(ServerLevel level) {
        getBrain().tick(level, this);
        followWalkTarget();
    }

    // What the game's MoveToTargetSink does: walk to the WALK_TARGET and forget it on arrival.
    private void followWalkTarget() {
        Optional<WalkTarget> walkTarget = getBrain().getMemory(MemoryModuleType.WALK_TARGET);
        if (walkTarget.isEmpty()) {
            navigation.stop();
            return;
        }
        WalkTarget target = walkTarget.get();
        if (blockPosition().distManhattan(target.getTarget()) <= target.getCloseEnoughDist()) {
            getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
            navigation.stop();
        } else if (navigation.isDone() || !target.getTarget().equals(navigation.getTargetPos())) {
            navigation.moveTo(target.getTarget().getX() + 0.5, target.getTarget().getY(), target.getTarget().getZ() + 0.5,
                    target.getSpeedModifier());
        }
    }
}
