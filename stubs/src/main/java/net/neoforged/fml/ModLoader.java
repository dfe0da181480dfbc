// Stand-in for FML's mod loading, written for this mod: finds the mods on the class path by their
// neoforge.mods.toml and annotations, constructs them with the mod bus, and fires the registry, data
// and setup events in the game's order (once per JVM).
package net.neoforged.fml;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.MapCodec;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import net.minecraft.client.Minecraft;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.DoubleHighBlockItem;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.WeatheringCopper;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.resources.ResourceKey;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterSpecialModelRendererEvent;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.conditions.ICondition;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class ModLoader {
    /** The other mods whose stand-ins can be asked for, by mod id: their mod classes. */
    private static final Map<String, String> STAND_IN_MODS = Map.of("create", "com.simibubi.create.Create");
    private static final Pattern TOML_ENTRY = Pattern.compile("^\\s*(\\w+)\\s*=\\s*\"([^\"]*)\"");
    private static ModLoader loaded;

    private final IEventBus modBus = BusBuilder.builder().build();
    private final List<Class<?>> classes = new ArrayList<>();
    private final RecipeManager recipes = new RecipeManager();
    private final List<String> skippedData = new ArrayList<>();
    private final List<String> modIds = new ArrayList<>();

    private ModLoader() {
    }

    /** Loads the mods once; later calls return the same loader. */
    public static synchronized ModLoader load() {
        if (loaded == null) {
            loaded = new ModLoader();
            loaded.start();
        }
        return loaded;
    }

    /** The ids of the loaded mods. */
    public List<String> modIds() {
        return modIds;
    }

    /** The recipes read from the mods' data files. */
    public RecipeManager recipes() {
        return recipes;
    }

    /** Data files whose conditions failed, as "file: reason". */
    public List<String> skippedData() {
        return skippedData;
    }

    /** The mods' classes that carry the annotation, as the mods that look for it (Jade, JEI) find them. */
    public List<Class<?>> annotated(Class<? extends java.lang.annotation.Annotation> annotation) {
        return classes.stream().filter(c -> c.isAnnotationPresent(annotation)).toList();
    }

    private void start() {
        try {
            // Vanilla content comes first, as the game bootstraps it before any mod.
            Blocks.AIR.hashCode();
            Items.AIR.hashCode();
            List<Object> mods = new ArrayList<>();
            for (URL toml : Collections.list(ClassLoader.getSystemClassLoader().getResources("META-INF/neoforge.mods.toml"))) {
                Map<String, String> info = readModInfo(toml);
                ModList.get().add(new ModContainer(info.get("modId"), info.getOrDefault("version", "0")));
                LootTable.addDataNamespace(info.get("modId"));
                modIds.add(info.get("modId") + " " + info.getOrDefault("version", "0"));
                classes.addAll(scanClasses(toml));
            }
            loadRequestedMods(mods);
            for (Class<?> modClass : annotated(Mod.class)) {
                ModLoadingContext.get().setActiveNamespace(modClass.getAnnotation(Mod.class).value());
                // Only a public constructor taking just the mod bus is looked up. NeoForge also
                // builds mods whose constructors take the mod container or the dist. Any other mod
                // class makes getConstructor throw, which ends loading with an
                // IllegalStateException.
                mods.add(modClass.getConstructor(IEventBus.class).newInstance(modBus));
            }
            ModLoadingContext.get().setActiveNamespace("minecraft");
            for (Class<?> subscriber : annotated(EventBusSubscriber.class)) {
                registerSubscriber(subscriber);
            }
            RegisterEvent.postAll(modBus);
            loadData();
            FMLCommonSetupEvent common = new FMLCommonSetupEvent();
            modBus.post(common);
            common.runEnqueuedWork();
            modBus.post(new RegisterPayloadHandlersEvent());
            // Client setup and the client registration events below are posted on every load, as
            // on a game client. A dedicated server in the game never fires them.
            FMLClientSetupEvent client = new FMLClientSetupEvent();
            modBus.post(client);
            client.runEnqueuedWork();
            Minecraft minecraft = Minecraft.getInstance();
            modBus.post(new RegisterColorHandlersEvent.BlockTintSources(minecraft.getBlockColors()));
            modBus.post(new RegisterColorHandlersEvent.ItemTintSources());
            modBus.post(new ModelEvent.RegisterStandalone(minecraft.getModelManager()));
            modBus.post(new RegisterSpecialModelRendererEvent());
            modBus.post(new RegisterMenuScreensEvent());
            modBus.post(new RegisterClientExtensionsEvent());
        } catch (ReflectiveOperationException | IOException e) {
            throw new IllegalStateException("mod loading failed", e);
        }
    }

    /**
     * The other mods asked for with the system property "mods" (comma-separated, e.g. -Dmods=create,mcwdoors:oak_barn_door):
     * a mod id whose stand-in is on the class path (create) is constructed with the mod bus; NAMESPACE:PATH is a plain
     * door block and its item that the mod of that namespace registers under that id. Each is then reported loaded.
     */
    private void loadRequestedMods(List<Object> mods) throws ReflectiveOperationException {
        for (String entry : System.getProperty("mods", "").split(",")) {
            entry = entry.strip();
            if (entry.isEmpty()) {
                continue;
            }
            String modId = entry.contains(":") ? entry.substring(0, entry.indexOf(':')) : entry;
            if (entry.contains(":")) {
                registerDoor(Identifier.parse(entry));
            } else if (STAND_IN_MODS.containsKey(entry)) {
                mods.add(Class.forName(STAND_IN_MODS.get(entry)).getConstructor(IEventBus.class).newInstance(modBus));
            } else {
                throw new IllegalArgumentException("no stand-in for mod " + entry);
            }
            if (!ModList.get().isLoaded(modId)) {
                ModList.get().add(new ModContainer(modId, "stand-in"));
                modIds.add(modId + " (stand-in)");
            }
        }
    }

    private static void registerDoor(Identifier id) {
        ResourceKey<Block> blockKey = ResourceKey.create(Registries.BLOCK, id);
        Block door = Registry.register(BuiltInRegistries.BLOCK, blockKey, new DoorBlock(BlockSetType.OAK,
                BlockBehaviour.Properties.of().strength(3.0F).noOcclusion().setId(blockKey)));
        ResourceKey<Item> itemKey = ResourceKey.create(Registries.ITEM, id);
        Registry.register(BuiltInRegistries.ITEM, itemKey,
                new DoubleHighBlockItem(door, new Item.Properties().useBlockDescriptionPrefix().setId(itemKey)));
    }

    private static Map<String, String> readModInfo(URL toml) throws IOException {
        Map<String, String> info = new LinkedHashMap<>();
        try (InputStream in = toml.openStream()) {
            for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
                Matcher entry = TOML_ENTRY.matcher(line);
                // Every line shaped key = "text" counts, whatever TOML table it sits in, and the
                // first occurrence of a key wins. The game reads the file by table. Unquoted
                // values are never matched, and a version written as a placeholder keeps its
                // literal text.
                if (entry.find()) {
                    info.putIfAbsent(entry.group(1), entry.group(2));
                }
            }
        }
        return info;
    }

    /** The classes beside the mods.toml (in its folder or jar), loaded but not initialised. */
    private static List<Class<?>> scanClasses(URL toml) throws IOException, ClassNotFoundException {
        List<Class<?>> found = new ArrayList<>();
        Path root;
        FileSystem jar = null;
        if (toml.getProtocol().equals("jar")) {
            Path jarPath = Paths.get(((JarURLConnection) toml.openConnection()).getJarFileURL().getPath());
            jar = FileSystems.newFileSystem(jarPath);
            root = jar.getPath("/");
        } else {
            root = Paths.get(toml.getPath()).getParent().getParent();
        }
        try (Stream<Path> files = Files.walk(root)) {
            List<String> names = files.map(p -> root.relativize(p).toString())
                    .filter(n -> n.endsWith(".class") && !n.contains("-"))
                    .map(n -> n.substring(0, n.length() - 6).replace('/', '.'))
                    .filter(n -> !n.contains(".mixin."))
                    .sorted().toList();
            for (String name : names) {
                found.add(Class.forName(name, false, ClassLoader.getSystemClassLoader()));
            }
        } finally {
            if (jar != null) {
                jar.close();
            }
        }
        return found;
    }

    /** An @EventBusSubscriber's static listeners go on the mod bus for mod-bus events, else the game bus. */
    private void registerSubscriber(Class<?> subscriber) {
        EventBusSubscriber annotation = subscriber.getAnnotation(EventBusSubscriber.class);
        if (!Arrays.asList(annotation.value()).contains(Dist.CLIENT)) {
            return;
        }
        boolean modBusEvents = Arrays.stream(subscriber.getDeclaredMethods())
                .filter(m -> m.isAnnotationPresent(SubscribeEvent.class) && Modifier.isStatic(m.getModifiers()))
                .map(Method::getParameterTypes)
                .anyMatch(params -> params.length == 1 && IModBusEvent.class.isAssignableFrom(params[0]));
        (modBusEvents ? modBus : NeoForge.EVENT_BUS).register(subscriber);
    }

    /**
     * Reads every data/NAMESPACE/tags/item/*.json, data/NAMESPACE/recipe/*.json, data/NAMESPACE/loot_table/blocks/*.json and
     * data/neoforge/data_maps/block/oxidizables.json, honouring conditions: the mods' resources first, then the world's data
     * pack, the folder given with the system property "datapack" (-Ddatapack=DIR, with DIR/pack.mcmeta and DIR/data/...).
     * As in the game, a recipe or loot table of a later pack replaces the one of the same id; tags and data maps add up.
     */
    private void loadData() throws IOException {
        List<Map.Entry<String, JsonObject>> files = new ArrayList<>();
        for (URL data : Collections.list(ClassLoader.getSystemClassLoader().getResources("data"))) {
            if (data.getProtocol().equals("jar")) {
                Path jarPath = Paths.get(((JarURLConnection) data.openConnection()).getJarFileURL().getPath());
                try (FileSystem jar = FileSystems.newFileSystem(jarPath)) {
                    readPack(jar.getPath("/data"), files);
                }
            } else {
                readPack(Paths.get(data.getPath()), files);
            }
        }
        String dataPack = System.getProperty("datapack");
        if (dataPack != null) {
            if (!Files.isRegularFile(Paths.get(dataPack, "pack.mcmeta"))) {
                throw new IllegalArgumentException("not a data pack (no pack.mcmeta): " + dataPack);
            }
            if (Files.isDirectory(Paths.get(dataPack, "data"))) {
                readPack(Paths.get(dataPack, "data"), files);
            }
        }
        for (Map.Entry<String, JsonObject> file : files) {
            String[] parts = file.getKey().split("/");
            String path = String.join("/", Arrays.copyOfRange(parts, parts[1].equals("tags") ? 3 : 2, parts.length));
            Identifier id = Identifier.fromNamespaceAndPath(parts[0], path.substring(0, path.length() - 5));
            JsonObject json = file.getValue();
            if (!conditionsMet(json, file.getKey())) {
                continue;
            }
            if (parts[1].equals("tags") && parts[2].equals("item")) {
                loadItemTag(id, json);
            } else if (parts[1].equals("recipe")) {
                loadRecipe(id, json);
            } else if (id.toString().equals("neoforge:block/oxidizables")) {
                loadOxidizables(json);
            } else if (parts[1].equals("loot_table") && parts[2].equals("blocks")) {
                LootTable.addBlockTable(Identifier.fromNamespaceAndPath(parts[0], id.getPath().substring(7)), toMap(json));
            }
        }
    }

    /** Adds a pack's JSON files (by their path under its data folder) to the files read so far, in path order. */
    private static void readPack(Path root, List<Map.Entry<String, JsonObject>> files) throws IOException {
        try (Stream<Path> walk = Files.walk(root)) {
            for (Path file : walk.filter(p -> p.toString().endsWith(".json")).sorted().toList()) {
                String name = root.relativize(file).toString();
                // The "replace" field of a tag or data map file is never read here. In the game,
                // true makes such a file drop what earlier packs put in, while here every pack's
                // entries are still loaded.
                if (!name.contains("/tags/") && !name.startsWith("neoforge/data_maps/")) {
                    files.removeIf(earlier -> earlier.getKey().equals(name));
                }
                try (Reader reader = new InputStreamReader(Files.newInputStream(file), StandardCharsets.UTF_8)) {
                    files.add(Map.entry(name, new JsonParser().parse(reader).getAsJsonObject()));
                }
            }
        }
    }

    private boolean conditionsMet(JsonObject json, String file) {
        JsonArray conditions = json.has("neoforge:conditions") ? json.getAsJsonArray("neoforge:conditions") : new JsonArray();
        for (JsonElement element : conditions) {
            Map<String, Object> fields = toMap(element.getAsJsonObject());
            Identifier type = Identifier.parse((String) fields.get("type"));
            MapCodec<? extends ICondition> codec = NeoForgeRegistries.CONDITION_SERIALIZERS.getValue(type);
            if (codec == null || !codec.decode(fields).test(ICondition.IContext.EMPTY)) {
                skippedData.add(file + ": " + (codec == null ? "unknown condition " : "condition false: ") + type);
                return false;
            }
        }
        return true;
    }

    private static void loadItemTag(Identifier id, JsonObject json) {
        List<Item> items = new ArrayList<>();
        for (JsonElement value : json.getAsJsonArray("values")) {
            Identifier itemId = Identifier.parse(value.getAsString());
            // An id with no registered item is dropped on its own, where the game refuses the
            // whole tag over a missing required entry. An entry written as a JSON object makes
            // getAsString above throw, while the game accepts that form.
            if (BuiltInRegistries.ITEM.containsKey(itemId)) {
                items.add(BuiltInRegistries.ITEM.getValue(itemId));
            }
        }
        BuiltInRegistries.ITEM.addToTag(TagKey.create(Registries.ITEM, id), items);
    }

    /** NeoForge's data map of modded copper: each block's next oxidation stage, joined to WeatheringCopper's chains. */
    private static void loadOxidizables(JsonObject json) {
        for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject("values").entrySet()) {
            Identifier from = Identifier.parse(entry.getKey());
            Identifier to = Identifier.parse(entry.getValue().getAsJsonObject().get("next_oxidation_stage").getAsString());
            if (BuiltInRegistries.BLOCK.containsKey(from) && BuiltInRegistries.BLOCK.containsKey(to)) {
                WeatheringCopper.Stages.addOxidizable(BuiltInRegistries.BLOCK.getValue(from), BuiltInRegistries.BLOCK.getValue(to));
            }
        }
    }

    private void loadRecipe(Identifier id, JsonObject json) {
        Map<String, Object> fields = toMap(json);
        RecipeSerializer<?> serializer = BuiltInRegistries.RECIPE_SERIALIZER.getValue(Identifier.parse((String) fields.get("type")));
        if (serializer == null) {
            skippedData.add("recipe " + id + ": unknown type " + fields.get("type"));
            return;
        }
        Recipe<?> recipe = serializer.codec().decode(fields);
        recipes.add(new RecipeHolder<>(ResourceKey.create(Registries.RECIPE, id), recipe));
    }

    /** A JSON file of the loaded mods' resources (e.g. assets/NAMESPACE/items/PATH.json) as its fields; null when none ships it. */
    public static Map<String, Object> readJson(String resource) {
        URL url = ClassLoader.getSystemClassLoader().getResource(resource);
        if (url == null) {
            return null;
        }
        try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            return toMap(new JsonParser().parse(reader).getAsJsonObject());
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    private static Map<String, Object> toMap(JsonObject object) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            map.put(entry.getKey(), toValue(entry.getValue()));
        }
        return map;
    }

    private static Object toValue(JsonElement element) {
        if (element.isJsonObject()) {
            return toMap(element.getAsJsonObject());
        }
        if (element.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            element.getAsJsonArray().forEach(e -> list.add(toValue(e)));
            return list;
        }
        if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isNumber()) {
            return element.getAsNumber();
        }
        if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isBoolean()) {
            return element.getAsBoolean();
        }
        return element.isJsonNull() ? null : element.getAsString();
    }
}
