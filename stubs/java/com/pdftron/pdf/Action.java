// Stand-in (part toolbar) for the PDF library's link action (see PDFViewCtrl): its type and its object.
package com.pdftron.pdf;

import com.pdftron.sdf.Obj;

public class Action {
    /** The type of a link to a URI. */
    public static final int e_URI = 5;

    private final int type;
    private final Obj sdfObj;

    public Action(int type, Obj sdfObj) {
        this.type = type;
        this.sdfObj = sdfObj;
    }

    public int getType() {
        return type;
    }

    public Obj getSDFObj() {
        return sdfObj;
    }
}
