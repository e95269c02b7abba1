package com.SynoRo.developers4u.InternetFunctions;

/**
 * One form field of a POST request: a name and its value, both sent URL-encoded by
 * OnlineDataGeneric.
 */
public class NameValuePair {

    private String name;
    private String value;

    /**
     * Both fields are set only here and there are no setters, so a pair never changes after it is
     * made.
     */
    public NameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
