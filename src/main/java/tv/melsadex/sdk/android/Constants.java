/*
 * Shared static settings for the SDK: version labels, the HTML page that hosts ads, mediation
 * keys, MIME-type patterns for creatives, request time limits, a default ad aspect ratio and
 * messages for integrators.
 */
package tv.melsadex.sdk.android;

public class Constants {
    public static final String PARTNER_NAME = "Teadstv";
    // Melsadex Config
    public static final String SDK_VERSION = "4.2.4";
    public static final String MELSADEX_CONFIG_JSON_URL = "";
    /**
     * HTML page loaded as the ad host. It reports script errors to window.melsadex.error as JSON, and
     * returning false keeps default error handling.
     */
    public static final String COMMANDER_CONTAINER = "<html>\n<head><title>MelsadexSDK</title>\n    <meta charset=\"utf-8\" name=\"viewport\"\n          content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=no\"/>\n    <link rel=\"icon\" type=\"image/png\"\n          href=\"data:image/png;base64,iVBORw0KGgo=\">\n    <style>\n    body {\n    overflow: hidden;\n    margin:0;\n    padding:0;\n    }\n    </style>\n</head>\n<body>\n<div id=\"vpaid-container\"></div>\n<script>window.onerror = function (msg, url, lineNo, columnNo,\n                                                               jsError) {\n                                                                   var string = msg.toLowerCase();\n                                                                   var substring = \"script jsError\";\n                                                                   var errorJson = {\n                                                                      message: msg,\n                                                                      url: url,\n                                                                      line: lineNo,\n                                                                      column: columnNo,\n                                                                      object:  JSON.stringify(jsError)\n                                                                      };\n                                                                   window.melsadex.error(JSON.stringify(errorJson));\n                                                                   return false;\n                                                               };\n</script>\n</body>\n</html>";
    /**
     * Version label for bundled assets, separate from SDK_VERSION.
     */
    public static final String ASSET_VERSION = "1.0.3";
    public static final String COMMANDER_URL = "";
    /**
     * Lowercase names of the two mediation networks; MEDIATION_KEY is the key under which a
     * mediation name is stored.
     */
    public static final String MEDIATION_ADMOB = "admob";
    public static final String MEDIATION_MOPUB = "mopub";
    public static final String MEDIATION_KEY = "mediation";
    /**
     * Regex for VPAID creative MIME types. The (?i) flag covers only the part after it, so
     * "application/JavaScript" matches but "APPLICATION/javascript" does not. Under a whole-string
     * match, a type with parameters such as "application/javascript; charset=utf-8" fails.
     */
    public static final String SUPPORTED_VPAID = "application/(?i)(javascript|x-javascript)";
    /**
     * The .* allows any text between "video/" and the format name, so "video/x-matroska" matches.
     * Case is again ignored only after (?i), so "video/MP4" matches but "VIDEO/mp4" does not.
     */
    public static final String SUPPORTED_VIDEO = "video/.*(?i)(mp4|webm|matroska)";
    public static final String VIEWCLASS_KEY = "viewclass";
    public static final String SUMO_EVT_OM_ACTIVATED_ERROR = "omer";
    /**
     * The HEAD request gets the shortest limit (2000) and the GET the longest (15000), with
     * REQUEST_TIMEOUT (7000) for other requests.
     */
    public static final int COMMANDER_HEAD_REQUEST_TIMEOUT = 2000;
    public static final int COMMANDER_GET_REQUEST_TIMEOUT = 15000;
    public static final int REQUEST_TIMEOUT = 7000;

    // Default ad ratio (16:9)
    public static final Float DEFAULT_RATIO = 16 / 9f;

    /**
     * Messages for integrators; each is built by joining string literals with +, so it is still
     * one constant string.
     */
    public static final String ERROR_SDK_DISABLED = "Melsadex SDK has been disabled to prevent any issues in your app." + " Contact support-sdk@melsadex.tv if needed.";
    public static final String WARNING_MEDIATION_ADCONTAINERID = "Melsadex SDK is used with mediation but no Adcontainer ID is provided, " + "breaking the stats on Melsadex.\n" + "Checkout https://mobile.melsadex.tv/sdk/documentation/ for more info.";
}
