package com.evrerel.flagship.json;

import java.io.Serializable;
import java.util.Map;

/** Extra tracking values of the content, by name. */
public class AdditionalProperties implements Serializable {
    private Map<String, String> values;

    public Map<String, String> getValues() {
        return values;
    }
}
