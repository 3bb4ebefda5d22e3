/*
 * Marks a BootstrapEvent as the load starting or succeeding.
 */
package com.galtenex.msp.event.bootstrap;

public enum EBootstrapEventType {
	STARTED,
	SUCCESS
}
