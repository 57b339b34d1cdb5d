/*
 * Hands out the facade services of this API from one server-side service object. Each facade is
 * built on its first request and kept in a field, so later calls get the same instance. All
 * facades except ApprovalsService receive this object in their constructor, which lets them reach
 * other facades and platform services through it. The lazy getters are synchronized on this
 * instance, so concurrent first calls cannot build two copies. getRtcService wraps the inherited
 * service lookup and turns any failure into a logged error and a null result.
 */
package de.welvenor.rtc.api.facade.impl;

import com.ibm.team.repository.service.AbstractService;

import de.welvenor.rtc.api.facade.IApiService;
import de.welvenor.rtc.api.facade.IApprovalsService;
import de.welvenor.rtc.api.facade.IAttachmentsService;
import de.welvenor.rtc.api.facade.IAttributesService;
import de.welvenor.rtc.api.facade.ICategoriesService;
import de.welvenor.rtc.api.facade.IContributorService;
import de.welvenor.rtc.api.facade.IEnumerationsService;
import de.welvenor.rtc.api.facade.IMailService;
import de.welvenor.rtc.api.facade.IProjectAreasService;
import de.welvenor.rtc.api.facade.IReferencesService;
import de.welvenor.rtc.api.facade.IResolverService;
import de.welvenor.rtc.api.facade.ISearchService;
import de.welvenor.rtc.api.facade.IStagesProcessService;
import de.welvenor.rtc.api.facade.ISystemService;
import de.welvenor.rtc.api.facade.ITeamAreasService;
import de.welvenor.rtc.api.facade.ITimelinesService;
import de.welvenor.rtc.api.facade.IWorkItemsService;
import de.welvenor.rtc.api.facade.IWorkflowsService;

public class ApiService extends AbstractService implements IApiService {

    /**
     * Each of these fields caches one facade: null means it has not been requested yet, and once
     * set it is never cleared or replaced.
     */
    private IApprovalsService approvalsService;

    private IAttachmentsService attachmentsService;

    private IAttributesService attributesService;

    private ICategoriesService categoriesService;

    private IContributorService contributorService;

    private IEnumerationsService enumerationsService;

    private IMailService mailService;

    private IProjectAreasService projectAreaService;

    private IReferencesService referencesService;

    private IResolverService resolverService;

    private ISearchService searchService;

    private IStagesProcessService stagesProcessService;

    private ISystemService systemService;

    private ITeamAreasService teamAreasService;

    private ITimelinesService timelinesService;

    private IWorkflowsService workflowsService;

    private IWorkItemsService workItemsService;

    /**
     * Unlike the other getters, this builds its facade with no argument, because the
     * ApprovalsService constructor takes none and keeps no reference back here.
     */
    public synchronized IApprovalsService getApprovalsService() {
        if (approvalsService == null) {
            approvalsService = new ApprovalsService();
        }

        return approvalsService;
    }

    /**
     * A facade constructor may call other getters while this lock is held, as AttachmentsService
     * does for references and resolver. That works because Java monitors are reentrant. If two
     * constructors asked for each other, the calls would recurse without end, since a field is
     * assigned only after its constructor returns.
     */
    public synchronized IAttachmentsService getAttachmentsService() {
        if (attachmentsService == null) {
            attachmentsService = new AttachmentsService(this);
        }

        return attachmentsService;
    }

    @Override
    public synchronized IAttributesService getAttributesService() {
        if (attributesService == null) {
            attributesService = new AttributesService(this);
        }

        return attributesService;
    }

    public synchronized ICategoriesService getCategoriesService() {
        if (categoriesService == null) {
            categoriesService = new CategoriesService(this);
        }

        return categoriesService;
    }

    public synchronized IContributorService getContributorService() {
        if (contributorService == null) {
            contributorService = new ContributorService(this);
        }

        return contributorService;
    }

    public synchronized IEnumerationsService getEnumerationsService() {
        if (enumerationsService == null) {
            enumerationsService = new EnumerationsService(this);
        }

        return enumerationsService;
    }

    public synchronized IMailService getMailService() {
        if (mailService == null) {
            mailService = new MailService(this);
        }

        return mailService;
    }

    @Override
    public synchronized IProjectAreasService getProjectAreaService() {
        if (projectAreaService == null) {
            projectAreaService = new ProjectAreasService(this);
        }

        return projectAreaService;
    }

    @Override
    public synchronized IReferencesService getReferencesService() {
        if (referencesService == null) {
            referencesService = new ReferencesService(this);
        }

        return referencesService;
    }

    @Override
    public synchronized IResolverService getResolverService() {
        if (resolverService == null) {
            resolverService = new ResolverService(this);
        }

        return resolverService;
    }

    @Override
    public <T> T getRtcService(Class<T> clazz) {
        try {
            return (T) getService(clazz);
        } catch (Exception e) {
            // The exception is passed to the logger, so the stack trace stays in the log even
            // though it is not rethrown.
            getLog().error(String.format("Failed to get RTC service '%s'!", clazz.getName()), e);
            return null;
        }
    }

    public synchronized ISearchService getSearchService() {
        if (searchService == null) {
            searchService = new SearchService(this);
        }

        return searchService;
    }

    public synchronized IStagesProcessService getStagesProcessService() {
        if (stagesProcessService == null) {
            stagesProcessService = new StagesProcessService(this);
        }

        return stagesProcessService;
    }

    public synchronized ISystemService getSystemService() {
        if (systemService == null) {
            systemService = new SystemService(this);
        }

        return systemService;
    }

    @Override
    public synchronized ITeamAreasService getTeamAreasService() {
        if (teamAreasService == null) {
            teamAreasService = new TeamAreaService(this);
        }

        return teamAreasService;
    }

    public synchronized ITimelinesService getTimelinesService() {
        if (timelinesService == null) {
            timelinesService = new TimelinesService(this);
        }

        return timelinesService;
    }

    public synchronized IWorkflowsService getWorkflowsService() {
        if (workflowsService == null) {
            workflowsService = new WorkflowsService(this);
        }

        return workflowsService;
    }

    @Override
    public synchronized IWorkItemsService getWorkItemsService() {
        if (workItemsService == null) {
            workItemsService = new WorkItemsService(this);
        }

        return workItemsService;
    }

}
