/*
 * Gives API callers system information: the default log held by the owning ApiService, a per-class
 * commons-logging log, the plugin version constant and the application version from the product
 * registry. Each method delegates in one call and keeps no state beyond the ApiService reference.
 */
package de.welvenor.rtc.services.api.facade.impl;

import com.ibm.team.repository.service.productregistry.ProductRegistry;

import de.welvenor.rtc.common.api.facade.IApiService;
import de.welvenor.rtc.common.api.facade.ISystemService;
import de.welvenor.rtc.core.CoreConstants;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Default implementation for {@link ISystemService}.
 */
public class SystemService implements ISystemService {

	private final IApiService apiService;

	SystemService(final ApiService apiService) {
		this.apiService = apiService;
	}

	public Log getDefaultLog() {
		return apiService.getLog();
	}

	public Log getLog(final Class<?> clazz) {
		return LogFactory.getLog(clazz);
	}

	public String getPluginVersion() {
		return CoreConstants.VERSION;
	}

	@Override
	public String getRtcVersion() {
		return ProductRegistry.getApplicationVersion();
	}
}
