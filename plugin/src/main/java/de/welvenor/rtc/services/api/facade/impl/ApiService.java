/*
 * Gives callers one shared entry point to the service layer: each getter builds its sub-service on
 * first use, keeps it in a field and returns that same instance afterwards. Almost every
 * sub-service is constructed with this facade, so its constructor can fetch the other sub-services
 * and platform services it needs through the same getters. The sub-service getters are
 * synchronized on this object, so concurrent first calls produce one instance. Because Java
 * monitors are reentrant, a constructor running inside one getter may call another getter on the
 * same thread without blocking.
 */
package de.welvenor.rtc.services.api.facade.impl;

import com.ibm.team.repository.service.AbstractService;

import de.welvenor.rtc.common.api.facade.IApiService;
import de.welvenor.rtc.common.api.facade.IApprovalsService;
import de.welvenor.rtc.common.api.facade.IAttachmentsService;
import de.welvenor.rtc.common.api.facade.IAttributesService;
import de.welvenor.rtc.common.api.facade.ICategoriesService;
import de.welvenor.rtc.common.api.facade.IContributorService;
import de.welvenor.rtc.common.api.facade.IEnumerationsService;
import de.welvenor.rtc.common.api.facade.IMailService;
import de.welvenor.rtc.common.api.facade.IProjectAreasService;
import de.welvenor.rtc.common.api.facade.IReferencesService;
import de.welvenor.rtc.common.api.facade.IResolverService;
import de.welvenor.rtc.common.api.facade.IScmService;
import de.welvenor.rtc.common.api.facade.ISearchService;
import de.welvenor.rtc.common.api.facade.IStagesProcessService;
import de.welvenor.rtc.common.api.facade.ISystemService;
import de.welvenor.rtc.common.api.facade.ITeamAreasService;
import de.welvenor.rtc.common.api.facade.ITimelinesService;
import de.welvenor.rtc.common.api.facade.IWorkItemsService;
import de.welvenor.rtc.common.api.facade.IWorkflowsService;

/**
 * Type-Safe facade to the API.
 */
public class ApiService extends AbstractService implements IApiService {

	/**
	 * Singleton {@link IApprovalsService}.
	 */
	private IApprovalsService approvalsService;

	/**
	 * Singleton {@link IAttachmentsService}.
	 */
	private IAttachmentsService attachmentsService;

	/**
	 * Singleton {@link IAttributesService}.
	 */
	private IAttributesService attributesService;

	/**
	 * Singleton {@link ICategoriesService}.
	 */
	private ICategoriesService categoriesService;

	/**
	 * Singleton {@link IContributorService}.
	 */
	private IContributorService contributorService;

	/**
	 * Singleton {@link IEnumerationsService}.
	 */
	private IEnumerationsService enumerationsService;

	/**
	 * Singleton {@link IMailService}.
	 */
	private IMailService mailService;

	/**
	 * Singleton {@link IProjectAreasService}.
	 */
	private IProjectAreasService projectAreaService;

	/**
	 * Singleton {@link IReferencesService}.
	 */
	private IReferencesService referencesService;

	/**
	 * Singleton {@link IResolverService}.
	 */
	private IResolverService resolverService;

	/**
	 * Singleton {@link IScmService}.
	 */
	private IScmService scmService;

	/**
	 * Singleton {@link ISearchService}.
	 */
	private ISearchService searchService;

	/**
	 * Singleton {@link IStagesProcessService}.
	 */
	private IStagesProcessService stagesProcessService;

	/**
	 * Singleton {@link ISystemService}.
	 */
	private ISystemService systemService;

	/**
	 * Singleton {@link ITeamAreasService}.
	 */
	private ITeamAreasService teamAreasService;

	/**
	 * Singleton {@link ITimelinesService}.
	 */
	private ITimelinesService timelinesService;

	/**
	 * Singleton {@link IWorkflowsService}.
	 */
	private IWorkflowsService workflowsService;

	/**
	 * Singleton {@link IWorkItemsService}.
	 */
	private IWorkItemsService workItemsService;

	/**
	 * ApprovalsService is the only sub-service built without the facade, since its constructor
	 * takes no arguments and it works only on the work items and static approval lookups passed to
	 * it.
	 */
	@Override
	public synchronized IApprovalsService getApprovalsService() {
		// The null check runs under the method's lock, so two threads cannot both see null and
		// create two instances. The field is set only after the constructor returns, so a
		// constructor that asks, directly or indirectly, for the service being built would still
		// find it null and start constructing it again.
		if (approvalsService == null) {
			approvalsService = new ApprovalsService();
		}
		return approvalsService;
	}

	@Override
	public synchronized IAttachmentsService getAttachmentsService() {
		if (attachmentsService == null) {
			// AttachmentsService's constructor calls getRtcService, getReferencesService and
			// getResolverService on this facade while this lock is held; the reentrant monitor
			// lets those nested calls proceed on the same thread.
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

	@Override
	public synchronized ICategoriesService getCategoriesService() {
		if (categoriesService == null) {
			categoriesService = new CategoriesService(this);
		}
		return categoriesService;
	}

	@Override
	public synchronized IContributorService getContributorService() {
		if (contributorService == null) {
			contributorService = new ContributorService(this);
		}
		return contributorService;
	}

	@Override
	public synchronized IEnumerationsService getEnumerationsService() {
		if (enumerationsService == null) {
			enumerationsService = new EnumerationsService(this);
		}
		return enumerationsService;
	}

	@Override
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

	/**
	 * Looks up a platform service by interface through the inherited getService. Any exception is
	 * logged with the requested class name and turned into null, so callers must be ready for a
	 * null result. It is not synchronized because it reads and writes no field of this class.
	 */
	@Override
	public <T> T getRtcService(Class<T> clazz) {
		try {
			return getService(clazz);
		} catch (Exception e) {
			getLog().error(String.format("Failed to get RTC service '%s'!", clazz.getName()), e);
			return null;
		}
	}

	@Override
	public synchronized IScmService getScmService() {
		// Unlike the other getters, the SCM service is looked up through getService rather than
		// constructed, and without getRtcService's catch. A failure propagates to the caller, and
		// a failed or null lookup leaves the field null, so the next call tries again.
		if (scmService == null) {
			scmService = getService(IScmService.class);
		}
		return scmService;
	}

	@Override
	public synchronized ISearchService getSearchService() {
		if (searchService == null) {
			searchService = new SearchService(this);
		}
		return searchService;
	}

	@Override
	public synchronized IStagesProcessService getStagesProcessService() {
		if (stagesProcessService == null) {
			stagesProcessService = new StagesProcessService(this);
		}
		return stagesProcessService;
	}

	@Override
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

	@Override
	public synchronized ITimelinesService getTimelinesService() {
		if (timelinesService == null) {
			timelinesService = new TimelinesService(this);
		}
		return timelinesService;
	}

	@Override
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
