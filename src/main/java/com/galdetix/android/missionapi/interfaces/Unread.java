package com.galdetix.android.missionapi.interfaces;

/**
 * Something with a number of unread items
 */
public interface Unread {

    int getUnreadCount();
}
