/*
 * Single-method callback that takes no arguments and returns nothing.
 */
package com.ixrovex.universalnews.util;

public interface GenericCallback {
	 void run();
}
