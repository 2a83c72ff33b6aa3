/*
 * Handles /enchanter, which sets an enchantment at a chosen level on a named online player's
 * main-hand item, and completes its three arguments. onCommand checks in a fixed order: admin
 * permission, exactly three arguments, the exact player name, the enchantment key, a level of at
 * least 1, and a held item. It stops at the first failure with a configured message. The
 * enchantment is then written with Enchantments.setEnchantment, which checks no shop rule, so any
 * level from 1 up is accepted. Both the sender and the target get a success message with the
 * placeholders filled in.
 */
package org.mirotro.lovelyenchant.commands;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.mirotro.lovelyenchant.LovelyEnchant;
import org.mirotro.lovelyenchant.util.Enchantments;
import org.mirotro.lovelyenchant.util.Permissions;

/**
 * /enchanter &lt;player&gt; &lt;enchant&gt; &lt;level&gt; puts an enchantment on the target's held item. It
 * is an admin command, from a player or the console.
 */
public class EnchanterCommand implements CommandExecutor, TabCompleter {

    private final LovelyEnchant plugin;

    public EnchanterCommand(LovelyEnchant plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!Permissions.isAdmin(sender)) {
            sender.sendMessage(message("no_permission"));
            return true;
        }
        if (args.length != 3) {
            sender.sendMessage(message("enchanter_usage"));
            return true;
        }

        // getPlayerExact matches the whole name, so a partial name such as "Al" gives null.
        Player target = plugin.getServer().getPlayerExact(args[0]);
        if (target == null) {
            sender.sendMessage(message("player_not_found"));
            return true;
        }

        // find trims and lowercases the key and reads a bare key in the minecraft namespace, so
        // "sharpness" and "minecraft:sharpness" both work; a malformed or unknown key gives null.
        Enchantment enchantment = Enchantments.find(args[1]);
        if (enchantment == null) {
            sender.sendMessage(message("enchant_not_found"));
            return true;
        }

        int level;
        try {
            level = Integer.parseInt(args[2]);
        } catch (NumberFormatException exception) {
            // A non-number becomes 0, so "two" fails the same range check as 0 or a negative and
            // gets the same invalid_level message.
            level = 0;
        }
        if (level < 1) {
            sender.sendMessage(message("invalid_level"));
            return true;
        }

        ItemStack item = target.getInventory().getItemInMainHand();
        if (item.getType() == Material.AIR) {
            sender.sendMessage(message("must_hold_item_enchanter"));
            return true;
        }

        Enchantments.setEnchantment(item, enchantment, level);
        String name = Enchantments.formatName(enchantment);
        sender.sendMessage(message("enchanter_success_sender")
                .replace("{enchant}", name)
                .replace("{level}", String.valueOf(level))
                .replace("{player}", target.getName()));
        target.sendMessage(message("enchanter_success_target")
                .replace("{enchant}", name)
                .replace("{level}", String.valueOf(level)));
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (!Permissions.isAdmin(sender)) {
            return List.of();
        }
        // The suggestions depend on which argument is being typed: online player names, every
        // registered enchantment key, or levels for the enchantment named in the second argument.
        List<String> options = switch (args.length) {
            case 1 -> plugin.getServer().getOnlinePlayers().stream().map(Player::getName).toList();
            case 2 -> Enchantments.all().stream().map(enchantment -> enchantment.getKey().toString()).toList();
            case 3 -> levelOptions(Enchantments.find(args[1]));
            default -> List.of();
        };
        // An enchantment key also matches by its part after the namespace, so "sh" offers
        // minecraft:sharpness.
        String typed = args[args.length - 1].toLowerCase();
        // For an option without a colon, indexOf gives -1, so the second test compares the whole
        // option; the matches are sorted for display.
        return options.stream()
                .filter(option -> option.toLowerCase().startsWith(typed) || option.substring(option.indexOf(':') + 1).startsWith(typed))
                .sorted()
                .collect(Collectors.toList());
    }

    /**
     * Levels run from 1 to the configured maximum, which is the config's max-level override when
     * one exists and the enchantment's own maximum otherwise. For example, knockback with no
     * override gives 1 and 2. An unknown second argument gives no suggestions.
     */
    private List<String> levelOptions(Enchantment enchantment) {
        if (enchantment == null) {
            return List.of();
        }
        int maxLevel = Enchantments.getConfiguredMaxLevel(plugin.getConfigManager().getConfig(), enchantment);
        return IntStream.rangeClosed(1, maxLevel).mapToObj(String::valueOf).toList();
    }

    private String message(String key) {
        return plugin.getConfigManager().getMessage(key);
    }
}
