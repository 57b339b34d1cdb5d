/*
 * Groups one wrapper object per functional area behind a single object whose public final fields
 * are the entry points, and reports the API version. The package-private constructor is reached
 * through ApiV1Builder, which builds the instance and then configures its Operation and
 * StagesWorkflow members. Every wrapper built here shares the one IApiService passed in, except
 * StagesResponse and StagesWorkflow, which take no service.
 */
package de.welvenor.rtc.api.javascript.v1;

import de.welvenor.rtc.common.api.facade.IApiService;

public class ApiV1
{
	public static final int VERSION_MAJOR = 1;

	public static final int VERSION_MINOR = 5;

	/**
	 * Formatted once at class initialisation from the two constants, so with major 1 and minor 5
	 * it reads "1.5".
	 */
	public static String VERSION = String.format("%d.%d", VERSION_MAJOR, VERSION_MINOR);

	public final ApprovalsApi Approvals;
	public final AttachmentsApi Attachments;
	public final AttributesApi Attributes;
	public final CategoriesApi Categories;
	public final EnumerationsApi Enumerations;
	public final InternalApi Internal;
	public final MailApi Mail;
	public final OperationApi Operation;
	public final ProjectAreasApi ProjectAreas;
	public final ReferencesApi References;
	public final SearchApi Search;
	public final StagesResponseApi StagesResponse;
	public final StagesUtilsApi StagesUtils;
	public final StagesWorkflowApi StagesWorkflow;
	public final SystemApi System;
	public final TeamAreasApi TeamAreas;
	public final TimelinesApi Timelines;
	public final WorkflowsApi Workflows;
	public final WorkItemsApi WorkItems;
	public final ScmApi Scm;

	/**
	 * Each field is assigned exactly once here, so the wrappers live as long as this object; the
	 * service is not null-checked here but by ApiV1Builder before it calls this constructor.
	 */
	ApiV1(IApiService apiService)
	{
		this.Approvals = new ApprovalsApi(apiService);
		this.Attachments = new AttachmentsApi(apiService);
		this.Attributes = new AttributesApi(apiService);
		this.Categories = new CategoriesApi(apiService);
		this.Enumerations = new EnumerationsApi(apiService);
		this.Internal = new InternalApi(apiService);
		this.Mail = new MailApi(apiService);
		this.Operation = new OperationApi(apiService);
		this.ProjectAreas = new ProjectAreasApi(apiService);
		this.References = new ReferencesApi(apiService);
		this.Search = new SearchApi(apiService);
		this.StagesResponse = new StagesResponseApi();
		this.StagesUtils = new StagesUtilsApi(apiService);
		this.StagesWorkflow = new StagesWorkflowApi();
		this.System = new SystemApi(apiService);
		this.TeamAreas = new TeamAreasApi(apiService);
		this.Timelines = new TimelinesApi(apiService);
		this.Workflows = new WorkflowsApi(apiService);
		this.WorkItems = new WorkItemsApi(apiService);
		this.Scm = new ScmApi(apiService);
	}
}
