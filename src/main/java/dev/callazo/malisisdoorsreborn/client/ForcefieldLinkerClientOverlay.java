/*
 * While the player holds the forcefield linker in the main hand, draws cyan corner markers around
 * every linked forcefield whose master panel lies within 24 blocks on each axis. Each
 * geometry-submit event first refreshes a static snapshot cache, then submits line geometry that
 * turns each cached field into a slab box, finds four in-field corner blocks on each face of the
 * slab and emits two short arms per corner. The three static cache fields are shared between the
 * handler and refreshCache and are only replaced together during a rescan. Corner lookup uses the
 * master/secondary span and the cell list stored in each snapshot.
 */
package dev.callazo.malisisdoorsreborn.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.callazo.malisisdoorsreborn.blockentity.forcefield.ForcefieldPanelBlockEntity;
import dev.callazo.malisisdoorsreborn.client.render.MdrGeometrySubmitter;
import dev.callazo.malisisdoorsreborn.registry.MdrItems;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.SubmitCustomGeometryEvent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@EventBusSubscriber(modid = "malisisdoorsreborn", value = Dist.CLIENT)
public final class ForcefieldLinkerClientOverlay
{
    /**
     * Half-width of the scanned cube around the player; 24 means 49 x 49 x 49 = 117,649 positions
     * are checked on each rescan.
     */
    private static final int HIGHLIGHT_RANGE = 24;
    /**
     * A rescan is skipped while fewer than this many game ticks have passed and the player is
     * still in the same block.
     */
    private static final long CACHE_INTERVAL_TICKS = 5L;
    private static final float FORCEFIELD_RED = 0.35F;
    private static final float FORCEFIELD_GREEN = 0.95F;
    private static final float FORCEFIELD_BLUE = 1.0F;
    private static final float AREA_ALPHA = 0.80F;
    /**
     * Pushes markers and bounds slightly outward so the lines sit just off the block faces rather
     * than exactly on them.
     */
    private static final double OVERLAY_EPSILON = 0.004D;
    /**
     * Upper limit on each marker arm; shorter spans get 35% of their extent instead.
     */
    private static final double CORNER_MARKER_LENGTH = 0.28D;

    /**
     * Game time of the last rescan, compared against the level's current time in refreshCache.
     */
    private static long cachedGameTime = Long.MIN_VALUE;
    private static BlockPos cachedPlayerBlockPos = BlockPos.ZERO;
    /**
     * Cleared and refilled in place on each rescan; the render lambda iterates this same list.
     */
    private static final List<LinkedFieldSnapshot> cachedFields = new ArrayList<>();

    private ForcefieldLinkerClientOverlay()
    {
    }

    /**
     * Runs on every custom-geometry submit; it exits early and submits nothing unless a player and
     * level exist, the linker is held and at least one field is cached.
     */
    @SubscribeEvent
    public static void renderForcefieldLinkerOverlay(@NotNull SubmitCustomGeometryEvent event)
    {
        Minecraft minecraft = Minecraft.getInstance();
        var player = minecraft.player;
        var level = minecraft.level;
        if (player == null || level == null)
            return;

        // Only the main hand counts; holding the linker in the off hand shows nothing.
        ItemStack held = player.getMainHandItem();
        if (!held.is(MdrItems.FORCEFIELD_LINKER.get()))
            return;

        // The refresh must run before the emptiness check so a newly linked field can appear
        // without another event.
        refreshCache(level, player.blockPosition());
        if (cachedFields.isEmpty())
            return;

        // Camera position is read outside the lambda and used there to undo the camera-relative
        // pose.
        Vec3 camera = minecraft.gameRenderer.mainCamera().position();
        MdrGeometrySubmitter.submit(event.getSubmitNodeCollector(), event.getPoseStack(), RenderTypes.lines(), (pose, lines) -> {
            // The submitted pose is copied into a fresh PoseStack so the helpers can read it
            // through poseStack.last(), as with a normal stack. The fields are drawn at their
            // world coordinates, so the copy is moved from camera-relative space to world space.
            PoseStack submittedPoseStack = new PoseStack();
            submittedPoseStack.last().pose().set(pose.pose());
            submittedPoseStack.last().normal().set(pose.normal());
            submittedPoseStack.translate(-camera.x, -camera.y, -camera.z);
            for (LinkedFieldSnapshot field : cachedFields)
                renderFieldArea(lines, submittedPoseStack, field);
        });
    }

    /**
     * Reuses the cache only when both conditions hold: last scan at tick 100, now tick 103, same
     * block means reuse; at tick 105, or moving one block at tick 101, means a full rescan.
     */
    private static void refreshCache(@NotNull ClientLevel level, @NotNull BlockPos playerPos)
    {
        long gameTime = level.getGameTime();
        if (gameTime - cachedGameTime < CACHE_INTERVAL_TICKS && cachedPlayerBlockPos.equals(playerPos))
            return;

        cachedGameTime = gameTime;
        // Stored as an immutable copy so later equals checks compare against the position at scan
        // time.
        cachedPlayerBlockPos = playerPos.immutable();
        cachedFields.clear();

        int range = HIGHLIGHT_RANGE;
        BlockPos min = playerPos.offset(-range, -range, -range);
        BlockPos max = playerPos.offset(range, range, range);
        // betweenClosed reuses one mutable cursor for every position, which is why panel positions
        // are copied with immutable() before being stored.
        for (BlockPos pos : BlockPos.betweenClosed(min, max))
        {
            var blockEntity = level.getBlockEntity(pos);
            // Unlinked and non-master panels are skipped, so a field enters the cache only through
            // a linked master panel's entity.
            if (!(blockEntity instanceof ForcefieldPanelBlockEntity panel) || !panel.linked() || !panel.master())
                continue;

            BlockPos panelPos = panel.getBlockPos().immutable();
            // A null secondary position falls back to the master's own position, giving a
            // one-block span.
            BlockPos secondaryPos = panel.secondaryPos();
            cachedFields.add(new LinkedFieldSnapshot(
                    panelPos,
                    secondaryPos != null ? secondaryPos.immutable() : panelPos,
                    panel.normalAxis(),
                    panel.cells()));
        }
    }

    /**
     * Converts the field into its slab bounds, widened by the overlay epsilon, and draws corner
     * markers from them.
     */
    private static void renderFieldArea(@NotNull VertexConsumer lines, @NotNull PoseStack poseStack, @NotNull LinkedFieldSnapshot field)
    {
        AABB bounds = fieldBounds(field).inflate(OVERLAY_EPSILON);
        renderCornerMarkers(lines, poseStack, field, bounds);
    }

    /**
     * Arm lengths are 35% of each box extent, capped at 0.28; for a one-block span the extent is
     * 1.008, giving 0.3528, capped to 0.28. Only the two in-plane lengths reach the drawing
     * helpers.
     */
    private static void renderCornerMarkers(@NotNull VertexConsumer lines, @NotNull PoseStack poseStack, @NotNull LinkedFieldSnapshot field, @NotNull AABB bounds)
    {
        double minX = bounds.minX;
        double minY = bounds.minY;
        double minZ = bounds.minZ;
        double maxX = bounds.maxX;
        double maxY = bounds.maxY;
        double maxZ = bounds.maxZ;
        double xLength = Math.min(CORNER_MARKER_LENGTH, Math.max(0.0D, (maxX - minX) * 0.35D));
        double yLength = Math.min(CORNER_MARKER_LENGTH, Math.max(0.0D, (maxY - minY) * 0.35D));
        double zLength = Math.min(CORNER_MARKER_LENGTH, Math.max(0.0D, (maxZ - minZ) * 0.35D));

        // The normal axis picks the plane of the field; markers are drawn on both the min and max
        // faces of the thin slab along that axis.
        switch (field.normalAxis())
        {
            case X -> {
                renderCornerMarkersYz(lines, poseStack, field, minX, yLength, zLength);
                renderCornerMarkersYz(lines, poseStack, field, maxX, yLength, zLength);
            }
            case Y -> {
                renderCornerMarkersXz(lines, poseStack, field, minY, xLength, zLength);
                renderCornerMarkersXz(lines, poseStack, field, maxY, xLength, zLength);
            }
            case Z -> {
                renderCornerMarkersXy(lines, poseStack, field, minZ, xLength, yLength);
                renderCornerMarkersXy(lines, poseStack, field, maxZ, xLength, yLength);
            }
        }
    }

    /**
     * Draws up to four corners in an XY plane; each pair of direction signs points the arms from
     * that corner inward, toward the rest of the field.
     */
    private static void renderCornerMarkersXy(@NotNull VertexConsumer lines, @NotNull PoseStack poseStack, @NotNull LinkedFieldSnapshot field, double z,
            double xLength, double yLength)
    {
        // Rebuilt on each call, so a field's set is built twice per frame, once for each face.
        var validPositions = validFieldPositions(field);
        renderCornerXy(lines, poseStack, resolveCornerXy(field, validPositions, false, false), z, xLength, yLength, 1.0D, 1.0D);
        renderCornerXy(lines, poseStack, resolveCornerXy(field, validPositions, false, true), z, xLength, yLength, 1.0D, -1.0D);
        renderCornerXy(lines, poseStack, resolveCornerXy(field, validPositions, true, false), z, xLength, yLength, -1.0D, 1.0D);
        renderCornerXy(lines, poseStack, resolveCornerXy(field, validPositions, true, true), z, xLength, yLength, -1.0D, -1.0D);
    }

    private static void renderCornerMarkersXz(@NotNull VertexConsumer lines, @NotNull PoseStack poseStack, @NotNull LinkedFieldSnapshot field, double y,
            double xLength, double zLength)
    {
        var validPositions = validFieldPositions(field);
        renderCornerXz(lines, poseStack, resolveCornerXz(field, validPositions, false, false), y, xLength, zLength, 1.0D, 1.0D);
        renderCornerXz(lines, poseStack, resolveCornerXz(field, validPositions, false, true), y, xLength, zLength, 1.0D, -1.0D);
        renderCornerXz(lines, poseStack, resolveCornerXz(field, validPositions, true, false), y, xLength, zLength, -1.0D, 1.0D);
        renderCornerXz(lines, poseStack, resolveCornerXz(field, validPositions, true, true), y, xLength, zLength, -1.0D, -1.0D);
    }

    private static void renderCornerMarkersYz(@NotNull VertexConsumer lines, @NotNull PoseStack poseStack, @NotNull LinkedFieldSnapshot field, double x,
            double yLength, double zLength)
    {
        var validPositions = validFieldPositions(field);
        renderCornerYz(lines, poseStack, x, resolveCornerYz(field, validPositions, false, false), yLength, zLength, 1.0D, 1.0D);
        renderCornerYz(lines, poseStack, x, resolveCornerYz(field, validPositions, false, true), yLength, zLength, 1.0D, -1.0D);
        renderCornerYz(lines, poseStack, x, resolveCornerYz(field, validPositions, true, false), yLength, zLength, -1.0D, 1.0D);
        renderCornerYz(lines, poseStack, x, resolveCornerYz(field, validPositions, true, true), yLength, zLength, -1.0D, -1.0D);
    }

    /**
     * A positive direction means the corner is on the low side, so the arms start at the block's
     * low face minus epsilon and extend up; otherwise they start at the high face plus epsilon and
     * extend down. With x 10: direction 1 gives 9.996 to 10.276, direction -1 gives 11.004 to
     * 10.724.
     */
    private static void renderCornerXy(@NotNull VertexConsumer lines, @NotNull PoseStack poseStack, @Nullable BlockPos cornerPos, double z,
            double xLength, double yLength, double xDirection, double yDirection)
    {
        // Null means no field block was found near that corner, so that corner simply gets no
        // marker.
        if (cornerPos == null)
            return;

        double x = xDirection > 0.0D ? cornerPos.getX() - OVERLAY_EPSILON : cornerPos.getX() + 1.0D + OVERLAY_EPSILON;
        double y = yDirection > 0.0D ? cornerPos.getY() - OVERLAY_EPSILON : cornerPos.getY() + 1.0D + OVERLAY_EPSILON;
        renderLine(lines, poseStack, x, y, z, x + xLength * xDirection, y, z);
        renderLine(lines, poseStack, x, y, z, x, y + yLength * yDirection, z);
    }

    private static void renderCornerXz(@NotNull VertexConsumer lines, @NotNull PoseStack poseStack, @Nullable BlockPos cornerPos, double y,
            double xLength, double zLength, double xDirection, double zDirection)
    {
        if (cornerPos == null)
            return;

        double x = xDirection > 0.0D ? cornerPos.getX() - OVERLAY_EPSILON : cornerPos.getX() + 1.0D + OVERLAY_EPSILON;
        double z = zDirection > 0.0D ? cornerPos.getZ() - OVERLAY_EPSILON : cornerPos.getZ() + 1.0D + OVERLAY_EPSILON;
        renderLine(lines, poseStack, x, y, z, x + xLength * xDirection, y, z);
        renderLine(lines, poseStack, x, y, z, x, y, z + zLength * zDirection);
    }

    private static void renderCornerYz(@NotNull VertexConsumer lines, @NotNull PoseStack poseStack, double x, @Nullable BlockPos cornerPos,
            double yLength, double zLength, double yDirection, double zDirection)
    {
        if (cornerPos == null)
            return;

        double y = yDirection > 0.0D ? cornerPos.getY() - OVERLAY_EPSILON : cornerPos.getY() + 1.0D + OVERLAY_EPSILON;
        double z = zDirection > 0.0D ? cornerPos.getZ() - OVERLAY_EPSILON : cornerPos.getZ() + 1.0D + OVERLAY_EPSILON;
        renderLine(lines, poseStack, x, y, z, x, y + yLength * yDirection, z);
        renderLine(lines, poseStack, x, y, z, x, y, z + zLength * zDirection);
    }

    /**
     * The set of blocks that count as part of the field; the HashSet collapses duplicates such as
     * a secondary equal to the master.
     */
    private static Set<BlockPos> validFieldPositions(@NotNull LinkedFieldSnapshot field)
    {
        Set<BlockPos> positions = new HashSet<>();
        positions.add(field.masterPos());
        positions.add(field.secondaryPos());
        positions.addAll(field.cells());
        return positions;
    }

    /**
     * Takes the rectangle corner at the master's Z and uses it if it belongs to the field;
     * otherwise it walks inward along X, then along Y. For a span x 0..4 with corner (0,0) missing
     * and cell (2,0), the min corner resolves to (2,0).
     */
    @Nullable
    private static BlockPos resolveCornerXy(@NotNull LinkedFieldSnapshot field, @NotNull Set<BlockPos> validPositions,
                                            boolean maxXCorner, boolean maxYCorner)
    {
        int x = maxXCorner ? maxX(field) : minX(field);
        int y = maxYCorner ? maxY(field) : minY(field);
        int z = field.masterPos().getZ();
        BlockPos corner = new BlockPos(x, y, z);
        if (validPositions.contains(corner))
            return corner;

        // Steps toward the opposite side of the span, so a max corner walks down and a min corner
        // walks up.
        int xStep = maxXCorner ? -1 : 1;
        BlockPos horizontal = searchCornerEdge(corner, Direction.Axis.X, xStep, validPositions, minX(field), maxX(field));
        if (horizontal != null)
            return horizontal;

        int yStep = maxYCorner ? -1 : 1;
        return searchCornerEdge(corner, Direction.Axis.Y, yStep, validPositions, minY(field), maxY(field));
    }

    /**
     * Same lookup as resolveCornerXy at the master's X, but walks along Z first and Y second.
     */
    @Nullable
    private static BlockPos resolveCornerYz(@NotNull LinkedFieldSnapshot field, @NotNull Set<BlockPos> validPositions,
                                            boolean maxYCorner, boolean maxZCorner)
    {
        int x = field.masterPos().getX();
        int y = maxYCorner ? maxY(field) : minY(field);
        int z = maxZCorner ? maxZ(field) : minZ(field);
        BlockPos corner = new BlockPos(x, y, z);
        if (validPositions.contains(corner))
            return corner;

        int zStep = maxZCorner ? -1 : 1;
        BlockPos horizontal = searchCornerEdge(corner, Direction.Axis.Z, zStep, validPositions, minZ(field), maxZ(field));
        if (horizontal != null)
            return horizontal;

        int yStep = maxYCorner ? -1 : 1;
        return searchCornerEdge(corner, Direction.Axis.Y, yStep, validPositions, minY(field), maxY(field));
    }

    /**
     * Same lookup at the master's Y, walking along X first and Z second.
     */
    @Nullable
    private static BlockPos resolveCornerXz(@NotNull LinkedFieldSnapshot field, @NotNull Set<BlockPos> validPositions,
                                            boolean maxXCorner, boolean maxZCorner)
    {
        int x = maxXCorner ? maxX(field) : minX(field);
        int y = field.masterPos().getY();
        int z = maxZCorner ? maxZ(field) : minZ(field);
        BlockPos corner = new BlockPos(x, y, z);
        if (validPositions.contains(corner))
            return corner;

        int xStep = maxXCorner ? -1 : 1;
        BlockPos alongX = searchCornerEdge(corner, Direction.Axis.X, xStep, validPositions, minX(field), maxX(field));
        if (alongX != null)
            return alongX;

        int zStep = maxZCorner ? -1 : 1;
        return searchCornerEdge(corner, Direction.Axis.Z, zStep, validPositions, minZ(field), maxZ(field));
    }

    // Walks from the corner along one axis (at most 15 blocks, within [min, max]) to the first position belonging to the field.
    @Nullable
    private static BlockPos searchCornerEdge(@NotNull BlockPos corner, @NotNull Direction.Axis axis, int step,
                                             @NotNull Set<BlockPos> validPositions, int min, int max)
    {
        // Starts at offset 1 because resolveCorner already tested the corner itself.
        for (int offset = 1; offset <= 15; offset++)
        {
            int value = coordinate(corner, axis) + offset * step;
            // Stepping past the span stops the walk at once, even if fewer than 15 steps were
            // taken.
            if (value < min || value > max)
                return null;
            BlockPos candidate = withCoordinate(corner, axis, value);
            if (validPositions.contains(candidate))
                return candidate;
        }
        return null;
    }

    /**
     * Reads the single coordinate named by the axis so searchCornerEdge can walk any axis with one
     * loop.
     */
    private static int coordinate(@NotNull BlockPos pos, @NotNull Direction.Axis axis)
    {
        return switch (axis)
        {
            case X -> pos.getX();
            case Y -> pos.getY();
            case Z -> pos.getZ();
        };
    }

    /**
     * Returns a new position with only the chosen coordinate replaced; the input position is left
     * unchanged.
     */
    private static BlockPos withCoordinate(@NotNull BlockPos pos, @NotNull Direction.Axis axis, int value)
    {
        return switch (axis)
        {
            case X -> new BlockPos(value, pos.getY(), pos.getZ());
            case Y -> new BlockPos(pos.getX(), value, pos.getZ());
            case Z -> new BlockPos(pos.getX(), pos.getY(), value);
        };
    }

    /**
     * These six helpers give the inclusive block span between master and secondary, matching the
     * ranges fieldBounds uses.
     */
    private static int minX(@NotNull LinkedFieldSnapshot field)
    {
        return Math.min(field.masterPos().getX(), field.secondaryPos().getX());
    }

    private static int minY(@NotNull LinkedFieldSnapshot field)
    {
        return Math.min(field.masterPos().getY(), field.secondaryPos().getY());
    }

    private static int minZ(@NotNull LinkedFieldSnapshot field)
    {
        return Math.min(field.masterPos().getZ(), field.secondaryPos().getZ());
    }

    private static int maxX(@NotNull LinkedFieldSnapshot field)
    {
        return Math.max(field.masterPos().getX(), field.secondaryPos().getX());
    }

    private static int maxY(@NotNull LinkedFieldSnapshot field)
    {
        return Math.max(field.masterPos().getY(), field.secondaryPos().getY());
    }

    private static int maxZ(@NotNull LinkedFieldSnapshot field)
    {
        return Math.max(field.masterPos().getZ(), field.secondaryPos().getZ());
    }

    /**
     * Emits one segment as two vertices sharing colour, width and a normal equal to the
     * unnormalised segment direction from start to end.
     */
    private static void renderLine(@NotNull VertexConsumer lines, @NotNull PoseStack poseStack,
                                   double startX, double startY, double startZ,
                                   double endX, double endY, double endZ)
    {
        // Positions are transformed by the current pose, which already includes the
        // camera-to-world translation.
        PoseStack.Pose pose = poseStack.last();
        float normalX = (float)(endX - startX);
        float normalY = (float)(endY - startY);
        float normalZ = (float)(endZ - startZ);
        lines.addVertex(pose.pose(), (float)startX, (float)startY, (float)startZ)
                .setColor(FORCEFIELD_RED, FORCEFIELD_GREEN, FORCEFIELD_BLUE, AREA_ALPHA)
                .setNormal(pose, normalX, normalY, normalZ)
                .setLineWidth(3.0F);
        lines.addVertex(pose.pose(), (float)endX, (float)endY, (float)endZ)
                .setColor(FORCEFIELD_RED, FORCEFIELD_GREEN, FORCEFIELD_BLUE, AREA_ALPHA)
                .setNormal(pose, normalX, normalY, normalZ)
                .setLineWidth(3.0F);
    }

    /**
     * Builds a slab one sixteenth of a block thick, centred on the master's block along the normal
     * axis and covering whole blocks across the span. Master (5,64,10), secondary (7,66,10), axis
     * Z gives x 5..8, y 64..67, z 10.46875..10.53125.
     */
    private static AABB fieldBounds(@NotNull LinkedFieldSnapshot field)
    {
        BlockPos master = field.masterPos();
        BlockPos secondary = field.secondaryPos();
        int minX = Math.min(master.getX(), secondary.getX());
        int minY = Math.min(master.getY(), secondary.getY());
        int minZ = Math.min(master.getZ(), secondary.getZ());
        int maxX = Math.max(master.getX(), secondary.getX());
        int maxY = Math.max(master.getY(), secondary.getY());
        int maxZ = Math.max(master.getZ(), secondary.getZ());

        // Half of 1/16, so the slab is 0.0625 thick before the epsilon inflation.
        double halfThickness = 0.03125D;
        return switch (field.normalAxis())
                {
                    case X -> new AABB(master.getX() + 0.5D - halfThickness, minY, minZ,
                            master.getX() + 0.5D + halfThickness, maxY + 1.0D, maxZ + 1.0D);
                    case Y -> new AABB(minX, master.getY() + 0.5D - halfThickness, minZ,
                            maxX + 1.0D, master.getY() + 0.5D + halfThickness, maxZ + 1.0D);
                    case Z -> new AABB(minX, minY, master.getZ() + 0.5D - halfThickness,
                            maxX + 1.0D, maxY + 1.0D, master.getZ() + 0.5D + halfThickness);
                };
    }

    /**
     * Per-field data captured during a rescan, so rendering reads these stored values instead of
     * the block entity; secondaryPos is never null because refreshCache substitutes the master
     * position.
     */
    private record LinkedFieldSnapshot(
            @NotNull BlockPos masterPos,
            @NotNull BlockPos secondaryPos,
            @NotNull Direction.Axis normalAxis,
            @NotNull List<BlockPos> cells)
    {
    }
}
