package de.welvenor.rtc.api.javascript.v0;

import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.registry.IEndPointDescriptor;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.workitem.common.ISaveParameter;
import com.ibm.team.workitem.common.model.IAttachment;
import com.ibm.team.workitem.common.model.ICategory;
import com.ibm.team.workitem.common.model.ICategoryHandle;
import com.ibm.team.workitem.common.model.IResolution;
import com.ibm.team.workitem.common.model.IState;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemReferences;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.common.workflow.IStateGroup;
import com.ibm.team.workitem.common.workflow.IWorkflowAction;
import com.ibm.team.workitem.common.workflow.IWorkflowInfo;

import de.welvenor.composer.processor.rtc.workflowconfiguration.AssociatedElement;
import de.welvenor.composer.processor.rtc.workflowconfiguration.IExecutableElement;
import de.welvenor.composer.processor.rtc.workflowconfiguration.SuccessorReference;
import de.welvenor.composer.processor.rtc.workflowconfiguration.WorkflowElement;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Helper for scripts to create, find, link, tag and save work items.
 * All work item operations are delegated to an {@link IWorkItemService}.
 */
@Deprecated
public class WorkItemsHelper {

	/*
	 * String is toLowerCase(ROOT)
	 */
	public static final String TAG_INCOMPLETE = "incomplete-work-item";

	/**
	 * The work item used as generating work item when none is passed.
	 */
	private final IWorkItem currentWorkItem;

	/**
	 * The service providing the rtc-specific implementation.
	 */
	private final IWorkItemService workItemService;

	/**
	 * Checks whether the work item carries the given tag (compared in lower case).
	 */
	public static boolean hasTag(final IWorkItem workItem, final String tag) {
		// Only the given tag is lowercased, and stored tags are compared as they are. It therefore
		// matches only tags stored in lower case, which is how setTag stores them.
		return workItem.getTags2().contains(tag.toLowerCase(Locale.ROOT));
	}

	/**
	 * currentWorkItem is the fallback generating item for every create call that is given none.
	 */
	public WorkItemsHelper(final IWorkItemService workItemService, final IWorkItem currentWorkItem) {
		this.workItemService = workItemService;
		this.currentWorkItem = currentWorkItem;
	}

	/**
	 * Commits the specified work item to rtc.
	 *
	 * @param workItemToCommit work item to commit.
	 */
	public void commitWorkItem(final IWorkItem workItemToCommit) {
		// A null action commits without running a workflow action.
		workItemService.commitWorkItem(workItemToCommit, null);
	}

	/**
	 * Commits the specified work item to rtc executing the given work flow action.
	 *
	 * @param workItemToCommit work item to save.
	 * @param workflowAction   Workflow action to be run on commit.
	 */
	public void commitWorkItem(final IWorkItem workItemToCommit, final String workflowAction) {
		workItemService.commitWorkItem(workItemToCommit, workflowAction);
	}


	@Deprecated
	public IWorkItem create(final IExecutableElement executableElement) {
		// No generating item is passed, so the current work item becomes the generating item.
		return createFromExecutableElement(executableElement.getWorkItemType(), executableElement, null);
	}


	/**
	 * Creates a new work item based on the given executable element and
	 * sets the passed in generating work item reference.
	 */
	public IWorkItem create(final IExecutableElement executableElement, @CheckForNull final IWorkItem generatingWorkItem) {
		return createFromExecutableElement(executableElement.getWorkItemType(), executableElement, generatingWorkItem);
	}

	/**
	 * Creates a new work item of the specified type.
	 *
	 * @param workItemTypeId Identifier or name of the work item type to create a new work item with.
	 * @return Work item created with type workItemTypeId and the current work item as generating work item.
	 */
	@Deprecated
	public IWorkItem create(final String workItemTypeId) {
		// The null generating item makes create fall back to the current work item.
		return create(workItemTypeId, (IWorkItem) null);
	}

	/**
	 * Creates a new work item from the given associated element.
	 *
	 * @param presetWorkItemType Used if the associated element has no work item type; otherwise only checked against it.
	 * @param associatedElement  An AssociatedElement representing the work item to create.
	 * @return Work item created from the associated element with the current work item as generating work item.
	 */
	@Deprecated
	public IWorkItem create(final String presetWorkItemType, final AssociatedElement associatedElement) {
		String workItemTypeToUse = associatedElement.getWorkItemType();

		// The element's own type wins when it is set. The preset type is used only when the
		// element has none. For example, element "Task" with preset "" gives "Task", element ""
		// with preset "Defect" gives "Defect", and element "Task" with preset "Defect" logs a
		// warning and keeps "Task".
		if (Strings.isNullOrEmpty(workItemTypeToUse) || Strings.isNullOrEmpty(presetWorkItemType) || workItemTypeToUse.equals(presetWorkItemType)) {
			if (Strings.isNullOrEmpty(workItemTypeToUse)) {
				workItemTypeToUse = presetWorkItemType;
			}
		} else {
			LogFactory.getLog().warn(String.format("Attempting to overwrite work item type %s of %s with %s", workItemTypeToUse, associatedElement.getName(), presetWorkItemType));
		}
		// No generating item is passed, so the current work item becomes the generating item.
		final IWorkItem result = createFromExecutableElement(workItemTypeToUse, associatedElement, null);

		return result;
	}

	/**
	 * Creates a new work item of the specified type and sets the passed in
	 * generating work item reference (the current work item if none is passed).
	 *
	 * @param workItemTypeId
	 * @param generatingWorkItem
	 */
	public IWorkItem create(final String workItemTypeId, @CheckForNull final IWorkItem generatingWorkItem) {

		// When no generating item is passed, currentWorkItem must be non-null. Its id is stored as
		// a decimal string, so id 42 becomes "42".
		final int generatingWorkItemId = generatingWorkItem == null
				? currentWorkItem.getId()
				: generatingWorkItem.getId();
		IWorkItemType workItemType = workItemService.getWorkItemType(workItemTypeId);
		IWorkItem result = workItemService.createWorkItem(workItemType);
		workItemService.setGeneratingWorkItemId(result, String.valueOf(generatingWorkItemId));
		return result;
	}

	/**
	 * Creates a new work item of the specified type.
	 * <p/>
	 * The given <code>summary</code> is set as HTMLSummary
	 * of the newly created work item.
	 *
	 * @param workItemTypeId Identifier or name of the work item type to create a new work item with.
	 * @param summary        XMLString to be set as the HTMLSummary of the newly created work item.
	 * @return Work item created with type workItemTypeId and the given summary.
	 */
	@Deprecated
	public IWorkItem create(final String workItemTypeId, final XMLString summary) {
		// The type is resolved and the item created first. The summary is set afterwards on the
		// unsaved item.
		final IWorkItem result = create(workItemTypeId);
		result.setHTMLSummary(summary);
		return result;
	}

	@Deprecated
	public IWorkItem createAndSave(final IExecutableElement executableElement) {
		final IWorkItem result = create(executableElement);
		// The item is saved with no references and no workflow action.
		workItemService.saveWorkItem(result, null, null);
		return result;
	}

	@Deprecated
	public IWorkItem createAndSave(final String presetWorkItemType, final AssociatedElement associatedElement) {
		final IWorkItem result = create(presetWorkItemType, associatedElement);
		workItemService.saveWorkItem(result, null, null);
		return result;
	}

	@Deprecated
	public IWorkItem createAndSave(final String workItemTypeId, final XMLString summary) {
		final IWorkItem result = create(workItemTypeId, summary);
		workItemService.saveWorkItem(result, null, null);
		return result;
	}

	public URI createAttachmentURI(final int attachmentId) {
		return workItemService.createAttachmentURI(attachmentId);
	}

	/**
	 * The summary is always overwritten with the generated name after creation. Process guidance
	 * is set only when the element has a non-empty URL.
	 */
	private IWorkItem createFromExecutableElement(final String workItemTypeId, final IExecutableElement executableElement, @CheckForNull final IWorkItem generatingWorkItem) {
		final IWorkItem result = create(workItemTypeId, generatingWorkItem);
		if (mustSetWorkflowElementId(executableElement)) {
			workItemService.setWorkflowElementId(result, executableElement.getId());
		}
		result.setHTMLSummary(generateWorkItemName(executableElement));
		if (!Strings.isNullOrEmpty(executableElement.getUrl())) {
			workItemService.setStagesProcessGuidance(result, executableElement.getName(), executableElement.getUrl());
		}
		return result;
	}

	public URI createItemURI(final int workItemId) {
		return workItemService.createItemURI(workItemId);
	}

	@Deprecated
	public IWorkItem createLinkAndSave(final IExecutableElement executableElement, final IEndPointDescriptor sourceEndPoint, final IWorkItem linkTarget) {
		IWorkItem newSourceWorkItem = createFromExecutableElement(executableElement.getWorkItemType(), executableElement, null);

		if (WorkItemEndPointsHelper.isCLMLinkType(sourceEndPoint)) {
			final IWorkItem targetWorkingCopy = workItemService.getWorkingCopy(linkTarget);
			// The tag is set on the unsaved item, so it is already stored by the first save.
			setTag(newSourceWorkItem, TAG_INCOMPLETE);
			this.save(newSourceWorkItem);

			newSourceWorkItem = workItemService.getWorkingCopy(newSourceWorkItem);
			// The new item is saved with the incomplete tag before the CLM link is made, so it
			// exists in the repository when linked. If linking throws, the stored item keeps the
			// tag and can be found by it later. After each save a fresh working copy is fetched,
			// because the copy just saved is not reused.
			linkWorkingCopiesCLM(newSourceWorkItem, sourceEndPoint, targetWorkingCopy); // also saves the working copies
			newSourceWorkItem = workItemService.getWorkingCopy(newSourceWorkItem);
			// The tag is removed from a fresh working copy taken after the link save, and then
			// saved once more.
			removeTag(newSourceWorkItem, TAG_INCOMPLETE);
			this.save(newSourceWorkItem);

			return newSourceWorkItem;
		}

		// For non-CLM links the new item is still unsaved here. Linking and the first save happen
		// together in one save, and no incomplete tag is set.
		return linkWorkingCopiesSimple(newSourceWorkItem, sourceEndPoint, linkTarget);
	}

	@CheckForNull
	public IIteration findIterationByPath(final IProjectArea projectArea, final String iterationPath, boolean includeArchived) {
		// "//Main//Sprint 1/" becomes "Main//Sprint 1", and the split then collapses the repeated
		// slashes into ["Main", "Sprint 1"].
		final String cleanPath = iterationPath.replaceAll("(?:^/+|/+$)", ""); // remove leading and trailing slashes

		// The split uses "/+", so a run of slashes inside the path counts as one separator.
		final String[] iterationPathComponents = cleanPath.split("/+");

		// A single component such as "Main" is rejected here, and so is an empty or all-slash
		// path, which splits into one empty component. In both cases the method logs and returns
		// null.
		if (iterationPathComponents.length < 2) {
			LogFactory.getLog().error(String.format("Invalid iteration path '%s'! An iteration path needs a least two elements, a timeline and an iteration.",
					iterationPath));
			return null;
		}

		return workItemService.findIterationByPath(projectArea, iterationPathComponents, includeArchived);
	}

	public IProjectArea findProjectAreaByName(final String projectName) {
		return workItemService.findProjectAreaByName(projectName);
	}

	public ITeamArea findTeamArea(final IWorkItem workItem, final String teamAreaName) {
		// This searches the team areas of the item's own project area. It returns the first one
		// whose name matches exactly, case included, and null if none matches. Entries that are
		// not ITeamArea are skipped.
		for (final Object current : ((IProjectArea) workItem.getProjectArea()).getTeamAreas()) {
			if (current instanceof ITeamArea) {
				final String currentName = ((ITeamArea) current).getName();
				if (currentName.equals(teamAreaName)) {
					return (ITeamArea) current;
				}
			}
		}
		return null;
	}


	@CheckForNull
	public IWorkItem findWorkItemById(final int id) {
		return workItemService.findWorkItemById(id);
	}

	public IWorkItem[] findWorkItemsByAttributes(final Object[] keyValueArray, final IProjectAreaHandle projectAreaHandle, final int fromWorkItemId, final int limit) {
		final Map<String, Object> attributes = new HashMap<String, Object>();
		String currentKey = null;

		// Entries alternate between key and value. For example, ["owner", u, "state", s] gives
		// {owner=u, state=s}. An odd length is rejected before any parsing. An empty array passes
		// an empty map to the service. If a key repeats, the later value replaces the earlier one.
		if (keyValueArray.length % 2 != 0) {
			throw new RuntimeException("Invalid attributes array! The attributes array needs to be even.");
		}

		int count = 0;
		for (Object current : keyValueArray) {
			// An even position holds a key and an odd position holds its value.
			if (count % 2 == 0) { // this is a key
				// The key is stored as its toString() value, so non-string keys are accepted. A
				// null key element throws at this call.
				currentKey = current.toString();
			} else { // this is a value

				if (currentKey == null) {
					throw new RuntimeException("Cannot set a null attribute id!");
				}
				attributes.put(currentKey, current);

				// The key is cleared after use, so every value needs its own preceding key.
				currentKey = null;
			}
			count++;
		}
		final Collection<IWorkItem> result = workItemService.findWorkItemsByAttributes(attributes, projectAreaHandle, fromWorkItemId, limit);
		// The collection from the service is copied into an array of exactly its size.
		return result.toArray(new IWorkItem[result.size()]);
	}

	/**
	 * Tries to find all the work items that are based on the workflow element with the specified identifier.
	 *
	 * @param elementToFind value of the <code>workflowElementId</code> property of the work items to find.
	 * @return All work items found that match the above condition.
	 */
	@Deprecated
	public IWorkItem[] findWorkItemsByWorkflowElementId(final String elementToFind) {
		final Collection<IWorkItem> result = workItemService.findWorkItemsByWorkflowElementId(elementToFind);
		return result.toArray(new IWorkItem[result.size()]);
	}

	/**
	 * Tries to find all the work items that are based on the workflow element with the specified identifier.
	 *
	 * @param elementToFind value of the <code>workflowElementId</code> property of the work items to find.
	 * @return All work items found that match the above condition.
	 */
	public IWorkItem[] findWorkItemsByWorkflowElementId(final String elementToFind, final IProjectAreaHandle projectAreaHandle) {
		final Collection<IWorkItem> result = workItemService.findWorkItemsByWorkflowElementId(elementToFind, projectAreaHandle);
		return result.toArray(new IWorkItem[result.size()]);
	}

	/**
	 * Tries to find all the work items that are based on the workflow element with the specified identifier.
	 *
	 * @param elementToFind value of the <code>workflowElementId</code> property of the work items to find.
	 * @param projectAreaHandle
	 * @param fromWorkItemId
	 * @param limit
	 * @return All work items found that match the above condition.
	 */
	public IWorkItem[] findWorkItemsByWorkflowElementId(final String elementToFind, final IProjectAreaHandle projectAreaHandle, final int fromWorkItemId, final int limit) {
		final Collection<IWorkItem> result = workItemService.findWorkItemsByWorkflowElementId(elementToFind, projectAreaHandle, fromWorkItemId, limit);
		return result.toArray(new IWorkItem[result.size()]);
	}

	/**
	 * Tries to find all the work items with the specified type within the specified project area.
	 *
	 * @param workItemTypeId    Identifier or name of the work item type.
	 * @param projectAreaHandle Identifier of the target project area to search within.
	 * @return All work items of the specified work item type within the specified target project area.
	 */
	public IWorkItem[] findWorkItemsByWorkItemTypeId(final String workItemTypeId, final IProjectAreaHandle projectAreaHandle) {
		final Collection<IWorkItem> result = workItemService.findWorkItemsByWorkItemTypeId(workItemTypeId, projectAreaHandle);
		return result.toArray(new IWorkItem[result.size()]);
	}

	/**
	 * Tries to find all the work items with the specified type within the specified project area.
	 *
	 * @param workItemTypeId    Identifier or name of the work item type.
	 * @param projectAreaHandle Identifier of the target project area to search within.
	 * @param fromWorkItemId
	 * @param limit
	 * @return All work items of the specified work item type within the specified target project area.
	 */
	public IWorkItem[] findWorkItemsByWorkItemTypeId(final String workItemTypeId, final IProjectAreaHandle projectAreaHandle, final int fromWorkItemId, final int limit) {
		final Collection<IWorkItem> result = workItemService.findWorkItemsByWorkItemTypeId(workItemTypeId, projectAreaHandle, fromWorkItemId, limit);
		return result.toArray(new IWorkItem[result.size()]);
	}

	public XMLString generateWorkItemName(final IExecutableElement eElement) {
		// An empty insert text leaves out the middle part, giving "shortName: name".
		return generateWorkItemName(eElement, "");
	}

	public XMLString generateWorkItemName(final IExecutableElement eElement, final IWorkItem parent) {
		// The parent's summary is inserted as XML text and shortened by the same rule as any other
		// insert text.
		return generateWorkItemName(eElement, parent.getHTMLSummary().getXMLText());
	}

	/**
	 * Builds "shortName: insertText: name", leaving out the parts that are empty. The short name
	 * is entity-encoded and the name is entity-decoded before they are appended.
	 */
	public XMLString generateWorkItemName(final IExecutableElement eElement, final String insertText) {
		StringBuffer s = new StringBuffer();
		String sn = eElement.getShortName();
		// An empty or null short name leaves out the leading "shortName: " part.
		if (!Strings.isNullOrEmpty(sn)) {
			sn = Strings.encodeHtmlEntities(sn);
			s.append(sn).append(": ");
		}
		if (!Strings.isNullOrEmpty(insertText)) {
			String insertEncodedText = Strings.encodeHtmlEntities(insertText);
			// The length test uses the entity-encoded text, so a short text full of "&" or "<" can
			// still be cut. For example, "Requirement Review Board" (24 characters) becomes
			// "Requirement ...", which is its first 12 characters plus "...". "Short note" (10
			// characters) is appended unchanged.
			if (insertEncodedText.length() > 15) {
				final String insertDecodedText = Strings.decodeHtmlEntities(insertEncodedText.substring(0, 12));
				// The cut text is decoded again after cutting, and then "..." marks the
				// truncation.
				s.append(insertDecodedText).append("...");
			} else {
				s.append(insertText);
			}
			s.append(": ");
		}

		String d = eElement.getName();
		// The name is decoded, while the short name above is encoded, so the two parts are handled
		// in opposite directions.
		d = Strings.decodeHtmlEntities(d);
		s.append(d);
		return XMLString.createFromXMLText(s.toString());
	}

	@CheckForNull
	public Identifier<IWorkflowAction> getActionForTargetState(final IProjectAreaHandle projectAreaHandle, final String workItemTypeId, final String currentStateId, final String targetStateId) {
		return workItemService.getActionForTargetState(projectAreaHandle, workItemTypeId, currentStateId, targetStateId);
	}

	@Nonnull
	public IAttachment[] getAttachments(final IWorkItem source) {
		final Collection<IAttachment> attachments = workItemService.getAttachments(source);
		return attachments.toArray(new IAttachment[attachments.size()]);
	}

	public ICategory getCategoryFromHandle(final ICategoryHandle catHandle) {
		return workItemService.getCategoryFromHandle(catHandle);
	}

	/**
	 * Retrieves the identifier of the category with the specified hierarchical name within the current project area.
	 *
	 * @param hierarchicalCategoryName name to find the corresponding category and its identifier in the current project area.
	 * @return Identifier of category with hierarchical name found or null if none could be found.
	 */
	@Deprecated
	public ICategoryHandle getCategoryHandle(final String hierarchicalCategoryName) {
		return workItemService.getCategoryHandle(hierarchicalCategoryName);
	}

	/**
	 * Retrieves the identifier of the category with the specified hierarchical name within the specified project area.
	 *
	 * @param hierarchicalCategoryName name to find the corresponding category and its identifier within the specified project area.
	 * @param projectAreaHandle        project area to search within.
	 * @return Identifier of category with hierarchical name found or null if none could be found.
	 */
	public ICategoryHandle getCategoryHandle(final String hierarchicalCategoryName, final IProjectAreaHandle projectAreaHandle) {
		return workItemService.getCategoryHandle(hierarchicalCategoryName, projectAreaHandle);
	}

	public IWorkItem[] getCreatedWorkItemReferencesByEndPoint(final ISaveParameter saveParameter, final IEndPointDescriptor endPoint) {
		// Only references added or removed by this save are looked at, not all existing links.
		final IWorkItemReferences references = saveParameter.getNewReferences();

		// When the save carries no new references, this returns an empty array rather than null.
		if (references == null)
			return new IWorkItem[0];

		final List<IReference> itemReferences = references.getCreatedReferences(endPoint);

		return resolveWorkItemReferences(itemReferences);
	}

	public IWorkItem[] getDeletedWorkItemReferencesByEndPoint(final ISaveParameter saveParameter, final IEndPointDescriptor endPoint) {
		final IWorkItemReferences references = saveParameter.getNewReferences();

		// When the save carries no new references, this returns an empty array rather than null.
		if (references == null)
			return new IWorkItem[0];

		final List<IReference> itemReferences = references.getDeletedReferences(endPoint);

		return resolveWorkItemReferences(itemReferences);
	}

	/**
	 * Retrieves all work flow elements recursively being successors of the provided work flow element.
	 *
	 * @param element work flow element to retrieve all successors for.
	 * @return all work flow elements recursively being successors of the provided work flow element.
	 */
	public WorkflowElement[] getDirectAndIndirectSuccessors(final WorkflowElement element) {
		final Collection<WorkflowElement> result = getDirectAndIndirectSuccessorsInternal(element);

		return result.toArray(new WorkflowElement[result.size()]);
	}

	/**
	 * The walk is depth-first and lists each successor before its own successors. An element
	 * reachable by several paths is listed once per path. For example, A→B, A→C and B→C gives [B,
	 * C, C].
	 */
	private Collection<WorkflowElement> getDirectAndIndirectSuccessorsInternal(final WorkflowElement element) {
		final Collection<WorkflowElement> result = new ArrayList<WorkflowElement>();

		for (final SuccessorReference successor : element.getSuccessors()) {
			final WorkflowElement workflowElement = successor.getWorkflowElement();
			result.add(workflowElement);

			result.addAll(getDirectAndIndirectSuccessorsInternal(workflowElement));
		}
		return result;
	}

	@Deprecated
	public IWorkItem[] getGeneratedWorkItems() {
		return getGeneratedWorkItems(currentWorkItem);
	}


	/**
	 * Returns an array of work items generated by an existing work item.
	 *
	 * @param workItem
	 * @see #getGeneratedWorkItems(IWorkItem, IProjectAreaHandle)
	 */
	@Deprecated
	public IWorkItem[] getGeneratedWorkItems(final IWorkItem workItem) {
		final Collection<IWorkItem> results = workItemService.getGeneratedWorkItems(workItem);
		return results.toArray(new IWorkItem[results.size()]);
	}

	/**
	 * Returns an array of work items generated by an existing work item
	 * filtered by the passed target project area.
	 *
	 * @param workItem
	 * @param projectAreaHandle project area filter
	 */
	public IWorkItem[] getGeneratedWorkItems(final IWorkItem workItem, final IProjectAreaHandle projectAreaHandle) {
		final Collection<IWorkItem> results = workItemService.getGeneratedWorkItems(workItem, projectAreaHandle);
		return results.toArray(new IWorkItem[results.size()]);
	}

	public List<IIteration> getIterations(@CheckForNull final IIterationHandle[] iterationIdentifiers, final boolean includeArchived) {
		return workItemService.getIterations(iterationIdentifiers, includeArchived);
	}

	public IWorkItem getOrCreateAndLink(final IExecutableElement eElem, final IEndPointDescriptor sourceEndPoint, final IWorkItem linkTarget) {
		// Existing items are looked up on the target's side of the link, under the opposite end
		// point. The first one whose workflow element id equals eElem's id is returned as is,
		// without being saved again. Only when none matches is a new item created, linked and
		// saved.
		final IEndPointDescriptor targetEndPoint = WorkItemEndPointsHelper.getOppositeEndPointDescriptor(sourceEndPoint);
		// Search in all workItems linked via targetEndPoint to check if there is already one based on eElem
		final Collection<IWorkItem> referencedWorkItems = workItemService.getReferencedWorkItems(linkTarget, targetEndPoint);
		// The loop returns on the first match, so if several linked items share the element id,
		// only one is returned.
		for (final IWorkItem child : referencedWorkItems) {
			final String workflowElementId = workItemService.getWorkflowElementId(child);
			if (eElem.getId().equals(workflowElementId))
				return child;
		}
		return createLinkAndSave(eElem, sourceEndPoint, linkTarget);
	}

	@CheckForNull
	public IProjectArea getProjectAreaFromHandle(final IProjectAreaHandle projectAreaHandle) {
		// This may return null when the handle cannot be resolved.
		return workItemService.getProjectAreaFromHandle(projectAreaHandle);
	}

	@CheckForNull
	private IReference getReference(final IWorkItemReferences references, final IEndPointDescriptor endPointDescriptor, final IWorkItem targetWorkItem) {
		for (final IReference current : references.getReferences(endPointDescriptor)) {
			final IWorkItem currentTarget = workItemService.getReferencedWorkItem(current);
			// References are matched by work item id, so any copy of the target matches.
			// References that resolve to no work item are skipped.
			if (currentTarget != null && currentTarget.getId() == targetWorkItem.getId()) {
				return current;
			}
		}
		return null;
	}

	/**
	 * Retrieves the identifier of a work item resolution with the specified identifier within the specified project area.
	 *
	 * @param projectAreaHandle
	 * @param workItemTypeId
	 * @param resolutionId
	 * @return identifier of the resolution with the specified identifier, null, if no resolution with specified identifier exists.
	 */
	@CheckForNull
	public Identifier<IResolution> getResolutionById(final IProjectAreaHandle projectAreaHandle, final String workItemTypeId, final String resolutionId) {
		return workItemService.getResolutionById(projectAreaHandle, workItemTypeId, resolutionId);
	}

	/**
	 * Retrieves the identifier of a work item resolution with the specified name within the specified project area.
	 *
	 * @param projectAreaHandle
	 * @param workItemTypeId
	 * @param resolutionName
	 * @return identifier of the resolution with the specified name, null, if no resolution with specified name exists.
	 */
	@CheckForNull
	public Identifier<IResolution> getResolutionByName(final IProjectAreaHandle projectAreaHandle, final String workItemTypeId, final String resolutionName) {
		return workItemService.getResolutionByName(projectAreaHandle, workItemTypeId, resolutionName);
	}

	/**
	 * Retrieves the identifier of a work item state with the specified identifier.
	 *
	 * @param projectAreaHandle
	 * @param workItemTypeId
	 * @param stateId
	 * @return identifier of the state with the specified identifier, null, if no state with specified identifier exists.
	 */
	@CheckForNull
	public Identifier<IState> getStateById(final IProjectAreaHandle projectAreaHandle, final String workItemTypeId, final String stateId) {
		return workItemService.getStateById(projectAreaHandle, workItemTypeId, stateId);
	}

	/**
	 * Retrieves the identifier of a work item state with the specified name.
	 *
	 * @param projectAreaHandle
	 * @param workItemTypeId
	 * @param stateName
	 * @return identifier of the state with the specified name, null, if no state with specified name exists.
	 */
	@CheckForNull
	public Identifier<IState> getStateByName(final IProjectAreaHandle projectAreaHandle, final String workItemTypeId, final String stateName) {
		return workItemService.getStateByName(projectAreaHandle, workItemTypeId, stateName);
	}

	/**
	 * Retrieves the state group of a specific state. The state group for a state can
	 * be influenced by a resolution.
	 *
	 * @param projectAreaHandle
	 * @param workItemTypeId
	 * @param state             the state to retrieve the corresponding group for.
	 * @param resolution        resolution to check in case the state group depends on it.
	 * @return the state group of the state or null if no such group exists.
	 */
	@CheckForNull
	public IStateGroup getStateGroupByState(final IProjectAreaHandle projectAreaHandle, final String workItemTypeId, final Identifier<IState> state, final @CheckForNull Identifier<IResolution> resolution) {
		return workItemService.getStateGroupByState(projectAreaHandle, workItemTypeId, state, resolution);
	}

	/**
	 * Retrieves the state group of the current state of the work item. The state group for a state can
	 * be influenced by a resolution.
	 *
	 * @param workItem the work item to retrieve the corresponding group for.
	 * @return the state group of the work item's state or null if no such group exists.
	 */
	@CheckForNull
	public IStateGroup getStateGroupByWorkItem(final IWorkItem workItem) {
		return workItemService.getStateGroupByWorkItem(workItem);
	}

	/**
	 * Retrieves the identifier of a work item state resolution with the specified identifier within the specified state.
	 *
	 * @param projectAreaHandle
	 * @param workItemTypeId
	 * @param state             state to find resolutions within.
	 * @param resolutionId
	 * @return the identifier of the resolution with the specified identifier, null, if no such resolution exists.
	 */
	@CheckForNull
	public Identifier<IResolution> getStateResolutionById(final IProjectAreaHandle projectAreaHandle, final String workItemTypeId, final Identifier<IState> state, final String resolutionId) {
		return workItemService.getStateResolutionById(projectAreaHandle, workItemTypeId, state, resolutionId);
	}

	/**
	 * Retrieves the identifier of a work item state resolution with the specified name within the specified state.
	 *
	 * @param projectAreaHandle
	 * @param workItemTypeId
	 * @param state             state to find resolutions within.
	 * @param resolutionName
	 * @return the identifier of the resolution with the specified name, null, if no resolution with specified name exists.
	 */
	@CheckForNull
	public Identifier<IResolution> getStateResolutionByName(final IProjectAreaHandle projectAreaHandle, final String workItemTypeId, final Identifier<IState> state, final String resolutionName) {
		return workItemService.getStateResolutionByName(projectAreaHandle, workItemTypeId, state, resolutionName);
	}

	/**
	 * Retrieves a List of all timelines on the given projectArea.
	 *
	 * @param projectArea
	 * @return List of all timelines on the given projectArea
	 */
	public List<IDevelopmentLine> getTimelines(final IProjectArea projectArea) {
		return workItemService.getDevelopmentLines(projectArea);
	}

	/**
	 * Retrieves the work item workflow using the work item type id
	 *
	 * @param projectAreaHandle
	 * @param workItemTypeId
	 * @return the work item workflow
	 */
	@CheckForNull
	public IWorkflowInfo getWorkflowByWorkItemTypeId(final IProjectAreaHandle projectAreaHandle, final String workItemTypeId) {
		return workItemService.getWorkflowByWorkItemTypeId(projectAreaHandle, workItemTypeId);
	}

	/**
	 * Gets the {@link IWorkflowInfo} of the passed {@link IWorkItem}.
	 *
	 * @param workItem
	 * @return {@link IWorkflowInfo} of the passed work item
	 */
	public IWorkflowInfo getWorkflowInfo(final IWorkItem workItem) {
		return workItemService.getWorkflowInfo(workItem);
	}

	/**
	 * Returns a working copy of the passed {@link IWorkItem}.
	 *
	 * @param originalWorkItem the item to create a working copy from
	 * @return a working copy of this {@link IWorkItem}
	 */
	public IWorkItem getWorkingCopy(final IWorkItem originalWorkItem) {
		return workItemService.getWorkingCopy(originalWorkItem);
	}

	@CheckForNull
	public boolean isInClosedStateGroup(final IWorkItem workItem) {
		return workItemService.isInClosedStateGroup(workItem);
	}

	@CheckForNull
	public boolean isInOpenStateGroup(final IWorkItem workItem) {
		return workItemService.isInOpenStateGroup(workItem);
	}

	@CheckForNull
	public boolean isInProgressStateGroup(final IWorkItem workItem) {
		return workItemService.isInProgressStateGroup(workItem);
	}

	@CheckForNull
	public boolean isInStateGroupById(final IWorkItem workItem, final String groupId) {
		return workItemService.isInStateGroupById(workItem, groupId);
	}

	@CheckForNull
	public boolean isInStateGroupByName(final IWorkItem workItem, final String groupName) {
		return workItemService.isInStateGroupByName(workItem, groupName);
	}

	public IWorkItem link(final IWorkItem sourceWorkItem, final IEndPointDescriptor sourceEndPoint, final IWorkItem targetWorkItem) {
		final IWorkItem sourceWorkItemCopy = workItemService.getWorkingCopy(sourceWorkItem);

		if (WorkItemEndPointsHelper.isCLMLinkType(sourceEndPoint)) {
			// CLM links need a working copy of both ends, because both are handed to the service
			// for linking.
			final IWorkItem targetWorkItemCopy = workItemService.getWorkingCopy(targetWorkItem);
			return linkWorkingCopiesCLM(sourceWorkItemCopy, sourceEndPoint, targetWorkItemCopy);
		}

		// For non-CLM links the target is passed as given, with no working copy taken. Only the
		// source copy is changed and saved.
		return linkWorkingCopiesSimple(sourceWorkItemCopy, sourceEndPoint, targetWorkItem);
	}

	private IWorkItem linkWorkingCopiesCLM(final IWorkItem sourceWorkItemCopy, final IEndPointDescriptor sourceEndPoint, final IWorkItem targetWorkItemCopy) {
		IWorkItem sourceItem = sourceWorkItemCopy;
		IWorkItem targetItem = targetWorkItemCopy;
		IEndPointDescriptor endPointDescriptor = sourceEndPoint;

		// Only the item passed to the service as source is saved here. When the roles are swapped,
		// the original target is the one written, and its backlinks are updated by the service.
		if (WorkItemEndPointsHelper.isTrackedByLinkType(sourceEndPoint)) { // a tracked-by link is created as a TRACKS_WORK_ITEM link from the target to the source
			sourceItem = targetWorkItemCopy;
			targetItem = sourceWorkItemCopy;
			endPointDescriptor = WorkItemEndPointsHelper.TRACKS_WORK_ITEM;
		}

		// The service returns references for both ends, and only the first element is passed to
		// the save here.
		final IWorkItemReferences[] references = workItemService.linkWorkItems(sourceItem, endPointDescriptor, targetItem);
		workItemService.saveWorkItemAndUpdateBacklinks(sourceItem, references[0], null);
		// This always returns the caller's source copy, even when the roles were swapped and that
		// copy was not the one saved.
		return sourceWorkItemCopy;
	}

	private IWorkItem linkWorkingCopiesSimple(final IWorkItem sourceWorkItemCopy, final IEndPointDescriptor sourceEndPoint, final IWorkItem targetWorkItem) {
		final IWorkItemReferences[] references = workItemService.linkWorkItems(sourceWorkItemCopy, sourceEndPoint, targetWorkItem);
		// Only the first element of the returned references array is used, and it is saved with
		// the source copy.
		workItemService.saveWorkItem(sourceWorkItemCopy, references[0], null);
		return sourceWorkItemCopy;
	}

	private boolean mustSetWorkflowElementId(final IExecutableElement executableElement) {
		// Only these two element kinds get a workflow element id. That id is what
		// findWorkItemsByWorkflowElementId and getOrCreateAndLink match on.
		return executableElement instanceof AssociatedElement ||
				executableElement instanceof WorkflowElement;
	}

	public boolean removeIncompleteTag(final IWorkItem workItem) {
		// An existing working copy is reused, and otherwise a new one is taken. The item is saved
		// even when the tag was absent and nothing changed.
		IWorkItem workItemCopy = workItem.isWorkingCopy()
				? workItem
				: getWorkingCopy(workItem);
		final boolean result = removeTag(workItemCopy, TAG_INCOMPLETE);
		// This save happens even when removeTag returned false.
		save(workItemCopy);
		return result;
	}

	public IWorkItem removeLink(final IWorkItem sourceWorkItem, final IEndPointDescriptor sourceEndPoint, final IWorkItem targetWorkItem) {
		// Working copies
		final IWorkItem sourceWorkItemCopy = getWorkingCopy(sourceWorkItem);
		final IWorkItem targetWorkItemCopy = getWorkingCopy(targetWorkItem);

		// References
		final IWorkItemReferences sourceWorkItemReferences = workItemService.getWorkItemReferences(sourceWorkItemCopy);
		// The link is looked up from both sides. The source holds it under sourceEndPoint, and the
		// target holds it under the opposite end point. Each side is edited and saved only if its
		// own reference was found, so a one-sided link is still removed.
		final IReference referenceToRemoveOnSource = getReference(sourceWorkItemReferences, sourceEndPoint, targetWorkItem);

		final IWorkItemReferences targetWorkItemReferences = workItemService.getWorkItemReferences(targetWorkItemCopy);
		final IReference referenceToRemoveOnTarget = getReference(targetWorkItemReferences, WorkItemEndPointsHelper.getOppositeEndPointDescriptor(sourceEndPoint), sourceWorkItem);

		// Removal
		if (referenceToRemoveOnSource != null) {
			// The reference is removed from the fetched references before that same object is
			// passed to the save, so the removal is written.
			sourceWorkItemReferences.remove(referenceToRemoveOnSource);
			workItemService.saveWorkItem(sourceWorkItemCopy, sourceWorkItemReferences, null);
		}
		if (referenceToRemoveOnTarget != null) {
			// The target side is saved separately, with its own references, after the source side.
			targetWorkItemReferences.remove(referenceToRemoveOnTarget);
			workItemService.saveWorkItem(targetWorkItemCopy, targetWorkItemReferences, null);
		}
		// This returns the caller's item, not the working copy that was saved.
		return sourceWorkItem;
	}

	public boolean removeTag(final com.ibm.team.workitem.common.model.IWorkItem workItem, final String tag) {
		@SuppressWarnings("unchecked")
		final List<String> tags = workItem.getTags2();
		// The tag is removed using the same Locale.ROOT lowercasing as setTag, so any spelling of
		// the tag removes the stored lowercase entry. This returns true only if something was
		// removed.
		final String lcTag = tag.toLowerCase(Locale.ROOT);
		if (tags.remove(lcTag)) {
			workItem.setTags2(tags);
			return true;
		}
		return false;
	}

	private IWorkItem[] resolveWorkItemReferences(final Collection<IReference> itemReferences) {
		final List<IWorkItem> workItems = new ArrayList<IWorkItem>();

		// References whose work item cannot be resolved are dropped, so the result can be shorter
		// than the input.
		for (final IReference reference : itemReferences) {
			IWorkItem referencedWorkItem = workItemService.getReferencedWorkItem(reference);
			if (referencedWorkItem != null) {
				workItems.add(referencedWorkItem);
			}
		}
		return workItems.toArray(new IWorkItem[workItems.size()]);
	}

	/**
	 * Stores the work item passed to this method
	 * and the modifications done to it in the repository.
	 *
	 * @param workItem
	 */
	public void save(final IWorkItem workItem) {
		// This saves without references or a workflow action, so existing links stay as they are.
		workItemService.saveWorkItem(workItem, null, null);
	}

	/**
	 * Stores the work item passed to this method
	 * and the modifications done to it in the repository.
	 *
	 * @param workItem
	 * @param references a collection of {@link IReference IReferences} to modify upon save.
	 */
	public void save(final IWorkItem workItem, final IWorkItemReferences references) {
		workItemService.saveWorkItem(workItem, references, null);
	}

	public void save(final IWorkItem workItem, final IWorkItemReferences references, final String workflowAction) {
		workItemService.saveWorkItem(workItem, references, workflowAction);
	}

	/**
	 * Stores the work item passed to this method
	 * and the modifications done to it in the repository.
	 *
	 * @param workItem
	 * @param workflowAction workflow action
	 */
	public void save(final IWorkItem workItem, final String workflowAction) {
		// No references are passed, so only the item and the given workflow action are applied.
		workItemService.saveWorkItem(workItem, null, workflowAction);
	}

	/**
	 * Sets the breakdown identifier property of the work item.
	 *
	 * @param workItem
	 * @param breakdownIdentifier the breakdown identifier to set
	 */
	public void setBreakdownIdentifier(final IWorkItem workItem, final String breakdownIdentifier) {
		workItemService.setBreakdownIdentifier(workItem, breakdownIdentifier);
	}

	public boolean setIncompleteTag(final IWorkItem workItem) {
		// As in removeIncompleteTag, the item is saved whether or not the tag was already present.
		IWorkItem workItemCopy = workItem.isWorkingCopy()
				? workItem
				: getWorkingCopy(workItem);
		final boolean result = setTag(workItemCopy, TAG_INCOMPLETE);
		// This save happens even when setTag returned false.
		save(workItemCopy);
		return result;
	}

	public boolean setTag(final IWorkItem workItem, final String tag) {
		@SuppressWarnings("unchecked")
		final List<String> tags = workItem.getTags2();
		// Locale.ROOT keeps the lowercasing independent of the default locale. Without it, a
		// Turkish default locale would turn "I" into a dotless i, and the same tag would not match
		// later. This returns true only if the tag was added. setTags2 is not called when the tag
		// is already present, so it never stores a duplicate.
		final String lcTag = tag.toLowerCase(Locale.ROOT);
		if (!tags.contains(lcTag)) {
			tags.add(lcTag);
			workItem.setTags2(tags);
			return true;
		}
		return false;
	}

	/**
	 * Sets target project area in which new work items can be created using the {@link #create(String)} and {@link #create(String, XMLString)} methods.
	 *
	 * @param projectAreaName Name of the project area to be the target project area.
	 * @return the result reported by the work item service.
	 */
	public String setTargetProjectArea(final String projectAreaName) {
		return workItemService.setTargetProjectArea(projectAreaName);
	}

	/**
	 * Updates the WorkItemType of a WorkItem.
	 *
	 * @param workItem              work item to update
	 * @param newTypeId             id of the new type
	 * @return true, if the WorkItemType was actually
	 * changed, false otherwise
	 */
	public boolean updateWorkItemType(final IWorkItem workItem, final String newTypeId) {
		return workItemService.updateWorkItemType(workItem, newTypeId);
	}

}
