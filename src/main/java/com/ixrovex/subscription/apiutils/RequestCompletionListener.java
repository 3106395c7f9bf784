/*
 * Callback receiving success, the caller's requestId, and a payload or error message.
 */
package com.ixrovex.subscription.apiutils;

public interface RequestCompletionListener {

    void onComplete(boolean success, int requestId, Object object);
}
