/*
 * Builds a PSConfigItemState from one JSON object, starting from a fresh state and overwriting
 * only the fields whose keys are present, so absent keys keep the state's own defaults. Margins
 * and the action are read from nested objects.
 */
package com.sollario.reader_sdk.component.parser.config;

import com.sollario.reader_sdk.component.object.config.PSConfigAction;
import com.sollario.reader_sdk.component.object.config.PSConfigItemState;
import com.sollario.reader_sdk.component.parser.BasicParser;
import com.sollario.utilities.ColourUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Parses an item state (as in defaultState.json): colours as "r,g,b", font, sizes, margins, the
 * icon url, the label and the action. Keys not given keep their "not set" values.
 */
public class ConfigItemStateParser extends BasicParser<PSConfigItemState> {

    @Override
    public PSConfigItemState parse(Object rawData, int position) {
        super.parse(rawData, position);
        JSONObject json = mRootJson;
        if (json == null) return null;
        PSConfigItemState state = new PSConfigItemState();
        // Colour strings go through ColourUtils.convertRgbToColour only when the key exists, so a
        // missing colour keeps the default.
        if (json.has("backgroundColor")) state.backgroundColor = ColourUtils.convertRgbToColour(json.optString("backgroundColor"));
        if (json.has("textColor")) state.textColor = ColourUtils.convertRgbToColour(json.optString("textColor"));
        if (json.has("tintColor")) state.tintColor = ColourUtils.convertRgbToColour(json.optString("tintColor"));
        if (json.has("font")) state.font = json.optString("font");
        // Passing the current value as the fallback keeps the default when the key is missing or
        // not numeric; for example, "fontSize":"abc" leaves fontSize unchanged.
        state.fontSize = json.optInt("fontSize", state.fontSize);
        state.fontStyle = json.optInt("fontStyle", state.fontStyle);
        state.priority = json.optInt("priority", state.priority);
        state.size = json.optInt("size", state.size);
        state.minWidth = json.optInt("minWidth", state.minWidth);
        state.heightPercentage = json.optInt("heightPercentage", state.heightPercentage);
        if (json.has("url")) state.url = json.optString("url");
        if (json.has("label")) state.label = json.optString("label");
        state.hidden = json.optBoolean("hidden", state.hidden);
        state.enabled = json.optBoolean("enabled", state.enabled);
        state.overflow = json.optBoolean("overflow", state.overflow);
        state.isSquare = json.optBoolean("isSquare", state.isSquare);
        JSONObject margins = json.optJSONObject("margins");
        if (margins != null) {
            // Inside margins, each absent side becomes 0 rather than its default:
            // {"margins":{"left":8}} gives left 8 and right, top and bottom 0.
            state.mMarginLeft = margins.optInt("left");
            state.mMarginRight = margins.optInt("right");
            state.mMarginTop = margins.optInt("top");
            state.mMarginBottom = margins.optInt("bottom");
        }
        JSONObject action = json.optJSONObject("action");
        if (action != null) {
            PSConfigAction configAction = new PSConfigAction();
            // An action object without a name keeps name null.
            configAction.name = action.optString("name", null);
            JSONObject args = action.optJSONObject("args");
            if (args != null) {
                // args is only set when an args object exists; its values are copied as raw JSON
                // values, so nested objects stay JSONObject.
                configAction.args = new HashMap<>();
                Iterator<String> keys = args.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    configAction.args.put(key, args.opt(key));
                }
            }
            state.action = configAction;
        }
        mResult = state;
        return state;
    }
}
