// Stand-in for the Paper server's org.bukkit.event.block.Action.
package org.bukkit.event.block;

public enum Action {
    LEFT_CLICK_BLOCK, RIGHT_CLICK_BLOCK
}
