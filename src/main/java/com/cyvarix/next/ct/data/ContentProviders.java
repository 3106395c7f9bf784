/*
 * Exposes a concrete nested subclass of the shared cache content provider.
 */
package com.cyvarix.next.ct.data;

import com.cyvarix.next.data.DSCacheContentProvider;

public final class ContentProviders {
	 
	public static final class CTDSCacheContentProvider extends DSCacheContentProvider {
	}
}
