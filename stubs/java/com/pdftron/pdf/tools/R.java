/*
 * Stand-in: the R class of the PDF viewer library (not served by any registry here), with only the
 * resources the reader and the settings menu name; they point at resources of the app.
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

    public static final class dimen {
        private dimen() {
        }

        public static final int padding_large = com.sollario.reader_sdk.R.dimen.padding_large;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int ic_check_black_24dp = com.sollario.reader_sdk.R.drawable.pdf_tools_ic_check_black_24dp;
    }
}
