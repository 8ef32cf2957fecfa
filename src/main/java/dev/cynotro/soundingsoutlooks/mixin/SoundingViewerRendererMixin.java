package dev.cynotro.soundingsoutlooks.mixin;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import dev.cynotro.soundingsoutlooks.client.SoundingDisplayMode;
import dev.cynotro.soundingsoutlooks.client.SoundingFetcher;
import dev.cynotro.soundingsoutlooks.sounding.SoundingData;
import dev.cynotro.soundingsoutlooks.sounding.SoundingLevel;
import dev.protomanly.pmweather.block.SoundingViewerBlock;
import dev.protomanly.pmweather.block.entity.SoundingViewerBlockEntity;
import dev.protomanly.pmweather.block.entity.WeatherPlatformBlockEntity;
import dev.protomanly.pmweather.render.SoundingViewerRenderer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec2;

import org.joml.Matrix4fStack;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin to inject sounding data into pmweather's Skew-T rendering.
 *
 * Handles two display modes:
 * - Skew-T (default): Shows temperature and dewpoint profile on a skewed coordinate system
 * - Hodograph: Shows wind speed and direction with height-colored trace
 *
 * The hodograph also shows mean wind and Bunkers supercell motion markers.
 */
@Mixin(value = SoundingViewerRenderer.class, remap = false)
public class SoundingViewerRendererMixin<T extends BlockEntity> {

    /**
     * One animation clock is shared by every viewer, because it is static. A launch captured at
     * any position restarts the reveal for all of them.
     */
    @Unique
    private static long pmwuso$animationStartTime = 0;

    @Unique
    private static int pmwuso$lastSoundingHash = 0;

    /**
     * The reveal advances one level per 2000 ms. A 40-level sounding therefore needs 78 s (39 ×
     * 2000 ms) before the level markers appear.
     */
    @Unique
    private static final float MS_PER_LEVEL = 2000f;  // 2 seconds per level

    // Track balloon state per-instance (using map for multiple viewers)
    @Unique
    private static Map<BlockPos, Boolean> pmwuso$balloonWasLaunched = new HashMap<>();

    // Store the sounding that was captured when balloon launched
    @Unique
    private static Map<BlockPos, SoundingData> pmwuso$capturedSoundings = new HashMap<>();

    // Skew-T diagram bounds
    @Unique
    private static final float MIN_PRESSURE = 100f;
    @Unique
    private static final float MAX_PRESSURE = 1050f;
    @Unique
    private static final float MIN_TEMP = -50f;
    @Unique
    private static final float MAX_TEMP = 50f;
    @Unique
    private static final float TEMP_RANGE = MAX_TEMP - MIN_TEMP;

    // Skew angle
    @Unique
    private static final float SKEW_DEGREES = 100f / 3f;
    /**
     * tan(33.33°) × 100 ≈ 65.77. Across the full height of the panel, the right-edge temperature
     * drops from 50 °C at the bottom to about −15.77 °C at the top.
     */
    @Unique
    private static final float SKEW_YRANGE = (float)(Math.tan(Math.toRadians(SKEW_DEGREES)) * 100f);

    // Log pressures for normalization
    @Unique
    private static final float LOG_PMAX = (float)Math.log(MAX_PRESSURE);
    /**
     * These are natural logs. Their difference, ln(1050) − ln(100) ≈ 2.351, is the divisor that
     * maps pressure onto the panel height.
     */
    @Unique
    private static final float LOG_PMIN = (float)Math.log(MIN_PRESSURE);

    // Colors (RGBA)
    @Unique
    private static final float[] COLOR_ISOTHERM = {0.4f, 0.4f, 0.4f, 0.8f};
    @Unique
    private static final float[] COLOR_ISOBAR = {0.5f, 0.5f, 0.5f, 0.8f};
    @Unique
    private static final float[] COLOR_DRY_ADIABAT = {0.3f, 0.3f, 0.3f, 0.6f};
    @Unique
    private static final float[] COLOR_MOIST_ADIABAT = {0.25f, 0.35f, 0.25f, 0.5f};
    @Unique
    private static final float[] COLOR_TEMP = {1.0f, 0.2f, 0.2f, 1.0f};
    @Unique
    private static final float[] COLOR_DEWPOINT = {0.2f, 1.0f, 0.2f, 1.0f};
    @Unique
    private static final float[] COLOR_PARCEL = {0.9f, 0.9f, 0.9f, 1.0f};
    @Unique
    private static final float[] COLOR_LCL = {0.2f, 1.0f, 0.2f, 1.0f};  // Green - Lifting Condensation Level
    @Unique
    private static final float[] COLOR_LFC = {1.0f, 1.0f, 0.2f, 1.0f};  // Yellow - Level of Free Convection
    @Unique
    private static final float[] COLOR_EL = {1.0f, 0.2f, 1.0f, 1.0f};   // Magenta - Equilibrium Level

    // Hodograph colors
    @Unique
    private static final float HODO_MAX_SPEED = 100f;  // Max speed ring in m/s
    /**
     * The bands are inclusive at their upper bound, so a level exactly 1000 m AGL gets the 0-1 km
     * color.
     */
    @Unique
    private static final float[] HODO_COLOR_0_1KM = {1.0f, 0.333f, 1.0f, 1.0f};    // Magenta
    @Unique
    private static final float[] HODO_COLOR_1_3KM = {0.667f, 0.0f, 0.0f, 1.0f};    // Dark red
    @Unique
    private static final float[] HODO_COLOR_3_6KM = {0.0f, 0.667f, 0.0f, 1.0f};    // Dark green
    @Unique
    private static final float[] HODO_COLOR_6_9KM = {1.0f, 1.0f, 0.333f, 1.0f};    // Yellow
    @Unique
    private static final float[] HODO_COLOR_9_12KM = {0.333f, 1.0f, 1.0f, 1.0f};   // Cyan
    @Unique
    private static final float[] HODO_COLOR_RING = {0.33f, 0.33f, 0.33f, 0.8f};    // Gray rings
    @Unique
    private static final float[] HODO_COLOR_RM = {0.0f, 0.6f, 0.8f, 1.0f};         // RM Bunkers - Cyan
    @Unique
    private static final float[] HODO_COLOR_LM = {1.0f, 0.4f, 0.4f, 1.0f};         // LM Bunkers - Red/Salmon
    @Unique
    private static final float[] HODO_COLOR_MW = {0.72f, 0.53f, 0.04f, 1.0f};      // Mean Wind - Goldenrod
    @Unique
    private static final float[] HODO_COLOR_DTM = {1.0f, 0.4f, 0.7f, 1.0f};        // DTM - Pink

    // Bunkers deviation vector magnitude (7.5 m/s expressed in kts)
    @Unique
    private static final float BUNKERS_DEVIATION_KTS = 14.5788f;

    /**
     * Inject at HEAD of render method to intercept when sounding data exists.
     * Only renders Skew-T after balloon has been launched.
     */
    @Inject(method = "render", at = @At("HEAD"), cancellable = true)
    private void pmwuso$renderSkewT(T entity, float partialTick, PoseStack poseStack,
                                     MultiBufferSource bufferSource, int packedLight, int packedOverlay, CallbackInfo ci) {
        // Other block entity types fall through without a cancel, so the original render still
        // draws them.
        if (!(entity instanceof SoundingViewerBlockEntity radiosonde)) return;

        // Check distance to prevent rendering when far away
        if (Minecraft.getInstance().player.position().distanceTo(entity.getBlockPos().getCenter()) > 25) {
            // Beyond 25 blocks, both this render and the original one are suppressed.
            ci.cancel();
            return;
        }

        // The block position keys both per-viewer maps, so each viewer keeps its own launch state
        // and snapshot.
        BlockPos pos = entity.getBlockPos();

        // We need to get the weather station's sounding, not the radiosonde's
        // The radiosonde (isConnected) tells us if it's connected, but then we need to check the base weather station
        if (!radiosonde.isConnected) {
            // Not connected - reset state
            pmwuso$balloonWasLaunched.put(pos, false);
            // Clearing the state here makes the next connection count as a fresh launch with a new
            // snapshot.
            pmwuso$capturedSoundings.remove(pos);
            ci.cancel();
            return;
        }

        // Get the weather station block entity that this radiosonde is connected to
        BlockEntity baseEntity = entity.getLevel().getBlockEntity(radiosonde.connectedTo);
        // The connected position may hold any block entity, or none. Only a weather platform
        // carries the sounding field.
        if (!(baseEntity instanceof WeatherPlatformBlockEntity weatherStation)) {
            // Base is not a weather platform - reset state
            pmwuso$balloonWasLaunched.put(pos, false);
            pmwuso$capturedSoundings.remove(pos);
            ci.cancel();
            return;
        }

        // Check if balloon has actually launched (sounding != null on the weather station)
        boolean balloonHasLaunched = (weatherStation.sounding != null);

        // Resetting on every unlaunched frame means a later launch is always detected as a
        // transition.
        if (!balloonHasLaunched) {
            // Balloon not launched yet - don't render wind data
            pmwuso$balloonWasLaunched.put(pos, false);
            pmwuso$capturedSoundings.remove(pos);
            ci.cancel();  // Cancel to prevent render
            return;
        }

        // Check if balloon just launched (state change)
        boolean wasLaunched = pmwuso$balloonWasLaunched.getOrDefault(pos, false);
        // This is true on the first frame where the station has a sounding but this position has
        // no captured snapshot yet.
        boolean justLaunched = !wasLaunched && balloonHasLaunched;

        if (justLaunched) {
            // Capture the current sounding snapshot
            SoundingData currentSounding = SoundingFetcher.getCurrentSounding();
            // If the fetcher has nothing valid yet, nothing is stored. The launch flag below then
            // stays false, and capture is attempted again next frame.
            if (currentSounding != null && currentSounding.isValid()) {
                pmwuso$capturedSoundings.put(pos, currentSounding);
                // Only a successful capture restarts the animation clock, so a failed attempt
                // never resets another viewer's reveal.
                pmwuso$animationStartTime = System.currentTimeMillis();
                pmwuso$lastSoundingHash = pmwuso$getSoundingHash(currentSounding);
            }
        }

        // Update state tracking; the launch counts once its sounding is captured, else capture is retried
        pmwuso$balloonWasLaunched.put(pos, pmwuso$capturedSoundings.containsKey(pos));

        // Get the captured sounding for this position
        SoundingData soundingData = pmwuso$capturedSoundings.get(pos);

        // Balloon launched - render Skew-T if we have captured sounding data
        if (soundingData == null || !soundingData.isValid()) {
            // No captured sounding - leave the vanilla render in place
            return;
        }

        // Cancel vanilla render and do our own
        ci.cancel();

        // An exception is logged instead of propagated. The original render was already cancelled,
        // so that frame shows whatever was drawn before the failure.
        try {
            // Check display mode and render accordingly
            if (SoundingDisplayMode.isHodographMode(pos)) {
                // The hodograph looks up the captured snapshot by position itself rather than
                // taking it as an argument.
                pmwuso$doHodographRender(entity, poseStack, bufferSource);
            } else {
                pmwuso$doSkewTRender(entity, poseStack, soundingData);
            }
        } catch (Exception e) {
            System.err.println("[PMWU-SO] Sounding render error: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Calculate how many levels should be visible based on elapsed time.
     */
    @Unique
    private int pmwuso$getLevelsToShow() {
        // If no launch has set the clock yet, the first call starts it.
        if (pmwuso$animationStartTime == 0) {
            pmwuso$animationStartTime = System.currentTimeMillis();
        }

        long elapsed = System.currentTimeMillis() - pmwuso$animationStartTime;
        // Division is in float because MS_PER_LEVEL is a float. For example, 4500 ms elapsed gives
        // 4500 / 2000 = 2.25, truncated to 2, plus 1, so 3 levels.
        return (int)(elapsed / MS_PER_LEVEL) + 1;  // Always show at least the first level
    }

    /**
     * Check if animation is complete for the current sounding.
     */
    @Unique
    private boolean pmwuso$isAnimationComplete(int totalLevels) {
        // A total of 0 or 1 counts as complete right away, because at least one level is always
        // reported.
        return pmwuso$getLevelsToShow() >= totalLevels;
    }

    /**
     * Get a unique identifier for the current sounding to detect changes.
     */
    @Unique
    private int pmwuso$getSoundingHash(SoundingData sounding) {
        // The identifier depends only on level count and station. For example, 40 levels with a
        // null station gives 40 × 31 + 0 = 1240. Two soundings from the same station with the same
        // count produce the same value.
        if (sounding == null || sounding.getLevels() == null) return 0;
        String stationId = sounding.getStationId();
        int stationHash = stationId != null ? stationId.hashCode() : 0;
        return sounding.getLevelCount() * 31 + stationHash;
    }

    /**
     * Do our own Skew-T render with sounding data.
     */
    @Unique
    private void pmwuso$doSkewTRender(T entity, PoseStack poseStack, SoundingData soundingData) {
        BlockState state = entity.getBlockState();
        Direction facing = state.getValue(SoundingViewerBlock.FACING);

        // The panel is drawn in its own space spanning [-1, 1] on x and y. The block pose is
        // applied first, then the origin moves to the block centre.
        Matrix4fStack modelViewStack = RenderSystem.getModelViewStack();
        modelViewStack.pushMatrix();
        modelViewStack.mul(poseStack.last().pose());
        modelViewStack.translate(0.5f, 0.5f, 0.5f);
        // Each facing picks a yaw so the panel's +z faces out of the viewer's front.
        Quaternionf rotation = switch (facing) {
            case SOUTH -> Axis.YP.rotationDegrees(0);
            case NORTH -> Axis.YP.rotationDegrees(180);
            case EAST -> Axis.YP.rotationDegrees(90);
            case WEST -> Axis.YP.rotationDegrees(270);
            default -> Axis.YP.rotationDegrees(0);
        };
        modelViewStack.rotate(rotation);
        // Shifting 0.55 along local +z places the panel just beyond the block's 0.5 half-extent,
        // so it is not hidden inside the block.
        modelViewStack.translate(0f, 0f, 0.55f);
        RenderSystem.applyModelViewMatrix();

        // Setup render state
        RenderSystem.enableBlend();
        // Depth writes stay on so the background and lines occlude world geometry behind the
        // panel.
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
        RenderSystem.setShader(GameRenderer::getPositionColorShader);
        RenderSystem.defaultBlendFunc();

        // Draw black background
        Tesselator tesselator = Tesselator.getInstance();
        // The background sits at z = 0. Every later layer is lifted by a small z offset: grid
        // 0.001–0.003, traces 0.01, markers 0.015. This keeps them from z-fighting with the
        // background.
        BufferBuilder bufferBuilder = tesselator.begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);

        float v = 1.0f;  // Quad size
        Vector3f topLeft = new Vector3f(-v, v, 0.0f);
        Vector3f bottomLeft = new Vector3f(-v, -v, 0.0f);
        Vector3f bottomRight = new Vector3f(v, -v, 0.0f);
        Vector3f topRight = new Vector3f(v, v, 0.0f);

        bufferBuilder.addVertex(topLeft).setColor(0.0f, 0.0f, 0.0f, 1.0f);
        bufferBuilder.addVertex(bottomLeft).setColor(0.0f, 0.0f, 0.0f, 1.0f);
        bufferBuilder.addVertex(bottomRight).setColor(0.0f, 0.0f, 0.0f, 1.0f);
        bufferBuilder.addVertex(topRight).setColor(0.0f, 0.0f, 0.0f, 1.0f);

        MeshData meshData = bufferBuilder.build();
        // build() can yield null when no vertices were added, so drawing is conditional.
        if (meshData != null) BufferUploader.drawWithShader(meshData);

        // Draw grid lines
        BufferBuilder lineBuilder = tesselator.begin(VertexFormat.Mode.DEBUG_LINES, DefaultVertexFormat.POSITION_COLOR);

        // 1. Isobars (horizontal lines at constant pressure)
        pmwuso$drawIsobars(lineBuilder);

        // 2. Isotherms (curved lines at constant temperature)
        pmwuso$drawIsotherms(lineBuilder);

        // 3. Dry adiabats (curved lines for constant potential temperature)
        pmwuso$drawDryAdiabats(lineBuilder);

        // 4. Moist adiabats
        pmwuso$drawMoistAdiabats(lineBuilder);

        // 5. Sounding traces (animated)
        pmwuso$drawSoundingTraces(lineBuilder, soundingData);

        // 6. Level markers (LCL, LFC, EL) - only after animation complete
        int totalLevels = soundingData.getLevelCount();
        SoundingData.Indices indices = soundingData.getIndices();
        // The LCL, LFC and EL markers wait until the whole profile has been revealed.
        if (indices != null && pmwuso$isAnimationComplete(totalLevels)) {
            float surfaceHeight = soundingData.getMinHeight();
            pmwuso$drawLevelMarkers(lineBuilder, indices, surfaceHeight);
        }

        meshData = lineBuilder.build();
        if (meshData != null) BufferUploader.drawWithShader(meshData);

        // Reset transform
        modelViewStack.mul(poseStack.last().pose().invert());
        modelViewStack.translate(-0.5f, -0.5f, -0.5f);
        modelViewStack.rotate(rotation.invert());
        modelViewStack.translate(0f, 0f, -0.55f);
        modelViewStack.popMatrix();
        RenderSystem.applyModelViewMatrix();

        RenderSystem.disableBlend();
        RenderSystem.defaultBlendFunc();
    }

    /**
     * Draw the sounding profile traces (temperature and dewpoint).
     * Progressively displays levels based on animation timing.
     */
    @Unique
    private void pmwuso$drawSoundingTraces(BufferBuilder bufferBuilder, SoundingData soundingData) {
        List<SoundingLevel> levels = soundingData.getSortedLevels();
        // An empty or null level list draws no trace at all.
        if (levels == null || levels.isEmpty()) return;

        // Determine how many levels to show based on elapsed time
        int maxLevels = pmwuso$getLevelsToShow();
        if (maxLevels < 1) return;

        Vec2 prevTemp = null;
        Vec2 prevDew = null;
        int levelCount = 0;

        for (SoundingLevel level : levels) {
            // The trace stops after the number of levels the animation currently allows.
            if (levelCount >= maxLevels) break;
            levelCount++;

            float pres = level.getPressureMb();
            float temp = level.getTemperatureC();
            float dewp = level.getDewpointC();

            // Using break instead of skipping requires the levels to run from the surface upward.
            // Then every later level is also above the 100 mb top.
            if (pres < MIN_PRESSURE) break;  // Stop when above max height

            // Convert to skew-T coordinates
            Vec2 tempPt = pmwuso$skewTPosition(temp, pres);

            // Temperature trace
            if (prevTemp != null) {
                // z = 0.01 keeps the traces in front of all grid lines.
                bufferBuilder.addVertex(prevTemp.x, prevTemp.y, 0.01f).setColor(
                    COLOR_TEMP[0], COLOR_TEMP[1], COLOR_TEMP[2], COLOR_TEMP[3]);
                bufferBuilder.addVertex(tempPt.x, tempPt.y, 0.01f).setColor(
                    COLOR_TEMP[0], COLOR_TEMP[1], COLOR_TEMP[2], COLOR_TEMP[3]);
            }
            prevTemp = tempPt;

            // Dewpoint trace
            Vec2 dewPt = pmwuso$skewTPosition(dewp, pres);
            if (prevDew != null) {
                bufferBuilder.addVertex(prevDew.x, prevDew.y, 0.01f).setColor(
                    COLOR_DEWPOINT[0], COLOR_DEWPOINT[1], COLOR_DEWPOINT[2], COLOR_DEWPOINT[3]);
                bufferBuilder.addVertex(dewPt.x, dewPt.y, 0.01f).setColor(
                    COLOR_DEWPOINT[0], COLOR_DEWPOINT[1], COLOR_DEWPOINT[2], COLOR_DEWPOINT[3]);
            }
            prevDew = dewPt;
        }
    }

    /**
     * Draw LCL, LFC, and EL level markers on the Skew-T diagram.
     * Each level is shown as a short line at the right edge.
     */
    @Unique
    private void pmwuso$drawLevelMarkers(BufferBuilder bufferBuilder, SoundingData.Indices indices, float surfaceHeight) {
        // Draw LCL (Lifting Condensation Level) - green
        int lclAgl = indices.getLCL();
        // A non-positive height is treated as "level not found", and no marker is drawn.
        if (lclAgl > 0) {
            // The index heights are AGL, so the lowest sounding height is added to get MSL before
            // converting. For example, 1500 m MSL gives 1013.25 × e^(−1500/8500) ≈ 849.3 mb.
            float lclPressure = pmwuso$heightToPressure(surfaceHeight + lclAgl);
            float lclY = pmwuso$pressureToY(lclPressure);

            // Levels that map above 100 mb or below 1050 mb fall off the panel and are skipped.
            if (lclY >= -1f && lclY <= 1f) {
                // Draw horizontal marker line
                bufferBuilder.addVertex(0.9f, lclY, 0.015f).setColor(
                    COLOR_LCL[0], COLOR_LCL[1], COLOR_LCL[2], COLOR_LCL[3]);
                bufferBuilder.addVertex(1.0f, lclY, 0.015f).setColor(
                    COLOR_LCL[0], COLOR_LCL[1], COLOR_LCL[2], COLOR_LCL[3]);
            }
        }

        // Draw LFC (Level of Free Convection) - yellow
        int lfcAgl = indices.getLFC();
        if (lfcAgl > 0) {
            float lfcPressure = pmwuso$heightToPressure(surfaceHeight + lfcAgl);
            float lfcY = pmwuso$pressureToY(lfcPressure);

            if (lfcY >= -1f && lfcY <= 1f) {
                bufferBuilder.addVertex(0.9f, lfcY, 0.015f).setColor(
                    COLOR_LFC[0], COLOR_LFC[1], COLOR_LFC[2], COLOR_LFC[3]);
                bufferBuilder.addVertex(1.0f, lfcY, 0.015f).setColor(
                    COLOR_LFC[0], COLOR_LFC[1], COLOR_LFC[2], COLOR_LFC[3]);
            }
        }

        // Draw EL (Equilibrium Level) - magenta
        int elAgl = indices.getEL();
        if (elAgl > 0) {
            float elPressure = pmwuso$heightToPressure(surfaceHeight + elAgl);
            float elY = pmwuso$pressureToY(elPressure);

            if (elY >= -1f && elY <= 1f) {
                bufferBuilder.addVertex(0.9f, elY, 0.015f).setColor(
                    COLOR_EL[0], COLOR_EL[1], COLOR_EL[2], COLOR_EL[3]);
                bufferBuilder.addVertex(1.0f, elY, 0.015f).setColor(
                    COLOR_EL[0], COLOR_EL[1], COLOR_EL[2], COLOR_EL[3]);
            }
        }
    }

    /**
     * Convert height (MSL) to pressure using standard atmosphere approximation.
     * Uses barometric formula: P = P0 * exp(-h / H)
     * where P0 is sea level pressure and H is scale height (~8500m)
     */
    @Unique
    private float pmwuso$heightToPressure(float heightMslMeters) {
        // This is an exponential profile with fixed constants, not the sounding's own pressures.
        // For example, 0 m gives 1013.25 mb, and 8500 m gives about 372.8 mb.
        float seaLevelPressure = 1013.25f;  // mb
        float scaleHeight = 8500f;  // meters

        // Standard atmosphere: pressure decreases exponentially with height
        return seaLevelPressure * (float)Math.exp(-heightMslMeters / scaleHeight);
    }

    /**
     * Draw isobar lines (horizontal lines at constant pressure).
     */
    @Unique
    private void pmwuso$drawIsobars(BufferBuilder bufferBuilder) {
        int[] isobars = {1000, 925, 850, 700, 500, 400, 300, 250, 200, 150, 100};

        for (int pressure : isobars) {
            // Every listed pressure lies between 100 and 1050 mb, so all of them pass the range
            // check. For example, 1000 mb maps to y ≈ −0.959, 500 mb to y ≈ −0.369, and 100 mb to
            // y = 1.
            float y = pmwuso$pressureToY(pressure);

            if (y >= -1f && y <= 1f) {
                bufferBuilder.addVertex(-1.0f, y, 0.003f).setColor(
                    COLOR_ISOBAR[0], COLOR_ISOBAR[1], COLOR_ISOBAR[2], COLOR_ISOBAR[3]);
                bufferBuilder.addVertex(1.0f, y, 0.003f).setColor(
                    COLOR_ISOBAR[0], COLOR_ISOBAR[1], COLOR_ISOBAR[2], COLOR_ISOBAR[3]);
            }
        }
    }

    /**
     * Draw isotherm lines (curved lines at constant temperature).
     */
    @Unique
    private void pmwuso$drawIsotherms(BufferBuilder bufferBuilder) {
        // The range reaches far below MIN_TEMP because the skew moves cold isotherms rightward
        // with height. At the top, the left edge is about −115.8 °C, so lines from −150 °C are
        // needed to fill the upper-left corner.
        for (int temp = -150; temp <= 60; temp += 10) {
            // Draw from highest to lowest pressure
            for (int pres = (int)MAX_PRESSURE; pres >= MIN_PRESSURE; pres -= 25) {
                int pres2 = pres - 25;
                if (pres2 < MIN_PRESSURE) pres2 = (int)MIN_PRESSURE;

                // Calculate end points for this segment
                Vec2 p1 = pmwuso$skewTPosition(temp, pres);
                Vec2 p2 = pmwuso$skewTPosition(temp, pres2);

                // Check if segment is visible (allow some margin for skewing)
                if (p1.x > -1.5f && p1.x < 1.5f && p2.x > -1.5f && p2.x < 1.5f) {
                    // Clamp to viewport
                    Vec2 c1 = pmwuso$clipToBounds(p1);
                    Vec2 c2 = pmwuso$clipToBounds(p2);

                    // Only draw if both points are different after clipping
                    if (c1.x != c2.x || c1.y != c2.y) {
                        // Color the 0°C and -20°C isotherms blue
                        if (temp == 0 || temp == -20) {
                            bufferBuilder.addVertex(c1.x, c1.y, 0.002f).setColor(0.0f, 0.0f, 1.0f, 0.8f);
                            bufferBuilder.addVertex(c2.x, c2.y, 0.002f).setColor(0.0f, 0.0f, 1.0f, 0.8f);
                        } else {
                            bufferBuilder.addVertex(c1.x, c1.y, 0.002f).setColor(
                                COLOR_ISOTHERM[0], COLOR_ISOTHERM[1], COLOR_ISOTHERM[2], COLOR_ISOTHERM[3]);
                            bufferBuilder.addVertex(c2.x, c2.y, 0.002f).setColor(
                                COLOR_ISOTHERM[0], COLOR_ISOTHERM[1], COLOR_ISOTHERM[2], COLOR_ISOTHERM[3]);
                        }
                    }
                }
            }
        }
    }

    /**
     * Draw dry adiabat lines (constant potential temperature).
     */
    @Unique
    private void pmwuso$drawDryAdiabats(BufferBuilder bufferBuilder) {
        // Potential temperatures from -50C to 80C in 20C steps
        for (int thta = -50; thta <= 80; thta += 20) {
            // θ is handled in Kelvin so the Poisson exponent can be applied.
            float pthta = thta + 273.15f;  // Convert to Kelvin

            Vec2 prev = null;
            for (int pres = (int)MAX_PRESSURE; pres >= MIN_PRESSURE; pres -= 10) {
                // Calculate temperature at this pressure using Poisson equation
                float temp = pthta / (float)Math.pow(1000f / pres, 0.2857142857142857f);
                float tempC = temp - 273.15f;

                Vec2 curr = pmwuso$skewTPosition(tempC, pres);

                if (prev != null) {
                    // Check visibility/bounds before drawing
                    boolean visible = (curr.x > -1.5f || prev.x > -1.5f) &&
                                      (curr.x < 1.5f || prev.x < 1.5f);
                    if (visible) {
                        // Clamp to viewport for drawing
                        Vec2 clampedPrev = pmwuso$clipToBounds(prev);
                        Vec2 clampedCurr = pmwuso$clipToBounds(curr);

                        // Segments that collapse to a single point after clamping are skipped, so
                        // no degenerate line pairs are emitted.
                        if (clampedPrev.x != clampedCurr.x || clampedPrev.y != clampedCurr.y) {
                            bufferBuilder.addVertex(clampedPrev.x, clampedPrev.y, 0.001f).setColor(
                                COLOR_DRY_ADIABAT[0], COLOR_DRY_ADIABAT[1],
                                COLOR_DRY_ADIABAT[2], COLOR_DRY_ADIABAT[3]);
                            bufferBuilder.addVertex(clampedCurr.x, clampedCurr.y, 0.001f).setColor(
                                COLOR_DRY_ADIABAT[0], COLOR_DRY_ADIABAT[1],
                                COLOR_DRY_ADIABAT[2], COLOR_DRY_ADIABAT[3]);
                        }
                    }
                }
                prev = curr;
            }
        }
    }

    /**
     * Draw moist adiabat lines.
     * These represent constant pseudo-equivalent potential temperature.
     */
    @Unique
    private void pmwuso$drawMoistAdiabats(BufferBuilder bufferBuilder) {
        // Starting temperatures from -20C to 32C at 1000mb
        float[] startTemps = {-20f, -10f, 0f, 8f, 16f, 24f, 32f};

        for (float startTemp : startTemps) {
            Vec2 prev = null;
            float temp = startTemp;

            // Moist adiabats start at 1000 mb rather than at the 1050 mb panel bottom. The first
            // point sits exactly at the start temperature, because cooling is applied only after
            // drawing.
            for (int pres = 1000; pres >= MIN_PRESSURE; pres -= 25) {
                Vec2 curr = pmwuso$skewTPosition(temp, pres);

                if (prev != null) {
                    // Check visibility
                    if (pmwuso$isInBounds(curr) || pmwuso$isInBounds(prev)) {
                        Vec2 clampedPrev = pmwuso$clipToBounds(prev);
                        Vec2 clampedCurr = pmwuso$clipToBounds(curr);

                        bufferBuilder.addVertex(clampedPrev.x, clampedPrev.y, 0.001f).setColor(
                            COLOR_MOIST_ADIABAT[0], COLOR_MOIST_ADIABAT[1],
                            COLOR_MOIST_ADIABAT[2], COLOR_MOIST_ADIABAT[3]);

                        bufferBuilder.addVertex(clampedCurr.x, clampedCurr.y, 0.001f).setColor(
                            COLOR_MOIST_ADIABAT[0], COLOR_MOIST_ADIABAT[1],
                            COLOR_MOIST_ADIABAT[2], COLOR_MOIST_ADIABAT[3]);
                    }
                }
                prev = curr;

                // Reduce temperature using moist adiabatic lapse rate
                float dT = pmwuso$moistAdiabaticLapseRate(temp, pres);
                // The lapse rate is per metre, so the 25 mb step is turned into a thickness with
                // R·T/g · Δp/p. For example, at 20 °C and 1000 mb: 287 × 293.15 / 9.8 × 25 / 1000
                // ≈ 215 m.
                temp -= dT * 287f * (temp + 273.15f) / 9.8f * 25f / pres;  // Scale by the 25mb step's depth in m
            }
        }
    }

    /**
     * Check if a point is within the viewport bounds.
     */
    @Unique
    private boolean pmwuso$isInBounds(Vec2 pt) {
        return pt.x >= -1f && pt.x <= 1f && pt.y >= -1f && pt.y <= 1f;
    }

    /**
     * Clip a point to the viewport bounds.
     */
    @Unique
    private Vec2 pmwuso$clipToBounds(Vec2 pt) {
        // Each coordinate is clamped independently, so a point off a corner lands on that corner.
        float cx = Math.max(-1f, Math.min(1f, pt.x));
        float cy = Math.max(-1f, Math.min(1f, pt.y));
        return new Vec2(cx, cy);
    }

    /**
     * Convert temperature and pressure to skew-T coordinates.
     */
    @Unique
    private Vec2 pmwuso$skewTPosition(float tempC, float pres) {
        // Calculate Y from pressure (logarithmic)
        float y = pmwuso$pressureToY(pres);

        // Skewed temperature axis: angled from MAX_TEMP at bottom to (MAX_TEMP - SKEW_YRANGE) at top
        // Map y from [-1, 1] to [0, 1] for scaling
        float yScaled = (y + 1) / 2f;
        // The right edge cools linearly with height. yScaled = 0 at 1050 mb gives 50 °C, and
        // yScaled = 1 at 100 mb gives about −15.77 °C.
        float maxTempY = MAX_TEMP - yScaled * SKEW_YRANGE;  // Max temp at this level

        // Map temperature to X position [-1, 1]
        float xRatio = (maxTempY - tempC) / TEMP_RANGE;
        // Warmer is to the right. A temperature equal to the level's maximum maps to x = 1, and
        // one 100 °C colder maps to x = −1. For example, at 500 mb (y ≈ −0.369) the maximum is
        // about 29.25 °C, so −20 °C maps to x ≈ 0.015.
        float x = 1f - xRatio * 2f;

        return new Vec2(x, y);
    }

    /**
     * Convert pressure to Y coordinate (logarithmic).
     * Surface (1050 mb) at Y = -1 (bottom), top (100 mb) at Y = 1 (top).
     */
    @Unique
    private float pmwuso$pressureToY(float pres) {
        // Pressures below 100 mb give y > 1, and pressures above 1050 mb give y < −1. A
        // non-positive pressure has no real logarithm.
        float scl1 = LOG_PMAX - LOG_PMIN;
        float scl2 = LOG_PMAX - (float)Math.log(pres);
        float ratio = scl2 / scl1;
        return (ratio * 2f) - 1f;
    }

    /**
     * Calculate moist adiabatic lapse rate.
     */
    @Unique
    private float pmwuso$moistAdiabaticLapseRate(float tempC, float pres) {
        // Saturation mixing ratio
        float es = 6.112f * (float)Math.exp(17.67f * tempC / (tempC + 243.5f));
        // es comes from a Magnus-type fit in mb, and ws is in kg/kg. For example, at 20 °C: es ≈
        // 23.37 mb, and at 1000 mb, ws ≈ 0.622 × 23.37 / 976.6 ≈ 0.0149.
        float ws = 0.622f * es / (pres - es);

        // Moist adiabatic lapse rate
        float tempK = tempC + 273.15f;
        float Lv = 2.501e6f - 2370f * tempC;  // Latent heat of vaporization

        float numer = 1f + Lv * ws / (287f * tempK);
        float denom = 1f + Lv * Lv * ws * 0.622f / (287f * 1004f * tempK * tempK);

        // The base is 9.8 K/km, scaled down by the moisture ratio and then divided by 1000. The
        // result is in K per metre, which the thickness step in the moist adiabat loop expects.
        return 9.8f * numer / denom / 1000f;  // per km to per meter
    }

    /**
     * Do hodograph render with sounding wind data.
     */
    @Unique
    private void pmwuso$doHodographRender(T entity, PoseStack poseStack, MultiBufferSource bufferSource) {
        // Get block direction for proper rotation
        BlockState state = entity.getBlockState();
        Direction facing = state.getValue(SoundingViewerBlock.FACING);

        // This uses the same panel placement as the Skew-T. Here, popMatrix alone undoes the push.
        Matrix4fStack modelViewStack = RenderSystem.getModelViewStack();
        modelViewStack.pushMatrix();
        modelViewStack.mul(poseStack.last().pose());
        modelViewStack.translate(0.5f, 0.5f, 0.5f);

        Quaternionf rotation = switch (facing) {
            case SOUTH -> Axis.YP.rotationDegrees(0);
            case NORTH -> Axis.YP.rotationDegrees(180);
            case EAST -> Axis.YP.rotationDegrees(90);
            case WEST -> Axis.YP.rotationDegrees(270);
            default -> Axis.YP.rotationDegrees(0);
        };
        modelViewStack.rotate(rotation);
        modelViewStack.translate(0f, 0f, 0.55f);
        RenderSystem.applyModelViewMatrix();

        // Setup render state
        RenderSystem.enableBlend();
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
        RenderSystem.setShader(GameRenderer::getPositionColorShader);
        RenderSystem.defaultBlendFunc();

        Tesselator tesselator = Tesselator.getInstance();

        // Draw black background
        BufferBuilder bufferBuilder = tesselator.begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);

        // The background quad sits at z = 0, under rings (0.001), axes (0.002), trace (0.01) and
        // markers (0.03).
        bufferBuilder.addVertex(-1.0f, 1.0f, 0.0f).setColor(0.0f, 0.0f, 0.0f, 1.0f);
        bufferBuilder.addVertex(-1.0f, -1.0f, 0.0f).setColor(0.0f, 0.0f, 0.0f, 1.0f);
        bufferBuilder.addVertex(1.0f, -1.0f, 0.0f).setColor(0.0f, 0.0f, 0.0f, 1.0f);
        bufferBuilder.addVertex(1.0f, 1.0f, 0.0f).setColor(0.0f, 0.0f, 0.0f, 1.0f);

        MeshData meshData = bufferBuilder.build();
        if (meshData != null) BufferUploader.drawWithShader(meshData);

        // Draw grid rings and axes
        BufferBuilder lineBuilder = tesselator.begin(VertexFormat.Mode.DEBUG_LINES, DefaultVertexFormat.POSITION_COLOR);

        // 1. Draw gray range rings
        pmwuso$drawHodographRings(lineBuilder);

        // 2. Draw crosshairs
        pmwuso$drawHodographAxes(lineBuilder);

        // Get sounding data
        SoundingData soundingData = pmwuso$capturedSoundings.get(entity.getBlockPos());

        // Variables for wind calculations (declared here for use in marker drawing)
        float[] meanWind = null;
        float[] bunkers = null;

        if (soundingData != null && soundingData.hasWindData()) {
            // 3. Draw wind trace with height coloring
            pmwuso$drawHodographTrace(lineBuilder, soundingData);

            // Calculate 0-6km mean wind and Bunkers motion
            meanWind = pmwuso$calculateMeanWind(soundingData, 0f, 6000f);
            float[] shear = pmwuso$calculateWindShear(soundingData, 0f, 6000f);
            bunkers = pmwuso$calculateBunkersMotion(meanWind, shear);
        }

        meshData = lineBuilder.build();
        if (meshData != null) BufferUploader.drawWithShader(meshData);

        // Draw wind motion markers (filled circles for better visibility)
        int totalLevelsForMarkers = soundingData != null ? soundingData.getWindLevels().size() : 0;
        if (soundingData != null && soundingData.hasWindData() && pmwuso$isAnimationComplete(totalLevelsForMarkers)) {
            // Use TRIANGLES mode for filled circles
            BufferBuilder markerBuilder = tesselator.begin(VertexFormat.Mode.TRIANGLES, DefaultVertexFormat.POSITION_COLOR);

            // Draw Bunkers RM and LM from calculated values
            if (bunkers != null) {
                float bunkersRmU = bunkers[0];
                float bunkersRmV = bunkers[1];
                float bunkersLmU = bunkers[2];
                float bunkersLmV = bunkers[3];

                // RM Bunkers - slightly larger
                pmwuso$drawFilledCircleMarker(markerBuilder, bunkersRmU, bunkersRmV, HODO_COLOR_RM, 0.0165f);
                // LM Bunkers
                pmwuso$drawFilledCircleMarker(markerBuilder, bunkersLmU, bunkersLmV, HODO_COLOR_LM, 0.0165f);
            }

            if (meanWind != null) {
                // Mean Wind 0-6km
                pmwuso$drawFilledCircleMarker(markerBuilder, meanWind[0], meanWind[1], HODO_COLOR_MW, 0.0135f);

                // DTM - Deep Tropospheric Mean (smaller)
                if (bunkers != null) {
                    // The DTM marker is placed at the midpoint between the mean wind and the
                    // right-mover point.
                    float dtmU = (meanWind[0] + bunkers[0]) / 2f;
                    float dtmV = (meanWind[1] + bunkers[1]) / 2f;
                    pmwuso$drawFilledCircleMarker(markerBuilder, dtmU, dtmV, HODO_COLOR_DTM, 0.0120f);
                }
            }

            // Draw the triangles
            meshData = markerBuilder.build();
            if (meshData != null) BufferUploader.drawWithShader(meshData);
        }

        // Reset transform
        modelViewStack.popMatrix();
        RenderSystem.applyModelViewMatrix();

        RenderSystem.disableBlend();
        RenderSystem.defaultBlendFunc();
    }

    /**
     * Draw hodograph range rings.
     * Draws 10 rings from 10-100 m/s in 10 m/s intervals.
     */
    @Unique
    private void pmwuso$drawHodographRings(BufferBuilder bufferBuilder) {
        // Rings at 10, 20, 30, 40, 50, 60, 70, 80, 90, 100 m/s
        int[] speeds = {10, 20, 30, 40, 50, 60, 70, 80, 90, 100};

        for (int speed : speeds) {
            // 100 m/s maps to radius 1.0, so all ten listed rings fit. Larger speeds would be
            // skipped by the next check.
            float radius = speed / HODO_MAX_SPEED;

            // Skip if outside visible area
            if (radius > 1.0f) continue;

            // Draw ring as line segments
            int segments = 36;
            for (int i = 0; i < segments; i++) {
                float angle1 = (float)(2.0 * Math.PI * i / segments);
                float angle2 = (float)(2.0 * Math.PI * (i + 1) / segments);

                float x1 = radius * (float)Math.cos(angle1);
                float y1 = radius * (float)Math.sin(angle1);
                float x2 = radius * (float)Math.cos(angle2);
                float y2 = radius * (float)Math.sin(angle2);

                bufferBuilder.addVertex(x1, y1, 0.001f).setColor(
                    HODO_COLOR_RING[0], HODO_COLOR_RING[1], HODO_COLOR_RING[2], HODO_COLOR_RING[3]);
                bufferBuilder.addVertex(x2, y2, 0.001f).setColor(
                    HODO_COLOR_RING[0], HODO_COLOR_RING[1], HODO_COLOR_RING[2], HODO_COLOR_RING[3]);
            }
        }
    }

    /**
     * Draw hodograph axes (full crosshairs through center).
     */
    @Unique
    private void pmwuso$drawHodographAxes(BufferBuilder bufferBuilder) {
        float[] axisColor = {0.5f, 0.5f, 0.5f, 1.0f};

        // X-axis (East-West)
        bufferBuilder.addVertex(-1.0f, 0.0f, 0.002f).setColor(
            axisColor[0], axisColor[1], axisColor[2], axisColor[3]);
        bufferBuilder.addVertex(1.0f, 0.0f, 0.002f).setColor(
            axisColor[0], axisColor[1], axisColor[2], axisColor[3]);

        // Y-axis (North-South)
        bufferBuilder.addVertex(0.0f, -1.0f, 0.002f).setColor(
            axisColor[0], axisColor[1], axisColor[2], axisColor[3]);
        bufferBuilder.addVertex(0.0f, 1.0f, 0.002f).setColor(
            axisColor[0], axisColor[1], axisColor[2], axisColor[3]);
    }

    /**
     * Draw hodograph wind trace with height coloring.
     * Progressively reveals the trace based on animation timing.
     */
    @Unique
    private void pmwuso$drawHodographTrace(BufferBuilder bufferBuilder, SoundingData soundingData) {
        List<SoundingLevel> levels = soundingData.getWindLevels();
        // An empty wind list draws no trace. A single level draws no segment either, because a
        // segment needs a previous point.
        if (levels.isEmpty()) return;  // Need at least 1 point

        // Progressively reveal levels based on animation
        int maxLevels = pmwuso$getLevelsToShow();
        if (maxLevels < 1) return;

        SoundingLevel prevLevel = null;
        float prevU = 0, prevV = 0;
        int levelCount = 0;

        for (SoundingLevel level : levels) {
            if (levelCount >= maxLevels) break;
            levelCount++;

            float height = level.getHeightM();
            float u = level.getWindU();
            float v = level.getWindV();

            // Get color based on height AGL
            float[] color = pmwuso$getHodographColor(height, soundingData);
            // Using break assumes wind levels rise with height. Then the first level above 12 km
            // AGL ends the trace.
            if (color == null) break;  // Above 12km AGL

            // Convert to hodograph coordinates
            // Scale by HODO_MAX_SPEED (100 m/s = 1.0 radius)
            float x = u / HODO_MAX_SPEED;
            float y = v / HODO_MAX_SPEED;

            // Clamp to viewport (outer ring at 1.0)
            x = Math.max(-1.0f, Math.min(1.0f, x));
            y = Math.max(-1.0f, Math.min(1.0f, y));

            // The first level only records a start point. Each segment takes the height band of
            // its upper end.
            if (prevLevel != null) {
                // Draw line from previous to current level
                float lastX = prevU / HODO_MAX_SPEED;
                float lastY = prevV / HODO_MAX_SPEED;
                lastX = Math.max(-1.0f, Math.min(1.0f, lastX));
                lastY = Math.max(-1.0f, Math.min(1.0f, lastY));

                bufferBuilder.addVertex(lastX, lastY, 0.01f).setColor(
                    color[0], color[1], color[2], color[3]);
                bufferBuilder.addVertex(x, y, 0.01f).setColor(
                    color[0], color[1], color[2], color[3]);
            }

            prevLevel = level;
            prevU = u;
            prevV = v;
        }
    }

    /**
     * Get hodograph color based on height AGL.
     * Returns null if height > 12km AGL.
     */
    @Unique
    private float[] pmwuso$getHodographColor(float heightMSL, SoundingData soundingData) {
        // Convert MSL to AGL using surface ground elevation
        float surfaceHeight = soundingData != null ? soundingData.getMinHeight() : 350f;
        float heightAGL = heightMSL - surfaceHeight;

        // Above 12 km AGL there is no color, which signals the caller to stop.
        if (heightAGL > 12000f) return null;  // Above 12km AGL

        if (heightAGL <= 1000f) {
            return HODO_COLOR_0_1KM;
        } else if (heightAGL <= 3000f) {
            return HODO_COLOR_1_3KM;
        } else if (heightAGL <= 6000f) {
            return HODO_COLOR_3_6KM;
        } else if (heightAGL <= 9000f) {
            return HODO_COLOR_6_9KM;
        } else {
            return HODO_COLOR_9_12KM;
        }
    }

    // ========== Hodograph Wind Calculations ==========

    /**
     * Calculate mean wind over a layer (simple average method).
     * @param data Sounding data
     * @param bottomAGL Bottom of layer in meters AGL
     * @param depthM Depth of layer in meters
     * @return Mean wind as {u, v}, or null if insufficient data
     */
    @Unique
    private float[] pmwuso$calculateMeanWind(SoundingData data, float bottomAGL, float depthM) {
        List<SoundingLevel> levels = data.getWindLevels();
        if (levels.isEmpty()) return null;

        float surfaceHeight = data.getMinHeight();
        float bottomMSL = surfaceHeight + bottomAGL;
        float topMSL = surfaceHeight + bottomAGL + depthM;

        float sumU = 0, sumV = 0;
        int count = 0;

        for (SoundingLevel level : levels) {
            float h = level.getHeightM();
            // Both bounds are inclusive. Levels are averaged without weighting by spacing, so
            // densely sampled heights count more.
            if (h >= bottomMSL && h <= topMSL) {
                sumU += level.getWindU();
                sumV += level.getWindV();
                count++;
            }
        }

        // If no level falls inside the layer, the result is null, which also suppresses the
        // Bunkers and DTM markers.
        if (count == 0) return null;
        return new float[]{sumU / count, sumV / count};
    }

    /**
     * Calculate wind shear (top wind - bottom wind) using the levels closest to the layer bounds.
     */
    @Unique
    private float[] pmwuso$calculateWindShear(SoundingData data, float bottomAGL, float depthM) {
        List<SoundingLevel> levels = data.getWindLevels();
        if (levels.isEmpty()) return null;

        float surfaceHeight = data.getMinHeight();
        float bottomMSL = surfaceHeight + bottomAGL;
        float topMSL = surfaceHeight + bottomAGL + depthM;

        // Find wind at bottom and top
        SoundingLevel bottomLevel = null;
        SoundingLevel topLevel = null;
        float minBottomDiff = Float.MAX_VALUE;
        float minTopDiff = Float.MAX_VALUE;

        for (SoundingLevel level : levels) {
            float h = level.getHeightM();
            // Each bound takes the nearest level. With one wind level, both ends are the same
            // level, so the shear is zero.
            float bottomDiff = Math.abs(h - bottomMSL);
            float topDiff = Math.abs(h - topMSL);

            if (bottomDiff < minBottomDiff) {
                minBottomDiff = bottomDiff;
                bottomLevel = level;
            }
            // A strict < keeps the earlier level on ties.
            if (topDiff < minTopDiff) {
                minTopDiff = topDiff;
                topLevel = level;
            }
        }

        if (bottomLevel == null || topLevel == null) return null;

        return new float[]{
            topLevel.getWindU() - bottomLevel.getWindU(),
            topLevel.getWindV() - bottomLevel.getWindV()
        };
    }

    /**
     * Calculate Bunkers storm motion using the Internal Dynamics method.
     *
     * @param meanWind Mean wind {u, v}
     * @param shear Wind shear {u, v}
     * @return Bunkers motion {rm_u, rm_v, lm_u, lm_v}, or null if unavailable
     */
    @Unique
    private float[] pmwuso$calculateBunkersMotion(float[] meanWind, float[] shear) {
        if (meanWind == null || shear == null) return null;

        float mnu = meanWind[0];
        float mnv = meanWind[1];
        float shru = shear[0];
        float shrv = shear[1];

        // Magnitude of 0-6km shear vector
        float shearMag = (float)Math.sqrt(shru * shru + shrv * shrv);

        // Check for near-zero shear (straight-line wind profile)
        if (shearMag < 0.1f) return null;

        // Scalar for deviation vector
        float deviationScale = BUNKERS_DEVIATION_KTS / shearMag;

        // Right-moving: rotate shear 90 degrees to the right
        // For a vector pointing in direction θ, rightward perpendicular is (v, -u)
        float rstu = mnu + deviationScale * shrv;  // Right Storm Total u
        float rstv = mnv - deviationScale * shru;  // Right Storm Total v

        // Left-moving: rotate shear 90 degrees to the left
        // For a vector pointing in direction θ, leftward perpendicular is (-v, u)
        float lstu = mnu - deviationScale * shrv;  // Left Storm Total u
        float lstv = mnv + deviationScale * shru;  // Left Storm Total v

        return new float[]{rstu, rstv, lstu, lstv};
    }

    /**
     * Draw a filled circle marker on the hodograph.
     * Uses TRIANGLES for filled appearance.
     */
    @Unique
    private void pmwuso$drawFilledCircleMarker(BufferBuilder bufferBuilder, float u, float v,
                                               float[] color, float size) {
        // Convert wind coords to normalized
        float x = u / HODO_MAX_SPEED;
        float y = v / HODO_MAX_SPEED;

        // Check if in view
        if (Math.abs(x) > 1f || Math.abs(y) > 1f) return;

        // Draw filled circle using triangle fan pattern
        int segments = 12;  // More segments = rounder circle
        // z = 0.03 puts the markers in front of the trace at 0.01.
        float z = 0.03f;

        for (int i = 0; i < segments; i++) {
            float angle1 = (float)(2.0 * Math.PI * i / segments);
            float angle2 = (float)(2.0 * Math.PI * (i + 1) / segments);

            float x1 = x + size * (float)Math.cos(angle1);
            float y1 = y + size * (float)Math.sin(angle1);
            float x2 = x + size * (float)Math.cos(angle2);
            float y2 = y + size * (float)Math.sin(angle2);

            // Triangle: center, point1, point2
            bufferBuilder.addVertex(x, y, z).setColor(
                color[0], color[1], color[2], color[3]);
            bufferBuilder.addVertex(x1, y1, z).setColor(
                color[0], color[1], color[2], color[3]);
            bufferBuilder.addVertex(x2, y2, z).setColor(
                color[0], color[1], color[2], color[3]);
        }
    }
}
