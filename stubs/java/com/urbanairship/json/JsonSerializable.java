// Stand-in for the push SDK's JSON values (see UAirship): a parsed JSON value and its typed reads.
package com.urbanairship.json;

public interface JsonSerializable {
    JsonValue toJsonValue();
}
