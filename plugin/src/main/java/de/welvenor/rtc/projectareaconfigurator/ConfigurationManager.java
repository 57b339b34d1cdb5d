/*
 * Reads and rewrites the Stages workflow stored in an RTC project area's process specification.
 * Reads go through a static cache keyed by project area UUID and shared by all instances; on a
 * miss the V1 configuration element is serialized, given a default namespace, reparsed and bound
 * with JAXB into a Workflow. Writes validate the new XML, strip the legacy and current workflow
 * entries from the process specification, insert the new model, save it and then evict the cache
 * entry, all under the lock the loading path also holds. replaceScript combines both paths: it
 * loads the workflow, swaps script code by name and writes the result back through updateWorkflow.
 */
package de.welvenor.rtc.projectareaconfigurator;

import com.ibm.team.process.common.IProcessConfigurationData;
import com.ibm.team.process.common.IProcessConfigurationElement;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.internal.common.model.settings.ProcessConfigurationElement;

import de.welvenor.enactment.message.scripting.RestScriptPatchingRequest;
import de.welvenor.enactment.workflow.model.Workflow;
import de.welvenor.enactment.workflow.model.WorkflowProcess;
import de.welvenor.enactment.workflow.model.WorkflowScriptElement;
import de.welvenor.rtc.common.api.facade.IApiService;
import de.welvenor.rtc.common.api.facade.IProjectAreasService;
import de.welvenor.rtc.common.projectareaconfigurator.ConfigServiceConstants;
import de.welvenor.rtc.common.projectareaconfigurator.ConfigServiceException;
import de.welvenor.rtc.core.exception.NotFoundException;
import de.welvenor.rtc.core.exception.StagesPluginException;
import de.welvenor.rtc.core.exception.UnsupportedVersionException;
import de.welvenor.rtc.projectareaconfigurator.model.PluginConfiguration;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.xml.bind.JAXBException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class ConfigurationManager {

    /**
     * Static, so every manager instance sees the same cached configurations.
     */
    private static final ConfigurationCache CACHE = new ConfigurationCache();
    /**
     * Guards cache fills and updates together: a fill in progress finishes before an update
     * starts, and the update's eviction then drops it. The fast-path lookup runs outside this
     * lock.
     */
    private static final Object CACHE_LOCK = new Object();
    private final IProjectAreasService projectAreasService;

    public ConfigurationManager(IApiService apiService) {
    	
        this.projectAreasService = apiService.getProjectAreaService();
    }

    /**
     * On a cache miss, the current workflow is read, and it may be null.
     * Two concurrent misses may both read; the later put wins.
     */
    public PluginConfiguration getConfiguration(IProjectAreaHandle projectAreaHandle) {
        IProjectArea projectArea = this.projectAreasService.getProjectAreaByHandle(projectAreaHandle);
        
		// The UUID is the cache key for both reads and evictions.
		String projectAreaUuid = projectArea.getItemId().getUuidValue();
        
        // prevent duplicate work
        PluginConfiguration cachedConfiguration = CACHE.getConfiguration(projectAreaUuid);
        
        // A null here means the entry is absent or no longer current, and either case reloads.
        if (cachedConfiguration != null) {
            
            return cachedConfiguration;
        }

        synchronized (CACHE_LOCK) {
            Workflow workflow = getWorkflow(projectArea);
        
            // A null workflow is still wrapped and cached, so a project area without workflow data
            // is not re-read on every call.
            PluginConfiguration pluginConfiguration = new PluginConfiguration(projectAreaUuid, workflow);

            CACHE.setConfiguration(projectAreaUuid, pluginConfiguration);
        
            return pluginConfiguration;
        }
    }
    
    /**
     * Fetches the whole specification as a string and parses it without namespace awareness.
     */
    private Document getProcessSpecification(IProjectArea projectArea) {
        String spec = this.projectAreasService.getProcessSpecification(projectArea);
        return ConfigurationUtils.readXml(spec, false);
    }

    @CheckForNull
    @SuppressWarnings("restriction") // uses internal RTC API
    private Workflow getWorkflow(IProjectArea projectArea) {
        // Only the V1 configuration id is read here; V0 data is not consulted.
        IProcessConfigurationElement processConfigElement = readProcessConfigurationElement(projectArea, ConfigServiceConstants.WORKFLOW_CONFIGURATION_ID_V1);

        if (processConfigElement == null) {

            return null;
        }

		ProcessConfigurationElement processElem = (ProcessConfigurationElement) processConfigElement;
		
        // Serializes the configuration element back to an XML string so it can be rebound with
        // JAXB.
        String xml = processElem.toXML("", null);
        processElem.getName();
        // Adds the default namespace declaration to every occurrence of the literal text
        // "<workflow", so the elements land in the namespace JAXB expects.
        xml = xml.replace("<workflow", "<workflow xmlns=\"http://stages.methdopark.de/xsd/processor\"");
        // Indentation tabs at line start before a tag are removed; tabs inside script code are kept.
        xml = xml.replaceAll("(?m)^\\t+(?=<)","");

    	// A round trip through the DOM rewrites the patched text as regular XML before JAXB reads
    	// it.
    	Document xmlDocument = ConfigurationUtils.readXml(xml, false);
        xml = ConfigurationUtils.writeXml(xmlDocument);
        
        try {
        	// JAXB binding errors surface as ConfigServiceException.
        	return Workflow.read(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        	
		} catch (JAXBException e) {
			throw new ConfigServiceException("Failed to read workflow configuration!", e);
		}
    }

    /**
     * Returns the element child of the configuration data node with the given id as an XML string,
     * or null when either lookup finds nothing.
     */
    @CheckForNull
    private String readProcessConfigurationDataContent(IProjectArea projectArea, String configurationDataId) {
        Document processSpecificationDocument = getProcessSpecification(projectArea);
        
        Node configurationDataNode = ConfigurationUtils.findConfigurationDataNode(processSpecificationDocument, configurationDataId);
        
        if (configurationDataNode == null) {
            
            // configuration data element not found
            return null;
        }
        
        Node configurationDataContentNode = ConfigurationUtils.findOnlyChildNodeOfType(configurationDataNode, Node.ELEMENT_NODE);
        
        if (configurationDataContentNode == null) {
            
            // malformed / missing configuration data content
            return null;
        }
        
        return ConfigurationUtils.writeXml(configurationDataContentNode);
    }


    /**
     * Yields the single element of the configuration data. With no data or zero elements it
     * returns null, and with two or more it throws; for example, two elements raise
     * ConfigServiceException.
     */
    @CheckForNull
    private IProcessConfigurationElement readProcessConfigurationElement(IProjectArea projectArea,String configurationDataId) {
        IProcessConfigurationData configurationData = 
                this.projectAreasService.getProcessConfigurationData(projectArea, configurationDataId);
        
        if (configurationData == null) {
            
            return null;
        }
        
        // assume a single element
        IProcessConfigurationElement[] elements = configurationData.getElements();
        
        if (elements.length == 1) {
            return elements[0];
        } 
        
        if (elements.length > 0) {
            throw new ConfigServiceException("Invalid project area configuration! An unexpected number of elements was found in the process configuration data!");
        }
        
        // not found
        return null;
    }
    
    /**
     * Legacy XML is parsed without namespace awareness. A document without a root element found by
     * the lookup is rejected as an unsupported version.
     */
    private Node readWorkflowXml(String workflowModelXml, boolean isLegacyWorkflow) {
        boolean isNamespaceAware = !isLegacyWorkflow;
    	
        // extract xml from string
        Document workflowModelDocument = ConfigurationUtils.readXml(workflowModelXml, isNamespaceAware);
        
        Node workflowModelRootNode = ConfigurationUtils.findOnlyChildNodeOfType(workflowModelDocument, Node.ELEMENT_NODE);
        
        if (workflowModelRootNode == null) {
            
            throw new UnsupportedVersionException("Invalid workflow configuration detected!");
        }
        
        return workflowModelRootNode;
    }
    
    /**
     * Removes the legacy precondition and followup-action entries tied to the legacy save
     * operation id, plus both the V0 and the V1 configuration data, so the new model is not stored
     * beside an older workflow entry. Only the in-memory document changes.
     */
    private void removeCurrentConfiguration(Document processSpecificationDocument) {

        // remove legacy <precondition/> 
        ConfigurationUtils.removeOperationConfiguration(
        		processSpecificationDocument,
                "precondition", 
                ConfigServiceConstants.LEGACY_SAVE_OPERATION_ID);
        
        // remove legacy <followup-action/> 
        ConfigurationUtils.removeOperationConfiguration(
        		processSpecificationDocument,
                "followup-action", 
                ConfigServiceConstants.LEGACY_SAVE_OPERATION_ID);
        
        // remove legacy configuration data
        ConfigurationUtils.removeConfigurationData(processSpecificationDocument, 
        		ConfigServiceConstants.WORKFLOW_CONFIGURATION_ID_V0);
        
        // remove configuration data
        ConfigurationUtils.removeConfigurationData(processSpecificationDocument, 
        		ConfigServiceConstants.WORKFLOW_CONFIGURATION_ID_V1);
    }
    

    /**
     * Returns how many scripts and libraries were given the new code. The workflow is written back
     * even when that count is 0. For example, two elements named "x" yield 2.
     */
    public int replaceScript(String projectAreaName, RestScriptPatchingRequest patchingRequest) {
    	String scriptName = patchingRequest.getScriptName();
    	String code = patchingRequest.getCode();
    	
		IProjectArea projectArea = this.projectAreasService.getProjectAreaByName(projectAreaName);
		
        // Reads straight from the repository rather than from the cache, so the patch applies to
        // the stored state.
        Workflow workflow = getWorkflow(projectArea);
        
        if(workflow == null) {
        	throw new ConfigServiceException("No workflow found in project area: \"" + projectAreaName + "\".");
        }
        
		// only a single process is supported
		Set<WorkflowProcess> processes = workflow.getProcesses();
		if(processes == null || processes.isEmpty()) {
			throw new ConfigServiceException("No processes found in workflow.");
		}
		// The first element is taken before the size check; an empty set fails above and more than
		// one fails below.
		WorkflowProcess process = processes.iterator().next();
		if(process == null) {
			throw new ConfigServiceException("No process found in processes.");
		}
		if(processes.size() != 1) {
			throw new ConfigServiceException("There is more than one process in processes.");
		}

		Set<WorkflowScriptElement> scripts = process.getScripts();
		if(scripts == null) {
			throw new ConfigServiceException("process.getScripts() returned null.");
		}
		List<WorkflowScriptElement> libraries = process.getLibraries();
		if(libraries == null) {
			throw new ConfigServiceException("process.getLibraries() returned null.");
		}
		
		// One list covers both scripts and libraries in a single pass. It holds the same element
		// objects, so setCode changes the workflow that gets serialized below.
		List<WorkflowScriptElement> allScripts = new ArrayList<WorkflowScriptElement>(scripts);
		allScripts.addAll(libraries);
		
		int replacements = replaceScriptByName(allScripts, scriptName, code);

		try {
			// Convert workflow into XML String
			String workflowXml = Workflow.convertToXmlString(workflow, false);

			// updates RTC Workflow Configuration
    		updateWorkflow(projectAreaName, workflowXml, 1);
    		
		} catch (JAXBException e) {
			throw new ConfigServiceException("Failed to convert workflow to XML String", e);
		}
		return replacements;
	}

    /**
     * Names must match exactly and case-sensitively (compareTo returns 0). A null name throws,
     * possibly after earlier matches already had their code changed in memory, and in that case
     * nothing is saved.
     */
    private int replaceScriptByName(List<WorkflowScriptElement> scripts, String scriptName, String code) {
    	int count = 0;
    	
    	for (WorkflowScriptElement script : scripts) {
    		String name = script.getName();
    		if(name != null) {
    			if(name.compareTo(scriptName) == 0) {
    				count++;
    				script.setCode(code);
    			}
    		} else {
    			throw new ConfigServiceException("Script name must not be null.");
    		}
		}
    	
    	return count;
	}

	/**
	 * Serializes the whole document and replaces the repository's process specification with it.
	 */
	private void saveProcessSpecification(IProjectArea projectArea, Document processSpecificationDocument) {
        String processSpecificationXml = ConfigurationUtils.writeXml(processSpecificationDocument);
        this.projectAreasService.setProcessSpecification(projectArea, processSpecificationXml);
    }
    
    /**
     * An unknown name raises NotFoundException, and a version other than 1 (the current model)
     * UnsupportedVersionException. The cache entry is evicted even when the update fails, so the
     * next read reloads from the repository.
     */
    public void updateWorkflow(String projectAreaName, String workflowXml, int version) {
        
        IProjectArea projectArea = this.projectAreasService.getProjectAreaByName(projectAreaName);
        
        if (projectArea == null) {
            
            throw new NotFoundException(String.format("Failed to resolve project area '%s'!", projectAreaName));
        }
        
        if (version != 1) {

            throw new UnsupportedVersionException(String.format("Unsupported workflow model version %d!", version));
        }

        // Holding the same lock as the cache fill keeps a concurrent read from caching the old
        // workflow after this update.
        synchronized (CACHE_LOCK) {
            try {
                updateWorkflowModel(projectArea, workflowXml, false);
            
            } finally {
                CACHE.removeConfiguration(projectArea.getItemId().getUuidValue());
            }
        }
    }

    /**
     * Validation, parsing and loading all happen before anything is removed, and nothing is saved
     * unless every earlier step succeeds. Non-plugin exceptions are wrapped in ConfigServiceException.
     */
    private void updateWorkflowModel(IProjectArea projectArea, String workflowModelXml, boolean isLegacyWorkflow) {

        try {
        	// JAXB validation runs before the specification is loaded or changed, so a bad model
        	// leaves the repository untouched.
        	validateWorkflowModelXml(workflowModelXml, isLegacyWorkflow);
        	
            Node workflowModelNode = readWorkflowXml(workflowModelXml, isLegacyWorkflow);
            
            Document processSpecificationDocument = getProcessSpecification(projectArea);
            
            // Removal acts on the parsed copy only; nothing is persisted until
            // saveProcessSpecification.
            removeCurrentConfiguration(processSpecificationDocument);

            String configurationDataId;
            String configurationDataNs;
        	// The data id and namespace follow the legacy flag, so a legacy model is stored as V0
        	// and any other model as V1.
        	if(isLegacyWorkflow) {
        		configurationDataId = ConfigServiceConstants.WORKFLOW_CONFIGURATION_ID_V0;
        		configurationDataNs = ConfigServiceConstants.WORKFLOW_NAMESPACE_ID_V0;
        	} else {
        		configurationDataId = ConfigServiceConstants.WORKFLOW_CONFIGURATION_ID_V1;
        		configurationDataNs = ConfigServiceConstants.WORKFLOW_NAMESPACE_ID_V1;
        	}
        	
        	ConfigurationUtils.updateConfigurationData(processSpecificationDocument, 
        			workflowModelNode, 
        			configurationDataId, 
        			configurationDataNs);
        	
            saveProcessSpecification(projectArea, processSpecificationDocument);
            
        } catch (StagesPluginException e) {
            throw e;
        } catch (Exception e) {
            
            throw new ConfigServiceException("Failed to update Workflow!", e);
        }
    }

	/**
	 * Legacy XML passes without checks. Otherwise the XML must bind to Workflow, and a binding
	 * failure becomes UnsupportedVersionException.
	 */
	private void validateWorkflowModelXml(String workflowModelXml, boolean isLegacyWorkflow) {
		try {
			if(isLegacyWorkflow) {
				// legacy workflows are not validated
			} else {
	        	Workflow.read(new ByteArrayInputStream(workflowModelXml.getBytes(StandardCharsets.UTF_8)));
			}

		} catch (JAXBException e) {
			throw new UnsupportedVersionException("Failed to read new workflow model from XML.");
		}
	}
}
