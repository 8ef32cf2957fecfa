// Stand-in for Minecraft 1.21.1 (not served here): only what the mod and the stand-in host call.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntity;

import java.util.Map;

/** A flat world: the client's and the server's copy share their block entities. */
public class Level {
    public static final ResourceKey<Level> OVERWORLD = new ResourceKey<>(ResourceLocation.fromNamespaceAndPath("minecraft", "overworld"));

    public final boolean isClientSide;
    private final Map<BlockPos, BlockEntity> blockEntities;
    protected long gameTime;
    protected long dayTime;

    public Level(boolean isClientSide, Map<BlockPos, BlockEntity> blockEntities) {
        this.isClientSide = isClientSide;
        this.blockEntities = blockEntities;
    }

    public boolean isClientSide() {
        return isClientSide;
    }

    public int getSeaLevel() {
        return 63;
    }

    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    public long getGameTime() {
        return gameTime;
    }

    public long getDayTime() {
        return dayTime;
    }

    /**
     * Always the overworld here; in Minecraft each level reports its own dimension.
     */
    public ResourceKey<Level> dimension() {
        return OVERWORLD;
    }
}
