package com.lanvalor.sdk.ymraid;

import android.support.annotation.NonNull;

import com.lanvalor.sdk.URLParameters;
import com.lanvalor.sdk.YMLogger;

import java.io.UnsupportedEncodingException;
import java.net.URI;

import org.json.JSONException;
import org.json.JSONObject;

public class YMRAIDParser {
    private static final String TAG = YMRAIDParser.class.getSimpleName();
    private YMRAIDListener listener;

    /**
     * Commands are delivered only to this listener. parseCommand still returns early if it is
     * null.
     */
    public YMRAIDParser(@NonNull YMRAIDListener listener) {
        this.listener = listener;
    }

    private void handleAdClickedCommand() {
        listener.onAdClicked();
    }

    /**
     * The match is exact and case-sensitive, so for example "LoadSuccess" falls to the default
     * case and does nothing.
     */
    private void handleCommand(String command, URLParameters parameters) {
        switch (command) {
            case "resetDimensions":
                parseResetDimensionsCommand(parameters);
                break;
            case "loadSuccess":
                parseAdLoadedCommand();
                break;
            case "loadFailed":
                parseAdFailedCommand(parameters);
                break;
            case "reportClick":
                handleAdClickedCommand();
                break;
            case "logMessage":
                handleLogMessageCommand(parameters);
                break;
            case "contextUpdate":
                handleContextUpdateCommand(parameters);
                break;
            default:
                break;
        }
    }

    /**
     * The listener is called only when data is present and parses as a JSON object. Malformed JSON
     * is logged and dropped.
     */
    private void handleContextUpdateCommand(URLParameters parameters) {
        String data = parameters.getValue("data");
        if ("not_found".equals(data)) {
            YMLogger.w(TAG, "Data parameter absent");
        } else {
            try {
                JSONObject jsonData = new JSONObject(data);
                listener.onContextUpdate(jsonData);
            } catch (JSONException e) {
                YMLogger.w(TAG, "Data parameter contains malformed JSON");
            }
        }
    }

    /**
     * The level is an index into LogLevel.values(), so "0" selects the first constant. A missing
     * or non-numeric level, or an out-of-range one such as "-1" or "99", keeps Info, and the
     * message is still delivered.
     */
    private void handleLogMessageCommand(URLParameters parameters) {
        YMLogger.LogLevel logLevel = YMLogger.LogLevel.Info;
        String message = parameters.getValue("message");
        String level = parameters.getValue("level");

        if ("not_found".equals(message)) {
            YMLogger.w(TAG, "Absent message parameter");
        } else {
            try {
                logLevel = YMLogger.LogLevel.values()[Integer.parseInt(level)];
            } catch (NumberFormatException e) {
                YMLogger.w(TAG, "Level parameter cannot be converted to an Integer");
            } catch (IndexOutOfBoundsException e) {
                YMLogger.w(TAG, "Level parameter does not correspond to a valid LogLevel (level = " + level + ")");
            }
            listener.onLogMessagedReceived(message, logLevel);
        }
    }

    /**
     * A missing reason is still reported as a failure, using "unknown_reason" as the reason.
     */
    private void parseAdFailedCommand(URLParameters parameters) {
        String error = parameters.getValue("reason");
        if ("not_found".equals(error)) {
            error = "unknown_reason";
        }

        listener.onAdFailed(error);
    }

    private void parseAdLoadedCommand() {
        listener.onAdLoaded();
    }

    /**
     * Both dimensions are required and must parse as ints. For example, width=320 and height=50
     * calls onResize(320, 50), while width=320px is logged and no resize happens.
     */
    private void parseResetDimensionsCommand(URLParameters parameters) {
        String widthString = parameters.getValue("width");
        String heightString = parameters.getValue("height");

        if (("not_found".equals(widthString)) || ("not_found".equals(heightString))) {
            YMLogger.v(TAG, "Width and/or Height Arguments Not Found");
        } else {
            try {
                int width = Integer.parseInt(widthString);
                int height = Integer.parseInt(heightString);
                listener.onResize(width, height);
            } catch (NumberFormatException e) {
                YMLogger.v(TAG, "Arguments unable to be parsed to ints");
            }
        }
    }

    /* ==============================================*
     *                 Public Methods
     * ==============================================*/

    /**
     * Parses an Lanvalor RAID command (and parameters) and triggers the appropriate behavior from the listener.
     *
     * @param url a string URL in the YMRAID command format
     */
    public void parseCommand(String url) {

        // Null or empty input and a null listener return without any logging.
        if (listener == null || url == null || url.isEmpty()) {
            return;
        }
        boolean isUrlQualified = url.startsWith("ymmraid://");
        if (isUrlQualified) {
            URI uri = URI.create(url);
            String query = uri.getRawQuery();
            String command = uri.getAuthority();

            try {
                URLParameters parameters = URLParameters.build(query);
                handleCommand(command, parameters);
            } catch (UnsupportedEncodingException e) {
                YMLogger.v(TAG, "query using an unsupported encoding, command ignored");
            }
        }

    }
}
