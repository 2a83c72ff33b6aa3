// Stand-in for Paper's io.papermc.paper.dialog.Dialog: a dialog built from a base (title, body,
// inputs) and a type (its buttons). Audience.showDialog from adventure-api shows it.
package io.papermc.paper.dialog;

import java.util.function.Consumer;

import io.papermc.paper.registry.data.dialog.DialogBase;
import io.papermc.paper.registry.data.dialog.type.DialogType;
import net.kyori.adventure.dialog.DialogLike;

public final class Dialog implements DialogLike {
    private DialogBase base;
    private DialogType type;

    private Dialog() {
    }

    public static Dialog create(Consumer<Factory> value) {
        Dialog dialog = new Dialog();
        value.accept(new Factory(dialog));
        return dialog;
    }

    public DialogBase base() {
        return base;
    }

    public DialogType type() {
        return type;
    }

    @Override
    public String toString() {
        return base.plainTitle();
    }

    /** Hands out the builder of a new dialog. */
    public static final class Factory {
        private final Dialog dialog;

        private Factory(Dialog dialog) {
            this.dialog = dialog;
        }

        public Builder empty() {
            return new Builder(dialog);
        }
    }

    public static final class Builder {
        private final Dialog dialog;

        private Builder(Dialog dialog) {
            this.dialog = dialog;
        }

        public Builder base(DialogBase base) {
            dialog.base = base;
            return this;
        }

        public Builder type(DialogType type) {
            dialog.type = type;
            return this;
        }
    }
}
