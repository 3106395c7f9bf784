/*
 * Callback that reports whether an operation succeeded, along with its result object.
 */
package com.cyvarix.next.interfaces;

public interface CompletionListener
{
	public void onCompletion(boolean success, Object object);
}
