// Stand-in for Paper's io.papermc.paper.registry.data.dialog.action.DialogAction: a custom click
// that calls back into the plugin.
package io.papermc.paper.registry.data.dialog.action;

import net.kyori.adventure.text.event.ClickCallback;

public final class DialogAction {
    private final DialogActionCallback callback;

    private DialogAction(DialogActionCallback callback) {
        this.callback = callback;
    }

    /** A button is pressed once before its dialog closes, so the options' use limit always holds. */
    public static DialogAction customClick(DialogActionCallback callback, ClickCallback.Options options) {
        return new DialogAction(callback);
    }

    public DialogActionCallback callback() {
        return callback;
    }
}
