// Stand-in for Minecraft 1.21.1 (not served here): only what the mod and the stand-in host call.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.levelgen.Heightmap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The server's flat overworld: ground blocks up to sea level, so the surface is at y = 64. */
public class ServerLevel extends Level {
    private final List<ServerPlayer> players = new ArrayList<>();

    public ServerLevel(Map<BlockPos, BlockEntity> blockEntities) {
        super(false, blockEntities);
    }

    public List<ServerPlayer> players() {
        return players;
    }

    public int getHeight(Heightmap.Types type, int x, int z) {
        // Same height for every column; Minecraft reads the heightmap.
        return getSeaLevel() + 1;
    }

    public BlockPos getSharedSpawnPos() {
        return new BlockPos(0, getSeaLevel() + 1, 0);
    }

    public void setDayTime(long time) {
        dayTime = time;
    }

    /** One tick of the world's clocks. */
    public void tickTime() {
        gameTime++;
        dayTime++;
    }
}
