// Stand-in for Paper's io.papermc.paper.registry.data.dialog.ActionButton.
package io.papermc.paper.registry.data.dialog;

import io.papermc.paper.registry.data.dialog.action.DialogAction;
import net.kyori.adventure.text.Component;

public final class ActionButton {
    private final Component label;
    private final Component tooltip;
    private final DialogAction action;

    private ActionButton(Component label, Component tooltip, DialogAction action) {
        this.label = label;
        this.tooltip = tooltip;
        this.action = action;
    }

    public static Builder builder(Component label) {
        return new Builder(label);
    }

    public Component label() {
        return label;
    }

    public Component tooltip() {
        return tooltip;
    }

    /** Null for a button that only closes the dialog. */
    public DialogAction action() {
        return action;
    }

    public static final class Builder {
        private final Component label;
        private Component tooltip;
        private DialogAction action;

        private Builder(Component label) {
            this.label = label;
        }

        public Builder tooltip(Component tooltip) {
            this.tooltip = tooltip;
            return this;
        }

        /**
         * This stub ignores the width, unlike Paper, which keeps it on the button.
         */
        public Builder width(int width) {
            return this;
        }

        public Builder action(DialogAction action) {
            this.action = action;
            return this;
        }

        public ActionButton build() {
            return new ActionButton(label, tooltip, action);
        }
    }
}
