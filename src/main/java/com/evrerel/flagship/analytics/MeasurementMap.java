/*
 * Holds tracking values in two separate maps, props and eVars, which are filled through setProp
 * and setEvar and read back per map or merged. clone copies both maps shallowly, so the stored
 * values themselves are shared.
 */
package com.evrerel.flagship.analytics;

import java.util.HashMap;

public class MeasurementMap {
    public HashMap<String, Object> pMap = new HashMap<String, Object>();
    public HashMap<String, Object> eMap = new HashMap<String, Object>();

    public MeasurementMap clone() {
        MeasurementMap copy = new MeasurementMap();
        copy.pMap.putAll(pMap);
        copy.eMap.putAll(eMap);
        return copy;
    }

    public Object getEvar(String key) {
        return eMap.get(key);
    }

    /**
     * Props are copied first and eVars second, so an eVar wins when both maps hold the same key.
     */
    public HashMap<String, Object> getHashMap() {
        HashMap<String, Object> returnMap = new HashMap<String, Object>();
        returnMap.putAll(pMap);
        returnMap.putAll(eMap);
        return returnMap;
    }

    /**
     * Casts to String, so a non-String value stored through setProp makes this throw
     * ClassCastException.
     */
    public String getProp(String key) {
        return (String) pMap.get(key);
    }

    public void setEvar(String key, Object value) {
        eMap.put(key, value);
    }

    public void setProp(String key, Object value) {
        pMap.put(key, value);
    }
}
