/*
 * Holds a mutable, process-wide environment selector that defaults to PROD.
 */
package com.cyvarix.next.config;

public class SyncingGlobals {
	public enum Environment {
		QA,
		STAGE,
		PROD,
		DEV
	}
	
	public static Environment ENVIRONMENT = Environment.PROD;
}
