// Stand-in for the host map application (not part of the plug-in): one attribute of a CoT detail element.
package com.galdetix.coremap.cot.event;

public class CotAttribute {

    private final String name;
    private final String value;

    public CotAttribute(String name, String value) {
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
