/*
 * Stand-in: the R class of the PDF viewer library (not served by any registry here), with only the
 * two colours the reader names; they point at colours of the app's resources.
 */
package com.pdftron.pdf.tools;

public final class R {
    private R() {
    }

    public static final class color {
        private color() {
        }

        public static final int gray = com.sollario.reader_sdk.R.color.pdf_tools_gray;
        public static final int gray850 = com.sollario.reader_sdk.R.color.pdf_tools_gray850;
    }
}
