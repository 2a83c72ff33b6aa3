// Stand-in for Paper's io.papermc.paper.registry.data.dialog.input.DialogInput: text, boolean and
// number-range inputs with their key, label and initial value.
package io.papermc.paper.registry.data.dialog.input;

import net.kyori.adventure.text.Component;

public class DialogInput {
    private final String key;
    private final String kind;
    private final Component label;
    private final Object initial;

    DialogInput(String key, String kind, Component label, Object initial) {
        this.key = key;
        this.kind = kind;
        this.label = label;
        this.initial = initial;
    }

    public static TextDialogInput text(String key, int width, Component label, boolean labelVisible, String initial,
                                       int maxLength, TextDialogInput.MultilineOptions multilineOptions) {
        return new TextDialogInput(key, label, initial);
    }

    public static DialogInput bool(String key, Component label, boolean initial, String onTrue, String onFalse) {
        return new DialogInput(key, "boolean", label, initial);
    }

    public static DialogInput numberRange(String key, int width, Component label, String labelFormat,
                                          float start, float end, Float initial, Float step) {
        return new DialogInput(key, "number " + start + ".." + end, label, initial == null ? start : initial);
    }

    public String key() {
        return key;
    }

    public String kind() {
        return kind;
    }

    public Component label() {
        return label;
    }

    /** A String, Boolean or Float, as the response reports it. */
    public Object initial() {
        return initial;
    }

    /** Reads a value typed on the host into the kind this input sends. */
    public Object parse(String value) {
        return switch (kind.split(" ")[0]) {
            case "boolean" -> Boolean.parseBoolean(value);
            case "number" -> Float.parseFloat(value);
            default -> value;
        };
    }
}
