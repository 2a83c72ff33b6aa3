// The stand-in host: a console program that plays the Paper server and its players for the
// plugins in <server dir>/plugins. It reads one action a line and prints what a player would see.
// Tests drive the same class in process through run().
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.papermc.paper.dialog.Dialog;
import io.papermc.paper.dialog.DialogResponseView;
import io.papermc.paper.registry.data.dialog.ActionButton;
import io.papermc.paper.registry.data.dialog.DialogBase;
import io.papermc.paper.registry.data.dialog.input.DialogInput;
import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.Server;
import org.bukkit.block.Block;
import org.bukkit.command.PluginCommand;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Plays a server and its players for plugin jars, turning one text action at a time into commands,
 * events, ticks and dialog presses and printing what follows. The constructor builds a Server
 * whose print sink records each line in printed and passes it to out, installs it as Bukkit's
 * server, registers the economy if wanted and joins a default player. loadPlugins and load read
 * each jar's plugin.yml, create its main class and register its commands and permission defaults;
 * enablePlugins must come after and enables them in load order, and stop disables them in reverse.
 * act routes each line to a helper, and run clears printed first so it returns only that action's
 * lines.
 */
public class Host {
    /**
     * Each match is one key=value pair whose value runs lazily up to the next whitespace followed
     * by word= or to the end, so values may hold spaces: "name=Big Shop price=5" gives name as
     * "Big Shop" and price as "5".
     */
    private static final Pattern PRESS_VALUE = Pattern.compile("(\\w+)=(.*?)(?=\\s+\\w+=|$)");
    /**
     * Printed for an unknown action and after any action that fails in act.
     */
    private static final String HELP = "actions: /<command> | console <command> | join <name> | as <name> | op | deop"
            + " | perm <node> <true|false> | hold <MATERIAL> [amount] [enchant:level ...] | money [amount] | look | inv"
            + " | click <slot> | rclick <slot> | close | use <MATERIAL> | wait <ticks> | tab <command line> | dialog"
            + " | press <number> [key=value ...] | stop";

    private final Server server;
    private final File serverDir;
    private final StandInEconomy economy;
    /**
     * Lines printed since the last run, filled by the server's print sink set up in the
     * constructor; run clears it before each action.
     */
    private final List<String> printed = new ArrayList<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    /**
     * The player the next actions act for; join prints a join line but leaves this alone, while as
     * switches it.
     */
    private Player current;

    public Host(File serverDir, boolean withEconomy, Consumer<String> out) {
        this.serverDir = serverDir;
        // Every line the server prints goes both to printed, for run to return, and to out, which
        // is the console in main.
        this.server = new Server(line -> {
            printed.add(line);
            out.accept(line);
        });
        // Installed before anything else so code that goes through Bukkit.getServer, such as
        // BukkitRunnable scheduling and Bukkit.createInventory in use, reaches this server.
        Bukkit.setServer(server);
        // The economy plugin behind Vault registers its provider before other plugins enable.
        this.economy = withEconomy ? new StandInEconomy() : null;
        if (economy != null) {
            // Registered with a null plugin, so ServicesManager.unregisterAll for a loaded plugin
            // never removes it.
            server.getServicesManager().register(Economy.class, economy, null);
        }
        // Gives actions a current player before any join or as.
        this.current = server.join("Steve");
    }

    public Server getServer() {
        return server;
    }

    public Player getPlayer() {
        return current;
    }

    /** Loads every plugin jar in the plugins folder. */
    public void loadPlugins() throws IOException, ReflectiveOperationException {
        // listFiles gives null when the plugins folder is missing, which the loop treats as no
        // jars; it promises no order, so load and enable order follow the file system's listing.
        File[] jars = new File(serverDir, "plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            // The host's loader is the parent, so the plugin's JavaPlugin and Bukkit classes are
            // the host's own, which the cast in load and the shared Bukkit server need.
            URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, Host.class.getClassLoader());
            // findResource searches only this jar, not the parent, so each plugin's own plugin.yml
            // is read.
            load(loader, loader.findResource("plugin.yml"));
        }
    }

    /** Reads plugin.yml, creates the main class and registers its commands and permissions. */
    @SuppressWarnings("unchecked")
    public JavaPlugin load(ClassLoader loader, URL pluginYml) throws IOException, ReflectiveOperationException {
        Map<String, Object> description;
        try (InputStream in = pluginYml.openStream()) {
            // SnakeYAML yields nested maps; name, main, commands and permissions are read from the
            // top level.
            description = new Yaml().load(in);
        }
        // String.valueOf turns a missing name into the text "null" rather than failing.
        String name = String.valueOf(description.get("name"));
        // The main class needs a no-argument constructor, and the cast throws ClassCastException
        // unless it extends JavaPlugin.
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(String.valueOf(description.get("main"))).getDeclaredConstructor().newInstance();

        // Handed to init, so the plugin's getCommand finds only commands declared in plugin.yml.
        Map<String, PluginCommand> commands = new HashMap<>();
        ((Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of())).forEach((command, settings) -> {
            // A command with nothing under it in YAML maps to null; treating it as empty leaves
            // its usage and permission null.
            Map<String, Object> values = settings == null ? Map.of() : settings;
            PluginCommand pluginCommand = new PluginCommand(command, (String) values.get("usage"), (String) values.get("permission"), plugin);
            commands.put(command, pluginCommand);
            // Registered with the server here, before the plugin is enabled, so dispatch and
            // tabComplete can reach it.
            server.registerCommand(pluginCommand);
        });
        ((Map<String, Map<String, Object>>) description.getOrDefault("permissions", Map.of())).forEach((node, settings) -> {
            // Only nodes with a default key are passed on; the value goes as text, so a YAML
            // boolean true becomes "true" and op stays "op".
            if (settings != null && settings.get("default") != null) {
                server.setPermissionDefault(node, String.valueOf(settings.get("default")));
            }
        });

        // The data folder is plugins/<name>, named but not created here; init runs before the
        // plugin is listed, so every listed plugin has its server, logger and commands before
        // enablePlugins.
        plugin.init(server, name, new File(new File(serverDir, "plugins"), name), logger(name), commands);
        plugins.add(plugin);
        return plugin;
    }

    public void enablePlugins() {
        for (JavaPlugin plugin : plugins) {
            // Printed before enabling so the plugin's own log lines follow it.
            server.print("[INFO] Enabling " + plugin.getName());
            // enablePlugin logs a RuntimeException from onEnable and disables that plugin, so
            // later plugins still enable.
            server.getPluginManager().enablePlugin(plugin);
        }
    }

    public void stop() {
        // Reverse load order, so a plugin loaded after another is disabled before it;
        // disablePlugin skips plugins already disabled, such as one whose onEnable failed.
        for (int index = plugins.size() - 1; index >= 0; index--) {
            server.getPluginManager().disablePlugin(plugins.get(index));
        }
    }

    private Logger logger(String name) {
        // An anonymous logger with parent handlers off sends records only through the handler
        // below into server.print, so each lands in printed and out once and not also on the
        // default console handler.
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                StringWriter trace = new StringWriter();
                // A thrown exception adds its stack trace on the following lines, e.g. "[SEVERE]
                // [Shop] Could not pass event InventoryClickEvent" then the trace; without one the
                // line ends after the message.
                if (record.getThrown() != null) {
                    record.getThrown().printStackTrace(new PrintWriter(trace));
                }
                server.print("[" + record.getLevel() + "] [" + name + "] " + record.getMessage() + (trace.toString().isEmpty() ? "" : "\n" + trace));
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        return logger;
    }

    /** Runs one action and returns what it printed. */
    public String run(String action) {
        // Cleared first so the returned text holds only this action's lines; the stop flag from
        // act is dropped, so run("stop") disables the plugins but leaves ending to the caller.
        printed.clear();
        act(action.stripLeading());
        return String.join("\n", printed);
    }

    /** Returns false for stop. */
    private boolean act(String line) {
        // A command line keeps its slash when handed to dispatch.
        if (line.startsWith("/")) {
            server.dispatch(current, line);
            return true;
        }
        String[] words = line.split("\\s+");
        // Everything after the first space: "tab shop buy 3" gives "shop buy 3".
        String rest = line.contains(" ") ? line.substring(line.indexOf(' ') + 1) : "";
        // Missing words, bad numbers, unknown materials and unknown dialog keys all throw
        // RuntimeExceptions, caught below so one bad line prints the help instead of ending the
        // session.
        try {
            switch (words[0]) {
                case "console" -> server.dispatch(server.getConsoleSender(), rest);
                case "join" -> server.print(server.join(words[1]).getName() + " joined the game");
                case "as" -> current = server.join(words[1]);
                // Both words share this branch; the flag is true only for op.
                case "op", "deop" -> current.setOp(words[0].equals("op"));
                case "perm" -> current.setPermission(words[1], Boolean.parseBoolean(words[2]));
                case "hold" -> hold(words);
                case "money" -> money(words);
                case "look" -> look();
                case "inv" -> inventory();
                case "click", "rclick" -> click(Integer.parseInt(words[1]), words[0].equals("rclick"));
                case "close" -> current.closeInventory();
                case "use" -> use(Material.valueOf(words[1].toUpperCase()));
                case "wait" -> {
                    // The count is parsed again on each pass; zero or a negative count lets no
                    // ticks pass, and each tick runs the tasks that fall due in it.
                    for (int tick = 0; tick < Integer.parseInt(words[1]); tick++) {
                        server.getScheduler().tick();
                    }
                }
                case "tab" -> server.print("completions: " + server.tabComplete(current, rest));
                case "dialog" -> dialog();
                // Cutting the number's length off rest leaves only the key=value text: "press 2
                // amount=3" gives rest "2 amount=3", then "amount=3".
                case "press" -> press(Integer.parseInt(words[1]), rest.substring(words[1].length()).trim());
                case "stop" -> {
                    stop();
                    return false;
                }
                // An unknown word, or an empty line, prints the help.
                default -> server.print(HELP);
            }
        } catch (RuntimeException exception) {
            server.print("cannot do that: " + exception + "\n" + HELP);
        }
        return true;
    }

    private void hold(String[] words) {
        // Material.valueOf throws for an unknown name, which act reports.
        Material material = Material.valueOf(words[1].toUpperCase());
        ItemStack item = new ItemStack(material);
        // Each later word is an amount when it is all digits, else an enchantment written
        // key:level: "hold DIAMOND_SWORD 2 sharpness:5" gives two swords with sharpness 5.
        for (String word : Arrays.copyOfRange(words, 2, words.length)) {
            if (word.matches("\\d+")) {
                item.setAmount(Integer.parseInt(word));
                continue;
            }
            // The last colon splits off the level, so a full key such as minecraft:sharpness:5
            // keeps its namespace.
            int split = word.lastIndexOf(':');
            NamespacedKey key = NamespacedKey.fromString(word.substring(0, Math.max(0, split)));
            Enchantment enchantment = key == null ? null : Registry.ENCHANTMENT.get(key);
            if (enchantment == null) {
                throw new IllegalArgumentException("unknown enchantment " + word);
            }
            // getItemMeta hands out a copy, so each change is kept only through the setItemMeta
            // call below.
            ItemMeta meta = item.getItemMeta();
            int level = Integer.parseInt(word.substring(split + 1));
            // Enchanted books get an EnchantmentStorageMeta from ItemStack, so their enchantments
            // go in as stored ones.
            if (meta instanceof EnchantmentStorageMeta storage) {
                // True skips the level check in put, so sharpness:10 is kept even above the
                // maximum; the same holds for addEnchant below.
                storage.addStoredEnchant(enchantment, level, true);
            } else {
                meta.addEnchant(enchantment, level, true);
            }
            item.setItemMeta(meta);
        }
        // Replaces whatever the main hand held.
        current.getInventory().setItemInMainHand(item);
        // Printed from the inventory's stack, so the line shows what the player now holds.
        server.print("[" + current.getName() + "] holds " + ItemStack.describe(current.getInventory().getItemInMainHand()));
    }

    private void money(String[] words) {
        if (economy == null) {
            server.print("no economy on this server");
            return;
        }
        // With an amount the balance is set first, then printed either way; a non-number throws
        // and act reports it.
        if (words.length > 1) {
            economy.setBalance(current, Double.parseDouble(words[1]));
        }
        server.print("[" + current.getName() + "] balance " + economy.format(economy.getBalance(current)));
    }

    private void look() {
        InventoryView view = current.getOpenInventory();
        Inventory top = view.getTopInventory();
        // Colour codes are stripped from the title, as describe does for names and lore.
        server.print("\"" + ChatColor.stripColor(view.getTitle()) + "\" (" + top.getSize() + " slots)");
        for (int slot = 0; slot < top.getSize(); slot++) {
            ItemStack item = top.getItem(slot);
            // A black pane named with a single space counts as filler and is left out along with
            // empty slots, so only slots with content print; its meta is never null because the
            // type is not AIR.
            boolean background = item != null && item.getType() == Material.BLACK_STAINED_GLASS_PANE
                    && " ".equals(item.getItemMeta().getDisplayName());
            if (item != null && !background) {
                server.print("  " + slot + ": " + ItemStack.describe(item));
            }
        }
    }

    private void inventory() {
        server.print("  hand: " + ItemStack.describe(current.getInventory().getItemInMainHand()));
        // Slot 0 is the main hand, already printed above, so the loop starts at 1.
        for (int slot = 1; slot < current.getInventory().getSize(); slot++) {
            ItemStack item = current.getInventory().getItem(slot);
            if (item != null) {
                server.print("  " + slot + ": " + ItemStack.describe(item));
            }
        }
    }

    /** A click the plugin does not cancel takes the item out, as in vanilla. */
    private void click(int slot, boolean right) {
        InventoryView view = current.getOpenInventory();
        // Fired before anything changes, so a listener can cancel it, close the view or rewrite
        // the slot.
        InventoryClickEvent event = new InventoryClickEvent(view, slot, right);
        server.getPluginManager().callEvent(event);
        // Read after the event so a listener's change to the slot is what gets taken.
        ItemStack item = view.getTopInventory().getItem(slot);
        // The item moves only if no listener cancelled, the slot holds something and the same view
        // object is still open; a listener that closes or swaps the inventory stops the take.
        if (!event.isCancelled() && item != null && current.getOpenInventory() == view) {
            view.getTopInventory().setItem(slot, null);
            current.getInventory().addItem(item);
            server.print("[" + current.getName() + "] takes " + ItemStack.describe(item));
        }
    }

    /** Right-clicks a block; unless the plugin cancels it, the vanilla screen of that block opens. */
    private void use(Material block) {
        // A right-click with the main hand on a block made from just the material.
        PlayerInteractEvent event = new PlayerInteractEvent(current, Action.RIGHT_CLICK_BLOCK, new Block(block), EquipmentSlot.HAND);
        server.getPluginManager().callEvent(event);
        // A cancelled click opens nothing and prints nothing here.
        if (event.isCancelled()) {
            return;
        }
        // Only these two blocks have a screen here; any other gets null from the map and prints
        // nothing happens.
        String vanilla = Map.of(Material.ENCHANTING_TABLE, "Enchant", Material.GRINDSTONE, "Repair & Disenchant").get(block);
        if (vanilla == null) {
            server.print("nothing happens");
        } else {
            // Opens a 9-slot inventory with no holder and the vanilla screen's title, which look
            // then shows.
            current.openInventory(Bukkit.createInventory(null, 9, vanilla));
        }
    }

    private List<ActionButton> buttons(Dialog dialog) {
        // Copied so adding the exit button leaves the dialog's own list alone; actions come first
        // and the exit last, and both dialog and press number from this list, so with two actions
        // and an exit, [3] is the exit.
        List<ActionButton> buttons = new ArrayList<>(dialog.type().actions());
        if (dialog.type().exitAction() != null) {
            buttons.add(dialog.type().exitAction());
        }
        return buttons;
    }

    private void dialog() {
        // The pattern match is also false for null, so having no dialog prints this message.
        if (!(current.getDialog() instanceof Dialog dialog)) {
            server.print("no dialog open");
            return;
        }
        server.print("dialog \"" + dialog + "\"");
        // Each body line after a newline gets the same two-space indent as the first.
        dialog.base().body().forEach(body -> server.print("  " + DialogBase.plain(body.contents()).replace("\n", "\n  ")));
        for (DialogInput input : dialog.base().inputs()) {
            server.print("  input " + input.key() + " (" + input.kind() + ") \"" + DialogBase.plain(input.label()) + "\" = " + input.initial());
        }
        List<ActionButton> buttons = buttons(dialog);
        for (int index = 0; index < buttons.size(); index++) {
            ActionButton button = buttons.get(index);
            server.print("  [" + (index + 1) + "] " + DialogBase.plain(button.label())
                    + (button.tooltip() == null ? "" : " - " + DialogBase.plain(button.tooltip())));
        }
    }

    /** Presses a button; the dialog closes and the button's action gets the inputs' values. */
    private void press(int number, String values) {
        if (!(current.getDialog() instanceof Dialog dialog)) {
            server.print("no dialog open");
            return;
        }
        Map<String, Object> response = new LinkedHashMap<>();
        // Inputs start at their initial values, so any key left out of the press keeps its
        // default.
        dialog.base().inputs().forEach(input -> response.put(input.key(), input.initial()));
        Matcher matcher = PRESS_VALUE.matcher(values);
        while (matcher.find()) {
            // An unknown key throws from orElseThrow before closeDialog runs, so act reports it
            // and the dialog stays open.
            DialogInput input = dialog.base().inputs().stream().filter(candidate -> candidate.key().equals(matcher.group(1))).findFirst().orElseThrow();
            // Stored as input.parse returns it; the getters below give it back only when it is a
            // String, Boolean or Float, and null otherwise.
            response.put(input.key(), input.parse(matcher.group(2)));
        }
        // Numbers are 1-based as dialog shows them; one out of range throws here, still before the
        // dialog closes.
        ActionButton button = buttons(dialog).get(number - 1);
        // Closed before the action runs, so a dialog the action opens is not closed straight
        // after.
        current.closeDialog();
        // A button with no action only closes the dialog.
        if (button.action() != null) {
            button.action().callback().accept(new DialogResponseView() {
                @Override
                public String getText(String key) {
                    return response.get(key) instanceof String text ? text : null;
                }

                @Override
                public Boolean getBoolean(String key) {
                    return response.get(key) instanceof Boolean value ? value : null;
                }

                @Override
                public Float getFloat(String key) {
                    return response.get(key) instanceof Float value ? value : null;
                }
            }, current);
        }
    }

    /** java -jar paper-stand-in-host.jar [--no-economy] [server dir] */
    public static void main(String[] args) throws Exception {
        List<String> options = new ArrayList<>(Arrays.asList(args));
        // remove is true when the flag was given and takes it out, so the first remaining
        // argument, if any, is the server folder, else the working folder.
        boolean withEconomy = !options.remove("--no-economy");
        Host host = new Host(new File(options.isEmpty() ? "." : options.get(0)), withEconomy, System.out::println);
        host.loadPlugins();
        host.enablePlugins();
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // Reads until end of input; blank lines are skipped.
        for (String line = input.readLine(); line != null; line = input.readLine()) {
            if (line.isBlank()) {
                continue;
            }
            // System.console() is null when input is piped rather than typed, so each line is
            // echoed with "> " to keep actions next to their output in the transcript.
            if (System.console() == null) {
                System.out.println("> " + line);
            }
            // On stop, act has already disabled the plugins, so returning skips the second stop
            // below.
            if (!host.act(line.stripLeading())) {
                return;
            }
        }
        // Reached at end of input, where plugins are disabled as if stop had been typed.
        host.stop();
    }
}
