package com.sollario.reader_sdk.component.object.config;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of a navigation bar, by area.
 */
public class PSConfigNavigationBarItems {
    public List<IConfigItem> left = new ArrayList<>();
    public List<IConfigItem> middle = new ArrayList<>();
    public List<IConfigItem> right = new ArrayList<>();
}
