package com.sollario.reader_sdk.component.object.config;

/**
 * Defaults of the config: the item state every navigation item starts from.
 */
public class PSConfigDefaults {
    public PSConfigItemState defaultsItemState;
}
