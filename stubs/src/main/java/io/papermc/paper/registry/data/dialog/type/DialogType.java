// Stand-in for Paper's io.papermc.paper.registry.data.dialog.type.DialogType: a multi-action
// dialog's buttons and its exit button.
package io.papermc.paper.registry.data.dialog.type;

import java.util.List;

import io.papermc.paper.registry.data.dialog.ActionButton;

public final class DialogType {
    private final List<ActionButton> actions;
    private final ActionButton exitAction;

    private DialogType(List<ActionButton> actions, ActionButton exitAction) {
        this.actions = actions;
        this.exitAction = exitAction;
    }

    /**
     * This stub drops columns, unlike Paper, which keeps them on the type.
     */
    public static DialogType multiAction(List<ActionButton> actions, ActionButton exitAction, int columns) {
        return new DialogType(List.copyOf(actions), exitAction);
    }

    public List<ActionButton> actions() {
        return actions;
    }

    public ActionButton exitAction() {
        return exitAction;
    }
}
