/*
 * Keeps one plugin configuration per project area UUID in a concurrent map. getConfiguration hides
 * entries whose isCurrent() reports false, while hasConfiguration and removeConfiguration look
 * only at whether a key is present.
 */
package de.welvenor.rtc.projectareaconfigurator;

import de.welvenor.rtc.projectareaconfigurator.model.PluginConfiguration;

import java.util.concurrent.ConcurrentHashMap;

public class ConfigurationCache {
	
	private final ConcurrentHashMap<String, PluginConfiguration> pluginConfigurationCacheMap = new ConcurrentHashMap<>();

    /**
     * Returns null both for an absent key and for a stale entry; a stale entry stays in the map
     * until it is overwritten or removed.
     */
    public PluginConfiguration getConfiguration(String projectAreaUuid) {
    	PluginConfiguration configuration = this.pluginConfigurationCacheMap.get(projectAreaUuid);
    	if(configuration != null) {
    		if(!configuration.isCurrent()) {
    			configuration = null;
    		}
    	}
        
        return configuration;
    }

    /**
     * True even for a stale entry that getConfiguration would hide.
     */
    public boolean hasConfiguration(String projectAreaUuid) {
        return pluginConfigurationCacheMap.containsKey(projectAreaUuid);
    }
    
    public boolean removeConfiguration(String projectAreaUuid) {
        if (pluginConfigurationCacheMap.remove(projectAreaUuid) != null) {
            
            // plugin configuration was removed
            return true;
        }
        
        return false;
    }

    /**
     * Overwrites any earlier entry; ConcurrentHashMap rejects a null key or value with
     * NullPointerException.
     */
    public void setConfiguration(String projectAreaUuid, PluginConfiguration configuration) {
        pluginConfigurationCacheMap.put(projectAreaUuid, configuration);
    }
}
