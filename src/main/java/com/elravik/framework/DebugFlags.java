/*
 * Holds one compile-time debug switch, fixed at false.
 */
package com.elravik.framework;

public final class DebugFlags {
	public final static boolean enabled = false;
}
