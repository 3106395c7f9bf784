// Stand-in (part toolbar) for the PDF library's document object (the library is not served here; see PDFViewCtrl):
// a dictionary of named objects, or a text value.
package com.pdftron.sdf;

import java.util.HashMap;
import java.util.Map;

public class Obj {
    private final Map<String, Obj> entries = new HashMap<>();
    private final String text;

    public Obj(String text) {
        this.text = text;
    }

    public Obj put(String key, Obj value) {
        entries.put(key, value);
        return this;
    }

    /** The entry under the key, or null. */
    public Obj findObj(String key) {
        return entries.get(key);
    }

    public String getAsPDFText() {
        return text;
    }
}
