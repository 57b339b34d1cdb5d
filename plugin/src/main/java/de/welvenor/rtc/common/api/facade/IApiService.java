package de.welvenor.rtc.common.api.facade;

import org.apache.commons.logging.Log;

/**
 * This class represents the collection of all api services.
 */
public interface IApiService
{
  /**
   * Get the logger
   * @return
   */
  public Log getLog ();

  /**
   * Gets the Attributes Service.
   * @return
   */
  public IAttributesService getAttributesService ();

  /**
   * Gets the Categories Service.
   * @return
   */
  public ICategoriesService getCategoriesService ();

  /**
   * Gets the Contributor Service.
   @return
   */
  public IContributorService getContributorService ();

  /**
   * Gets the Enumerations Service.
   @return
   */
  public IEnumerationsService getEnumerationsService ();

  /**
   * Gets the Project Areas Service.
   * @return
   */
  public IProjectAreasService getProjectAreaService ();

  /**
   * Gets the Resolver Service.
   * @return
   */
  public IResolverService getResolverService ();

  /**
   * Gets the Search Service.
   * @return
   */
  public ISearchService getSearchService ();
  
  /**
   * Gets the Stages Process Service.
   * @return
   */
  public IStagesProcessService getStagesProcessService();

  /**
   * Gets the System Service.
   * @return
   */
  public ISystemService getSystemService ();

  /**
   * Gets the References Service.
   * @return
   */
  public IReferencesService getReferencesService ();

  /**
   * Gets the Team Areas Service.
   * @return
   */
  public ITeamAreasService getTeamAreasService ();

  /**
   * Gets the Workflows Service.
   * @return
   */
  public IWorkflowsService getWorkflowsService ();

  /**
   * Gets the Work Items Service.
   * @return
   */
  public IWorkItemsService getWorkItemsService ();

  /**
   * Gets the Approvals Service.
   * @return
   */
  public IApprovalsService getApprovalsService ();

  /**
   * Gets the Attachments Service.
   * @return
   */
  public IAttachmentsService getAttachmentsService ();

  /**
   * Gets the Timelines Service.
   * @return
   */
  public ITimelinesService getTimelinesService ();

  /**
   * Gets the SCM Service.
   * @return
   */
  public IScmService getScmService ();

  /**
   * Gets the Mail Service.
   * @return
   */
  public IMailService getMailService ();

  /**
   * Gets the Service of a certain type.
   * @param serviceInterface The service interface to obtain.
   * @return
   */
  public <T> T getRtcService(Class<T> serviceInterface);
}
