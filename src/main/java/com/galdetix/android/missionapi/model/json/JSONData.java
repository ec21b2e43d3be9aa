package com.galdetix.android.missionapi.model.json;

public class JSONData implements Iterable<JSONData> {
    public java.util.Iterator<JSONData> iterator() { return null; }
}
