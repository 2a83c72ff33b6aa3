/*
 * Starts the Host in a folder, with or without an economy, loads the plugin from the test
 * plugin.yml and enables it; close stops it. Tests send text actions through run and search the
 * printed output, and they read state back through the accessors.
 */
package org.mirotro.lovelyenchant;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.mirotro.lovelyenchant.config.PluginConfig;
import standin.Host;

/**
 * Starts the plugin through the stand-in host, from plugin.yml, as the server does.
 */
final class TestServer implements AutoCloseable {
    final Host host;
    final File dir;
    /** Everything printed since the start, logs included. */
    final StringBuilder log = new StringBuilder();

    TestServer(File dir, boolean withEconomy) throws Exception {
        this.dir = dir;
        // Every line the Host prints goes into log, which StartTest searches for startup errors.
        this.host = new Host(dir, withEconomy, line -> log.append(line).append('\n'));
        host.load(TestServer.class.getClassLoader(), TestServer.class.getResource("/plugin.yml"));
        host.enablePlugins();
    }

    /** Runs the actions in order and returns all they printed. */
    String run(String... actions) {
        StringBuilder out = new StringBuilder();
        for (String action : actions) {
            out.append(host.run(action)).append('\n');
        }
        return out.toString();
    }

    /** Clicks the slot of the open menu whose item has this name. */
    String click(String name) {
        // Scans the top inventory slot by slot and clicks the first item whose colour-stripped
        // display name equals name exactly.
        Inventory top = player().getOpenInventory().getTopInventory();
        for (int slot = 0; slot < top.getSize(); slot++) {
            ItemStack item = top.getItem(slot);
            if (item != null && name.equals(ChatColor.stripColor(item.getItemMeta().getDisplayName()))) {
                return run("click " + slot);
            }
        }
        // The look output in the message shows what the menu held.
        throw new AssertionError("no " + name + " in " + run("look"));
    }

    Player player() {
        return host.getPlayer();
    }

    ItemStack hand() {
        return player().getInventory().getItemInMainHand();
    }

    String title() {
        return ChatColor.stripColor(player().getOpenInventory().getTitle());
    }

    PluginConfig config() {
        // Tests edit this object's fields in place before acting; once the plugin is disabled,
        // getInstance is null and this throws.
        return LovelyEnchant.getInstance().getConfigManager().getConfig();
    }

    JsonObject configFile() throws IOException {
        return JsonParser.parseString(Files.readString(new File(dir, "plugins/LovelyEnchant/config.json").toPath())).getAsJsonObject();
    }

    @Override
    public void close() {
        host.stop();
    }
}
