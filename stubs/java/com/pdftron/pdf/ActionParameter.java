// Stand-in (part toolbar) for the PDF library's action parameter (see PDFViewCtrl): the action a tap on a link runs.
package com.pdftron.pdf;

public class ActionParameter {
    private final Action action;

    public ActionParameter(Action action) {
        this.action = action;
    }

    public Action getAction() {
        return action;
    }
}
