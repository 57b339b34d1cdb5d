package de.welvenor.rtc.api.javascript.v1;

import de.welvenor.rtc.common.api.facade.IApiService;
import de.welvenor.rtc.common.api.facade.ISystemService;

import org.apache.commons.logging.Log;

/**
 * The System API provides methods to interact with the server and plugin.
 */
public class SystemApi {
    /**
     * Taken from the API service once in the constructor and used for every call.
     */
    private final ISystemService systemService;

    SystemApi(IApiService apiService) {
        this.systemService = apiService.getSystemService();
    }

    public Log getDefaultLog() {
        return this.systemService.getDefaultLog();
    }

    public Log getLog(Class<?> clazz) {
        return this.systemService.getLog(clazz);
    }

    /**
     * @return the version of the plugin
     */
    public String getPluginVersion(){
        return this.systemService.getPluginVersion();
    }

    /**
     * Delegates to getRtcVersion; the name differs from the service method.
     */
    public String getRtcServerVersion() {
        return this.systemService.getRtcVersion();
    }
}
