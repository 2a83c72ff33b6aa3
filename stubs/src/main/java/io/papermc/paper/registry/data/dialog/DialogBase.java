// Stand-in for Paper's io.papermc.paper.registry.data.dialog.DialogBase: title, body and inputs.
package io.papermc.paper.registry.data.dialog;

import java.util.List;

import io.papermc.paper.registry.data.dialog.body.DialogBody;
import io.papermc.paper.registry.data.dialog.input.DialogInput;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;

public final class DialogBase {
    private final Component title;
    private final List<DialogBody> body;
    private final List<DialogInput> inputs;

    private DialogBase(Component title, List<DialogBody> body, List<DialogInput> inputs) {
        this.title = title;
        this.body = body;
        this.inputs = inputs;
    }

    public static Builder builder(Component title) {
        return new Builder(title);
    }

    public String plainTitle() {
        return plain(title);
    }

    public List<DialogBody> body() {
        return body;
    }

    public List<DialogInput> inputs() {
        return inputs;
    }

    /** The text of a Component.text(...), as a client would show it. */
    public static String plain(Component component) {
        return component instanceof TextComponent text ? text.content() : String.valueOf(component);
    }

    /**
     * Only CLOSE exists in this stub; Paper's enum also has NONE and WAIT_FOR_RESPONSE.
     */
    public enum DialogAfterAction {
        CLOSE
    }

    public static final class Builder {
        private final Component title;
        private List<DialogBody> body = List.of();
        private List<DialogInput> inputs = List.of();

        private Builder(Component title) {
            this.title = title;
        }

        /**
         * This stub drops the flag, unlike Paper, which keeps it on the base.
         */
        public Builder canCloseWithEscape(boolean canCloseWithEscape) {
            return this;
        }

        /**
         * This stub drops the flag, unlike Paper, which keeps it on the base.
         */
        public Builder pause(boolean pause) {
            return this;
        }

        /** Every dialog here closes after an action, the one behaviour the plugin asks for. */
        public Builder afterAction(DialogAfterAction afterAction) {
            return this;
        }

        public Builder body(List<? extends DialogBody> body) {
            this.body = List.copyOf(body);
            return this;
        }

        public Builder inputs(List<? extends DialogInput> inputs) {
            this.inputs = List.copyOf(inputs);
            return this;
        }

        public DialogBase build() {
            return new DialogBase(title, body, inputs);
        }
    }
}
