// Stand-in for Paper's io.papermc.paper.registry.data.dialog.body.DialogBody: a plain message.
package io.papermc.paper.registry.data.dialog.body;

import net.kyori.adventure.text.Component;

public final class DialogBody {
    private final Component contents;

    private DialogBody(Component contents) {
        this.contents = contents;
    }

    /**
     * This stub drops the width, unlike Paper, which keeps it.
     */
    public static DialogBody plainMessage(Component contents, int width) {
        return new DialogBody(contents);
    }

    public Component contents() {
        return contents;
    }
}
