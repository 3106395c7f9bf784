package com.sollario.reader_sdk.component.object.config;

import java.util.Map;

/**
 * An action named in the config, with its arguments.
 */
public class PSConfigAction {
    public String name;
    public Map<String, Object> args;
}
