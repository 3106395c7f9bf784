// Stand-in for the push SDK's action value (see UAirship).
package com.urbanairship.actions;

public class ActionValue implements com.urbanairship.json.JsonSerializable {
    private final Object value;

    public ActionValue(Object value) {
        this.value = value;
    }

    public String getString() {
        return value instanceof String ? (String) value : null;
    }

    @Override
    public com.urbanairship.json.JsonValue toJsonValue() {
        return com.urbanairship.json.JsonValue.wrap(value);
    }

    @Override
    public String toString() {
        // Strings print unquoted here; the SDK prints JSON, quoted.
        return String.valueOf(value);
    }
}
