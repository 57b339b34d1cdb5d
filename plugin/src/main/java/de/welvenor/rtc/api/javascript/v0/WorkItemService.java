/*
 * Exposes work item operations to a script-facing API by wrapping the server-side work item,
 * query, repository item and process services that the constructor receives. Lookups resolve
 * handles into full items. Workflow info is searched to match states, resolutions and actions by
 * scoped id or by display name. Attribute queries are built as AND terms of equality tests and
 * sorted by work item id. Four custom attributes are looked up per project area, created on first
 * write, and added to a work item before their value is set. Saves go through a private retry loop
 * that replaces the working copy on stale data, and a mutable project area handle is the default
 * for the older overloads that take no project area.
 */
package de.welvenor.rtc.api.javascript.v0;

import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.IURIReference;
import com.ibm.team.links.common.factory.IReferenceFactory;
import com.ibm.team.links.common.registry.IEndPointDescriptor;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IDevelopmentLineHandle;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.service.IProcessServerService;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.StaleDataException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.workitem.common.IAuditableCommon;
import com.ibm.team.workitem.common.IQueryCommon;
import com.ibm.team.workitem.common.expression.AttributeExpression;
import com.ibm.team.workitem.common.expression.Expression;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.expression.IQueryableAttributeFactory;
import com.ibm.team.workitem.common.expression.QueryableAttributes;
import com.ibm.team.workitem.common.expression.SelectClause;
import com.ibm.team.workitem.common.expression.SortCriteria;
import com.ibm.team.workitem.common.expression.Statement;
import com.ibm.team.workitem.common.expression.Term;
import com.ibm.team.workitem.common.model.AttributeOperation;
import com.ibm.team.workitem.common.model.CategoryId;
import com.ibm.team.workitem.common.model.IAttachment;
import com.ibm.team.workitem.common.model.IAttachmentHandle;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IAttributeHandle;
import com.ibm.team.workitem.common.model.ICategory;
import com.ibm.team.workitem.common.model.ICategoryHandle;
import com.ibm.team.workitem.common.model.IEnumeration;
import com.ibm.team.workitem.common.model.ILiteral;
import com.ibm.team.workitem.common.model.IResolution;
import com.ibm.team.workitem.common.model.IState;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.IWorkItemReferences;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.common.model.ItemURI;
import com.ibm.team.workitem.common.model.WorkItemEndPoints;
import com.ibm.team.workitem.common.model.WorkItemLinkTypes;
import com.ibm.team.workitem.common.query.IQueryResult;
import com.ibm.team.workitem.common.query.IResolvedResult;
import com.ibm.team.workitem.common.workflow.IStateGroup;
import com.ibm.team.workitem.common.workflow.IWorkflowAction;
import com.ibm.team.workitem.common.workflow.IWorkflowInfo;
import com.ibm.team.workitem.service.IWorkItemServer;

import de.welvenor.rtc.common.api.facade.IApiService;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Apart from the injected collaborators and the shared monitor, the only state is the default
 * project area, so every overload that relies on it sees whatever the constructor or
 * setTargetProjectArea last stored.
 */
@Deprecated
public class WorkItemService extends AbstractService implements IWorkItemService {

	/**
	 * Upper bound on attempts in the private saveWorkItem loop; each StaleDataException uses one
	 * attempt, so a fifth stale failure leads to the give-up error.
	 */
	private static final int SAVE_WORK_ITEM_MAX_TRIES = 5;

	/**
	 * Attribute holding the id of the generating work item as text; getGeneratingWorkItemId reads
	 * it and getGeneratedWorkItems queries on it.
	 */
	private static final String GENERATING_WORK_ITEM_ID_ATTRIBUTE = "de.welvenor.stages.rtc.attributes.generatedByWorkItemId";

	/**
	 * Passed to createAttribute, which uses it both as the attribute name and as its display name.
	 */
	private static final String GENERATING_WORK_ITEM_ID_ATTRIBUTE_NAME = "Stages Generating Work Item ID";

	/**
	 * Attribute type id handed to createNewAttribute when the attribute is first created.
	 */
	private static final String GENERATING_WORK_ITEM_ID_ATTRIBUTE_TYPE = "smallString";

	/**
	 * Attribute that every findWorkItemsByWorkflowElementId overload queries on, and that
	 * getWorkflowElementId and setWorkflowElementId read and write.
	 */
	private static final String WORKFLOW_ELEMENT_ID_ATTRIBUTE = "de.welvenor.stages.rtc.attributes.workflowElementId";

	private static final String WORKFLOW_ELEMENT_ID_ATTRIBUTE_NAME = "Stages Workflow Element ID";

	private static final String WORKFLOW_ELEMENT_ID_ATTRIBUTE_TYPE = "smallString";

	/**
	 * Receives the HTML anchor built by setStagesProcessGuidance; it is the only one of the four
	 * custom attributes that is created with internal set to false.
	 */
	private static final String STAGES_PROCESS_GUIDANCE_ID_ATTRIBUTE = "de.welvenor.stages.rtc.attributes.processGuidanceId";

	private static final String STAGES_PROCESS_GUIDANCE_ID_ATTRIBUTE_NAME = "Stages Process Guidance";

	private static final String STAGES_PROCESS_GUIDANCE_ID_ATTRIBUTE_TYPE = "mediumHtml";

	/**
	 * Written only by setBreakdownIdentifier, through the get-or-create helper that adds it to the
	 * project area on first use.
	 */
	private static final String BREAKDOWN_IDENTIFIER_ATTRIBUTE = "de.welvenor.stages.rtc.attributes.breakdownIdentifier";

	private static final String BREAKDOWN_IDENTIFIER_ATTRIBUTE_NAME = "Stages Breakdown Identifier";

	private static final String BREAKDOWN_IDENTIFIER_ATTRIBUTE_TYPE = "smallString";

	/**
	 * Used only by saveWorkItemAndUpdateBacklinks, which delegates to the work items service
	 * reached through this facade.
	 */
	private final IApiService apiService;

	private final IQueryCommon queryService;

	private final IRepositoryItemService repositoryItemService;

	private final IWorkItemServer workItemServer;

	private final IProcessServerService processServerService;

	/**
	 * Shared monitor that only getWorkflowInfo uses; other methods create a fresh
	 * NullProgressMonitor or pass null.
	 */
	private final IProgressMonitor nullProgressMonitor = new NullProgressMonitor();

	/**
	 * Default project area for the overloads without a project area parameter; it is not final
	 * because setTargetProjectArea replaces it, and it is null after setTargetProjectArea(null).
	 */
	private IProjectAreaHandle projectArea;

	/**
	 * Stores the collaborators as given, without null checks; a null projectAreaHandle makes
	 * setTargetProjectArea report no previous name.
	 */
	public WorkItemService(IApiService apiService, IWorkItemServer workItemServer,
			IQueryCommon queryService, IRepositoryItemService repositoryItemService,
			IProcessServerService processServerService, IProjectAreaHandle projectAreaHandle) {
		this.apiService = apiService;
		this.workItemServer = workItemServer;
		this.queryService = queryService;
		this.repositoryItemService = repositoryItemService;
		this.processServerService = processServerService;
		this.projectArea = projectAreaHandle;
	}

	@Override
	public void commitWorkItem(IWorkItem workItem, @CheckForNull String workflowAction) {
		// Saves without references and without extra save parameters, so the retry loop uses
		// saveWorkItem2. An item that is not yet a working copy is first re-resolved and copied
		// through getWorkingCopy.
		if (workItem.isWorkingCopy()) {
			saveWorkItem(workItem, null, workflowAction, null);
		} else {
			saveWorkItem(getWorkingCopy(workItem), null, workflowAction, null);
		}
	}

	@Override
	public URI createAttachmentURI(int id) {
		// Builds the item URI for the numeric attachment id, then Location turns it into an
		// absolute URI. A repository failure is logged and returned as null rather than thrown.
		try {
			URI myURI = ItemURI.createAttachmentURI(workItemServer.getAuditableCommon(), id);
			if (myURI == null) {
				return null;
			}
			return Location.location(myURI).toAbsoluteUri();
		} catch (TeamRepositoryException e) {
			LogFactory.getLog().error(String.format("Failed to resolve URI of attachment %d.", id)); //$NON-NLS-1$
			return null;
		}
	}

	@Override
	@Nonnull
	public IAttribute createAttribute(IProjectAreaHandle projectAreaHandle, String attributeId,
			String attributeType, String attributeName, boolean internal) {
		// Creates the attribute, sets its internal flag and its display name, and persists it with
		// saveAttribute before returning it. A failure throws an error that names the attribute
		// id, so the getOrCreate helpers never receive null from this call.
		try {
			IAttribute result = workItemServer
					.createNewAttribute(projectAreaHandle, attributeId, attributeType, attributeName, null);
			result.setInternal(internal);
			result.setDisplayName(attributeName);
			workItemServer.saveAttribute(result, null);
			return result;
		} catch (TeamRepositoryException e) {
			String message = MessageFormat.format("Cannot create the attribute ''{0}''.", attributeId); //$NON-NLS-1$
			throw Errors.createError(e, message);
		}

	}

	@Override
	public URI createItemURI(int id) {
		// Same steps as createAttachmentURI, but for work item ids; linkWorkItems builds the same
		// kind of absolute URI inline for CLM link types.
		try {
			URI myURI = ItemURI.createWorkItemURI(workItemServer.getAuditableCommon(), id);
			if (myURI == null) {
				return null;
			}
			return Location.location(myURI).toAbsoluteUri();
		} catch (TeamRepositoryException e) {
			LogFactory.getLog().error(String.format("Failed to resolve URI of work item %d.", id)); //$NON-NLS-1$
			return null;
		}
	}

	@Override
	public IWorkItem createWorkItem(IWorkItemType workItemType) {
		// Returns a new item of the given type from createWorkItem2; nothing here saves it, so it
		// stays unsaved until it is committed or saved.
		try {
			return workItemServer.createWorkItem2(workItemType);
		} catch (TeamRepositoryException e) {
			throw Errors.createError(e, "Cannot create work item."); //$NON-NLS-1$
		}
	}

	@Override
	@CheckForNull
	public XMLString findCategoryBy(IWorkItem workItem) {
		// Resolves the work item's category handle into its hierarchical name and wraps that text
		// as plain-text XML.
		ICategoryHandle categoryHandle = workItem.getCategory();
		IProgressMonitor monitor = new NullProgressMonitor();
		try {
			String categoryName = workItemServer.resolveHierarchicalName(categoryHandle, monitor);
			return XMLString.createFromPlainText(categoryName);
		} catch (TeamRepositoryException e) {
			// The error message identifies the work item as "id: HTML summary".
			String errorMessage = String.valueOf(workItem.getId()) + ": " + workItem.getHTMLSummary().toString(); //$NON-NLS-1$
			throw Errors.createError("Cannot find the category name in workitem ''{0}''.", //$NON-NLS-1$
					errorMessage);
		}
	}

	/**
	 * A path needs at least two entries, because index 0 names the development line and index 1
	 * onward name nested iterations, so a null or one-element path returns null at once.
	 */
	@Override
	@CheckForNull
	public IIteration findIterationByPath(IProjectArea prjArea, String[] iterationIdPath,
			boolean includeArchived) {
		// the path always starts with a development line
		if (iterationIdPath == null || iterationIdPath.length < 2) {
			return null;
		}
		// Only the first development line whose id equals path[0] is searched. Its top-level
		// iterations, filtered by includeArchived, start the recursion at level 1. Example: for
		// the path {"main","R1","S2"}, line main is chosen, then its iteration R1, then R1's child
		// S2.
		List<IDevelopmentLine> developmentLines = this.getDevelopmentLines(prjArea);
		String developmentLineId;
		for (IDevelopmentLine developmentLine : developmentLines) {
			developmentLineId = developmentLine.getId();
			if (developmentLineId != null && developmentLineId.equals(iterationIdPath[0])) {
				List<IIteration> iterations = this.getIterations(developmentLine.getIterations(), includeArchived);
				return this.findIterationByPathRecursive(iterationIdPath, 1, iterations,
						includeArchived);
			}
		}

		// failed to find the right development line -> failed to find iteration
		return null;
	}

	/**
	 * Matches iterationIdPath[level] against the ids of the given iterations. On a match at the
	 * last level it returns that iteration; otherwise it descends into that iteration's children
	 * at level + 1. The first id match decides the branch, and a failed deeper search returns null
	 * without trying later siblings. For a path of length 3, level 1 computes 2 == 3, which is
	 * false, so it recurses; level 2 computes 3 == 3 and returns.
	 */
	@CheckForNull
	private IIteration findIterationByPathRecursive(String[] iterationIdPath, int iterationIdPathLevel,
			List<IIteration> iterations, boolean includeArchived) {
		int nextIterationIdPathLevel = iterationIdPathLevel + 1;
		boolean isLastPathLevel = nextIterationIdPathLevel == iterationIdPath.length;
		String iterationId = iterationIdPath[iterationIdPathLevel];
		for (IIteration iteration : iterations) {
			if (iterationId.equals(iteration.getId())) {
				if (isLastPathLevel) {
					return iteration;
				}

				// We have to go deeper and look for the iteration's child iterations
				List<IIteration> subIterations = this.getIterations(iteration.getChildren(), includeArchived);
				return this.findIterationByPathRecursive(iterationIdPath, nextIterationIdPathLevel,
						subIterations, includeArchived);
			}
		}
		return null;
	}

	@Override
	public IProjectArea findProjectAreaByName(String projectAreaName) {
		IProjectArea result;
		try {
			// URLEncoder encodes spaces as '+', so '+' is turned back into %20 before the value is
			// passed as the URI. Example: "My Project" becomes "My%20Project".
			String projectAreaURI = URLEncoder.encode(projectAreaName, "UTF-8"); //$NON-NLS-1$
			projectAreaURI = projectAreaURI.replace("+", "%20"); //$NON-NLS-1$ //$NON-NLS-2$
			result = (IProjectArea) processServerService.findProcessArea(projectAreaURI, null);
		} catch (TeamRepositoryException e) {
			throw Errors.createError(e, "Cannot find project area."); //$NON-NLS-1$
		} catch (UnsupportedEncodingException e) {
			throw Errors.createError(e, "Cannot find project area."); //$NON-NLS-1$
		}

		// An unknown name is an error here, unlike the null-returning lookups elsewhere in this
		// class.
		if (result == null) {
			throw Errors.createError("Cannot find project area with name ''{0}''", projectAreaName); //$NON-NLS-1$
		}

		return result;
	}

	@Override
	@CheckForNull
	public IWorkItem findWorkItemById(int id) {
		// Loads with the full profile, so every attribute is readable on the result. Repository
		// failures throw an error that carries the id.
		try {
			IProgressMonitor monitor = new NullProgressMonitor();
			return workItemServer.findWorkItemById(id, IWorkItem.FULL_PROFILE, monitor);
		} catch (TeamRepositoryException e) {
			throw Errors.createError(e, "Failed to lookup work item with id {0}.", id); //$NON-NLS-1$
		}
	}

	@Override
	public Collection<IWorkItem> findWorkItemsByAttribute(String attributeId, Object attributeValue,
			IProjectAreaHandle projectAreaHandle) {
		// -1 and 0 mean no lower id bound and no limit, because the full overload clamps start ids
		// below 1 to 1 and applies only positive limits.
		return findWorkItemsByAttribute(attributeId, attributeValue, projectAreaHandle,
				-1/* startWorkItemId */, 0/* limit */);
	}

	@Override
	public Collection<IWorkItem> findWorkItemsByAttribute(String attributeId, Object attributeValue,
			IProjectAreaHandle projectAreaHandle, int fromWorkItemId, int limit) {
		// Wraps the single pair in a one-entry map and delegates. Any exception, including the
		// RuntimeException from the multi-attribute query, is thrown again as an error with this
		// generic message.
		try {
			Map<String, Object> attributeMap = new HashMap<String, Object>(1);
			attributeMap.put(attributeId, attributeValue);
			return findWorkItemsByAttributes(attributeMap, projectAreaHandle, fromWorkItemId, limit);
		} catch (Exception e) {
			throw Errors.createError(e, "Cannot query for work item"); //$NON-NLS-1$
		}
	}

	@Override
	public Collection<IWorkItem> findWorkItemsByAttributes(Map<String, Object> attributeMap,
			IProjectAreaHandle projectAreaHandle, int fromWorkItemId, int limit) {
		// Builds one AND term from three parts: id greater than or equal to the start id, project
		// area equal to the handle, and one equality per map entry. It then runs the term as a
		// resolved query sorted by work item id, loading each result with the full profile.
		IAuditableCommon auditableCommon = workItemServer.getAuditableCommon();
		List<IWorkItem> result = new ArrayList<IWorkItem>();
		try {
			IProgressMonitor monitor = new NullProgressMonitor();
			IQueryableAttributeFactory attributeFactory = QueryableAttributes
					.getFactory(IWorkItem.ITEM_TYPE);

			IQueryableAttribute workItemIdAttribute = attributeFactory.findAttribute(projectAreaHandle,
					IWorkItem.ID_PROPERTY, auditableCommon, monitor);
			IQueryableAttribute projectAreaAttribute = attributeFactory.findAttribute(projectAreaHandle,
					IWorkItem.PROJECT_AREA_PROPERTY, auditableCommon, monitor);

			// Start ids below 1 are clamped to 1. Example: fromWorkItemId 250 keeps only ids from
			// 250 up, and together with the id sort and a limit this gives a window of the
			// results.
			int startWorkItemId = (fromWorkItemId >= 1) ? fromWorkItemId : 1;

			Expression inProjectArea = new AttributeExpression(projectAreaAttribute,
					AttributeOperation.EQUALS, projectAreaHandle);
			Expression hasWorkItemIdGreaterOrEqualTo = new AttributeExpression(workItemIdAttribute,
					AttributeOperation.GREATER_OR_EQUALS, startWorkItemId);
			Term queryTerm = new Term(Term.Operator.AND);
			queryTerm.add(hasWorkItemIdGreaterOrEqualTo);
			queryTerm.add(inProjectArea);

			// An empty map still yields a query for every work item in the project area from the
			// start id. An attribute id the factory cannot resolve aborts the whole query instead
			// of being skipped.
			for (Map.Entry<String, Object> attributeEntry : attributeMap.entrySet()) {
				String attributeId = attributeEntry.getKey();
				Object attributeValue = attributeEntry.getValue();
				IQueryableAttribute queryableAttribute = attributeFactory.findAttribute(projectAreaHandle,
						attributeId, auditableCommon, monitor);
				if (queryableAttribute == null) {
					throw new RuntimeException(
							String.format("Failed to resolve attribute id '%s' for work item query.",
									attributeId));
				}
				Expression hasAttribute = new AttributeExpression(queryableAttribute,
						AttributeOperation.EQUALS, attributeValue);
				queryTerm.add(hasAttribute);
			}

			SortCriteria[] sortCriterias = new SortCriteria[] {
					new SortCriteria(IWorkItem.ID_PROPERTY, true) };

			Statement statement = new Statement(new SelectClause(), queryTerm, sortCriterias);
			IQueryResult<IResolvedResult<IWorkItem>> results = queryService.getResolvedExpressionResults(
					projectAreaHandle, statement, IWorkItem.FULL_PROFILE);
			// A limit of 0 or below leaves the result count unbounded. The limit is set before the
			// loop consumes any result.
			if (limit > 0) {
				results.setLimit(limit);
			}
			// Drains every remaining result into the list and unwraps each resolved result to its
			// work item.
			while (results.hasNext(monitor)) {
				result.add(results.next(monitor).getItem());
			}

			return result;
		} catch (Exception e) {
			// Any failure, including an unresolved attribute id, is wrapped in a RuntimeException
			// with this message and the original cause.
			throw new RuntimeException("Failed to query work items!", e); //$NON-NLS-1$
		}
	}

	@Deprecated
	@Override
	public Collection<IWorkItem> findWorkItemsByWorkflowElementId(String workflowElementId) {
		// Uses the stored default project area, which is null unless the constructor or
		// setTargetProjectArea supplied one.
		return findWorkItemsByAttribute(WORKFLOW_ELEMENT_ID_ATTRIBUTE, workflowElementId, this.projectArea);
	}

	@Override
	public Collection<IWorkItem> findWorkItemsByWorkflowElementId(String workflowElementId,
			IProjectAreaHandle projectAreaHandle) {
		return findWorkItemsByAttribute(WORKFLOW_ELEMENT_ID_ATTRIBUTE, workflowElementId, projectAreaHandle);
	}

	@Override
	public Collection<IWorkItem> findWorkItemsByWorkflowElementId(String workflowElementId,
			IProjectAreaHandle projectAreaHandle, int fromWorkItemId, int limit) {
		return findWorkItemsByAttribute(WORKFLOW_ELEMENT_ID_ATTRIBUTE, workflowElementId, projectAreaHandle,
				fromWorkItemId, limit);
	}

	@Override
	public Collection<IWorkItem> findWorkItemsByWorkItemTypeId(String workItemTypeId,
			IProjectAreaHandle projectAreaHandle) {
		return findWorkItemsByWorkItemTypeId(workItemTypeId, projectAreaHandle, -1/* startWorkItemId */,
				0/* limit */);
	}

	@Override
	public Collection<IWorkItem> findWorkItemsByWorkItemTypeId(String workItemTypeId,
			IProjectAreaHandle projectAreaHandle, int fromWorkItemId, int limit) {
		// The type id is first resolved to check that it exists in the project area. The query
		// then matches the type's identifier on the built-in type property.
		IWorkItemType workItemType = this.getWorkItemType(workItemTypeId, projectAreaHandle);
		if (workItemType == null) {
			throw Errors.createError("Invalid work item type ''{0}''.", workItemTypeId);
		}
		return findWorkItemsByAttribute(IWorkItem.TYPE_PROPERTY, workItemType.getIdentifier(),
				projectAreaHandle, fromWorkItemId, limit);
	}

	@Override
	public Identifier<IWorkflowAction> getActionForTargetState(IProjectAreaHandle projectAreaHandle,
			String workItemTypeId, String currentStateId, String targetStateId) {

		// Looks up the type's workflow and the current state by scoped id. It returns the first
		// action leaving that state whose result state has the scoped id targetStateId, or null.
		IWorkflowInfo workflowInfo = this.getWorkflowByWorkItemTypeId(projectAreaHandle, workItemTypeId);
		if (workflowInfo == null) {
			// failed to find workflow -> failed to find action
			return null;
		}

		Identifier<IState> currentState = this.getStateById(projectAreaHandle, workItemTypeId,
				currentStateId);
		// Only actions offered from the current state are scanned, so an action that reaches the
		// target only from some other state is not returned.
		Identifier<IWorkflowAction>[] currentStateActions = workflowInfo.getActionIds(currentState);
		for (Identifier<IWorkflowAction> action : currentStateActions) {
			Identifier<IState> actionResultState = workflowInfo.getActionResultState(action);
			if (targetStateId.equals(actionResultState.getScopedIdentifier())) {
				// found the matching target state
				return action;
			}
		}

		// failed to find matching target state -> failed to find action
		return null;
	}

	@Override
	public Collection<IAttachment> getAttachments(IWorkItem source) {
		// Reads the references on the attachment end point, resolves each to its handle and
		// fetches the complete attachment. One failed fetch aborts the whole list with an error
		// naming the work item.
		try {
			ArrayList<IAttachment> result = new ArrayList<IAttachment>();
			Collection<IReference> attachmentReferences = this.getReferences(source,
					WorkItemEndPoints.ATTACHMENT);
			for (IReference reference : attachmentReferences) {
				// The cast relies on every reference on the attachment end point resolving to an
				// attachment handle.
				IAttachmentHandle attachmentHandle = (IAttachmentHandle) reference.resolve();
				IAttachment attachment = (IAttachment) this.repositoryItemService.fetchItem(attachmentHandle,
						IRepositoryItemService.COMPLETE);
				result.add(attachment);
			}
			return result;
		} catch (TeamRepositoryException e) {
			String workItemInfo = String.valueOf(source.getId()) + ": " + source.getHTMLSummary().toString(); //$NON-NLS-1$
			throw Errors.createError("Cannot fetch attachment from workitem ''{0}''.", //$NON-NLS-1$
					workItemInfo);
		}
	}

	@Deprecated
	@Override
	@CheckForNull
	public IAttribute getAttribute(String attributeId) {
		// Uses the default project area held in the field.
		return this.getAttribute(attributeId, this.projectArea);
	}

	@Override
	@CheckForNull
	public IAttribute getAttribute(String attributeId, IProjectAreaHandle projectAreaHandle) {
		try {
			// The getOrCreate helpers treat a null result as an attribute that does not yet exist
			// in the project area and create it.
			return workItemServer.findAttribute(projectAreaHandle, attributeId, null);
		} catch (TeamRepositoryException e) {
			throw Errors.createError(e, "Cannot find the attribute ''{0}''.", attributeId); //$NON-NLS-1$
		}
	}

	@Override
	public Collection<IAttribute> getAttributesByWorkItemType(String workItemTypeId,
			IProjectAreaHandle projectAreaHandle) {
		// Collects the project area's built-in attributes first, then the type's custom
		// attributes, each resolved with the full profile. An unknown type is logged and yields an
		// empty list rather than an error.
		try {
			List<IAttribute> result = new ArrayList<IAttribute>();

			IProgressMonitor monitor = new NullProgressMonitor();
			IWorkItemType workItemType = workItemServer.findWorkItemType(projectAreaHandle, workItemTypeId,
					monitor);
			if (workItemType == null) {
				LogFactory.getLog().error("Failed to resolve work item type '" + workItemTypeId + "'!"); //$NON-NLS-1$ //$NON-NLS-2$
				return result;
			}

			IAuditableCommon auditableCommon = workItemServer.getAuditableCommon();

			// resolve all built-in attributes
			List<IAttributeHandle> builtinAttributeHandles = workItemServer
					.findBuiltInAttributes(projectAreaHandle, monitor);
			// Built-in attributes come from the project area, not from the type, so the first part
			// of the list is the same for every type.
			for (IAttributeHandle attributeHandle : builtinAttributeHandles) {
				IAttribute attribute = (IAttribute) auditableCommon.resolveAuditable(attributeHandle,
						IAttribute.FULL_PROFILE, monitor);
				result.add(attribute);
			}

			// resolve the work item type's custom attributes
			List<IAttributeHandle> customAttributeHandles = workItemType.getCustomAttributes();
			for (IAttributeHandle attributeHandle : customAttributeHandles) {
				IAttribute attribute = (IAttribute) auditableCommon.resolveAuditable(attributeHandle,
						IAttribute.FULL_PROFILE, monitor);
				result.add(attribute);
			}

			return result;
		} catch (TeamRepositoryException e) {
			throw Errors.createError("Failed to get all attributes for work item type ''{0}''.",
					workItemTypeId);
		}
	}

	@Nonnull
	public IAuditableCommon getAuditableCommon() {
		return workItemServer.getAuditableCommon();
	}

	@CheckForNull
	private IAttribute getBreakdownIdentifierAttribute(IProjectAreaHandle projectAreaHandle) {
		return this.getAttribute(BREAKDOWN_IDENTIFIER_ATTRIBUTE, projectAreaHandle);
	}

	@Override
	public ICategory getCategoryFromHandle(ICategoryHandle handle) {
		// Resolves with the full profile. A failure is logged and returned as null rather than
		// thrown.
		try {
			IProgressMonitor monitor = new NullProgressMonitor();
			IAuditableCommon auditableCommon = workItemServer.getAuditableCommon();
			return (ICategory) auditableCommon.resolveAuditable(handle, ICategory.FULL_PROFILE,
					monitor);
		} catch (TeamRepositoryException e) {
			LogFactory.getLog().error("Failed to resolve category handle!", e); //$NON-NLS-1$
			return null;
		}
	}

	@Deprecated
	@Override
	public ICategoryHandle getCategoryHandle(String hierarchicalCategoryName) {
		return this.getCategoryHandle(hierarchicalCategoryName, projectArea);
	}

	@Override
	public ICategoryHandle getCategoryHandle(String hierarchicalCategoryName,
			IProjectAreaHandle projectAreaHandle) {
		ICategoryHandle result;
		try {
			// Splits the hierarchical name on '/' into path segments; for example
			// "Team/Backend/API" becomes [Team, Backend, API], which is passed to
			// findCategoryByNamePath. Both a repository failure and an unknown name end in an
			// AssertionError, not in an error from Errors.
			List<String> categoryPath = Arrays.asList(hierarchicalCategoryName.split("/")); //$NON-NLS-1$
			result = workItemServer.findCategoryByNamePath(projectAreaHandle, categoryPath, null);
		} catch (TeamRepositoryException e) {
			LogFactory.getLog().error("Cannot find category.", e); //$NON-NLS-1$
			throw new AssertionError("Cannot find category."); //$NON-NLS-1$
		}

		if (result == null) {
			throw new AssertionError(MessageFormat.format("Cannot find category ''{0}''", //$NON-NLS-1$
					hierarchicalCategoryName));
		}

		return result;
	}

	/**
	 * Returns category Id of the work item
	 */
	public CategoryId getCategoryId(IWorkItem workItem) {
		// Resolves the category through getCategoryFromHandle and reads its CategoryId.
		ICategory category = this.getCategoryFromHandle(workItem.getCategory());
		return category.getCategoryId();
	}

	@Override
	public List<IDevelopmentLine> getDevelopmentLines(IProjectArea prjArea) {

		try {
			// Fetches every development line handle of the project area in one complete fetch. No
			// handles, or a null fetch result, give an empty list, and the fetched order is kept.
			List<IDevelopmentLine> result = new ArrayList<IDevelopmentLine>();

			IDevelopmentLineHandle[] developmentHandles = prjArea.getDevelopmentLines();
			if (developmentHandles == null || developmentHandles.length == 0) {
				return result;
			}

			IItem[] developmentLines = this.repositoryItemService.fetchItems(developmentHandles,
					IRepositoryItemService.COMPLETE);
			if (developmentLines == null) {
				return result;
			}

			for (IItem developmentLine : developmentLines) {
				result.add((IDevelopmentLine) developmentLine);
			}
			return result;

		} catch (TeamRepositoryException e) {
			throw Errors.createError(e, "Error while looking up development lines."); //$NON-NLS-1$
		}

	}

	@Deprecated
	@Override
	public Collection<IWorkItem> getGeneratedWorkItems(IWorkItem masterWorkItem) {
		return this.getGeneratedWorkItems(masterWorkItem, this.projectArea);
	}

	@Override
	public Collection<IWorkItem> getGeneratedWorkItems(IWorkItem masterWorkItem,
			IProjectAreaHandle projectAreaHandle) {
		// The id is compared as text because the attribute holds a small string; for example
		// master id 1042 matches items whose value is "1042".
		return findWorkItemsByAttribute(GENERATING_WORK_ITEM_ID_ATTRIBUTE,
				String.valueOf(masterWorkItem.getId()), projectAreaHandle);
	}

	@CheckForNull
	@Override
	public String getGeneratingWorkItemId(IWorkItem workItem) {
		// Returns null in three cases: the project area does not define the attribute, the work
		// item does not carry it, or the stored value is null. Otherwise it returns the value's
		// toString.
		IAttribute generatingWorkItemIdAttribute = getGeneratingWorkItemIdAttribute(
				workItem.getProjectArea());
		if (generatingWorkItemIdAttribute == null) {
			return null;
		}
		if (!workItem.hasAttribute(generatingWorkItemIdAttribute)) {
			return null;
		}
		Object result = workItem.getValue(generatingWorkItemIdAttribute);
		if (result == null) {
			return null;
		}
		return result.toString();
	}

	@CheckForNull
	private IAttribute getGeneratingWorkItemIdAttribute(IProjectAreaHandle projectAreaHandle) {
		return getAttribute(GENERATING_WORK_ITEM_ID_ATTRIBUTE, projectAreaHandle);
	}

	@Nonnull
	@Override
	public Identifier<?> getIdentifierByName(IAttribute attribute, String name) {
		// Scans the enumeration literals and returns the identifier of the first literal whose
		// name equals the given name, case-sensitive. A repository failure and a missing name both
		// throw, so the result is never null.
		try {
			IEnumeration<? extends ILiteral> enumeration = workItemServer.resolveEnumeration(attribute, null);
			List<? extends ILiteral> literals = enumeration.getEnumerationLiterals();
			for (ILiteral iLiteral : literals) {
				if (iLiteral.getName().equals(name)) {
					return iLiteral.getIdentifier2();
				}
			}
		} catch (TeamRepositoryException e) {
			throw Errors.createError("Cannot find the identifier by Name"); //$NON-NLS-1$
		}
		throw Errors.createError("Cannot find the identifier by Name ''{0}''.", name); //$NON-NLS-1$
	}

	/**
	 * Gets the attribute's value set in the context of this work item and returns the first
	 * Identifier entry whose string identifier equals value, skipping any other entries. Unlike
	 * getIdentifierByName it matches on ids, not names, and no match throws an error naming the
	 * value.
	 */
	@CheckForNull
	@Override
	public Identifier<?> getIdentifierForValue(IWorkItem workItem, IAttribute attribute, String value) {
		Object[] allowedValues;
		try {
			allowedValues = attribute.getValueSet(workItemServer.getAuditableCommon(), workItem, null);
		} catch (TeamRepositoryException e) {
			throw Errors.createError("Cannot get the value set."); //$NON-NLS-1$
		}
		for (Object allowedValue : allowedValues) {
			if (allowedValue instanceof Identifier<?>) {
				Identifier<?> identifier = (Identifier<?>) allowedValue;
				if (value.equals(identifier.getStringIdentifier())) {
					return identifier;
				}
			}
		}
		throw Errors.createError("Cannot find the enumeration value ''{0}''.", value); //$NON-NLS-1$
	}

	@Override
	public IItem[] getItemsByHandle(IItemHandle[] itemHandles) {
		// Fetches all handles in one complete fetch; any exception is wrapped in a
		// RuntimeException.
		try {
			return repositoryItemService.fetchItems(itemHandles, IRepositoryItemService.COMPLETE);
		} catch (Exception e) {
			throw new RuntimeException("Failed to resolve item handle(s)!", e); //$NON-NLS-1$
		}
	}

	@Override
	public List<IIteration> getIterations(@CheckForNull IIterationHandle[] iterationHandles,
			boolean includeArchived) {
		try {
			// Null or empty input returns an empty list without a repository call. With
			// includeArchived false, archived iterations are dropped and the order of the
			// remaining ones is kept.
			List<IIteration> result = new ArrayList<IIteration>();

			if (iterationHandles == null || iterationHandles.length == 0) {
				return result;
			}

			IItem[] iterations = this.repositoryItemService.fetchItems(iterationHandles,
					IRepositoryItemService.COMPLETE);
			if (iterations == null) {
				return result;
			}

			for (IItem iterationItem : iterations) {
				IIteration iteration = (IIteration) iterationItem;
				if (includeArchived) {
					result.add(iteration);
				} else if (!iteration.isArchived()) {
					result.add(iteration);
				}
			}
			return result;

		} catch (TeamRepositoryException e) {
			throw Errors.createError(e, "Failed to lookup iterations"); //$NON-NLS-1$
		}
	}

	/**
	 * Counterpart to getIdentifierByName: it compares each literal's identifier with equals and
	 * returns the literal itself. No match and repository failures both throw.
	 */
	@Nonnull
	@Override
	public ILiteral getLiteralById(IAttribute attribute, Identifier<?> identifier) {
		try {
			IEnumeration<? extends ILiteral> enumeration = workItemServer.resolveEnumeration(attribute, null);
			List<? extends ILiteral> literals = enumeration.getEnumerationLiterals();
			for (ILiteral iLiteral : literals) {
				if (iLiteral.getIdentifier2().equals(identifier)) {
					return iLiteral;
				}
			}
		} catch (TeamRepositoryException e) {
			throw Errors.createError(e, "Cannot find the literal by ID"); //$NON-NLS-1$
		}
		throw Errors.createError("Cannot find the literal by ID ''{0}''.", identifier); //$NON-NLS-1$
	}

	/**
	 * Looks the attribute up in the project area and, only when it is absent, creates and saves it
	 * as an internal attribute. The other get-or-create helpers below follow the same steps.
	 */
	@Nonnull
	private IAttribute getOrCreateBreakdownIdentifierAttribute(IProjectAreaHandle projectAreaHandle) {
		IAttribute result = this.getBreakdownIdentifierAttribute(projectAreaHandle);
		if (result == null) {
			return this.createAttribute(projectAreaHandle, BREAKDOWN_IDENTIFIER_ATTRIBUTE,
					BREAKDOWN_IDENTIFIER_ATTRIBUTE_TYPE, BREAKDOWN_IDENTIFIER_ATTRIBUTE_NAME, true);
		}
		return result;
	}

	@Nonnull
	private IAttribute getOrCreateGeneratingWorkItemIdAttribute(IProjectAreaHandle projectAreaHandle) {
		IAttribute result = getGeneratingWorkItemIdAttribute(projectAreaHandle);
		if (result == null) {
			return createAttribute(projectAreaHandle, GENERATING_WORK_ITEM_ID_ATTRIBUTE,
					GENERATING_WORK_ITEM_ID_ATTRIBUTE_TYPE, GENERATING_WORK_ITEM_ID_ATTRIBUTE_NAME, true);
		}
		return result;
	}

	/**
	 * Same steps as the other helpers, except that this attribute is created with internal set to
	 * false.
	 */
	@Nonnull
	private IAttribute getOrCreateStagesProcessGuidanceAttribute(IProjectAreaHandle projectAreaHandle) {
		IAttribute result = getStagesProcessGuidanceAttribute(projectAreaHandle);
		if (result == null) {
			return createAttribute(projectAreaHandle, STAGES_PROCESS_GUIDANCE_ID_ATTRIBUTE,
					STAGES_PROCESS_GUIDANCE_ID_ATTRIBUTE_TYPE, STAGES_PROCESS_GUIDANCE_ID_ATTRIBUTE_NAME,
					false);
		}
		return result;
	}

	@Nonnull
	private IAttribute getOrCreateWorkflowElementIdAttribute(IProjectAreaHandle projectAreaHandle) {
		IAttribute result = getWorkflowElementIdAttribute(projectAreaHandle);
		if (result == null) {
			return createAttribute(projectAreaHandle, WORKFLOW_ELEMENT_ID_ATTRIBUTE,
					WORKFLOW_ELEMENT_ID_ATTRIBUTE_TYPE, WORKFLOW_ELEMENT_ID_ATTRIBUTE_NAME, true);
		}
		return result;
	}

	@Override
	@CheckForNull
	public IProjectArea getProjectAreaFromHandle(IProjectAreaHandle projectAreaHandle) {
		// Fetches the item with a null profile argument; a repository failure becomes a
		// RuntimeException.
		try {
			return (IProjectArea) this.repositoryItemService.fetchItem(projectAreaHandle, null);
		} catch (TeamRepositoryException e) {
			throw new RuntimeException("Failed to resolve project area.", e); //$NON-NLS-1$
		}
	}

	/**
	 * Turns a null project area into an error, then wraps every exception, including that one, in
	 * a second error with a generic message. setTargetProjectArea uses it to read the previous
	 * default's name.
	 */
	private IProjectArea getProjectAreaFromHandleLegacy(IProjectAreaHandle projectAreaHandle) {
		try {
			IProjectArea result = this.getProjectAreaFromHandle(projectAreaHandle);
			if (result == null) {
				throw Errors.createError("Cannot retrieve project area for project area handle ''{0}''",
						projectAreaHandle);
			}
			return result;
		} catch (Exception e) {
			throw Errors.createError(e, "Failed to resolve project area."); //$NON-NLS-1$
		}
	}

	/**
	 * Handles two kinds of reference. An item reference is resolved through its handle; a URI
	 * reference becomes a Location that is resolved with a full profile for the location's item
	 * type. Any other kind of reference returns null.
	 */
	@Override
	@CheckForNull
	public IWorkItem getReferencedWorkItem(IReference reference) {
		if (reference.isItemReference()) {
			IItemHandle referencedItemHandle = ((IItemReference) reference).getReferencedItem();
			// Handles that are not auditable cannot go through the auditable server, so they give
			// null.
			if (!(referencedItemHandle instanceof IAuditableHandle)) {
				return null;
			}
			return resolveWorkItemHandle((IAuditableHandle) referencedItemHandle);
		}
		if (!reference.isURIReference()) {
			return null;
		}
		URI uri = ((IURIReference) reference).getURI();
		try {
			Location location = Location.location(uri);
			IAuditableCommon common = workItemServer.getAuditableCommon();
			IAuditable referenced = common.resolveAuditableByLocation(location,
					ItemProfile.createFullProfile(location.getItemType()), null);
			// A URI can point to some other auditable, such as an attachment; only work items are
			// returned.
			if (!(referenced instanceof IWorkItem)) {
				return null;
			}
			return (IWorkItem) referenced;
		} catch (TeamRepositoryException e) {
			throw Errors.createError(e, "Cannot create location for " + uri); //$NON-NLS-1$
		}
	}

	@Override
	public Collection<IWorkItem> getReferencedWorkItems(IWorkItem source,
			IEndPointDescriptor sourceEndPoint) {

		ArrayList<IWorkItem> result = new ArrayList<IWorkItem>();
		// References that do not lead to a work item are skipped, so the result can be shorter
		// than the reference list.
		Collection<IReference> endPointReferences = this.getReferences(source, sourceEndPoint);
		for (IReference reference : endPointReferences) {
			// split reference into item and URI references, resolve and add
			IWorkItem referencedWorkItem = this.getReferencedWorkItem(reference);
			if (referencedWorkItem != null) {
				result.add(referencedWorkItem);
			}
		}
		return result;
	}

	@Override
	public Collection<IReference> getReferences(IWorkItem source, IEndPointDescriptor sourceEndPoint) {
		// Resolves all references of the work item through the server, then keeps those on the
		// given end point.
		IWorkItemReferences allReferences = resolveWorkItemReferences(source);
		return allReferences.getReferences(sourceEndPoint);
	}

	@Override
	public Identifier<IResolution> getResolutionById(IProjectAreaHandle projectAreaHandle,
			String workItemTypeId, String resolutionId) {

		// Returns the first resolution in the type's workflow whose scoped identifier equals
		// resolutionId, or null when there is no workflow or no match.
		IWorkflowInfo workflowInfo = this.getWorkflowByWorkItemTypeId(projectAreaHandle, workItemTypeId);
		if (workflowInfo == null) {
			return null;
		}

		Identifier<IResolution>[] resolutions = workflowInfo.getAllResolutionIds();
		for (Identifier<IResolution> resolution : resolutions) {
			if (resolutionId.equals(resolution.getScopedIdentifier())) {
				// we found the right resolution!
				return resolution;
			}
		}

		// failed to find the right resolution
		return null;
	}

	@Override
	public Identifier<IResolution> getResolutionByName(IProjectAreaHandle projectAreaHandle,
			String workItemTypeId, String resolutionName) {

		// Like getResolutionById, but it compares the workflow's display name for each resolution.
		IWorkflowInfo workflowInfo = this.getWorkflowByWorkItemTypeId(projectAreaHandle, workItemTypeId);
		if (workflowInfo == null) {
			return null;
		}

		Identifier<IResolution>[] resolutions = workflowInfo.getAllResolutionIds();
		for (Identifier<IResolution> resolution : resolutions) {
			if (resolutionName.equals(workflowInfo.getResolutionName(resolution))) {
				// we found the right resolution!
				return resolution;
			}
		}

		// failed to find the right resolution
		return null;
	}

	@CheckForNull
	private IAttribute getStagesProcessGuidanceAttribute(IProjectAreaHandle projectAreaHandle) {
		return getAttribute(STAGES_PROCESS_GUIDANCE_ID_ATTRIBUTE, projectAreaHandle);
	}

	@Override
	public Identifier<IState> getStateById(IProjectAreaHandle projectAreaHandle, String workItemTypeId,
			String stateId) {

		// Returns the first state of the type's workflow whose scoped identifier equals stateId,
		// or null. getActionForTargetState uses it to find the current state.
		IWorkflowInfo workflowInfo = this.getWorkflowByWorkItemTypeId(projectAreaHandle, workItemTypeId);
		if (workflowInfo == null) {
			return null;
		}

		Identifier<IState>[] states = workflowInfo.getAllStateIds();
		for (Identifier<IState> state : states) {
			if (stateId.equals(state.getScopedIdentifier())) {
				// we found the right state!
				return state;
			}
		}

		// failed to find the right state
		return null;
	}

	@Override
	public Identifier<IState> getStateByName(IProjectAreaHandle projectAreaHandle, String workItemTypeId,
			String stateName) {

		// Like getStateById, but it matches the workflow's display name for each state.
		IWorkflowInfo workflowInfo = this.getWorkflowByWorkItemTypeId(projectAreaHandle, workItemTypeId);
		if (workflowInfo == null) {
			return null;
		}

		Identifier<IState>[] states = workflowInfo.getAllStateIds();
		for (Identifier<IState> state : states) {
			if (stateName.equals(workflowInfo.getStateName(state))) {
				// we found the right state!
				return state;
			}
		}

		// failed to find the right state
		return null;
	}

	@Override
	public IStateGroup getStateGroupByState(IProjectAreaHandle projectAreaHandle, String workItemTypeId,
			Identifier<IState> state, Identifier<IResolution> resolution) {

		// The state group depends on both the state and the resolution, so both are passed on to
		// the workflow info.
		IWorkflowInfo workflowInfo = this.getWorkflowByWorkItemTypeId(projectAreaHandle, workItemTypeId);
		if (workflowInfo == null) {
			return null;
		}

		return workflowInfo.getStateGroup(state, resolution);
	}

	@Override
	public IStateGroup getStateGroupByWorkItem(IWorkItem workItem) {
		// Reads the type id, current state and resolution from the work item itself.
		return this.getStateGroupByState(workItem.getProjectArea(), workItem.getWorkItemType(),
				workItem.getState2(), workItem.getResolution2());
	}

	@Override
	public Identifier<IResolution> getStateResolutionById(IProjectAreaHandle projectAreaHandle,
			String workItemTypeId, Identifier<IState> state, String resolutionId) {

		// Unlike getResolutionById, it searches only the resolutions the workflow allows for the
		// given state.
		IWorkflowInfo workflowInfo = this.getWorkflowByWorkItemTypeId(projectAreaHandle, workItemTypeId);
		if (workflowInfo == null) {
			return null;
		}

		Identifier<IResolution>[] resolutions = workflowInfo.getStateResolutionIds(state);
		for (Identifier<IResolution> resolution : resolutions) {
			if (resolutionId.equals(resolution.getScopedIdentifier())) {
				// found the right resolution!
				return resolution;
			}
		}

		// failed to find the right resolution
		return null;
	}

	@Override
	public Identifier<IResolution> getStateResolutionByName(IProjectAreaHandle projectAreaHandle,
			String workItemTypeId, Identifier<IState> state, String resolutionName) {

		// Same restriction to the state's resolutions, but it matches on display name.
		IWorkflowInfo workflowInfo = this.getWorkflowByWorkItemTypeId(projectAreaHandle, workItemTypeId);
		if (workflowInfo == null) {
			return null;
		}

		Identifier<IResolution>[] resolutions = workflowInfo.getStateResolutionIds(state);
		for (Identifier<IResolution> resolution : resolutions) {
			if (resolutionName.equals(workflowInfo.getResolutionName(resolution))) {
				// found the right resolution!
				return resolution;
			}
		}

		// failed to find the right resolution
		return null;
	}

	@Override
	public Collection<ITeamArea> getTeamAreaList(IWorkItem workItem, IAttribute teamAreaListAttribute) {
		// The attribute value is cast to a collection of team area handles, and each one is
		// fetched completely. One failed fetch aborts the whole list with an error naming the work
		// item.
		ArrayList<ITeamArea> result = new ArrayList<ITeamArea>();
		Collection<?> values = (Collection<?>) workItem.getValue(teamAreaListAttribute);
		for (Object value : values) {
			ITeamAreaHandle teamAreaHandle = (ITeamAreaHandle) value;
			try {
				ITeamArea teamArea = (ITeamArea) this.repositoryItemService.fetchItem(teamAreaHandle,
						IRepositoryItemService.COMPLETE);
				result.add(teamArea);
			} catch (TeamRepositoryException e) {
				String errorMessage = String.valueOf(workItem.getId()) + ": " //$NON-NLS-1$
						+ workItem.getHTMLSummary().toString();
				throw Errors.createError("Cannot find the team area list in workitem ''{0}''.", //$NON-NLS-1$
						errorMessage);
			}
		}
		return result;
	}

	@Override
	public IWorkflowInfo getWorkflowByWorkItemTypeId(IProjectAreaHandle projectAreaHandle,
			String workItemTypeId) {
		try {
			// Any exception becomes a RuntimeException naming the type, so the null checks in the
			// state and resolution lookups only cover a null that getWorkflow itself returns.
			return workItemServer.getWorkflow(workItemTypeId, projectAreaHandle, null);
		} catch (Exception e) {
			throw new RuntimeException(
					String.format("Failed to find workflow of work item type '%s'.", workItemTypeId), e);
		}
	}

	@CheckForNull
	@Override
	public String getWorkflowElementId(IWorkItem workItem) {
		// Same three null cases as getGeneratingWorkItemId: the attribute is undefined, not
		// carried by the work item, or holds no value.
		IAttribute workflowElementIdAttribute = getWorkflowElementIdAttribute(workItem.getProjectArea());
		if (workflowElementIdAttribute == null) {
			return null;
		}
		if (!workItem.hasAttribute(workflowElementIdAttribute)) {
			return null;
		}
		Object result = workItem.getValue(workflowElementIdAttribute);
		if (result == null) {
			return null;
		}
		return result.toString();
	}

	@CheckForNull
	private IAttribute getWorkflowElementIdAttribute(IProjectAreaHandle projectAreaHandle) {
		return getAttribute(WORKFLOW_ELEMENT_ID_ATTRIBUTE, projectAreaHandle);
	}

	@Override
	public IWorkflowInfo getWorkflowInfo(IWorkItem workItem) {
		try {
			// Uses the shared monitor field; failures throw an error.
			return workItemServer.findWorkflowInfo(workItem, this.nullProgressMonitor);
		} catch (TeamRepositoryException e) {
			throw Errors.createError(e, "Failed to fetch workflow info."); //$NON-NLS-1$
		}
	}

	@Nonnull
	@Override
	public IWorkItem getWorkingCopy(IWorkItem workItem) {
		// Extends the full profile with the target property, so the resolved item also has that
		// property loaded before getWorkingCopy is called on it.
		ItemProfile<?> loadProfile = IWorkItem.FULL_PROFILE
				.createExtension(Arrays.asList(IWorkItem.TARGET_PROPERTY));
		try {
			return (IWorkItem) ((IAuditable) workItemServer.getAuditableCommon().resolveAuditable(workItem,
					loadProfile, null)).getWorkingCopy();
		} catch (TeamRepositoryException e) {
			throw Errors.createError(e, "Cannot get workitem working copy."); //$NON-NLS-1$
		}
	}

	@Override
	public Collection<IWorkItem> getWorkItemList(IWorkItem workItem, IAttribute workItemListAttribute) {

		// If the work item does not carry the attribute, an error is logged and an empty list is
		// returned. Otherwise each handle in the collection value is resolved with the full
		// profile, and one failure throws an error naming the work item's summary.
		IProgressMonitor monitor = new NullProgressMonitor();
		IAuditableCommon auditableCommon = workItemServer.getAuditableCommon();

		ArrayList<IWorkItem> result = new ArrayList<IWorkItem>();
		if (workItem.hasAttribute(workItemListAttribute)) {
			Collection<?> values = (Collection<?>) workItem.getValue(workItemListAttribute);
			for (Object value : values) {
				IWorkItemHandle workItemHandle = (IWorkItemHandle) value;
				try {
					IWorkItem selectedWorkItem = (IWorkItem) auditableCommon
							.resolveAuditable(workItemHandle, IWorkItem.FULL_PROFILE, monitor);
					result.add(selectedWorkItem);
				} catch (TeamRepositoryException e) {
					throw Errors.createError(
							"getWorkItemList: Cannot find the work item list attribute in workitem ''{0}''.", //$NON-NLS-1$
							workItem.getHTMLSummary());
				}
			}
		} else {
			LogFactory.getLog().error(MessageFormat.format(
					"getWorkItemList: The attributeId ''{0}'' is not defined in the WorkItem. Please check your process configuration.", //$NON-NLS-1$
					workItemListAttribute.getIdentifier()));
		}
		return result;
	}

	@Override
	public IWorkItemReferences getWorkItemReferences(IWorkItem source) {
		// Public route to the same private resolution that getReferences and linkWorkItems use.
		return resolveWorkItemReferences(source);
	}

	@Deprecated
	@Override
	public IWorkItemType getWorkItemType(String workItemTypeId) {
		// Unlike the two-argument overload, a missing type throws here, so this overload never
		// returns null.
		IWorkItemType result = this.getWorkItemType(workItemTypeId, this.projectArea);
		if (result == null) {
			throw Errors.createError("Cannot find work item type ''{0}''", workItemTypeId);
		}
		return result;
	}

	@CheckForNull
	@Override
	public IWorkItemType getWorkItemType(String workItemTypeId, IProjectAreaHandle projectAreaHandle) {
		try {
			// A repository failure throws an error naming the type id.
			return workItemServer.findWorkItemType(projectAreaHandle, workItemTypeId, null);
		} catch (TeamRepositoryException e) {
			throw Errors.createError(e, "Error while looking up work item type ''{0}''", workItemTypeId);
		}
	}

	@Override
	public boolean isInClosedStateGroup(IWorkItem workItem) {
		// Compares the work item's state group identifier with "closed"; the open and in-progress
		// variants differ only in that id.
		return this.isInStateGroupById(workItem, "closed"); //$NON-NLS-1$
	}

	@Override
	public boolean isInOpenStateGroup(IWorkItem workItem) {
		return this.isInStateGroupById(workItem, "open"); //$NON-NLS-1$
	}

	@Override
	public boolean isInProgressStateGroup(IWorkItem workItem) {
		return this.isInStateGroupById(workItem, "inprogress"); //$NON-NLS-1$
	}

	@Override
	public boolean isInStateGroupById(IWorkItem workItem, String stateGroupId) {
		// False when no state group is found for the work item's state and resolution; otherwise
		// the result is a case-sensitive id comparison.
		IStateGroup stateGroup = this.getStateGroupByWorkItem(workItem);
		if (stateGroup != null && stateGroupId.equals(stateGroup.getIdentifier())) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isInStateGroupByName(IWorkItem workItem, String stateGroupName) {
		// Same as isInStateGroupById, but it compares the group's display name.
		IStateGroup stateGroup = this.getStateGroupByWorkItem(workItem);
		if (stateGroup != null && stateGroupName.equals(stateGroup.getName())) {
			return true;
		}
		return false;
	}

	@Override
	public IWorkItemReferences[] linkWorkItems(IWorkItem source, IEndPointDescriptor sourceEndPoint,
			IWorkItem target) {
		try {
			// create correct reference to target work item
			IReference targetEndpoint = null;
			// CLM link types take a URI reference built from the target's absolute work item URI,
			// while other link types take a direct item reference from WorkItemLinkTypes.
			if (WorkItemEndPointsHelper.isCLMLinkType(sourceEndPoint)) {
				URI myURI = ItemURI.createWorkItemURI(workItemServer.getAuditableCommon(), target.getId());
				Location location = Location.location(myURI);
				targetEndpoint = IReferenceFactory.INSTANCE.createReferenceFromURI(location.toAbsoluteUri());
			} else {
				targetEndpoint = WorkItemLinkTypes.createWorkItemReference(target);
			}

			// link
			IWorkItemReferences sourceWorkItemReferences = resolveWorkItemReferences(source);
			// Nothing is saved here. Index 0 holds the source's references with the new link
			// added, and index 1 holds the target's references as resolved, so persisting either
			// is left to the caller.
			sourceWorkItemReferences.add(sourceEndPoint, targetEndpoint);
			return new IWorkItemReferences[] { sourceWorkItemReferences,
					this.resolveWorkItemReferences(target) };
		} catch (TeamRepositoryException e) {
			throw Errors.createError(e, "Failed to link work item ''{0}'' to ''{1}''", source.getId(), //$NON-NLS-1$
					target.getId());
		}
	}

	@CheckForNull
	private IWorkItem resolveWorkItemHandle(IAuditableHandle workItemHandle) {
		try {
			// Resolves through the auditable server with the full profile; a failure throws rather
			// than giving null.
			return (IWorkItem) workItemServer.getAuditableServer().resolveAuditable(workItemHandle,
					IWorkItem.FULL_PROFILE, null);
		} catch (TeamRepositoryException e) {
			throw Errors.createError(e, "Cannot resolve item handle."); //$NON-NLS-1$
		}
	}

	@Nonnull
	private IWorkItemReferences resolveWorkItemReferences(IWorkItem source) throws AssertionError {
		try {
			// getReferences, getWorkItemReferences and linkWorkItems all obtain references through
			// this method; a failure throws an error.
			return workItemServer.resolveWorkItemReferences(source, null);
		} catch (TeamRepositoryException e) {
			throw Errors.createError(e, "Cannot resolve references."); //$NON-NLS-1$
		}
	}

	@Override
	public void saveWorkItem(IWorkItem workItem, IWorkItemReferences workItemReferences,
			String workflowAction) {
		// Always passes one extra save parameter, which sends the save through saveWorkItem3.
		// commitWorkItem passes none, so its saves use saveWorkItem2.
		Set<String> additionalParams = new HashSet<String>();
		additionalParams.add("de.welvenor.stages.rtc.internal.saveParameterIncomplete");
		saveWorkItem(workItem, workItemReferences, workflowAction, additionalParams);
	}

	/**
	 * Tries up to five times. On StaleDataException the object's getWorkingCopy result replaces it
	 * for the next attempt, and any other exception throws at once. Example: stale failures on
	 * attempts 1 and 2 and success on attempt 3 return normally, while five stale failures fall
	 * through to the give-up error, which carries the last stale exception. Messages always use
	 * the id and summary of the original work item argument.
	 */
	private void saveWorkItem(IWorkItem workItem, @CheckForNull IWorkItemReferences workItemReferences,
			@CheckForNull String workflowAction, @CheckForNull Set<String> additionalSaveParameters) {
		Exception lastException = null;
		IWorkItem saveWorkItem = workItem;

		for (int i = 0; i < SAVE_WORK_ITEM_MAX_TRIES; i++) {
			try {
				if (additionalSaveParameters == null) {
					workItemServer.saveWorkItem2(saveWorkItem, workItemReferences, workflowAction);
				} else {
					workItemServer.saveWorkItem3(saveWorkItem, workItemReferences, workflowAction,
							additionalSaveParameters);
				}
				return;
			} catch (StaleDataException e) {
				// try again and again...
				saveWorkItem = (IWorkItem) saveWorkItem.getWorkingCopy();
				lastException = e;
			} catch (Exception e) {
				throw Errors.createError(e, "Failed to save work item ({0}) ''{1}'': {2}", workItem.getId(), //$NON-NLS-1$
						workItem.getHTMLSummary(), e.getMessage());
			}
		}

		// give up
		throw Errors.createError(lastException,
				"Gave up trying to save work item ({0}) ''{1}'' after {2} tries.", workItem.getId(), //$NON-NLS-1$
				workItem.getHTMLSummary(), SAVE_WORK_ITEM_MAX_TRIES);
	}

	@Override
	public void saveWorkItemAndUpdateBacklinks(IWorkItem workItem, IWorkItemReferences workItemReferences,
			String workflowAction) {
		try {
			// Delegates to the work items service from the API facade instead of workItemServer.
			// Any exception is thrown again with the work item's id, summary and message.
			apiService.getWorkItemsService().saveWorkItemAndUpdateBacklinks(workItem, workItemReferences,
					workflowAction);
		} catch (Exception e) {
			throw Errors.createError(e, "Failed to save work item ({0}) ''{1}'': {2}", workItem.getId(), //$NON-NLS-1$
					workItem.getHTMLSummary(), e.getMessage());
		}

	}

	@Override
	public void setBreakdownIdentifier(IWorkItem workItem, String value) {
		// Makes sure the attribute exists in the project area, creating and saving it if needed,
		// and adds it to the work item when the item does not carry it. It then sets the value on
		// the passed object; nothing here saves the work item.
		IAttribute breakdownIdentifierAttribute = this
				.getOrCreateBreakdownIdentifierAttribute(workItem.getProjectArea());
		if (!workItem.hasAttribute(breakdownIdentifierAttribute)) {
			workItem.addCustomAttribute(breakdownIdentifierAttribute);
		}
		workItem.setValue(breakdownIdentifierAttribute, value);
	}

	@Override
	public void setGeneratingWorkItemId(IWorkItem workItem, String value) {
		// Same get-or-create, add and set steps as setBreakdownIdentifier, using the generating-id
		// attribute.
		IAttribute generatingWorkItemIdAttribute = this
				.getOrCreateGeneratingWorkItemIdAttribute(workItem.getProjectArea());
		if (!workItem.hasAttribute(generatingWorkItemIdAttribute)) {
			workItem.addCustomAttribute(generatingWorkItemIdAttribute);
		}
		workItem.setValue(generatingWorkItemIdAttribute, value);
	}

	@Override
	public void setStagesProcessGuidance(IWorkItem workItem, String name, String url) {
		// Same get-or-create and add steps, but the stored value is HTML markup rather than the
		// raw arguments.
		IAttribute stagesProcessGuidanceAttribute = this
				.getOrCreateStagesProcessGuidanceAttribute(workItem.getProjectArea());
		if (!workItem.hasAttribute(stagesProcessGuidanceAttribute)) {
			workItem.addCustomAttribute(stagesProcessGuidanceAttribute);
		}
		// Builds an anchor that opens in a new window; for url U and name N the value is <a
		// href="U" target="_blank">N</a>.
		String linkToStages = new StringBuilder("<a href=\"").append(url).append("\" target=\"_blank\">") //$NON-NLS-1$ //$NON-NLS-2$
				.append(name).append("</a>").toString(); //$NON-NLS-1$
		workItem.setValue(stagesProcessGuidanceAttribute, linkToStages);
	}

	@Deprecated
	@Override
	public String setTargetProjectArea(String projectAreaName) {
		// Returns the previous default's name, or null if there was none. Resolving that name goes
		// through the legacy helper, so an unresolvable stored handle throws before anything is
		// changed.
		String previousProjectAreaName = (this.projectArea == null) ? null
				: this.getProjectAreaFromHandleLegacy(this.projectArea).getName();
		// Passing null clears the default. findProjectAreaByName throws for an unknown name before
		// the assignment, so the old default is kept in that case.
		this.projectArea = (projectAreaName == null) ? null : findProjectAreaByName(projectAreaName);
		return previousProjectAreaName;
	}

	@Override
	public void setWorkflowElementId(IWorkItem workItem, String value) {
		// Same get-or-create, add and set steps as setBreakdownIdentifier, using the workflow
		// element id attribute.
		IAttribute workflowElementIdAttribute = getOrCreateWorkflowElementIdAttribute(
				workItem.getProjectArea());
		if (!workItem.hasAttribute(workflowElementIdAttribute)) {
			workItem.addCustomAttribute(workflowElementIdAttribute);
		}
		workItem.setValue(workflowElementIdAttribute, value);
	}

	@Override
	public boolean updateWorkItemType(IWorkItem workItem, String newTypeIdentifier) {
		IProjectAreaHandle projectAreaHandle = workItem.getProjectArea();
		IProgressMonitor progressMonitor = new NullProgressMonitor();

		// Both types are resolved in the work item's own project area before any check runs.
		String oldTypeIdentifier = workItem.getWorkItemType();
		try {
			IWorkItemType oldWorkItemType = workItemServer.findWorkItemType(projectAreaHandle,
					oldTypeIdentifier, progressMonitor);
			IWorkItemType newWorkItemType = workItemServer.findWorkItemType(projectAreaHandle,
					newTypeIdentifier, progressMonitor);

			// The type change is applied to the passed object, so it has to be a working copy.
			// This check and the null checks for both types throw before the server is called.
			if (!workItem.isWorkingCopy()) {
				throw Errors.createError("Work item ''{0}'' ({1}) is not a working copy!", //$NON-NLS-1$
						workItem.getHTMLSummary().toString(), workItem.getId());
			}
			if (oldWorkItemType == null) {
				throw Errors.createError(
						"Failed to resolve current work item type ''{0}'' of work item ''{1}'':''{2}''!", //$NON-NLS-1$
						oldTypeIdentifier, workItem.getId(), workItem.getHTMLSummary().toString());
			}
			if (newWorkItemType == null) {
				throw Errors.createError(
						"Failed to resolve new work item type ''{0}'' for work item ''{1}'':''{2}''!", //$NON-NLS-1$
						newTypeIdentifier, workItem.getId(), workItem.getHTMLSummary().toString());
			}

			// Returns the server's boolean result for the change from the old type to the new one.
			return workItemServer.updateWorkItemType(workItem, newWorkItemType, oldWorkItemType,
					progressMonitor);

		} catch (TeamRepositoryException e) {
			// Repository failures produce an error naming the summary and both type ids.
			throw Errors.createError(e, "Failed to update work item ''{0}'' from type ''{1}'' to ''{2}''!", //$NON-NLS-1$
					workItem.getHTMLSummary().toString(), oldTypeIdentifier, newTypeIdentifier);
		}
	}
}
