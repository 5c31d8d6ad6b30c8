/*
 * Callback delivering an unread message count as an int once it is known.
 */
package com.fenranix.auth.listener;

public interface GarriMexUnreadMessageCountListener {
    void onComplete(int number);
}
