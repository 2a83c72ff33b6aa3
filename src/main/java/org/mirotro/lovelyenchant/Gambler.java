/*
 * Runs one enchantment gamble on a player's item. start first checks that some enchantment can
 * still be offered, decides win or loss at once, then opens the gamble GUI and spins a reel across
 * slots 9 to 17 on a one-tick timer that slows down until tick 100. determineOutcome then shows
 * the result in slot 13 and either adds one or two random enchantments to the item or clears its
 * enchantments, then closes the GUI 40 ticks later. The reel is display only and has no effect on
 * the result.
 */
package org.mirotro.lovelyenchant;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.stream.Collectors;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.scheduler.BukkitRunnable;
import org.mirotro.lovelyenchant.gui.GUIManager;
import org.mirotro.lovelyenchant.util.Enchantments;
import org.mirotro.lovelyenchant.util.Sounds;

public class Gambler {

    private final LovelyEnchant plugin;
    private final Player player;
    /**
     * The stack being gambled; wins and losses change this stack directly rather than a separate
     * result item.
     */
    private final ItemStack item;
    private final Inventory gui;
    private final Random random = new Random();
    /**
     * Templates shared by the reel entries and the result slot; they are cloned before every
     * placement so no slot holds the shared instance.
     */
    private final ItemStack winItem;
    private final ItemStack loseItem;

    public Gambler(LovelyEnchant plugin, Player player, ItemStack item) {
        this.plugin = plugin;
        this.player = player;
        this.item = item;
        this.gui = plugin.getGuiManager().createGambleGUI();
        this.winItem = createOutcomeItem(Material.ENCHANTED_BOOK, ChatColor.GREEN + "THẮNG CƯỜNG HÓA");
        this.loseItem = createOutcomeItem(Material.RED_WOOL, ChatColor.RED + "MẤT CƯỜNG HÓA");
    }

    public void start() {
        List<Enchantment> possibleEnchantments = possibleEnchantments();
        if (possibleEnchantments.isEmpty()) {
            player.closeInventory();
            player.sendMessage(plugin.getConfigManager().getMessage("gamble_no_available_enchants"));
            Sounds.play(plugin, player, plugin.getConfigManager().getConfig().failSound, 1.0f, 1.0f);
            return;
        }

        player.openInventory(gui);
        // Decided before the reel starts: nextInt(100) yields 0 to 99, so a setting of 30 wins on
        // 30 of the 100 values, 0 never wins and 100 or more always wins.
        boolean didWin = random.nextInt(100) < plugin.getConfigManager().getConfig().gambleChanceToWinPercent;

        new BukkitRunnable() {
            private int ticksElapsed = 0;
            // Starting at 0 makes the very first tick move the reel.
            private int nextUpdateTick = 0;
            private long currentDelay = 1L;
            private final List<ItemStack> outcomes = createOutcomeList();

            @Override
            public void run() {
                // Closing the GUI or logging out stops the task before determineOutcome, so the
                // item is neither enchanted nor cleared.
                if (!player.isOnline() || !player.getOpenInventory().getTitle().equals(plugin.getConfigManager().color(GUIManager.GAMBLE_TITLE))) {
                    this.cancel();
                    return;
                }

                ticksElapsed++;
                if (ticksElapsed >= nextUpdateTick) {
                    // Moves slots 10 to 17 one step left into 9 to 16, dropping slot 9's item, so
                    // a fresh entry can enter at slot 17.
                    for (int i = 9; i < 17; i++) {
                        gui.setItem(i, gui.getItem(i + 1));
                    }
                    gui.setItem(17, outcomes.get(random.nextInt(outcomes.size())).clone());
                    Sounds.play(plugin, player, plugin.getConfigManager().getConfig().gambleTickSound, 0.5f, 1.5f);

                    // The reel slows in steps: it moves every tick up to tick 51, then ticks 51,
                    // 53 … 71 every 2, then 71, 75, 79, 83, 87 every 4, then 87 and 95 every 8,
                    // and 95 is the last move before tick 100.
                    if (ticksElapsed > 85) {
                        currentDelay = 8L;
                    } else if (ticksElapsed > 70) {
                        currentDelay = 4L;
                    } else if (ticksElapsed > 50) {
                        currentDelay = 2L;
                    }
                    nextUpdateTick = ticksElapsed + (int) currentDelay;
                }

                // Cancelling before determineOutcome keeps the task from firing again and applying
                // the outcome twice.
                if (ticksElapsed >= 100) {
                    this.cancel();
                    determineOutcome(possibleEnchantments, didWin);
                }
            }
        }.runTaskTimer(plugin, 0L, 1L);
    }

    private void determineOutcome(List<Enchantment> possibleEnchantments, boolean didWin) {
        // Slot 13 is the centre of the 9 to 17 reel, so the shown result lands in the middle.
        gui.setItem(13, didWin ? winItem.clone() : loseItem.clone());

        if (didWin) {
            Enchantment wonEnchant = addRandomEnchantment(possibleEnchantments);
            // The level is read back from the item after adding, so the message shows what the
            // item actually holds.
            player.sendMessage(plugin.getConfigManager().getMessage("gamble_win")
                    .replace("{enchant}", Enchantments.formatName(wonEnchant))
                    .replace("{level}", String.valueOf(Enchantments.getLevel(item, wonEnchant))));
            Sounds.play(plugin, player, plugin.getConfigManager().getConfig().gambleWinSound, 1f, 1f);

            // Recomputed after the first win, so the enchantment just added is already on the item
            // and is filtered out; when nothing remains the second roll is skipped.
            List<Enchantment> remainingEnchantments = possibleEnchantments();
            int secondChance = plugin.getConfigManager().getConfig().gambleChanceForSecondEnchantPercent;
            if (!remainingEnchantments.isEmpty() && random.nextInt(100) < secondChance) {
                Enchantment extraEnchant = addRandomEnchantment(remainingEnchantments);
                player.sendMessage(plugin.getConfigManager().getMessage("gamble_win_extra")
                        .replace("{enchant}", Enchantments.formatName(extraEnchant))
                        .replace("{level}", String.valueOf(Enchantments.getLevel(item, extraEnchant))));
                Sounds.play(plugin, player, plugin.getConfigManager().getConfig().gambleDoubleSound, 1f, 1f);
            }
        } else {
            // A loss removes the item's enchantments through Enchantments.clearEnchantments.
            Enchantments.clearEnchantments(item);
            player.sendMessage(plugin.getConfigManager().getMessage("gamble_lose"));
            Sounds.play(plugin, player, plugin.getConfigManager().getConfig().gambleLoseSound, 1f, 1f);
        }
        // The 40-tick delay leaves the result visible before the GUI closes; the online check
        // skips players who have already left.
        new BukkitRunnable() {
            @Override
            public void run() {
                if (player.isOnline()) {
                    player.closeInventory();
                }
            }
        }.runTaskLater(plugin, 40L);
    }

    /**
     * Needs a non-empty list whose entries each have at least one available level, which
     * possibleEnchantments ensures; an empty list or level list would make nextInt(0) throw
     * IllegalArgumentException.
     */
    private Enchantment addRandomEnchantment(List<Enchantment> enchantments) {
        Enchantment enchantment = enchantments.get(random.nextInt(enchantments.size()));
        List<Integer> levels = availableLevels(enchantment);
        int level = levels.get(random.nextInt(levels.size()));
        Enchantments.addValidatedEnchantment(item, enchantment, level, plugin.getConfigManager().getConfig());
        return enchantment;
    }

    /**
     * Drops curses, blacklisted ones, those already on the item, those not offered for it and
     * those with no level left, then sorts by key so the order does not depend on
     * Enchantments.all.
     */
    private List<Enchantment> possibleEnchantments() {
        Map<Enchantment, Integer> currentEnchantments = Enchantments.getEnchantments(item);
        return Enchantments.all().stream()
                .filter(enchantment -> !enchantment.isCursed())
                .filter(enchantment -> !plugin.getGuiManager().isBlacklisted(enchantment))
                .filter(enchantment -> !currentEnchantments.containsKey(enchantment))
                .filter(enchantment -> Enchantments.canOfferForItem(item, enchantment, plugin.getConfigManager().getConfig()))
                .filter(enchantment -> !availableLevels(enchantment).isEmpty())
                .sorted(Comparator.comparing(enchantment -> enchantment.getKey().toString()))
                .collect(Collectors.toList());
    }

    private List<Integer> availableLevels(Enchantment enchantment) {
        return Enchantments.availableLevels(item, enchantment, plugin.getConfigManager().getConfig());
    }

    /**
     * Holds 100 entries, with winChance of them wins. For example, 30 gives 30 books and 70 wool.
     * The entries share two instances, which is why the reel clones them.
     */
    private List<ItemStack> createOutcomeList() {
        List<ItemStack> list = new ArrayList<>();
        int winChance = plugin.getConfigManager().getConfig().gambleChanceToWinPercent;
        for (int i = 0; i < 100; i++) {
            list.add(i < winChance ? winItem : loseItem);
        }
        Collections.shuffle(list);
        return list;
    }

    private ItemStack createOutcomeItem(Material material, String name) {
        ItemStack itemStack = new ItemStack(material);
        ItemMeta meta = itemStack.getItemMeta();
        // getItemMeta can return null, in which case the item is returned without a display name.
        if (meta != null) {
            meta.setDisplayName(name);
            itemStack.setItemMeta(meta);
        }
        return itemStack;
    }
}
