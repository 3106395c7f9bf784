/*
 * Assembles one ad page as a string. The two setters and addAdditionalScript only store values;
 * build reads them when it is called, so call them first. The head loads mraid.js, then the YMRAID
 * script, then an inline block that creates window.ymmraid if missing and runs the added scripts,
 * then the JS SDK. The body holds the placement's div and pushes the placement id onto window.ym.
 */
package com.lanvalor.sdk;

import java.util.ArrayList;
import java.util.List;

/**
 * The HTML page of an ad placement: it loads the YMRAID bridge and the JS SDK, runs the additional scripts (device,
 * location, page view) and then asks the SDK for the placement's ad.
 */
public class AdHTML {
    private final String placementId;
    private String jsSdkEndpoint;
    private String ymMraidEndpoint;
    private final List<String> scripts = new ArrayList<>();

    public AdHTML(String placementId) {
        this.placementId = placementId;
    }

    public void setJsSDKEndpoint(String endpoint) {
        jsSdkEndpoint = endpoint;
    }

    public void setYmMRAIDEndpoint(String endpoint) {
        ymMraidEndpoint = endpoint;
    }

    public void addAdditionalScript(String script) {
        // Null and empty scripts are dropped, so the inline block never gains a bare semicolon.
        if (script != null && !script.isEmpty()) {
            scripts.add(script);
        }
    }

    public String build() {
        StringBuilder html = new StringBuilder();
        // An endpoint that was never set is written by StringBuilder as the text null inside the
        // src attribute.
        html.append("<!DOCTYPE html><html><head>")
                .append("<meta name=\"viewport\" content=\"width=device-width,initial-scale=1,user-scalable=no\">")
                .append("<style>body{margin:0;padding:0;}</style>")
                .append("<script src=\"mraid.js\"></script>")
                .append("<script src=\"").append(ymMraidEndpoint).append("\"></script>")
                .append("<script>window.ymmraid=window.ymmraid||{};");
        // Scripts run in the order they were added. Each gets its own semicolon and newline, so a
        // script without a terminator does not run into the next one.
        for (String script : scripts) {
            html.append(script).append(";\n");
        }
        html.append("</script>")
                .append("<script src=\"").append(jsSdkEndpoint).append("\"></script>")
                .append("</head><body><div id=\"ym_").append(placementId).append("\" class=\"ym\"></div>")
                .append("<script>(window.ym=window.ym||[]).push({placementId:\"").append(placementId).append("\"});</script>")
                .append("</body></html>");
        return html.toString();
    }
}
