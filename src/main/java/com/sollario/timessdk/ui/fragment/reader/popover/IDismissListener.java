package com.sollario.timessdk.ui.fragment.reader.popover;

/**
 * Told when a reader popover (an error message, say) asks to be closed; the host removes it.
 */
public interface IDismissListener {
    void dismiss();
}
