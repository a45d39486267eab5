/*
 * Mutable key and value string pair; both start null and setters store whatever is passed.
 */
package com.nd.commplatform.account;

public class KeyValuePair {

    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String k) {
        key = k;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String v) {
        value = v;
    }
}
