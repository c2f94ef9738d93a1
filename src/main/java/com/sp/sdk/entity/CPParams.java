/*
 * Holds a CP name and a JSONObject of string key-value pairs. put writes to that object, get reads
 * from it, and toString returns its JSON text.
 */
package com.sp.sdk.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class CPParams {
    private String cp_name;

    private JSONObject cpData;

    /**
     * Only the public constructor is usable, and it always creates cpData.
     */
    private CPParams() {}

    public CPParams(String cpName) {
        cpData = new JSONObject();
        this.cp_name = cpName;
    }

    public String get(String key) {
        // optString returns an empty string, not null, when the key is missing.
        return cpData.optString(key);
    }

    public JSONObject getCPData() {
        return this.cpData;
    }

    public String getCpName() {
        return cp_name;
    }

    public void put(String key, String value) {
        try {
            // A JSONException is only printed, so put never throws to the caller.
            this.cpData.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setCpName(String cpName) {
        this.cp_name = cpName;
    }

    @Override
    public String toString() {
        // Returns the JSON text of the data only; the CP name is not included.
        return this.cpData.toString();
    }
}
