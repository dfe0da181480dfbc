// Stand-in for Minecraft's client entry point, written for this mod: starts a single-player game over the
// loaded mods and reads the player's and the game's actions as typed commands, one a line, printing what
// each did.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import com.simibubi.create.Create;
import com.simibubi.create.content.contraptions.AbstractContraptionEntity;
import com.simibubi.create.content.contraptions.Contraption;
import com.simibubi.create.content.contraptions.elevator.ElevatorColumn;
import com.simibubi.create.content.contraptions.elevator.ElevatorContactBlock;
import com.simibubi.create.content.contraptions.elevator.ElevatorContraption;
import com.simibubi.create.content.contraptions.render.ContraptionEntityRenderer;
import com.simibubi.create.content.decoration.slidingDoor.DoorControl;
import com.simibubi.create.content.decoration.slidingDoor.DoorControlBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import dev.callazo.malisisswitchesreborn.power.LinkedPowerManager;
import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.library.load.registration.RecipeRegistration;
import net.minecraft.client.Minecraft;
import net.minecraft.client.color.block.BlockTintSource;
import net.minecraft.client.color.item.ItemTintSources;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.client.renderer.special.SpecialModelRenderers;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.inventory.ResultSlot;
import net.minecraft.world.inventory.TransientCraftingContainer;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.network.SinglePlayerNetwork;
import org.lwjgl.glfw.GLFW;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.WailaPlugin;
import snownee.jade.impl.WailaClientRegistration;

public final class Main {
    private static final Map<String, Integer> KEYS = Map.of("escape", GLFW.GLFW_KEY_ESCAPE, "enter", GLFW.GLFW_KEY_ENTER,
            "kpenter", GLFW.GLFW_KEY_KP_ENTER, "backspace", GLFW.GLFW_KEY_BACKSPACE, "tab", GLFW.GLFW_KEY_TAB, "left", GLFW.GLFW_KEY_LEFT,
            "right", GLFW.GLFW_KEY_RIGHT, "up", GLFW.GLFW_KEY_UP, "down", GLFW.GLFW_KEY_DOWN);

    private final IntegratedServer game = new IntegratedServer();
    private final TransientCraftingContainer grid = new TransientCraftingContainer(3, 3);
    private final SimpleContainer result = new SimpleContainer(1);

    private Main() {
    }

    /**
     * The command-line arguments are ignored here, unlike the game's own Main, which parses launch
     * options such as the username, game directory and window size, then opens a window and starts
     * the client. Instead, this main loads the mods and runs a single-player game with no window.
     */
    public static void main(String[] args) throws Exception {
        // The game's console shows the mods' log from INFO up (log4j's own default shows errors only).
        System.setProperty("org.apache.logging.log4j.level", System.getProperty("org.apache.logging.log4j.level", "INFO"));
        Main main = new Main();
        // The data files left out at load, as the game logs them: the file and the condition that does not hold.
        main.game.loader.skippedData().forEach(line -> System.out.println("skipped data file " + line));
        System.out.println("Started " + String.join(", ", main.game.loader.modIds()) + ". Type help for the commands.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // Commands come from standard input, one per line, until end of input or the quit command,
        // whereas the game's Main hands control to the client's render loop until the game closes.
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            if (line.equals("quit")) {
                break;
            }
            System.out.println("> " + line);
            try {
                main.run(line.split("\\s+"));
            } catch (RuntimeException e) {
                System.out.println("error: " + e);
            }
        }
    }

    private void run(String[] a) {
        Map<BlockPos, BlockState> before = new HashMap<>(game.level.blockStates());
        // Payloads the previous command sent reach their side first, as the connection keeps them in order.
        SinglePlayerNetwork.deliverPending();
        switch (a[0]) {
            case "help" -> System.out.println(String.join("\n", "hold ITEM [COUNT] | hold empty | offhand ITEM | at X Y Z [FACING] | sneak on|off",
                    "gamemode creative|survival",
                    "use X Y Z [FACE [HX HY HZ: the hit point within the block, 0..1]] | useitem | scroll D | break X Y Z | pick X Y Z | power X Y Z on|off | tick [N]",
                    "randomtick X Y Z | lightning X Y Z | windcharge X Y Z | show X Y Z | render X Y Z | renderitem ITEM [CONTEXT, gui if none]",
                    "attack X Y Z [FACE] | attack off | outline X Y Z | tooltip [ITEM]",
                    "screen | click X Y [BUTTON [shift]] | type TEXT | key NAME | close | craft I1 .. I9 | take | tab | jade X Y Z | jei",
                    "sounds | link SX SY SZ TX TY TZ | quit",
                    "with -Dmods=create: create assemble X1 Y1 Z1 X2 Y2 Z2 [CX CZ] | create contact X Y Z [MODE] | create call X Y Z",
                    "  create move DX DY DZ | create stop | create show | create render | create click X Y Z"));
            case "hold" -> game.hold(InteractionHand.MAIN_HAND, a[1].equals("empty") ? ItemStack.EMPTY
                    : new ItemStack(item(a[1]), a.length > 2 ? Integer.parseInt(a[2]) : 1));
            case "offhand" -> game.hold(InteractionHand.OFF_HAND, a[1].equals("empty") ? ItemStack.EMPTY : new ItemStack(item(a[1])));
            case "at" -> {
                game.moveTo(num(a[1]), num(a[2]), num(a[3]), a.length > 4 ? direction(a[4]).toYRot() : game.player.getYRot());
                if (game.player.onClimbable()) {
                    System.out.println("climbing");
                }
            }
            case "sneak" -> game.sneak(a[1].equals("on"));
            case "gamemode" -> game.setCreative(a[1].equals("creative"));
            case "use" -> {
                BlockPos pos = pos(a, 1);
                Direction face = a.length > 4 ? direction(a[4]) : Direction.UP;
                Vec3 hit = a.length > 7 ? Vec3.atLowerCornerOf(pos).add(num(a[5]), num(a[6]), num(a[7])) : hit(pos, face).getLocation();
                System.out.println("result: " + game.player.gameMode.rightClickBlock(new BlockHitResult(hit, face, pos, false)));
            }
            case "useitem" -> {
                for (InteractionHand hand : InteractionHand.values()) {
                    var client = net.minecraft.server.level.ServerPlayerGameMode.useItem(game.clientPlayer, game.clientLevel, game.clientPlayer.getItemInHand(hand), hand);
                    var server = net.minecraft.server.level.ServerPlayerGameMode.useItem((Player) game.player, game.level, game.player.getItemInHand(hand), hand);
                    System.out.println(hand + ": client " + client + ", server " + server);
                    if (client.consumesAction()) {
                        break;
                    }
                }
            }
            case "scroll" -> System.out.println(Minecraft.getInstance().scroll(num(a[1])) ? "scroll taken by the mod" : "scroll not taken");
            case "break" -> System.out.println("broken: " + game.player.gameMode.destroyBlock(pos(a, 1)));
            case "pick" -> System.out.println("picked: " + describe(game.player.gameMode.pickItemFromBlock(pos(a, 1), true))
                    + "; main hand: " + describe(game.clientPlayer.getMainHandItem()));
            case "power" -> game.power(pos(a, 1), a[4].equals("on"));
            case "tick" -> {
                for (int i = a.length > 1 ? Integer.parseInt(a[1]) : 1; i > 0; i--) {
                    game.tick();
                }
            }
            case "randomtick" -> System.out.println(game.level.randomTick(pos(a, 1)) ? "ticked" : "no random tick");
            case "lightning" -> game.level.strikeLightning(pos(a, 1));
            case "windcharge" -> game.level.explode(Explosion.windCharge(Vec3.atCenterOf(pos(a, 1)), game.player));
            case "show" -> {
                show("server", game.level, pos(a, 1));
                show("client", game.clientLevel, pos(a, 1));
                System.out.println("rain stops above y " + (game.level.getHeight(Heightmap.Types.MOTION_BLOCKING, pos(a, 1).getX(), pos(a, 1).getZ()) - 1));
            }
            case "render" -> print(Minecraft.getInstance().gameRenderer.renderBlockEntities(List.of(pos(a, 1)), 0));
            case "renderitem" -> {
                Identifier item = BuiltInRegistries.ITEM.getKey(item(a[1]));
                ItemDisplayContext context = a.length > 2 ? ItemDisplayContext.byName(a[2]) : ItemDisplayContext.GUI;
                Map<String, Object> plain = SpecialModelRenderers.resolve(item, context);
                Map<String, Object> model = SpecialModelRenderers.itemModel(item, context);
                SpecialModelRenderer<?> renderer = model == null ? null : SpecialModelRenderers.bake(Identifier.parse((String) model.get("type")), model);
                if (plain == null) {
                    System.out.println(item + " has no item model definition in the mods' resources");
                } else if (model == null) {
                    System.out.println("model " + plain.get("model") + tints(new ItemStack(item(a[1])), context));
                } else if (renderer == null) {
                    System.out.println("no special renderer " + model.get("type"));
                } else {
                    SubmitNodeStorage storage = new SubmitNodeStorage();
                    SpecialModelRenderers.submit(renderer, new ItemStack(item(a[1])), new PoseStack(), storage);
                    print(storage);
                }
            }
            case "attack" -> {
                Minecraft minecraft = Minecraft.getInstance();
                boolean on = !a[1].equals("off");
                minecraft.hitResult = on ? hit(pos(a, 1), a.length > 4 ? direction(a[4]) : Direction.UP) : null;
                minecraft.options.keyAttack.setDown(on);
            }
            case "outline" -> print(Minecraft.getInstance().gameRenderer.renderBlockOutline(pos(a, 1)));
            case "tooltip" -> {
                ItemStack stack = a.length > 1 ? new ItemStack(item(a[1])) : game.clientPlayer.getMainHandItem();
                stack.getTooltipLines(Item.TooltipContext.EMPTY, game.clientPlayer, TooltipFlag.NORMAL)
                        .forEach(line -> System.out.println("  " + line.getString()));
                if (!ItemTintSources.calculate(stack, ItemDisplayContext.GUI, game.clientLevel, game.clientPlayer).isEmpty()) {
                    System.out.println(" " + tints(stack, ItemDisplayContext.GUI));
                }
            }
            case "screen" -> {
                var drawn = Minecraft.getInstance().gameRenderer.renderScreen(0, 0, 0);
                System.out.println(drawn == null ? "no screen" : screen().getClass().getSimpleName() + "\n  " + String.join("\n  ", drawn.drawn().stream().map(Object::toString).toList()));
            }
            case "click" -> {
                MouseButtonEvent click = new MouseButtonEvent(num(a[1]), num(a[2]), new MouseButtonInfo(a.length > 3 ? Integer.parseInt(a[3]) : 0,
                        a.length > 4 && a[4].equals("shift") ? GLFW.GLFW_MOD_SHIFT : 0));
                // The release goes to the screen that took the click, unless the click closed it.
                Screen clicked = screen();
                boolean taken = clicked.mouseClicked(click, false);
                System.out.println("clicked: " + taken + ", released: "
                        + (Minecraft.getInstance().gui.screen() == clicked ? clicked.mouseReleased(click) : "screen closed"));
            }
            case "type" -> String.join(" ", List.of(a).subList(1, a.length)).codePoints().forEach(c -> screen().charTyped(new CharacterEvent(c, 0)));
            case "key" -> {
                int key = KEYS.getOrDefault(a[1], (int) a[1].toUpperCase(Locale.ROOT).charAt(0));
                System.out.println("key taken: " + screen().keyPressed(new KeyEvent(key, 0, 0)));
            }
            case "close" -> screen().onClose();
            case "craft" -> {
                for (int i = 0; i < 9; i++) {
                    String[] slot = i + 1 < a.length ? a[i + 1].split("\\*") : new String[] {"-"};
                    grid.setItem(i, !slot[0].equals("-") ? new ItemStack(item(slot[0]), slot.length > 1 ? Integer.parseInt(slot[1]) : 1) : ItemStack.EMPTY);
                }
                result.setItem(0, game.loader.recipes().getRecipeFor(RecipeType.CRAFTING, grid.asCraftInput(), game.level)
                        .map(recipe -> recipe.value().assemble(grid.asCraftInput())).orElse(ItemStack.EMPTY));
                System.out.println("result: " + describe(result.getItem(0)));
            }
            case "take" -> {
                ResultSlot slot = new ResultSlot(grid, result, 0, 0, 0);
                ItemStack taken = slot.remove(result.getItem(0).getCount());
                slot.onTake(game.player, taken);
                game.hold(InteractionHand.MAIN_HAND, taken);
                System.out.println("took " + describe(taken) + "; grid left: " + grid.getItems().stream().map(Main::describe).toList());
            }
            case "tab" -> {
                for (CreativeModeTab tab : BuiltInRegistries.CREATIVE_MODE_TAB) {
                    tab.buildContents(new CreativeModeTab.ItemDisplayParameters(false));
                    System.out.println(tab.getDisplayName().getString() + ": " + tab.getDisplayItems().stream().map(Main::describe).toList());
                }
            }
            case "jade" -> {
                WailaClientRegistration registration = new WailaClientRegistration();
                for (Class<?> plugin : game.loader.annotated(WailaPlugin.class)) {
                    ((IWailaPlugin) instance(plugin)).registerClient(registration);
                }
                registration.tooltip(game.clientLevel, pos(a, 1)).forEach(line -> System.out.println("  " + line.getString()));
            }
            case "jei" -> {
                RecipeRegistration registration = new RecipeRegistration();
                for (Class<?> plugin : game.loader.annotated(JeiPlugin.class)) {
                    ((IModPlugin) instance(plugin)).registerRecipes(registration);
                }
                registration.recipes().forEach((type, recipes) -> recipes.forEach(recipe -> System.out.println("  " + type.uid() + " "
                        + (recipe instanceof RecipeHolder<?> h && h.value() instanceof ShapedRecipe shaped
                        ? h.id().identifier() + " -> " + describe(shaped.result().create()) : recipe))));
            }
            case "create" -> create(a);
            case "link" -> {
                // The other mod's linked source at S powers its target T: T is its linked target, and T's neighbours are updated.
                BlockPos target = pos(a, 4);
                LinkedPowerManager.TARGET_SOURCES.computeIfAbsent(game.level, level -> new HashMap<>()).put(target, pos(a, 1));
                game.level.updateNeighborsAt(target, game.level.getBlockState(target).getBlock());
            }
            case "sounds" -> Minecraft.getInstance().getSoundManager().takeLog().forEach(line -> System.out.println("  " + line));
            default -> System.out.println("unknown command " + a[0] + " (help lists them)");
        }
        report(before);
    }

    /** Create's contraptions (with -Dmods=create): what the player and the contraption's controller do. */
    private void create(String[] a) {
        if (!ModList.get().isLoaded("create")) {
            System.out.println("Create is not loaded (start with -Dmods=create)");
            return;
        }
        AbstractContraptionEntity entity = game.level.getEntities().stream().filter(AbstractContraptionEntity.class::isInstance)
                .map(AbstractContraptionEntity.class::cast).findFirst().orElse(null);
        switch (a[1]) {
            case "assemble" -> System.out.println(AbstractContraptionEntity.assemble(game.level, a.length > 9
                    ? new ElevatorContraption(new ElevatorColumn.ColumnCoords(Integer.parseInt(a[8]), Integer.parseInt(a[9])))
                    : new Contraption(), pos(a, 2), pos(a, 5)) == null ? "no blocks there" : "assembled");
            case "contact" -> {
                game.level.setBlockAndUpdate(pos(a, 2), Create.ELEVATOR_CONTACT.get().defaultBlockState());
                BlockEntityBehaviour.get(game.level, pos(a, 2), DoorControlBehaviour.TYPE).set(DoorControl.valueOf(a.length > 5 ? a[5].toUpperCase(Locale.ROOT) : "ALL"));
            }
            case "call" -> ElevatorContactBlock.callToContact(game.level, pos(a, 2));
            case "move" -> Objects.requireNonNull(entity, "no contraption").setMotion(new Vec3(num(a[2]), num(a[3]), num(a[4])));
            case "stop" -> Objects.requireNonNull(entity, "no contraption").disassemble();
            case "show" -> {
                System.out.println("at " + Objects.requireNonNull(entity, "no contraption").position() + ", moving " + entity.getMotion());
                entity.getContraption().getBlocks().forEach((pos, info) -> System.out.println("  " + pos.toShortString() + " " + info.state()
                        + " | client " + entity.getClientEntity().getContraption().getBlocks().get(pos).state()));
                System.out.println("  colliders " + entity.getContraption().getSimplifiedEntityColliders());
            }
            case "render" -> print(ContraptionEntityRenderer.render(Objects.requireNonNull(entity, "no contraption").getClientEntity()));
            case "click" -> System.out.println("taken: " + Objects.requireNonNull(entity, "no contraption").rightClick(game.clientPlayer, game.player, pos(a, 2)));
            default -> System.out.println("unknown create command " + a[1]);
        }
    }

    /** What the command changed: blocks on the server, drops, the level's sounds and events, the player's messages. */
    private void report(Map<BlockPos, BlockState> before) {
        Map<BlockPos, BlockState> after = game.level.blockStates();
        List<String> changes = new ArrayList<>();
        for (BlockPos pos : after.keySet()) {
            if (!Objects.equals(before.get(pos), after.get(pos))) {
                changes.add(pos.toShortString() + " " + after.get(pos));
            }
        }
        before.keySet().stream().filter(pos -> !after.containsKey(pos)).forEach(pos -> changes.add(pos.toShortString() + " air"));
        changes.stream().sorted().forEach(change -> System.out.println("  block " + change));
        game.level.takeDrops().forEach(drop -> System.out.println("  drop " + describe(drop.stack()) + " at " + drop.pos().toShortString()));
        game.level.takeRecorded().forEach(event -> System.out.println("  " + event));
        for (Player side : new Player[] {game.player, game.clientPlayer}) {
            side.takeMessages().forEach(message -> System.out.println("  message: " + message.getString()));
        }
        // The client's particles, one line a kind (where each one flew is left out).
        Map<String, Integer> particles = new java.util.LinkedHashMap<>();
        Minecraft.getInstance().particleEngine.takeLog().forEach(line -> particles.merge(line.replaceAll(" at \\(.*", ""), 1, Integer::sum));
        particles.forEach((kind, count) -> System.out.println("  client " + kind + (count > 1 ? " x" + count : "")));
    }

    private void show(String side, Level level, BlockPos pos) {
        BlockEntity blockEntity = level.getBlockEntity(pos);
        BlockState state = level.getBlockState(pos);
        // The shapes the side's player aims at (its outline) and bumps into, within the block.
        CollisionContext context = CollisionContext.of(side.equals("server") ? game.player : game.clientPlayer);
        System.out.println(side + ": " + state
                + (blockEntity == null ? "" : "\n  " + blockEntity.saveWithoutMetadata(RegistryAccess.BUILT_IN))
                + "\n  outline " + boxes(state.getShape(level, pos, context)) + "\n  collision " + boxes(state.getCollisionShape(level, pos, context)));
        // The client draws the block with the colour of each tint index its registered sources give there.
        List<BlockTintSource> tints = Minecraft.getInstance().getBlockColors().getTintSources(state);
        if (level instanceof ClientLevel client && !tints.isEmpty()) {
            System.out.println("  tints " + String.join(" ", tints.stream().map(tint -> hex(tint.colorInWorld(state, client, pos))).toList()));
        }
    }

    private static String boxes(VoxelShape shape) {
        return shape.isEmpty() ? "none" : String.join(", ", shape.toAabbs().stream().map(box -> round(box.minX) + " " + round(box.minY) + " "
                + round(box.minZ) + " .. " + round(box.maxX) + " " + round(box.maxY) + " " + round(box.maxZ)).toList());
    }

    private static double round(double value) {
        return Math.round(value * 1e4) / 1e4;
    }

    /** The tint colours of the item's model for the stack, by tint index (" no tints" when it lists none). */
    private String tints(ItemStack stack, ItemDisplayContext context) {
        List<Integer> tints = ItemTintSources.calculate(stack, context, game.clientLevel, game.clientPlayer);
        return tints.isEmpty() ? " no tints" : " tints " + String.join(" ", tints.stream().map(Main::hex).toList());
    }

    private static String hex(int colour) {
        return String.format("0x%08X", colour);
    }

    private static void print(SubmitNodeStorage storage) {
        storage.submissions().forEach(submission -> System.out.println("  " + submission));
        if (storage.submissions().isEmpty()) {
            System.out.println("  nothing submitted");
        }
    }

    private static Screen screen() {
        return Objects.requireNonNull(Minecraft.getInstance().gui.screen(), "no screen open");
    }

    private static Object instance(Class<?> type) {
        try {
            return type.getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String describe(ItemStack stack) {
        if (stack.isEmpty()) {
            return "empty";
        }
        String name = BuiltInRegistries.ITEM.getKey(stack.getItem()) + (stack.getCount() > 1 ? " x" + stack.getCount() : "");
        return stack.getComponentsPatch().isEmpty() ? name : name + " " + stack.getComponentsPatch();
    }

    /** An item by id; without a namespace the mod's item is taken, else the game's. */
    private static Item item(String name) {
        Identifier id = id(name);
        if (!BuiltInRegistries.ITEM.containsKey(id)) {
            throw new IllegalArgumentException("no item " + name);
        }
        return BuiltInRegistries.ITEM.getValue(id);
    }

    private static Identifier id(String name) {
        if (name.contains(":")) {
            return Identifier.parse(name);
        }
        Identifier mod = Identifier.fromNamespaceAndPath("malisisdoorsreborn", name);
        return BuiltInRegistries.ITEM.containsKey(mod) ? mod : Identifier.withDefaultNamespace(name);
    }

    /** Aiming at the middle of a face of the block. */
    private static BlockHitResult hit(BlockPos pos, Direction face) {
        return new BlockHitResult(Vec3.atCenterOf(pos).add(face.getStepX() * 0.5, face.getStepY() * 0.5, face.getStepZ() * 0.5),
                face, pos, false);
    }

    private static BlockPos pos(String[] a, int from) {
        return new BlockPos(Integer.parseInt(a[from]), Integer.parseInt(a[from + 1]), Integer.parseInt(a[from + 2]));
    }

    private static Direction direction(String name) {
        return Direction.valueOf(name.toUpperCase(Locale.ROOT));
    }

    private static double num(String text) {
        return Double.parseDouble(text);
    }
}
