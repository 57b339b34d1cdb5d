package de.welvenor.rtc.common.api.facade;

import org.apache.commons.logging.Log;

/**
 * Facade for system related information.
 */
public interface ISystemService {
	/**
	 * Gets the default log to use for the REST services.
	 * 
	 * @return The log of the default class.
	 * 
	 * @see #getLog(Class)
	 */
	Log getDefaultLog();
	
	/**
	 * Gets the log that should be used for the given class.<br/>
	 * 
	 * The used log, is configured to the jazz logging system, so it should be
	 * chosen by using the log levels.<br/>
	 * To make it work with older versions of the server, there has to be a log configuration
	 * for the given class. Otherwise an exception is thrown for older servers.<br/>
	 * The best would be to use an own "de.welvenor..." base package so it is included anyway.
	 * 
	 * @param clazz - The class to log for.
	 * @return The log of the given class.
	 * 
	 * @see #getDefaultLog
	 */
	Log getLog(Class<?> clazz);

	/**
	 * Gets the plug-in version installed on the server.
	 * 
	 * @return The implementation version configured in the manifest.
	 */
	String getPluginVersion();
	
	/**
	 * Gets the RTC version (major and minor) the plug-in was compiled for.<br/>
	 * 
	 * @return The target version name, e.g. 3.1.
	 */
	String getRtcVersion();
}
