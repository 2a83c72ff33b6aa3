// Stand-in for the Paper server's org.bukkit.entity.Player: chat, sounds and dialogs are printed by
// the host; permissions follow the node set on the player, else plugin.yml's default, else op.
package org.bukkit.entity;

import java.util.HashMap;
import java.util.Map;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.dialog.DialogLike;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public class Player extends HumanEntity implements CommandSender, OfflinePlayer, Audience {
    private final Map<String, Boolean> permissions = new HashMap<>();
    private boolean op;
    private DialogLike dialog;

    public Player(String name, World world) {
        super(name, world);
    }

    @Override
    public void sendMessage(String message) {
        Bukkit.getServer().print("[" + getName() + "] " + ChatColor.stripColor(message));
    }

    @Override
    public boolean hasPermission(String node) {
        Boolean set = permissions.get(node);
        return set != null ? set : Bukkit.getServer().defaultPermission(node, op);
    }

    public void setPermission(String node, boolean value) {
        permissions.put(node, value);
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    /** Players here stay online until the host stops. */
    public boolean isOnline() {
        return true;
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        Bukkit.getServer().print("[" + getName() + "] sound " + sound + " (volume " + volume + ", pitch " + pitch + ")");
    }

    @Override
    public void showDialog(DialogLike dialog) {
        this.dialog = dialog;
        Bukkit.getServer().print("[" + getName() + "] dialog opens: " + dialog);
    }

    @Override
    public void closeDialog() {
        dialog = null;
    }

    /** The dialog on screen, or null. */
    public DialogLike getDialog() {
        return dialog;
    }
}
