// Stand-in for Minecraft's ShapedRecipePattern, written for this mod: rows of ingredient keys, matched as drawn or mirrored.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public final class ShapedRecipePattern {
    private final int width;
    private final int height;
    private final List<Optional<Ingredient>> ingredients;

    private ShapedRecipePattern(int width, int height, List<Optional<Ingredient>> ingredients) {
        this.width = width;
        this.height = height;
        this.ingredients = ingredients;
    }

    /** A space is an empty cell; every other character must be a key. */
    public static ShapedRecipePattern of(Map<Character, Ingredient> key, String... rows) {
        // Unlike Minecraft's, which trims blank outer rows and columns and rejects unused keys and
        // patterns wider or taller than three, this stub keeps the rows as written and checks
        // neither.
        int width = rows[0].length();
        List<Optional<Ingredient>> cells = new ArrayList<>();
        for (String row : rows) {
            if (row.length() != width) {
                throw new IllegalArgumentException("Pattern rows differ in width: " + List.of(rows));
            }
            for (char c : row.toCharArray()) {
                if (c != ' ' && !key.containsKey(c)) {
                    throw new IllegalArgumentException("Pattern references symbol '" + c + "' but it's not defined in the key");
                }
                cells.add(c == ' ' ? Optional.empty() : Optional.of(key.get(c)));
            }
        }
        return new ShapedRecipePattern(width, rows.length, cells);
    }

    public boolean matches(CraftingInput input) {
        if (input.width() != width || input.height() != height) {
            return false;
        }
        return matches(input, false) || matches(input, true);
    }

    private boolean matches(CraftingInput input, boolean mirrored) {
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                Optional<Ingredient> cell = ingredients.get((mirrored ? width - 1 - x : x) + y * width);
                var stack = input.getItem(x, y);
                if (cell.isPresent() ? !cell.get().test(stack) : !stack.isEmpty()) {
                    return false;
                }
            }
        }
        return true;
    }

    public List<Optional<Ingredient>> ingredients() {
        return ingredients;
    }
}
