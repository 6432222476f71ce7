/*
 * Stores string parameters by key in its own HashMap and parses them into typed values on demand.
 * Values enter only as strings, through put or the copying constructor; each typed getter returns
 * null when getString does and otherwise hands the text to the matching wrapper parse method.
 * toString writes one key=value line per entry in HashMap order, which is unspecified.
 */
package com.beldaza;

import java.util.HashMap;
import java.util.Map;

public class SDKParams {

    private Map<String, String> params = new HashMap<String, String>(); // see:
    // this.put(String
    // key, String
    // value)

    /**
     * constructor
     */
    public SDKParams() {
    }

    /**
     * constructor
     */
    public SDKParams(Map<String, String> params) {
        // Copies entries one by one, so later changes to the given map are not seen; a null map
        // leaves it empty.
        this();

        if (params != null) {
            for (String key : params.keySet()) {
                this.put(key, params.get(key));
            }
        }
    }

    /**
     * Checks if a value is present for the given key.
     */
    public boolean contains(String key) {
        return params.containsKey(key);
    }

    /**
     * Returns null both for an absent key and for a key stored with a null value; contains tells
     * the two apart.
     */
    public String getString(String key) {
        if (params.containsKey(key)) {
            return params.get(key);
        } else {
            return null;
        }
    }

    /**
     * Returns an boolean value associated with the given key, or null if no
     * mapping of the desired type exists for the given key.
     */
    public Boolean getBoolean(String key) {
        String v = getString(key);
        // parseBoolean never throws: only "true" in any letter case gives true, so "yes" or "1"
        // give false.
        return v == null ? null : Boolean.parseBoolean(v);
    }

    public Byte getByte(String key) {
        String v = getString(key);
        // The numeric getters throw NumberFormatException on text the parser rejects, e.g. getByte
        // on "200", outside -128 to 127, or getInt on "5.0" or " 5".
        return v == null ? null : Byte.parseByte(v);
    }

    public Double getDouble(String key) {
        String v = getString(key);
        return v == null ? null : Double.parseDouble(v);
    }

    public Float getFloat(String key) {
        String v = getString(key);
        return v == null ? null : Float.parseFloat(v);
    }

    public Integer getInt(String key) {
        String v = getString(key);
        return v == null ? null : Integer.parseInt(v);
    }

    public Long getLong(String key) {
        String v = getString(key);
        return v == null ? null : Long.parseLong(v);
    }

    public Short getShort(String key) {
        String v = getString(key);
        return v == null ? null : Short.parseShort(v);
    }

    public void put(String key, String value) {
        params.put(key, value);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        for (String key : params.keySet()) {
            builder.append(key).append("=").append(params.get(key))
                    .append("\n");
        }
        return builder.toString();
    }
}
