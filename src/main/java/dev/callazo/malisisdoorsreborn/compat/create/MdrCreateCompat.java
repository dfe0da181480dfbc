/*
 * Connects MDR's sliding doors and hi-tech door to the Create mod entirely through reflection, so
 * this class links and loads even when Create is absent. During common setup, and only when Create
 * is loaded, it builds java.lang.reflect.Proxy instances of Create's movement behaviour interface,
 * backed by two invocation handlers, and registers them for each door block. It also defines a
 * moving-interaction class from embedded bytes and registers one shared instance of it. While a
 * door rides a contraption, server ticks decide from elevator door controls whether it should open
 * and rewrite the contraption's stored block states. Client ticks ease a progress value kept in
 * the context's data tag, which rendering then reads. Player clicks reach
 * handleSlidingDoorPlayerInteraction, which toggles OPEN on the clicked door and invalidates the
 * contraption's colliders.
 */
package dev.callazo.malisisdoorsreborn.compat.create;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.callazo.malisisdoorsreborn.access.DoorAccessHelper;
import dev.callazo.malisisdoorsreborn.access.DoorAccessLevel;
import dev.callazo.malisisdoorsreborn.block.AccessCardReaderCardLevelMode;
import dev.callazo.malisisdoorsreborn.block.door.SlidingDoorBlock;
import dev.callazo.malisisdoorsreborn.block.hitech.HiTechDoorBlock;
import dev.callazo.malisisdoorsreborn.blockentity.door.SlidingDoorBlockEntity;
import dev.callazo.malisisdoorsreborn.client.render.MdrCreateTransparentRenderQueue;
import dev.callazo.malisisdoorsreborn.client.render.door.SlidingDoorBlockEntityRenderer;
import dev.callazo.malisisdoorsreborn.client.render.hitech.HiTechDoorBlockEntityRenderer;
import dev.callazo.malisisdoorsreborn.door.DoorRenderLayer;
import dev.callazo.malisisdoorsreborn.registry.MdrBlocks;
import dev.callazo.malisisdoorsreborn.registry.MdrSounds;
import dev.callazo.malisisdoorsreborn.util.LogHandler;

import java.lang.invoke.MethodHandles;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.UnaryOperator;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;

import org.jetbrains.annotations.NotNull;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector4f;

/**
 * Registers Create movement behaviours for MDR doors on contraptions.
 */
public final class MdrCreateCompat {

    /**
     * Mod id checked by register; if no mod with this id is loaded, nothing else in this class is
     * reached from setup.
     */
    private static final String CREATE_MOD_ID = "create";
    /**
     * Create classes are named as strings and resolved with Class.forName at call time, so
     * compiling and loading this class never needs Create; if Create renames one, the lookup fails
     * with ClassNotFoundException.
     */
    private static final String MOVEMENT_BEHAVIOUR_CLASS =
            "com.simibubi.create.api.behaviour.movement.MovementBehaviour";
    private static final String ELEVATOR_CONTRAPTION_CLASS =
            "com.simibubi.create.content.contraptions.elevator.ElevatorContraption";
    private static final String ELEVATOR_COLUMN_CLASS =
            "com.simibubi.create.content.contraptions.elevator.ElevatorColumn";
    private static final String BLOCK_ENTITY_BEHAVIOUR_CLASS =
            "com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour";
    private static final String DOOR_CONTROL_BEHAVIOUR_CLASS =
            "com.simibubi.create.content.decoration.slidingDoor.DoorControlBehaviour";
    private static final String MOVING_INTERACTION_CLASS =
            "com.simibubi.create.api.behaviour.interaction.MovingInteractionBehaviour";

    /**
     * Set only after every registration step has succeeded. A failed attempt therefore stays
     * unmarked, and a later call would run the registration again.
     */
    private static boolean registered;

    /**
     * Keys in the movement context's data tag. They hold the sliding fraction, from 0 closed to 1
     * open, for the current tick and for the tick before it.
     */
    private static final String DATA_SLIDE = "MdrCreateSlidingDoorSlide";
    private static final String DATA_SLIDE_PREV = DATA_SLIDE + "Prev";
    /**
     * Same pair of keys for the hi-tech door's open progress, kept apart from the sliding keys so
     * the two handlers never share a value.
     */
    private static final String DATA_HITECH_PROGRESS = "MdrCreateHiTechDoorProgress";
    private static final String DATA_HITECH_PROGRESS_PREV = DATA_HITECH_PROGRESS + "Prev";

    private static final Map<String, Integer> DEBUG_CREATE_RENDER_COUNTS = new HashMap<>();
    private static long debugCreateRenderTick = Long.MIN_VALUE;
    private static long debugCreateRenderSeq;
    /**
     * Base64 text of a compiled Java class, decoded in createSlidingDoorMovingInteraction and
     * defined in this class's package. Registration fails unless the result extends Create's
     * MovingInteractionBehaviour.
     */
    private static final String SLIDING_DOOR_INTERACTION_CLASS_BYTES = "yv66vgAAAD0AFQoAAgADBwAEDAAFAAYBAEhjb20vc2ltaWJ1YmkvY3JlYXRlL2FwaS9iZWhhdmlvdXIvaW50ZXJhY3Rpb24vTW92aW5nSW50ZXJhY3Rpb25CZWhhdmlvdXIBAAY8aW5pdD4BAAMoKVYKAAgACQcACgwACwAMAQBDZGV2L21vc3RseWhhcm1sZXNzL21hbGlzaXNkb29yc3JlYm9ybi9jb21wYXQvY3JlYXRlL01kckNyZWF0ZUNvbXBhdAEAImhhbmRsZVNsaWRpbmdEb29yUGxheWVySW50ZXJhY3Rpb24BAFYoTGphdmEvbGFuZy9PYmplY3Q7TGphdmEvbGFuZy9PYmplY3Q7TG5ldC9taW5lY3JhZnQvY29yZS9CbG9ja1BvcztMamF2YS9sYW5nL09iamVjdDspWgcADgEAWmRldi9tb3N0bHloYXJtbGVzcy9tYWxpc2lzZG9vcnNyZWJvcm4vY29tcGF0L2NyZWF0ZS9NZHJHZW5lcmF0ZWRTbGlkaW5nRG9vckludGVyYWN0aW9uSW1wbAEABENvZGUBAA9MaW5lTnVtYmVyVGFibGUBABdoYW5kbGVQbGF5ZXJJbnRlcmFjdGlvbgEAsyhMbmV0L21pbmVjcmFmdC93b3JsZC9lbnRpdHkvcGxheWVyL1BsYXllcjtMbmV0L21pbmVjcmFmdC93b3JsZC9JbnRlcmFjdGlvbkhhbmQ7TG5ldC9taW5lY3JhZnQvY29yZS9CbG9ja1BvcztMY29tL3NpbWlidWJpL2NyZWF0ZS9jb250ZW50L2NvbnRyYXB0aW9ucy9BYnN0cmFjdENvbnRyYXB0aW9uRW50aXR5OylaAQAKU291cmNlRmlsZQEAK01kckdlbmVyYXRlZFNsaWRpbmdEb29ySW50ZXJhY3Rpb25JbXBsLmphdmEAIQANAAIAAAAAAAIAAQAFAAYAAQAPAAAAHQABAAEAAAAFKrcAAbEAAAABABAAAAAGAAEAAAAHAAEAEQASAAEADwAAACEABAAFAAAACSssLRkEuAAHrAAAAAEAEAAAAAYAAQAAAAoAAQATAAAAAgAU";

    /**
     * Builds a new list on every call by resolving each registry entry, so call it only after
     * MDR's blocks exist. Movement registration, interaction registration and the support checks
     * all read this one list, so adding a door here enables all three.
     */
    private static List<Block> supportedSlidingDoors() {
        return List.of(
                MdrBlocks.WOOD_ACCORDION_DOOR.get(),
                MdrBlocks.WOOD_SLIDING_DOOR.get(),
                MdrBlocks.IRON_SLIDING_DOOR.get(),
                MdrBlocks.AIRLOCK_DOOR.get(),
                MdrBlocks.SHOJI_DOOR.get(),
                MdrBlocks.JAIL_DOOR.get(),
                MdrBlocks.BOSTWICK_GATE.get(),
                MdrBlocks.WOODEN_FRENCH_SLIDING_DOOR.get()
        );
    }

    /**
     * Compares the state's block against the supported list; a state of any other block, including
     * the hi-tech door, yields false.
     */
    private static boolean isSupportedSlidingDoor(BlockState state) {
        return supportedSlidingDoors().contains(state.getBlock());
    }

    private static Block supportedHiTechDoor() {
        return MdrBlocks.HI_TECH_DOOR.get();
    }

    private static boolean isSupportedHiTechDoor(BlockState state) {
        return state.getBlock() == supportedHiTechDoor();
    }

    /**
     * Hand toggling is allowed for exactly the supported sliding doors.
     * handleSlidingDoorPlayerInteraction checks this after the OPEN and HALF property checks.
     */
    private static boolean canHandToggle(BlockState state) {
        return isSupportedSlidingDoor(state);
    }

    /**
     * Takes the open or close sound from the sliding door's descriptor. Any block that is not a
     * SlidingDoorBlock throws IllegalStateException, which the interaction path catches and logs.
     */
    private static SoundEvent soundFor(BlockState state, boolean open) {
        if (state.getBlock() instanceof SlidingDoorBlock slidingDoor) {
            return open ? slidingDoor.descriptor().openSound() : slidingDoor.descriptor().closeSound();
        }
        throw new IllegalStateException("Create sliding-door compatibility was invoked for a non-sliding-door block: " + state);
    }

    /**
     * Decides the render path in renderInContraption: translucent-layer sliding doors go to the
     * deferred transparent queue, and all other doors are drawn immediately.
     */
    private static boolean isTransparentSlidingDoor(BlockState state) {
        return state.getBlock() instanceof SlidingDoorBlock slidingDoor
                && slidingDoor.descriptor().renderLayer() == DoorRenderLayer.TRANSLUCENT;
    }

    private MdrCreateCompat() {
    }

    /**
     * Setup entry point. When Create is missing it returns before any Create class is touched;
     * otherwise the work is handed to enqueueWork so it runs on the main thread after the parallel
     * setup phase.
     */
    public static void register(FMLCommonSetupEvent event) {
        if (!ModList.get().isLoaded(CREATE_MOD_ID)) {
            return;
        }

        event.enqueueWork(MdrCreateCompat::registerCreateDoorMovementBehaviour);
    }

    /**
     * Creates one proxy per door family, registers the sliding proxy for every supported sliding
     * door and the hi-tech proxy for the hi-tech door, then registers the interaction behaviour.
     * Every failure is caught and logged as a warning. Registrations invoked before the failure
     * stay in place and registered stays false.
     */
    private static void registerCreateDoorMovementBehaviour() {
        if (registered) {
            return;
        }

        try {
            Class<?> behaviourClass = Class.forName(MOVEMENT_BEHAVIOUR_CLASS);
            // The proxy implements only Create's MovementBehaviour. Every interface call reaches
            // SlidingDoorMovementHandler.invoke, which dispatches on the method name alone.
            Object slidingBehaviour = Proxy.newProxyInstance(
                    MdrCreateCompat.class.getClassLoader(),
                    new Class<?>[]{behaviourClass},
                    new SlidingDoorMovementHandler());
            Object hiTechBehaviour = Proxy.newProxyInstance(
                    MdrCreateCompat.class.getClassLoader(),
                    new Class<?>[]{behaviourClass},
                    new HiTechDoorMovementHandler());

            // REGISTRY is a public static field, so it is read with a null receiver.
            Object registry = behaviourClass.getField("REGISTRY").get(null);
            // The register method is matched by name and argument count only, not by parameter
            // types. The first two-argument register found in the registry's class hierarchy is
            // used.
            Method register = findMethod(registry.getClass(), "register", 2);

            for (Block block : supportedSlidingDoors()) {
                register.invoke(registry, block, slidingBehaviour);
            }
            register.invoke(registry, supportedHiTechDoor(), hiTechBehaviour);
            // Runs last, so an exception here skips the registered flag even though both movement
            // behaviours are already registered.
            registerMovingInteractionBehaviour();
            registered = true;
            LogHandler.dbg(LogHandler.DebugCat.CREATE, "Registered Create door movement compatibility.");
        } catch (Throwable t) {
            LogHandler.warn("Create sliding door movement compatibility could not be registered: " + t.getMessage());
        }
    }

    /**
     * A single interaction instance serves every sliding door and the hi-tech door.
     * handleSlidingDoorPlayerInteraction tells the two families apart by the clicked block state.
     */
    private static void registerMovingInteractionBehaviour() throws ReflectiveOperationException {
        Class<?> interactionClass = Class.forName(MOVING_INTERACTION_CLASS);
        Object interaction = createSlidingDoorMovingInteraction(interactionClass);
        Object registry = interactionClass.getField("REGISTRY").get(null);
        Method register = findMethod(registry.getClass(), "register", 2);

        for (Block block : supportedSlidingDoors()) {
            register.invoke(registry, block, interaction);
        }
        register.invoke(registry, supportedHiTechDoor(), interaction);
    }

    /**
     * Defines the embedded class through MethodHandles.Lookup.defineClass, which places it in this
     * class's package and class loader. A repeated call finds the class already present; the JVM
     * then reports a duplicate class definition, and the existing class is loaded by name and
     * instantiated instead.
     */
    private static Object createSlidingDoorMovingInteraction(Class<?> interactionClass)
            throws ReflectiveOperationException {
        byte[] classBytes = Base64.getDecoder().decode(SLIDING_DOOR_INTERACTION_CLASS_BYTES);
        // defineClass is looked up reflectively on the Lookup's own class. MethodHandles.lookup()
        // gives full-privilege access for MdrCreateCompat, which defineClass needs to add a class
        // to this package.
        Method defineClass = MethodHandles.lookup().getClass().getMethod("defineClass", byte[].class);
        Class<?> generatedClass;
        try {
            generatedClass = (Class<?>) defineClass.invoke(MethodHandles.lookup(), (Object) classBytes);
        } catch (InvocationTargetException e) {
            // The reflective call wraps any failure in InvocationTargetException. Runtime
            // exceptions and errors are rethrown unchanged, and checked causes are rewrapped as
            // ReflectiveOperationException.
            Throwable cause = e.getCause();
            if (cause instanceof LinkageError linkageError
                    && linkageError.getMessage() != null
                    && linkageError.getMessage().contains("duplicate class definition")) {
                // This name must match the class inside the embedded bytes, or the
                // duplicate-definition fallback fails with ClassNotFoundException.
                Class<?> alreadyDefined = Class.forName(
                        "dev.callazo.malisisdoorsreborn.compat.create.MdrGeneratedSlidingDoorInteractionImpl");
                return alreadyDefined.getDeclaredConstructor().newInstance();
            }
            if (cause instanceof RuntimeException runtimeException) {
                throw runtimeException;
            }
            if (cause instanceof Error error) {
                throw error;
            }
            throw new ReflectiveOperationException(cause);
        }
        // The subtype check runs before instantiation, so a mismatched class is reported before
        // Create's registry ever receives it.
        if (!interactionClass.isAssignableFrom(generatedClass)) {
            throw new ReflectiveOperationException(
                    "Generated sliding door moving interaction does not extend Create's MovingInteractionBehaviour.");
        }
        // The generated class must have a no-argument constructor reachable from this package.
        return generatedClass.getDeclaredConstructor().newInstance();
    }

    /**
     * Walks the class and its superclasses through getDeclaredMethods, which includes private
     * members made accessible here. It then searches the public methods of the interfaces declared
     * directly on type, which include their superinterfaces. Matching uses name and arity only, so
     * with two same-arity overloads the one returned depends on reflection order. A null type
     * throws NullPointerException labelled "type". When nothing matches, NoSuchMethodException
     * names the type and method.
     */
    private static Method findMethod(Class<?> type, String name, int parameterCount) throws NoSuchMethodException {
        Class<?> current = Objects.requireNonNull(type, "type");
        while (current != null) {
            for (Method method : current.getDeclaredMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == parameterCount) {
                    method.setAccessible(true);
                    return method;
                }
            }
            current = current.getSuperclass();
        }

        for (Class<?> iface : type.getInterfaces()) {
            for (Method method : iface.getMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == parameterCount) {
                    method.setAccessible(true);
                    return method;
                }
            }
        }

        throw new NoSuchMethodException(type.getName() + "." + name);
    }

    private static void debugCreateRender(Object context, Object contraption, Object renderWorld, Object matrices,
                                          Object buffer, PoseStack poseStack, BlockPos localPos,
                                          BlockState state, float progress, String path, int packedLight) {
    }

    /**
     * Decides which repeats within one tick are logged. Counts 1, 2, 3, 6, 12 and 24 pass, then
     * every multiple of 60 (60, 120, ...); for example, 5 and 59 return false.
     */
    private static boolean shouldLogCreateRenderRepeat(int sameTickCount) {
        return sameTickCount <= 3 || sameTickCount == 6 || sameTickCount == 12 || sameTickCount == 24 || (sameTickCount % 60 == 0);
    }

    /**
     * Produces the text after the last dot of the class name, then "@" and the identity hash in
     * hex. A nested class keeps its outer name with "$", for example
     * "MdrCreateCompat$SlidingDoorRuntimeData@1f". Null yields "null".
     */
    private static String debugClassAndId(Object value) {
        if (value == null) {
            return "null";
        }
        String name = value.getClass().getName();
        int lastDot = name.lastIndexOf('.');
        return (lastDot >= 0 ? name.substring(lastDot + 1) : name) + "@" + Integer.toHexString(System.identityHashCode(value));
    }

    /**
     * m30, m31 and m32 are the translation column of the JOML matrix, so this prints where the
     * current pose's origin lies. Any failure prints "?".
     */
    private static String debugPoseOrigin(PoseStack poseStack) {
        try {
            Matrix4f pose = poseStack.last().pose();
            return "(" + pose.m30() + "," + pose.m31() + "," + pose.m32() + ")";
        } catch (Throwable ignored) {
            return "?";
        }
    }

    /**
     * Returns the context world's game time, or -1 when the world field is not a Level or the
     * reflective read fails.
     */
    private static long debugCreateWorldTick(Object context) {
        try {
            Object world = field(context, "world");
            if (!(world instanceof Level level)) {
                return -1L;
            }
            return level.getGameTime();
        } catch (Throwable ignored) {
            return -1L;
        }
    }

    /**
     * Appends one " name=value" segment, with a leading space, for each property the state has, in
     * the order open, half, facing, hinge, part. It then adds movement and layer for
     * SlidingDoorBlock states. A state with none of these gives an empty string.
     */
    private static String debugCreateProperties(BlockState state) {
        StringBuilder builder = new StringBuilder();
        if (state.hasProperty(BlockStateProperties.OPEN)) {
            builder.append(" open=").append(state.getValue(BlockStateProperties.OPEN));
        }
        if (state.hasProperty(DoorBlock.HALF)) {
            builder.append(" half=").append(state.getValue(DoorBlock.HALF));
        }
        if (state.hasProperty(BlockStateProperties.HORIZONTAL_FACING)) {
            builder.append(" facing=").append(state.getValue(BlockStateProperties.HORIZONTAL_FACING));
        }
        if (state.hasProperty(BlockStateProperties.DOOR_HINGE)) {
            builder.append(" hinge=").append(state.getValue(BlockStateProperties.DOOR_HINGE));
        }
        if (state.hasProperty(HiTechDoorBlock.PART)) {
            builder.append(" part=").append(state.getValue(HiTechDoorBlock.PART));
        }
        if (state.getBlock() instanceof SlidingDoorBlock slidingDoor) {
            builder.append(" movement=").append(slidingDoor.getEffectiveMovement(null));
            builder.append(" layer=").append(slidingDoor.descriptor().renderLayer());
        }
        return builder.toString();
    }

    /**
     * Called by generated Create MovingInteractionBehaviour implementations.
     */
    public static boolean handleSlidingDoorPlayerInteraction(Object player, Object activeHand, BlockPos localPos,
                                                             Object contraptionEntity) {
        // All Create access here is reflective. Any throwable is logged with its class and
        // message, and the method returns false.
        try {
            // Goes from the contraption entity to its contraption, then to the contraption's block
            // map. That map is keyed by contraption-local positions, so the clicked localPos
            // indexes it directly.
            Method getContraption = findMethod(contraptionEntity.getClass(), "getContraption", 0);
            Object contraption = getContraption.invoke(contraptionEntity);
            Map<BlockPos, StructureTemplate.StructureBlockInfo> blocks = getContraptionBlocks(contraption);
            StructureTemplate.StructureBlockInfo clickedInfo = blocks.get(localPos);
            // A click on a position missing from the map returns false.
            if (clickedInfo == null) {
                return false;
            }

            // The hi-tech door is not in the sliding list, so it must branch off here before the
            // sliding-door checks reject it.
            if (isSupportedHiTechDoor(clickedInfo.state())) {
                return handleHiTechDoorPlayerInteraction(player, localPos, contraptionEntity, contraption, blocks, clickedInfo);
            }

            if (!isSupportedSlidingDoor(clickedInfo.state())) {
                return false;
            }
            // Both properties are required: HALF locates the lower half, and OPEN is read from it
            // and rewritten.
            if (!clickedInfo.state().hasProperty(BlockStateProperties.OPEN) || !clickedInfo.state().hasProperty(DoorBlock.HALF)) {
                return false;
            }
            if (!canHandToggle(clickedInfo.state())) {
                return false;
            }

            DoubleBlockHalf clickedHalf = clickedInfo.state().getValue(DoorBlock.HALF);
            // Clicking the upper half at local (0,1,0) resolves the lower half to (0,0,0); a click
            // on the lower half keeps localPos.
            BlockPos lowerPos = clickedHalf == DoubleBlockHalf.LOWER ? localPos : localPos.below();
            StructureTemplate.StructureBlockInfo lowerInfo = blocks.get(lowerPos);
            // The lower half must be the same block as the clicked one; otherwise the pair is
            // treated as broken and the click is refused.
            if (lowerInfo == null || lowerInfo.state().getBlock() != clickedInfo.state().getBlock()) {
                return false;
            }

            // Only the lower half's OPEN value counts; its negation is then written to both
            // halves.
            boolean open = lowerInfo.state().getValue(BlockStateProperties.OPEN);
            Level entityWorld = (Level) findMethod(contraptionEntity.getClass(), "level", 0).invoke(contraptionEntity);
            // On the client the contraption is left untouched. Only a local sound plays, and true
            // is returned.
            if (entityWorld.isClientSide()) {
                playSlidingDoorInteractionSound(player, lowerInfo.state(), !open);
                return true;
            }

            // Sets the lower half and the block above it to the new value, then invalidates the
            // contraption's colliders so the changed states are used for collision.
            setSlidingDoorOpen(contraptionEntity, contraption, lowerPos, lowerInfo.state().getBlock(), !open);
            Method invalidateColliders = findMethod(contraption.getClass(), "invalidateColliders", 0);
            invalidateColliders.invoke(contraption);
            // On the server this plays nothing, because playSlidingDoorInteractionSound plays only
            // for a player on a client-side level.
            playSlidingDoorInteractionSound(player, lowerInfo.state(), !open);
            return true;
        } catch (Throwable t) {
            LogHandler.warn("Create sliding door moving interaction failed: " + t.getClass().getName() + ": " + t.getMessage());
            return false;
        }
    }

    private static boolean handleHiTechDoorPlayerInteraction(Object player, BlockPos localPos,
                                                             Object contraptionEntity, Object contraption,
                                                             Map<BlockPos, StructureTemplate.StructureBlockInfo> blocks,
                                                             StructureTemplate.StructureBlockInfo clickedInfo)
            throws ReflectiveOperationException {
        // All three properties are needed: FACING and PART feed HiTechDoorBlock.rootPos, and OPEN
        // is toggled.
        if (!clickedInfo.state().hasProperty(BlockStateProperties.OPEN)
                || !clickedInfo.state().hasProperty(HiTechDoorBlock.FACING)
                || !clickedInfo.state().hasProperty(HiTechDoorBlock.PART)) {
            return false;
        }

        // Any clicked part is mapped to its root. The root must be in the map, must be a hi-tech
        // door, and must have PART ROOT; otherwise the click is refused.
        BlockPos rootPos = HiTechDoorBlock.rootPos(localPos, clickedInfo.state());
        StructureTemplate.StructureBlockInfo rootInfo = blocks.get(rootPos);
        if (rootInfo == null || !isSupportedHiTechDoor(rootInfo.state())
                || rootInfo.state().getValue(HiTechDoorBlock.PART) != HiTechDoorBlock.HiTechDoorPart.ROOT) {
            return false;
        }

        // The root's OPEN value decides the toggle for the whole door.
        boolean open = rootInfo.state().getValue(BlockStateProperties.OPEN);
        Level entityWorld = (Level) findMethod(contraptionEntity.getClass(), "level", 0).invoke(contraptionEntity);
        // Access is checked only when the clicker is a real Player. A denial shows the required
        // level from the server side only, and returns true on both sides, so the click is
        // consumed without toggling.
        if (player instanceof Player realPlayer) {
            DoorAccessLevel accessLevel = accessLevelFromContraption(rootInfo);
            AccessCardReaderCardLevelMode cardLevelMode = cardLevelModeFromContraption(rootInfo, accessLevel);
            if (!DoorAccessHelper.canOpen(realPlayer, accessLevel, cardLevelMode)) {
                if (!entityWorld.isClientSide()) {
                    DoorAccessHelper.showAccessLevel(realPlayer, accessLevel);
                }
                return true;
            }
        }

        // The client only plays the blast door sound; the state change happens in the server-side
        // call.
        if (entityWorld.isClientSide()) {
            playHiTechDoorInteractionSound(player);
            return true;
        }

        // The server sets OPEN on every part that shares this root, then invalidates the
        // colliders. No sound is played from here.
        setHiTechDoorOpen(contraptionEntity, contraption, rootPos, !open);
        Method invalidateColliders = findMethod(contraption.getClass(), "invalidateColliders", 0);
        invalidateColliders.invoke(contraption);
        return true;
    }

    /**
     * Reads the access level stored in the contraption block's NBT. A missing tag or missing key
     * gives DEFAULT; otherwise the stored int is passed to fromOrdinal, with 0 used when the key
     * cannot be read as an int.
     */
    private static DoorAccessLevel accessLevelFromContraption(StructureTemplate.StructureBlockInfo info) {
        CompoundTag tag = info.nbt();
        if (tag == null || !tag.contains("AccessLevel")) {
            return DoorAccessLevel.DEFAULT;
        }
        return DoorAccessLevel.fromOrdinal(tag.getIntOr("AccessLevel", 0));
    }

    private static AccessCardReaderCardLevelMode cardLevelModeFromContraption(StructureTemplate.StructureBlockInfo info,
                                                                              DoorAccessLevel accessLevel) {
        // The block's NBT may be null; the helper receives it as-is together with the already
        // resolved access level.
        return DoorAccessHelper.cardLevelModeFromTag(info.nbt(), accessLevel);
    }

    /**
     * Scans the whole block map, so the cost grows with contraption size. It keeps the hi-tech
     * parts that have OPEN and whose computed root equals rootPos. Each part is written back
     * through the entity's setBlock with its original pos and NBT, so every part ends with the
     * same value even if they disagreed before.
     */
    private static void setHiTechDoorOpen(Object contraptionEntity, Object contraption, BlockPos rootPos, boolean open)
            throws ReflectiveOperationException {
        Map<BlockPos, StructureTemplate.StructureBlockInfo> blocks = getContraptionBlocks(contraption);
        Method setBlock = findMethod(contraptionEntity.getClass(), "setBlock", 2);
        for (Map.Entry<BlockPos, StructureTemplate.StructureBlockInfo> entry : blocks.entrySet()) {
            BlockPos partPos = entry.getKey();
            StructureTemplate.StructureBlockInfo info = entry.getValue();
            if (!isSupportedHiTechDoor(info.state()) || !info.state().hasProperty(BlockStateProperties.OPEN)) {
                continue;
            }
            if (!HiTechDoorBlock.rootPos(partPos, info.state()).equals(rootPos)) {
                continue;
            }

            BlockState newState = info.state().setValue(BlockStateProperties.OPEN, open);
            setBlock.invoke(contraptionEntity, partPos,
                    new StructureTemplate.StructureBlockInfo(info.pos(), newState, info.nbt()));
        }
    }

    /**
     * Plays only when the player's level is client-side; a server-side call, or a player argument
     * that is not a Player, does nothing.
     */
    private static void playHiTechDoorInteractionSound(Object player) {
        if (!(player instanceof Player realPlayer)) {
            return;
        }
        Level world = realPlayer.level();
        if (world.isClientSide()) {
            world.playLocalSound(realPlayer.getX(), realPlayer.getY(), realPlayer.getZ(), MdrSounds.BLAST_DOOR.get(),
                    SoundSource.BLOCKS, 1.0F, 1.0F, false);
        }
    }

    /**
     * Create's getBlocks is found by name on each call; the result is cast unchecked to the map
     * type used throughout this class.
     */
    @SuppressWarnings("unchecked")
    private static Map<BlockPos, StructureTemplate.StructureBlockInfo> getContraptionBlocks(Object contraption)
            throws ReflectiveOperationException {
        return (Map<BlockPos, StructureTemplate.StructureBlockInfo>) findMethod(contraption.getClass(), "getBlocks", 0)
                .invoke(contraption);
    }

    /**
     * Writes the lower half first and then the block directly above. Each part is checked on its
     * own, so a missing or foreign upper block is skipped silently.
     */
    private static void setSlidingDoorOpen(Object contraptionEntity, Object contraption, BlockPos lowerPos, Block block,
                                           boolean open) throws ReflectiveOperationException {
        setSlidingDoorPartOpen(contraptionEntity, contraption, lowerPos, block, open);
        setSlidingDoorPartOpen(contraptionEntity, contraption, lowerPos.above(), block, open);
    }

    private static void setSlidingDoorPartOpen(Object contraptionEntity, Object contraption, BlockPos pos, Block block,
                                               boolean open) throws ReflectiveOperationException {
        // The map is fetched again on every call, so the upper-half write sees whatever the
        // lower-half write changed.
        Map<BlockPos, StructureTemplate.StructureBlockInfo> blocks = getContraptionBlocks(contraption);
        StructureTemplate.StructureBlockInfo info = blocks.get(pos);
        // The part must belong to the same block as the lower half, so a different door stacked
        // above is never changed.
        if (info == null || info.state().getBlock() != block) {
            return;
        }
        if (!info.state().hasProperty(BlockStateProperties.OPEN)) {
            return;
        }

        BlockState newState = info.state().setValue(BlockStateProperties.OPEN, open);
        Method setBlock = findMethod(contraptionEntity.getClass(), "setBlock", 2);
        setBlock.invoke(contraptionEntity, pos,
                new StructureTemplate.StructureBlockInfo(info.pos(), newState, info.nbt()));
    }

    /**
     * Uses the sound for the new state: open passes the value being set. Pitch and volume stay at
     * 1.
     */
    private static void playSlidingDoorInteractionSound(Object player, BlockState state, boolean open) {
        if (!(player instanceof Player realPlayer)) {
            return;
        }
        Level world = realPlayer.level();
        float pitch = 1.0f;
        if (world.isClientSide()) {
            world.playLocalSound(realPlayer.getX(), realPlayer.getY(), realPlayer.getZ(), soundFor(state, open),
                    SoundSource.BLOCKS, 1.0f, pitch, false);
        }
    }

    /**
     * getField sees public fields only, including inherited ones, so every Create context field
     * read this way must be public; otherwise NoSuchFieldException is thrown.
     */
    private static Object field(Object target, String name) throws ReflectiveOperationException {
        Field field = target.getClass().getField(name);
        return field.get(target);
    }

    /**
     * Writes a public field, and is used to store runtime data into the context.
     */
    private static void field(Object target, String name, Object value) throws ReflectiveOperationException {
        Field field = target.getClass().getField(name);
        field.set(target, value);
    }

    /**
     * Runtime-only movement data kept in the context's temporaryData. A door-controller reference already stored
     * there is carried over into the new instance.
     */
    @SuppressWarnings("unchecked")
    private static SlidingDoorRuntimeData runtimeData(Object context) throws ReflectiveOperationException {
        // temporaryData is reused while it already holds this class. Any value other than a
        // WeakReference is dropped and replaced. The new object is stored back so later calls in
        // the same context reuse it.
        Object temporaryData = field(context, "temporaryData");
        if (temporaryData instanceof SlidingDoorRuntimeData runtimeData) {
            return runtimeData;
        }

        SlidingDoorRuntimeData createdData = new SlidingDoorRuntimeData();
        if (temporaryData instanceof WeakReference<?> weakReference) {
            WeakReference<Object> controls = (WeakReference<Object>) weakReference;
            createdData.doorControls = controls;
        }
        field(context, "temporaryData", createdData);
        return createdData;
    }

    /**
     * Per-context state that is never saved to the data tag. It holds a weak link to the door
     * controller found for this context, plus flags marking whether each progress value in the
     * data tag has been seeded. A new context starts with both flags false, so its first client
     * tick snaps progress to the current state instead of animating.
     */
    private static final class SlidingDoorRuntimeData {
        /**
         * Held weakly so a cached controller does not keep a removed block entity reachable; a
         * cleared or removed reference is dropped in shouldOpen and looked up again.
         */
        private WeakReference<Object> doorControls;
        private boolean slideInitialised;
        private boolean hiTechProgressInitialised;
    }

    /**
     * Dispatches proxy calls by method name alone. The behaviour is active while the context is
     * not disabled, keeps ticking while disabled, and turns off normal block entity rendering, so
     * renderInContraption is the only code that draws these doors.
     */
    private static final class SlidingDoorMovementHandler implements InvocationHandler {
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            return switch (method.getName()) {
                case "isActive" -> isActive(args[0]);
                case "getActiveAreaOffset" -> Vec3.ZERO;
                case "mustTickWhileDisabled", "disableBlockEntityRendering" -> true;
                case "tick" -> { tick(args[0]); yield null; }
                case "renderInContraption" -> { renderInContraption(args[0], args[1], args[2], args[3]); yield null; }
                case "toString" -> "MDR sliding door Create movement behaviour";
                // Every other method, including equals and hashCode, gets the zero value for its
                // return type, so equals answers false and hashCode 0.
                default -> defaultValue(method.getReturnType());
            };
        }

        private static boolean isActive(Object context) throws ReflectiveOperationException {
            return !(boolean) field(context, "disabled");
        }

        /**
         * A proxy that returns null for a primitive return type makes the call throw
         * NullPointerException, so each primitive gets an explicit zero or false.
         */
        private static Object defaultValue(Class<?> returnType) {
            if (returnType == void.class) return null;
            if (returnType == boolean.class) return false;
            if (returnType == byte.class) return (byte) 0;
            if (returnType == short.class) return (short) 0;
            if (returnType == int.class) return 0;
            if (returnType == long.class) return 0L;
            if (returnType == float.class) return 0f;
            if (returnType == double.class) return 0d;
            if (returnType == char.class) return (char) 0;
            return null;
        }

        /**
         * Only the lower half ticks, so each door pair runs once per tick. OPEN is read from the
         * contraption's block map, which setBlock updates, rather than from the context's state.
         */
        private static void tick(Object context) throws Throwable {
            BlockState state = (BlockState) field(context, "state");
            if (state.getValue(DoorBlock.HALF) != DoubleBlockHalf.LOWER) {
                return;
            }

            Object contraption = field(context, "contraption");
            BlockPos localPos = (BlockPos) field(context, "localPos");

            @SuppressWarnings("unchecked")
            Map<BlockPos, StructureTemplate.StructureBlockInfo> blocks =
                    (Map<BlockPos, StructureTemplate.StructureBlockInfo>) findMethod(contraption.getClass(), "getBlocks", 0)
                            .invoke(contraption);
            StructureTemplate.StructureBlockInfo info = blocks.get(localPos);
            if (info == null || !info.state().hasProperty(BlockStateProperties.OPEN)) {
                return;
            }

            boolean open = info.state().getValue(BlockStateProperties.OPEN);

            Level world = (Level) field(context, "world");
            // The server decides open or closed. The client only advances the slide fraction and
            // passes the live OPEN value to the door's client-side block entity.
            if (!world.isClientSide()) {
                tickOpen(context, open);
            } else {
                tickClientAnimation(context, open);
                Method getBlockEntityClientSide = findMethod(contraption.getClass(), "getBlockEntityClientSide", 1);
                Object blockEntity = getBlockEntityClientSide.invoke(contraption, localPos);
                if (blockEntity instanceof SlidingDoorBlockEntity slidingDoor) {
                    slidingDoor.tickContraptionClient(open);
                }
            }
        }

        /**
         * The first call seeds both keys with the target, so a freshly created context shows the
         * door at rest. After that each tick moves 0.05 toward the target, so a full slide takes
         * 20 ticks. Example: 0.30 with the door open becomes 0.35, and Prev holds 0.30.
         */
        private static void tickClientAnimation(Object context, boolean open) throws ReflectiveOperationException {
            CompoundTag data = (CompoundTag) field(context, "data");
            SlidingDoorRuntimeData runtimeData = runtimeData(context);
            float target = open ? 1.0f : 0.0f;
            if (!runtimeData.slideInitialised) {
                data.putFloat(DATA_SLIDE_PREV, target);
                data.putFloat(DATA_SLIDE, target);
                runtimeData.slideInitialised = true;
                return;
            }
            float current = data.getFloatOr(DATA_SLIDE, target);
            data.putFloat(DATA_SLIDE_PREV, current);
            data.putFloat(DATA_SLIDE, approach(current, target, 0.05f));
        }

        /**
         * Moves by at most step without passing target. Example: approach(0.98, 1, 0.05) gives 1,
         * not 1.03, and approach(0.5, 0, 0.05) gives 0.45.
         */
        private static float approach(float current, float target, float step) {
            if (current < target) {
                return Math.min(current + step, target);
            }
            if (current > target) {
                return Math.max(current - step, target);
            }
            return current;
        }

        /**
         * Acts only when the wanted state has changed since it was last recorded and differs from
         * the door's current state. Example: the door is closed, the controller now wants it open,
         * and the stored Open is false; the door toggles once, and later ticks see no change.
         */
        private static void tickOpen(Object context, boolean currentlyOpen) throws Throwable {
            boolean shouldOpen = shouldOpen(context);
            if (!shouldUpdate(context, shouldOpen) || currentlyOpen == shouldOpen) {
                return;
            }

            Object contraption = field(context, "contraption");
            BlockPos localPos = (BlockPos) field(context, "localPos");

            @SuppressWarnings("unchecked")
            Map<BlockPos, StructureTemplate.StructureBlockInfo> blocks =
                    (Map<BlockPos, StructureTemplate.StructureBlockInfo>) findMethod(contraption.getClass(), "getBlocks", 0)
                            .invoke(contraption);
            StructureTemplate.StructureBlockInfo info = blocks.get(localPos);
            if (info == null || !info.state().hasProperty(BlockStateProperties.OPEN)) {
                return;
            }

            // toggleDoor cycles OPEN. The sound uses !currentlyOpen, which is the new state, and
            // the pre-toggle block to choose it.
            toggleDoor(localPos, contraption, info);
            Level world = (Level) field(context, "world");
            Vec3 position = (Vec3) field(context, "position");
            if (position != null) {
                // A null player in playSound means nobody nearby is excluded from hearing it. No
                // sound plays when the context has no position.
                world.playSound(null, BlockPos.containing(position), soundFor(info.state(), !currentlyOpen),
                        SoundSource.BLOCKS, 1f, 1f);
            }
        }

        /**
         * Cycles OPEN instead of setting it, then finds the partner half from the new state's
         * HALF: a lower half pairs with the block above, and an upper half with the block below.
         * The map is fetched again after the first write so the partner is read from current data.
         */
        private static void toggleDoor(BlockPos pos, Object contraption, StructureTemplate.StructureBlockInfo info)
                throws Throwable {
            Object entity = field(contraption, "entity");
            Method setBlock = findMethod(entity.getClass(), "setBlock", 2);
            Method invalidateColliders = findMethod(contraption.getClass(), "invalidateColliders", 0);

            BlockState newState = info.state().cycle(BlockStateProperties.OPEN);
            setBlock.invoke(entity, pos, new StructureTemplate.StructureBlockInfo(info.pos(), newState, info.nbt()));

            BlockPos otherPos = newState.getValue(DoorBlock.HALF) == DoubleBlockHalf.LOWER
                    ? pos.above()
                    : pos.below();
            @SuppressWarnings("unchecked")
            Map<BlockPos, StructureTemplate.StructureBlockInfo> blocks =
                    (Map<BlockPos, StructureTemplate.StructureBlockInfo>) findMethod(contraption.getClass(), "getBlocks", 0)
                            .invoke(contraption);
            info = blocks.get(otherPos);
            if (info == null || !info.state().hasProperty(BlockStateProperties.OPEN)) {
                return;
            }

            newState = info.state().cycle(BlockStateProperties.OPEN);
            setBlock.invoke(entity, otherPos, new StructureTemplate.StructureBlockInfo(info.pos(), newState, info.nbt()));
            invalidateColliders.invoke(contraption);
        }

        /**
         * Edge detection on an "Open" flag stored in the context's data tag. A wish to open during
         * the first movement is rejected without being recorded. The first call with no stored
         * flag records it and returns true. After that only a change counts: stored false with a
         * wish of true returns true, and stored true with a wish of true returns false.
         */
        private static boolean shouldUpdate(Object context, boolean shouldOpen) throws ReflectiveOperationException {
            boolean firstMovement = (boolean) field(context, "firstMovement");
            if (firstMovement && shouldOpen) {
                return false;
            }

            CompoundTag data = (CompoundTag) field(context, "data");
            if (!data.contains("Open")) {
                data.putBoolean("Open", shouldOpen);
                return true;
            }

            boolean wasOpen = data.getBooleanOr("Open", false);
            data.putBoolean("Open", shouldOpen);
            return wasOpen != shouldOpen;
        }

        /**
         * A disabled context never opens. Otherwise the contraption must be nearly still (motion
         * length under 1/128, which is 0.0078125) and its entity not stalled. For an elevator that
         * is still moving, the elevator's arrived flag decides instead.
         */
        private static boolean shouldOpen(Object context) throws Throwable {
            if ((boolean) field(context, "disabled")) {
                return false;
            }

            Object contraption = field(context, "contraption");
            Vec3 motion = (Vec3) field(context, "motion");
            boolean canOpen = motion.length() < 1 / 128f;

            Object entity = field(contraption, "entity");
            Method isStalled = findMethod(entity.getClass(), "isStalled", 0);
            canOpen &= !(boolean) isStalled.invoke(entity);

            if (!canOpen && isElevatorContraption(contraption)) {
                canOpen = (boolean) contraption.getClass().getField("arrived").get(contraption);
            }

            // Whenever opening is not possible, the cached controller is cleared, so the next stop
            // looks it up afresh.
            SlidingDoorRuntimeData runtimeData = runtimeData(context);
            if (!canOpen) {
                runtimeData.doorControls = null;
                return false;
            }

            // A cached controller is reused only while it is still a DoorControlBehaviour and its
            // block entity exists and is not removed.
            if (runtimeData.doorControls != null) {
                Object cached = runtimeData.doorControls.get();
                if (isDoorControlBehaviour(cached) && doorControlBlockEntityUsable(cached)) {
                    return shouldOpenAt(cached, context);
                }
            }
            runtimeData.doorControls = null;

            // Only elevator contraptions look up a controller; any other contraption returns false
            // here, so its doors stay shut whenever it ticks on the server.
            Object doorControls = isElevatorContraption(contraption)
                    ? getElevatorDoorControl(contraption, context)
                    : null;
            if (doorControls == null) {
                return false;
            }

            runtimeData.doorControls = new WeakReference<>(doorControls);
            return shouldOpenAt(doorControls, context);
        }

        private static boolean isElevatorContraption(Object contraption) throws ClassNotFoundException {
            return Class.forName(ELEVATOR_CONTRAPTION_CLASS).isInstance(contraption);
        }

        private static boolean isDoorControlBehaviour(Object object) throws ClassNotFoundException {
            return Class.forName(DOOR_CONTROL_BEHAVIOUR_CLASS).isInstance(object);
        }

        /**
         * blockEntity must be a public field of the behaviour; null or a removed block entity
         * makes the cached controller unusable.
         */
        private static boolean doorControlBlockEntityUsable(Object doorControlBehaviour)
                throws ReflectiveOperationException {
            Object blockEntity = doorControlBehaviour.getClass().getField("blockEntity").get(doorControlBehaviour);
            if (blockEntity == null) {
                return false;
            }
            Method isRemoved = findMethod(blockEntity.getClass(), "isRemoved", 0);
            return !(boolean) isRemoved.invoke(blockEntity);
        }

        /**
         * Follows a chain of lookups: the elevator's current target Y, the column coordinates, the
         * ElevatorColumn for them, that column's contact position at Y, and the
         * DoorControlBehaviour at that position. Any null or unexpected type along the way returns
         * null, which keeps the door closed.
         */
        private static Object getElevatorDoorControl(Object elevatorContraption, Object context) throws Throwable {
            Level world = (Level) field(context, "world");
            Method getCurrentTargetY = findMethod(elevatorContraption.getClass(), "getCurrentTargetY", 1);
            Object currentTargetY = getCurrentTargetY.invoke(elevatorContraption, world);
            if (!(currentTargetY instanceof Integer y)) {
                return null;
            }

            Method getGlobalColumn = findMethod(elevatorContraption.getClass(), "getGlobalColumn", 0);
            Object columnCoords = getGlobalColumn.invoke(elevatorContraption);
            if (columnCoords == null) {
                return null;
            }

            Class<?> elevatorColumnClass = Class.forName(ELEVATOR_COLUMN_CLASS);
            // getMethod needs exact parameter types, so this finds ElevatorColumn.get only if it
            // is declared with LevelAccessor and exactly the runtime class of the coordinates.
            Method get = elevatorColumnClass.getMethod("get", LevelAccessor.class, columnCoords.getClass());
            Object elevatorColumn = get.invoke(null, world, columnCoords);
            if (elevatorColumn == null) {
                return null;
            }

            Method contactAt = findMethod(elevatorColumn.getClass(), "contactAt", 1);
            Object contactPos = contactAt.invoke(elevatorColumn, y);
            if (!(contactPos instanceof BlockPos blockPos)) {
                return null;
            }

            Class<?> doorControlBehaviourClass = Class.forName(DOOR_CONTROL_BEHAVIOUR_CLASS);
            Object type = doorControlBehaviourClass.getField("TYPE").get(null);

            Class<?> blockEntityBehaviourClass = Class.forName(BLOCK_ENTITY_BEHAVIOUR_CLASS);
            // The first public three-argument "get" on BlockEntityBehaviour is invoked statically
            // with world, position and TYPE; if none exists the result is null.
            for (Method method : blockEntityBehaviourClass.getMethods()) {
                if (method.getName().equals("get") && method.getParameterCount() == 3) {
                    return method.invoke(null, world, blockPos, type);
                }
            }
            return null;
        }

        /**
         * The controller's mode must be an enum. ALL opens and NONE keeps shut regardless of
         * facing; any other mode asks its matches method whether the door's world facing
         * qualifies.
         */
        private static boolean shouldOpenAt(Object doorControlBehaviour, Object context) throws Throwable {
            Object mode = doorControlBehaviour.getClass().getField("mode").get(doorControlBehaviour);
            if (!(mode instanceof Enum<?> modeEnum)) {
                return false;
            }
            if ("ALL".equals(modeEnum.name())) {
                return true;
            }
            if ("NONE".equals(modeEnum.name())) {
                return false;
            }

            Method matches = findMethod(mode.getClass(), "matches", 1);
            return (boolean) matches.invoke(mode, getDoorFacing(context));
        }

        /**
         * Builds the direction the door faces outward from the contraption, then rotates it into
         * world space. It starts from the positive direction on the facing's axis and flips it
         * when a point 0.45 blocks behind the door's centre lies on the negative side of the
         * contraption's centre. Example: facing north at local z=0 gives a point at z=0.95; with a
         * contraption centre of z=3 the difference is -2.05, so SOUTH flips to NORTH before the
         * context's rotation is applied.
         */
        private static Direction getDoorFacing(Object context) throws ReflectiveOperationException {
            BlockState state = (BlockState) field(context, "state");
            Direction stateFacing = state.getValue(BlockStateProperties.HORIZONTAL_FACING);
            Direction originalFacing = Direction.get(Direction.AxisDirection.POSITIVE, stateFacing.getAxis());

            Object contraption = field(context, "contraption");
            Object bounds = field(contraption, "bounds");
            Vec3 centerOfContraption = (Vec3) findMethod(bounds.getClass(), "getCenter", 0).invoke(bounds);

            BlockPos localPos = (BlockPos) field(context, "localPos");
            Vec3 diff = Vec3.atCenterOf(localPos)
                    .add(new Vec3(stateFacing.getStepX(), stateFacing.getStepY(), stateFacing.getStepZ()).scale(-.45))
                    .subtract(centerOfContraption);
            if (originalFacing.getAxis().choose(diff.x, diff.y, diff.z) < 0) {
                originalFacing = originalFacing.getOpposite();
            }

            Vec3 directionVec = new Vec3(originalFacing.getStepX(), originalFacing.getStepY(), originalFacing.getStepZ());

            @SuppressWarnings("unchecked")
            UnaryOperator<Vec3> rotation = (UnaryOperator<Vec3>) field(context, "rotation");
            Vec3 rotated = rotation.apply(directionVec);
            return nearestDirection(rotated);
        }

        /**
         * Picks the direction with the largest dot product. The strict comparison keeps the
         * earliest direction in Direction.values() on ties, so a zero vector returns DOWN rather
         * than the initial NORTH.
         */
        private static Direction nearestDirection(@NotNull Vec3 vector) {
            Direction nearest = Direction.NORTH;
            double best = -Double.MAX_VALUE;
            for (Direction direction : Direction.values()) {
                double dot = vector.x * direction.getStepX()
                        + vector.y * direction.getStepY()
                        + vector.z * direction.getStepZ();
                if (dot > best) {
                    best = dot;
                    nearest = direction;
                }
            }
            return nearest;
        }

        /**
         * Seeds the data tag the same way tickClientAnimation does and returns the target on that
         * first call. Afterwards the stored fraction wins. If the key is somehow missing, it falls
         * back to the client block entity's slide value and then to the target.
         */
        private static float contraptionSlide(Object context, Object contraption, BlockPos localPos, BlockState state)
                throws Throwable {
            boolean open = state.getValue(BlockStateProperties.OPEN);
            float target = open ? 1.0f : 0.0f;

            CompoundTag data = (CompoundTag) field(context, "data");
            SlidingDoorRuntimeData runtimeData = runtimeData(context);
            if (!runtimeData.slideInitialised) {
                data.putFloat(DATA_SLIDE_PREV, target);
                data.putFloat(DATA_SLIDE, target);
                runtimeData.slideInitialised = true;
                return target;
            }

            if (data.contains(DATA_SLIDE)) {
                return data.getFloatOr(DATA_SLIDE, target);
            }

            Method getBlockEntityClientSide = findMethod(contraption.getClass(), "getBlockEntityClientSide", 1);
            Object blockEntity = getBlockEntityClientSide.invoke(contraption, localPos);
            if (blockEntity instanceof SlidingDoorBlockEntity slidingDoor) {
                return slidingDoor.getSlideNoPartial();
            }
            return target;
        }

        /**
         * Only the lower half renders, so each door pair is drawn once. The state comes from the
         * block map, falling back to the context's state, and the pose stack comes from Create's
         * view-projection matrix.
         */
        private static void renderInContraption(Object context, Object renderWorld, Object matrices, Object buffer)
                throws Throwable {
            BlockState state = (BlockState) field(context, "state");
            if (state.getValue(DoorBlock.HALF) != DoubleBlockHalf.LOWER) {
                return;
            }

            Object contraption = field(context, "contraption");
            BlockPos localPos = (BlockPos) field(context, "localPos");
            @SuppressWarnings("unchecked")
            Map<BlockPos, StructureTemplate.StructureBlockInfo> blocks =
                    (Map<BlockPos, StructureTemplate.StructureBlockInfo>) findMethod(contraption.getClass(), "getBlocks", 0)
                            .invoke(contraption);
            StructureTemplate.StructureBlockInfo info = blocks.get(localPos);
            BlockState renderState = info != null ? info.state() : state;

            float slide = contraptionSlide(context, contraption, localPos, renderState);
            
            Method getViewProjection = findMethod(matrices.getClass(), "getViewProjection", 0);
            PoseStack poseStack = (PoseStack) getViewProjection.invoke(matrices);

            // Light is worked out before the translation below, because it uses Create's light
            // matrix rather than this pose stack.
            int packedLight = getContraptionLight(context, renderWorld, matrices, localPos);
            debugCreateRender(context, contraption, renderWorld, matrices, buffer, poseStack, localPos,
                    renderState, slide,
                    isTransparentSlidingDoor(renderState) ? "sliding-queued-transparent" : "sliding-immediate-cutout",
                    packedLight);
            // The push and pop pair keeps the per-block translation from leaking into Create's
            // shared pose stack.
            poseStack.pushPose();
            poseStack.translate(localPos.getX(), localPos.getY(), localPos.getZ());
            // Translucent doors are queued with world-space centre, pose and normal so they can be
            // drawn later outside this pose stack. The others are submitted at once through the
            // buffer, which must be a SubmitNodeCollector.
            if (isTransparentSlidingDoor(renderState)) {
                MdrCreateTransparentRenderQueue.queueSlidingDoor(
                        (Level) renderWorld, localPos, renderState, slide,
                        getRealRenderCentre(matrices, localPos),
                        getActorWorldPose(matrices), getActorWorldNormal(matrices),
                        packedLight, OverlayTexture.NO_OVERLAY);
            } else {
                SlidingDoorBlockEntityRenderer.renderContraptionSlidingDoor(
                        (Level) renderWorld, localPos, renderState, slide,
                        poseStack, (SubmitNodeCollector) buffer, packedLight, OverlayTexture.NO_OVERLAY);
            }
            poseStack.popPose();
        }

        /**
         * Reads the real-world light at the block's transformed position, hands it to the render world as
         * external light and returns the render world's packed light for the local position. The external
         * light is always reset afterwards.
         */
        private static int getContraptionLight(Object context, Object renderWorld, Object matrices, BlockPos localPos)
                throws Throwable {
            // The real world's light is sampled at the block's position mapped through Create's
            // light matrix, because the render world alone does not carry the surrounding world's
            // light.
            Level realWorld = (Level) field(context, "world");
            BlockPos lightPos = getRealLightPos(matrices, localPos);
            int realLevelLight = LightCoordsUtil.getLightCoords(realWorld, lightPos);

            try {
                Method setExternalLight = findMethod(renderWorld.getClass(), "setExternalLight", 1);
                setExternalLight.invoke(renderWorld, realLevelLight);
                return LightCoordsUtil.getLightCoords((Level) renderWorld, localPos);
            } finally {
                try {
                    Method resetExternalLight = findMethod(renderWorld.getClass(), "resetExternalLight", 0);
                    resetExternalLight.invoke(renderWorld);
                } catch (ReflectiveOperationException ignored) {
                }
            }
        }

        /**
         * The full world matrix is {@code getWorld()} multiplied by the last pose of {@code getModel()}.
         */
        private static Matrix4f getActorWorldPose(Object matrices) throws Throwable {
            // Both matrices are fetched reflectively; any type other than Matrix4f and PoseStack
            // throws IllegalStateException, which aborts this render call.
            Method getWorld = findMethod(matrices.getClass(), "getWorld", 0);
            Object world = getWorld.invoke(matrices);
            Method getModel = findMethod(matrices.getClass(), "getModel", 0);
            Object model = getModel.invoke(matrices);
            if (!(world instanceof Matrix4f worldMatrix) || !(model instanceof PoseStack modelPoseStack)) {
                throw new IllegalStateException("Unsupported Create contraption matrix state");
            }
            // The JOML copy constructor makes a new matrix, so multiplying leaves Create's world
            // matrix unchanged.
            return new Matrix4f(worldMatrix).mul(modelPoseStack.last().pose());
        }

        /**
         * Copies the model stack's current normal matrix for shading queued geometry; a model that
         * is not a PoseStack throws IllegalStateException.
         */
        private static Matrix3f getActorWorldNormal(Object matrices) throws Throwable {
            Method getModel = findMethod(matrices.getClass(), "getModel", 0);
            Object model = getModel.invoke(matrices);
            if (!(model instanceof PoseStack modelPoseStack)) {
                throw new IllegalStateException("Unsupported Create contraption model matrix state");
            }
            return new Matrix3f(modelPoseStack.last().normal());
        }

        /**
         * Maps the block centre through the light matrix to a world position. Example: local
         * (2,0,1) becomes (2.5,0.5,1.5) before the transform. When the matrix is absent or
         * reflection fails, the untransformed centre is returned.
         */
        private static Vec3 getRealRenderCentre(Object matrices, BlockPos localPos) {
            try {
                Method getLight = findMethod(matrices.getClass(), "getLight", 0);
                Object lightTransform = getLight.invoke(matrices);
                if (lightTransform instanceof Matrix4f matrix) {
                    Vector4f centre = new Vector4f(localPos.getX() + .5f, localPos.getY() + .5f, localPos.getZ() + .5f, 1f);
                    centre.mul(matrix);
                    return new Vec3(centre.x(), centre.y(), centre.z());
                }
            } catch (ReflectiveOperationException ignored) {
            }
            return Vec3.atCenterOf(localPos);
        }

        /**
         * Same transform as getRealRenderCentre, floored to a block by BlockPos.containing.
         * Example: (10.7, 64.2, -3.4) becomes (10, 64, -4). On any fallback the local position is
         * returned unchanged and then sampled in the real world.
         */
        private static BlockPos getRealLightPos(Object matrices, BlockPos localPos) {
            try {
                Method getLight = findMethod(matrices.getClass(), "getLight", 0);
                Object lightTransform = getLight.invoke(matrices);
                if (!(lightTransform instanceof Matrix4f matrix)) {
                    return localPos;
                }
                Vector4f lightVec = new Vector4f(localPos.getX() + .5f, localPos.getY() + .5f, localPos.getZ() + .5f, 1f);
                lightVec.mul(matrix);
                return BlockPos.containing(lightVec.x(), lightVec.y(), lightVec.z());
            } catch (ReflectiveOperationException ignored) {
                return localPos;
            }
        }
    }

    /**
     * Dispatches the same way as the sliding handler. Only the ROOT part ticks and renders, and
     * the handler reuses the sliding handler's open decision, edge detection, easing, light and
     * transform helpers.
     */
    private static final class HiTechDoorMovementHandler implements InvocationHandler {
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            return switch (method.getName()) {
                case "isActive" -> isActive(args[0]);
                case "getActiveAreaOffset" -> Vec3.ZERO;
                case "mustTickWhileDisabled", "disableBlockEntityRendering" -> true;
                case "tick" -> { tick(args[0]); yield null; }
                case "renderInContraption" -> { renderInContraption(args[0], args[1], args[2], args[3]); yield null; }
                case "toString" -> "MDR Hi-Tech door Create movement behaviour";
                default -> SlidingDoorMovementHandler.defaultValue(method.getReturnType());
            };
        }

        private static boolean isActive(Object context) throws ReflectiveOperationException {
            return !(boolean) field(context, "disabled");
        }

        /**
         * The context's state must be the ROOT part, and the block map's live state at that
         * position must still be a hi-tech door with OPEN.
         */
        private static void tick(Object context) throws Throwable {
            BlockState contextState = (BlockState) field(context, "state");
            if (!isSupportedHiTechDoor(contextState)
                    || contextState.getValue(HiTechDoorBlock.PART) != HiTechDoorBlock.HiTechDoorPart.ROOT) {
                return;
            }

            Object contraption = field(context, "contraption");
            BlockPos localPos = (BlockPos) field(context, "localPos");
            Map<BlockPos, StructureTemplate.StructureBlockInfo> blocks = getContraptionBlocks(contraption);
            StructureTemplate.StructureBlockInfo info = blocks.get(localPos);
            if (info == null || !isSupportedHiTechDoor(info.state()) || !info.state().hasProperty(BlockStateProperties.OPEN)) {
                return;
            }

            boolean open = info.state().getValue(BlockStateProperties.OPEN);
            Level world = (Level) field(context, "world");
            if (!world.isClientSide()) {
                tickOpen(context, open);
            } else {
                tickClientAnimation(context, open);
            }
        }

        /**
         * Same seeding as the sliding door, but it moves 0.025 per tick, so a full open or close
         * takes 40 ticks. Example: 0.5 closing becomes 0.475.
         */
        private static void tickClientAnimation(Object context, boolean open) throws ReflectiveOperationException {
            CompoundTag data = (CompoundTag) field(context, "data");
            SlidingDoorRuntimeData runtimeData = runtimeData(context);
            float target = open ? 1.0f : 0.0f;
            if (!runtimeData.hiTechProgressInitialised) {
                data.putFloat(DATA_HITECH_PROGRESS_PREV, target);
                data.putFloat(DATA_HITECH_PROGRESS, target);
                runtimeData.hiTechProgressInitialised = true;
                return;
            }
            float current = data.getFloatOr(DATA_HITECH_PROGRESS, target);
            data.putFloat(DATA_HITECH_PROGRESS_PREV, current);
            data.putFloat(DATA_HITECH_PROGRESS, SlidingDoorMovementHandler.approach(current, target, 0.025f));
        }

        /**
         * Unlike the sliding door's cycle, this sets OPEN to the wanted value on every part with
         * the same root, so all parts end in agreement. It then invalidates the colliders and
         * plays the blast door sound at the context's position when one exists.
         */
        private static void tickOpen(Object context, boolean currentlyOpen) throws Throwable {
            boolean shouldOpen = SlidingDoorMovementHandler.shouldOpen(context);
            if (!SlidingDoorMovementHandler.shouldUpdate(context, shouldOpen) || currentlyOpen == shouldOpen) {
                return;
            }

            Object contraption = field(context, "contraption");
            Object entity = field(contraption, "entity");
            BlockPos localPos = (BlockPos) field(context, "localPos");
            setHiTechDoorOpen(entity, contraption, localPos, shouldOpen);

            Method invalidateColliders = findMethod(contraption.getClass(), "invalidateColliders", 0);
            invalidateColliders.invoke(contraption);

            Level world = (Level) field(context, "world");
            Vec3 position = (Vec3) field(context, "position");
            if (position != null) {
                world.playSound(null, BlockPos.containing(position), MdrSounds.BLAST_DOOR.get(),
                        SoundSource.BLOCKS, 1f, 1f);
            }
        }

        /**
         * Shares the seeding flag with tickClientAnimation, so whichever runs first seeds both
         * keys. There is no block entity fallback; a missing key simply yields the target.
         */
        private static float contraptionProgress(Object context, BlockState state) throws ReflectiveOperationException {
            boolean open = state.getValue(BlockStateProperties.OPEN);
            float target = open ? 1.0f : 0.0f;
            CompoundTag data = (CompoundTag) field(context, "data");
            SlidingDoorRuntimeData runtimeData = runtimeData(context);
            if (!runtimeData.hiTechProgressInitialised) {
                data.putFloat(DATA_HITECH_PROGRESS_PREV, target);
                data.putFloat(DATA_HITECH_PROGRESS, target);
                runtimeData.hiTechProgressInitialised = true;
                return target;
            }
            return data.getFloatOr(DATA_HITECH_PROGRESS, target);
        }

        /**
         * Only ROOT renders. The opaque frame is submitted immediately, and the glass is always
         * queued with world-space transforms, whatever the door's render layer.
         */
        private static void renderInContraption(Object context, Object renderWorld, Object matrices, Object buffer)
                throws Throwable {
            BlockState contextState = (BlockState) field(context, "state");
            if (!isSupportedHiTechDoor(contextState)
                    || contextState.getValue(HiTechDoorBlock.PART) != HiTechDoorBlock.HiTechDoorPart.ROOT) {
                return;
            }

            Object contraption = field(context, "contraption");
            BlockPos localPos = (BlockPos) field(context, "localPos");
            Map<BlockPos, StructureTemplate.StructureBlockInfo> blocks = getContraptionBlocks(contraption);
            StructureTemplate.StructureBlockInfo info = blocks.get(localPos);
            BlockState renderState = info != null ? info.state() : contextState;

            float progress = contraptionProgress(context, renderState);
            Method getViewProjection = findMethod(matrices.getClass(), "getViewProjection", 0);
            PoseStack poseStack = (PoseStack) getViewProjection.invoke(matrices);
            int packedLight = SlidingDoorMovementHandler.getContraptionLight(context, renderWorld, matrices, localPos);
            debugCreateRender(context, contraption, renderWorld, matrices, buffer, poseStack, localPos,
                    renderState, progress, "hitech-immediate-cutout", packedLight);

            poseStack.pushPose();
            poseStack.translate(localPos.getX(), localPos.getY(), localPos.getZ());
            HiTechDoorBlockEntityRenderer.renderContraptionHiTechDoorOpaque(renderState, progress, poseStack,
                    (SubmitNodeCollector) buffer, packedLight, OverlayTexture.NO_OVERLAY);
            MdrCreateTransparentRenderQueue.queueHiTechDoorGlass(renderState, progress,
                    SlidingDoorMovementHandler.getRealRenderCentre(matrices, localPos),
                    SlidingDoorMovementHandler.getActorWorldPose(matrices),
                    SlidingDoorMovementHandler.getActorWorldNormal(matrices),
                    packedLight, OverlayTexture.NO_OVERLAY);
            poseStack.popPose();
        }
    }
}
