// Stand-in for the Paper server API: a villager trade; it keeps its result and ingredients.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;

public class MerchantRecipe implements Recipe {
    private final ItemStack result;
    private final List<ItemStack> ingredients = new ArrayList<>();

    public MerchantRecipe(ItemStack result, int maxUses) {
        // maxUses is ignored here; Paper's recipe keeps it as the trade's limit.
        this.result = result.clone();
    }

    public ItemStack getResult() { return result.clone(); }

    public void addIngredient(ItemStack item) {
        ingredients.add(item.clone());
    }

    public List<ItemStack> getIngredients() {
        return new ArrayList<>(ingredients);
    }
}
