package de.welvenor.rtc.api.facade.impl;

import com.ibm.team.repository.service.productregistry.ProductRegistry;

import de.welvenor.rtc.api.facade.IApiService;
import de.welvenor.rtc.api.facade.ISystemService;
import de.welvenor.rtc.core.CoreConstants;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Provides access to system resources such as logging and version information.
 */
public class SystemService implements ISystemService {
	private final IApiService apiService;

	/**
	 * The constructor. The parent ApiServer creates the SystemService, not the users.
	 * @param apiService The ApiService facade.
	 */
	SystemService(ApiService apiService) {
		this.apiService = apiService;
	}

	/**
	 * Provides access to the default logger.
	 * @return The default logger.
	 */
	public Log getDefaultLog() {
		// The default logger comes from the facade rather than from LogFactory.
		return this.apiService.getLog();
	}

	/**
	 * Creates and returns a logger for the given class.
	 * @param clazz The corresponding class.
	 * @return The corresponding logger.
	 */
	public Log getLog(Class<?> clazz) {
		// This logger is obtained from LogFactory on each call, independent of the facade's
		// default logger.
		return LogFactory.getLog(clazz);
	}

	/**
	 * Returns the version with which this library is built.
	 * @return The version as a plain text String.
	 */
	public String getPluginVersion() {
		// This is the version compiled into this library, not that of the running server;
		// getRtcVersion reports the server.
		return CoreConstants.VERSION;
	}

	/**
	 * Returns the running RTC application's version.
	 * @return The version as a plain text String.
	 */
	public String getRtcVersion() {
		return ProductRegistry.getApplicationVersion();
	}
}
