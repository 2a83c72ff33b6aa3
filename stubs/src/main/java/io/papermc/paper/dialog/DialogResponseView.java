// Stand-in for Paper's io.papermc.paper.dialog.DialogResponseView: the input values sent with a
// button press; a key of another kind, or no such key, gives null.
package io.papermc.paper.dialog;

public interface DialogResponseView {
    String getText(String key);

    Boolean getBoolean(String key);

    Float getFloat(String key);
}
