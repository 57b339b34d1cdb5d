/*
 * Creates, finds, reads, changes and saves project areas and process areas on top of the
 * server-side process, content and query services. The constructor fetches those services and the
 * resolver from the IApiService, and every method works through them with no other shared state.
 * Most methods rewrap failures as ApiServiceException naming the area or name involved. Process
 * XML moves through the content service under one process-data key: reading fetches the stored
 * content under that key, and writing stores new content, puts it under the same key and then
 * saves a working copy.
 */
package de.welvenor.rtc.api.facade.impl;

import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessConfigurationData;
import com.ibm.team.process.common.IProcessDefinition;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.advice.IItemsResponse;
import com.ibm.team.process.common.advice.TeamOperationCanceledException;
import com.ibm.team.process.service.IProcessServerService;
import com.ibm.team.process.service.IServerProcess;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.LineDelimiter;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.ast.IDynamicItemQueryModel;
import com.ibm.team.repository.common.query.ast.IItemQueryModel;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.common.utils.HashCode;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.workitem.common.model.ItemProfile;

import de.welvenor.rtc.api.facade.ApiServiceException;
import de.welvenor.rtc.api.facade.IApiService;
import de.welvenor.rtc.api.facade.IProjectAreasService;
import de.welvenor.rtc.api.facade.IResolverService;
import de.welvenor.rtc.core.exception.InsufficientPermissionsException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ProjectAreasService implements IProjectAreasService {
    private final IContentService contentService;
    private final IProcessServerService processServerService;
    private final IQueryService queryService;
    private final IResolverService resolverService;

    /**
     * Package-private, so instances are built inside this package. Each service is looked up once
     * here and reused by every later call.
     */
    ProjectAreasService(IApiService apiService) {
        this.contentService = (IContentService) apiService.getRtcService(IContentService.class);
        this.processServerService = (IProcessServerService) apiService.getRtcService(IProcessServerService.class);
        this.queryService = (IQueryService) apiService.getRtcService(IQueryService.class);
        this.resolverService = apiService.getResolverService();
    }

    @Override
    public IProjectArea createProjectArea(String projectAreaName, String processId) {
        try {
            // A null result means no process definition matched the id. The exception thrown for
            // it is not a TeamRepositoryException, so it reaches the caller as is, with the
            // process id in its message.
            IProcessDefinition processDefinition = this.processServerService.findProcessDefinition(processId, null, null);
            if (processDefinition == null) {
                throw new ApiServiceException(String.format("Failed to resolve process '%s'", processId));
            }

            // A brand-new project area item carries only the name and process definition until it
            // is saved.
            IProjectArea projectArea = (IProjectArea) IProjectArea.ITEM_TYPE.createItem();
            projectArea.setName(projectAreaName);
            projectArea.setProcessDefinition(processDefinition);

            // Initialization is given the item returned by the save, not the unsaved local object
            // built above.
            IItemsResponse response = this.processServerService.saveProcessItem(projectArea);
            projectArea = (IProjectArea) response.getFirstClientItem();
            this.processServerService.initializeProjectArea(projectArea, null);

            return projectArea;
        } catch (TeamRepositoryException e) {
            throw  new ApiServiceException(String.format("Failed to create new project area '%s'!", projectAreaName), e);
        }
    }

    @Override
    public IProcessConfigurationData getProcessConfigurationData(IProcessArea processArea, String configurationId) {
    	try {
    		IServerProcess serverProcess = this.processServerService.getServerProcess(processArea);
    		// A missing server process is reported as its own error, before any configuration
    		// lookup is attempted.
    		if (serverProcess == null) {
    			throw new ApiServiceException(String.format("Failed to resolve server process for process area '%s'!", processArea.getName()));
    		}
    		return serverProcess.getProjectConfigurationData(configurationId);
    	} catch (TeamRepositoryException e) {
    		throw new ApiServiceException(String.format("Failed to get configuration '%s' for process area '%s'!", configurationId, processArea.getName()), e);
    	}    	
    }
    
    
    @Override
    public String getProcessSpecification(IProcessArea processArea) {
        try {
            // The compiled process XML is stored as content referenced from the process data map
            // under this key. A value of another type fails the cast, and the catch-all below
            // wraps that failure.
            IContent configurationContent = (IContent) processArea.getProcessData().get("com.ibm.team.internal.process.40.compiled.xml");
            ByteArrayOutputStream configurationStream = new ByteArrayOutputStream();
            this.contentService.retrieveContent(configurationContent, configurationStream);
            // The bytes are decoded as UTF-8, the same charset setProcessSpecification uses when
            // it stores them.
            return configurationStream.toString("UTF-8");
        } catch (Exception e) {
            throw new ApiServiceException(String.format("Failed to read process specification of process area '%s'!", processArea.getName()), e);
        }
    }


    @Override
    public IProjectArea getProjectAreaByHandle(IProjectAreaHandle projectAreaHandle) {
        // No try block here, so any failure from the resolver reaches the caller unwrapped. The
        // full profile asks for every property of the project area.
        return (IProjectArea) this.resolverService.resolveAuditableHandle(projectAreaHandle, ItemProfile.createFullProfile(IProjectArea.ITEM_TYPE));
    }

    @Override
    public IProjectArea getProjectAreaByName(String projectAreaName) {
        try {
            // URLEncoder turns spaces into '+', which are then rewritten as %20. For example, "My
            // Project" becomes "My+Project" and then "My%20Project" before the lookup.
            String projectAreaURI = URLEncoder.encode(projectAreaName, "UTF-8").replace("+", "%20");
            return (IProjectArea) this.processServerService.findProcessArea(projectAreaURI, null);
        } catch (Exception e) {
            throw new ApiServiceException(String.format("Failed to resolve project area '%s'!", projectAreaName), e);
        }
    }

    @Override
    public List<IProjectAreaHandle> getProjectAreaHandles() {
        try  {
            IItemType projectAreaItemType = IProjectArea.ITEM_TYPE;
            IDynamicItemQueryModel queryModel = projectAreaItemType.getQueryModel();
            // A query built from the bare item-type model has no filter, so it selects every
            // project area.
            IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance((IItemQueryModel) queryModel);
            List<IProjectAreaHandle> projectAreaHandles = new ArrayList();

            IItemQueryPage queryPage = this.queryService.queryItems(query, IQueryService.EMPTY_PARAMETERS, 512);
            // With zero results the loop is skipped and an empty list is returned.
            if (queryPage.getResultSize() > 0) {
                // Each page's handles are appended, and the next page is fetched by token and
                // start position until hasNext is false. For example, 1100 areas arrive in pages
                // of 512, 512 and 76: one queryItems call followed by two fetchPage calls.
                do {
                    projectAreaHandles.addAll(queryPage.getItemHandles());
                    if (queryPage.hasNext()) {
                        queryPage = (IItemQueryPage) this.queryService.fetchPage(queryPage.getToken(), queryPage.getNextStartPosition(), 512);
                    } else {
                        queryPage = null;
                    }
                } while (queryPage != null);
            }
            return projectAreaHandles;
        } catch (Exception e) {
            throw new ApiServiceException("Failed to get all project areas.", e);
        }
    }

    @Override
    public List<IProjectArea> getProjectAreas() {
        // Two round trips: first every handle is collected, then all of them are resolved in one
        // bulk call.
        List<IProjectAreaHandle> projectAreaHandles = getProjectAreaHandles();
        return getProjectAreasByHandle(projectAreaHandles);
    }

    @Override
    public List<IProjectArea> getProjectAreasByHandle(List<IProjectAreaHandle> projectAreaHandles) {
        return this.resolverService.resolveAuditableHandles(projectAreaHandles, ItemProfile.createFullProfile(IProjectArea.ITEM_TYPE));
    }

    @Override
    public IServerProcess getServerProcess(IProcessArea processArea) {
        try {
            return this.processServerService.getServerProcess(processArea);
        } catch (TeamRepositoryException e) {
            throw new ApiServiceException(String.format("Failed to get server process for process area '%s'!", processArea.getName()), e);
        }
    }

    @Override
    public IProjectArea saveProjectArea(IProjectArea projectAreaCopy) {
        try {
            // This check throws inside the try, so the catch-all below wraps it a second time,
            // under the "Failed to save" message.
            if (!projectAreaCopy.isWorkingCopy()) {
                throw new ApiServiceException("Only a working copy of a project area can be saved!");
            }
            IItemsResponse response = this.processServerService.saveProcessItem(projectAreaCopy);
            return (IProjectArea) response.getFirstClientItem();
        } catch (Exception e) {
            throw new ApiServiceException(String.format("Failed to save project area '%s'!", new Object[] { projectAreaCopy.getName() }), e);
        }
    }

    @Override
    public IProcessArea setProcessSpecification(IProcessArea processArea, String xml) {
        try {
            // The XML is encoded once. The hash reads one stream over those bytes, and a second
            // fresh stream feeds the store, because the first has already been consumed. The
            // length is the byte count, not the character count; "ü", for example, is one
            // character but two bytes.
            byte[] xmlBytes = xml.getBytes(Charset.forName("UTF-8"));
            HashCode newContentHashCode = HashCode.createHashCode(new ByteArrayInputStream(xmlBytes));
            IContent newConfigContent = this.contentService.storeContent3("application/xml", "UTF-8", LineDelimiter.LINE_DELIMITER_NONE, new ByteArrayInputStream(xmlBytes), xmlBytes.length, null, newContentHashCode);

            IProcessArea processAreaCopy;
            // A working copy passed in is changed and saved directly, so the caller's object gets
            // the new process data. Otherwise a separate working copy is taken.
            if (processArea.isWorkingCopy())
            {
            	processAreaCopy = processArea;
            }
            else
            {
            	processAreaCopy =  (IProcessArea) processArea.getWorkingCopy();
            }
            
            Map<String, Object> processData = processAreaCopy.getProcessData();
            // Replacing the content under the key that getProcessSpecification reads makes a later
            // read return this XML.
            processData.put("com.ibm.team.internal.process.40.compiled.xml", newConfigContent);

            IItemsResponse response = this.processServerService.saveProcessItem(processAreaCopy);
            return (IProcessArea) response.getFirstClientItem();
        } catch (TeamOperationCanceledException e) {
            throw new InsufficientPermissionsException("Insufficient permissions or no licenses.", e);
        } catch (Exception e) {
            throw new ApiServiceException("Failed to fetch process area configuration!", e);
        }
    }
}
