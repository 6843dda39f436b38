// Stand-in for the Paper server API: the materials that NorneTro's code, config.yml and data.yml name.
package org.bukkit;

public enum Material {
    AIR(true), BARRIER(true), BLACKSTONE(true), DIRT(true), STONE(true), SAND(true), OAK_PLANKS(true),
    WHITE_WOOL(true), SMOKER(true), OAK_TRAPDOOR(true), HEAVY_WEIGHTED_PRESSURE_PLATE(true), PLAYER_HEAD(true),
    CAKE(true), DEAD_FIRE_CORAL(true), DEAD_FIRE_CORAL_FAN(true), SHORT_GRASS(true),
    BREAD, COOKIE, COCOA_BEANS, SWEET_BERRIES, GLOW_BERRIES, CHORUS_FRUIT, DRIED_KELP, BEETROOT, POTATO, BAKED_POTATO,
    BEEF, COOKED_BEEF, PORKCHOP, COOKED_PORKCHOP, CHICKEN, COOKED_CHICKEN, MUTTON, COOKED_MUTTON, RABBIT, COOKED_RABBIT,
    SALMON, COOKED_SALMON, COD, COOKED_COD, COAL, DIAMOND, EMERALD, GOLD_INGOT, IRON_INGOT, IRON_NUGGET, REDSTONE,
    GUNPOWDER, PAPER, STICK, WHEAT, LEATHER_HELMET, FLINT_AND_STEEL, WATER_BUCKET,
    WOODEN_SHOVEL, STONE_SHOVEL, IRON_SHOVEL, GOLDEN_SHOVEL, DIAMOND_SHOVEL, NETHERITE_SHOVEL;

    private final boolean block;

    Material(boolean block) {
        this.block = block;
    }

    Material() {
        this(false);
    }

    public boolean isAir() {
        return this == AIR;
    }

    public boolean isBlock() {
        return block;
    }

    public String translationKey() {
        return (block ? "block" : "item") + ".minecraft." + name().toLowerCase();
    }
}
