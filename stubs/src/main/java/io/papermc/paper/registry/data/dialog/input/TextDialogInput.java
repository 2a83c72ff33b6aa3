// Stand-in for Paper's io.papermc.paper.registry.data.dialog.input.TextDialogInput.
package io.papermc.paper.registry.data.dialog.input;

import net.kyori.adventure.text.Component;

public final class TextDialogInput extends DialogInput {

    TextDialogInput(String key, Component label, String initial) {
        super(key, "text", label, initial);
    }

    public static final class MultilineOptions {
        private MultilineOptions() {
        }

        /**
         * This stub drops both limits, unlike Paper, which keeps them.
         */
        public static MultilineOptions create(Integer maxLines, Integer height) {
            return new MultilineOptions();
        }
    }
}
