// Stand-in (part toolbar) for the PDF library's action helper (see PDFViewCtrl): it keeps the one callback that may
// take over a link's action before the viewer runs it; executeAction asks it first. The stand-in viewer shows page
// images only, so no link of a PDF reaches it by itself.
package com.pdftron.pdf.utils;

import com.pdftron.pdf.ActionParameter;
import com.pdftron.pdf.PDFViewCtrl;

public class ActionUtils {
    private static final ActionUtils INSTANCE = new ActionUtils();
    private ActionInterceptCallback callback;

    public interface ActionInterceptCallback {
        boolean onInterceptExecuteAction(ActionParameter action, PDFViewCtrl pdfViewCtrl);
    }

    public static ActionUtils getInstance() {
        return INSTANCE;
    }

    public void setActionInterceptCallback(ActionInterceptCallback callback) {
        this.callback = callback;
    }

    /** Whether the callback took the action over. */
    public boolean executeAction(ActionParameter action, PDFViewCtrl pdfViewCtrl) {
        return callback != null && callback.onInterceptExecuteAction(action, pdfViewCtrl);
    }
}
