package com.galdetix.android.missionapi.model.json;

public class HashedFile {
}
