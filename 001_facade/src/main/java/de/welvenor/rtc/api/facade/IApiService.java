/*
 * Declares one entry point that hands out a log, platform services looked up by their class, and
 * one narrower facade per area, such as approvals, attributes, categories, work items, references,
 * resolving and workflows. Only getRtcService is marked as possibly returning null, so its result
 * needs a check, while the facade getters carry no such mark.
 */
package de.welvenor.rtc.api.facade;

import javax.annotation.CheckForNull;

import org.apache.commons.logging.Log;

/**
 * This is the main API. It provides a facade for specialized
 * services that provide RTC functionality.
 */
public interface IApiService {

    // Logging.
    Log getLog();

    // RTC Services.
    @CheckForNull
    <T> T getRtcService(Class<T> serviceClass);

    // Services.
    IApprovalsService getApprovalsService();

    IAttachmentsService getAttachmentsService();

    IAttributesService getAttributesService();

    ICategoriesService getCategoriesService();

    IEnumerationsService getEnumerationsService();

    IContributorService getContributorService();

    IMailService getMailService();

    IProjectAreasService getProjectAreaService();

    ISearchService getSearchService();

    ISystemService getSystemService();

    ITeamAreasService getTeamAreasService();

    IWorkItemsService getWorkItemsService();
    
    ITimelinesService getTimelinesService();

    IStagesProcessService getStagesProcessService();

    IReferencesService getReferencesService();
    
    IResolverService getResolverService();
    
    IWorkflowsService getWorkflowsService();
    
}
