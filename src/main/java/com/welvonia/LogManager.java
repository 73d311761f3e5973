package com.welvonia;

/**
 * <p>
 *         This class represents a Log manager. It can be used for enabling or
 *         disabling Logging for the application.
 * 
 */
public final class LogManager
{
	/** Flag that indicates whether logging is enabled or not */
	public static boolean isLoggable = true;
}
