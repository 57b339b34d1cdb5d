package de.welvenor.rtc.services.api.facade.impl;

import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemType;

import de.welvenor.rtc.common.api.facade.IApiService;
import de.welvenor.rtc.common.api.facade.IAttributesService;
import de.welvenor.rtc.common.api.facade.IStagesProcessService;
import de.welvenor.rtc.common.api.facade.IWorkItemsService;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Default implementation for {@link IStagesProcessService}.
 */
public class StagesProcessService implements IStagesProcessService {

	private static final Log LOG = LogFactory.getLog(StagesProcessService.class);

	private final IAttributesService attributesService;
	private final IWorkItemsService workItemsService;

	StagesProcessService(final IApiService apiService) {
		this.attributesService = apiService.getAttributesService();
		this.workItemsService = apiService.getWorkItemsService();
	}

	/**
	 * Creates a new work item with properties from Stages.
	 *
	 * @param workItemType
	 *        - The work item type
	 * @param workflowElementId
	 *        - The ID of the associated workflow element
	 * @param generatingWorkItemId
	 *        - The ID of the generating work item
	 * @param processGuidanceUrl
	 *        - The URL of the process guidance
	 * @param processGuidanceName
	 *        - The name of the process guidance
	 * @param breakdownElementIdentifier
	 *        - The breakdown element identifier
	 * @return - The created work item
	 */
	public IWorkItem createWorkflowWorkItem(final IWorkItemType workItemType,
			final String workflowElementId, final Integer generatingWorkItemId,
			final String processGuidanceUrl, final String processGuidanceName,
			final String breakdownElementIdentifier)
	{
		// Each Stages attribute is written only when its argument is non-null. Otherwise the
		// attribute is neither created nor added to the new work item.
		final IWorkItem workItem = workItemsService.createWorkItem(workItemType);

		if (workflowElementId != null) {
			setWorkflowElementIdAttribute(workItem, workflowElementId);
		}

		if (generatingWorkItemId != null) {
			setGeneratingWorkItemIdAttribute(workItem, generatingWorkItemId);
		}

		if (processGuidanceUrl != null) {
			setStagesProcessGuidanceAttribute(workItem, processGuidanceUrl, processGuidanceName);
		}

		if (breakdownElementIdentifier != null) {
			setBreakdownIdentifierAttribute(workItem, breakdownElementIdentifier);
		}

		return workItem;
	}

	/**
	 * Returns null both when the attribute is not defined in the project area and when its value
	 * is null. Callers cannot tell the two cases apart.
	 */
	private Object getAttributeValue(final IWorkItem workItem, final String attributeId) {
		final IAttribute attribute = attributesService.getAttribute(
			workItem.getProjectArea(), attributeId);

		if (attribute != null) {
			return attributesService.getValue(workItem, attribute);
		}

		return null;
	}

	/**
	 * Gets the breakdown element identifier of an work item.
	 *
	 * @param workItem
	 *        - The {@link IWorkItem}
	 * @return - The breakdown element identifier or null, if not found
	 */
	public String getBreakdownElementIdentifier(final IWorkItem workItem) {
		// The stored value is cast to String. A non-string value throws ClassCastException.
		return (String) getAttributeValue(workItem,
				"de.welvenor.stages.rtc.attributes.breakdownIdentifier");
	}

	/**
	 * Gets the workItemId of the generating work item of an work item.
	 *
	 * @param workItem
	 *        - The {@link IWorkItem}
	 * @return - The workItemId of the generating work item or null, if not found
	 */
	public Integer getGeneratingWorkItemId(final IWorkItem workItem) {
		try {
			// The id is stored as text by setGeneratingWorkItemIdAttribute and parsed back here:
			// "42" becomes 42. Non-numeric text is logged and yields null.
			final String workItemId = (String) getAttributeValue(workItem,
					"de.welvenor.stages.rtc.attributes.generatedByWorkItemId");

			if (workItemId == null) {
				return null;
			}

			return Integer.valueOf(workItemId);
		} catch (NumberFormatException e) {
			LOG.error("Failed to read the work item ID of the generating work item of work item [" +
					workItem.getId() + "] in " + "de.welvenor.stages.rtc.attributes.generatedByWorkItemId", e);
		}

		return null;
	}

	/**
	 * Gets or creates an {@link IAttribute}.
	 *
	 * @param projectAreaHandle
	 *        - An {@link IProjectAreaHandle}
	 * @param attributeType
	 *        - The attribute type
	 * @param attributeId
	 *        - A String id to identify the {@link IAttribute}
	 * @param attributeName
	 *        - The {@link IAttribute} name
	 * @param isInternal
	 *        - Whether a newly created {@link IAttribute} is internal
	 * @return - The {@link IAttribute}
	 */
	private IAttribute getOrCreateAttribute(final IProjectAreaHandle projectAreaHandle,
			final String attributeType, final String attributeId,
			final String attributeName, final boolean isInternal)
	{
		// Looking the attribute up by id first means repeated calls reuse one definition. It is
		// created only when missing, and isInternal matters only on creation.
		final IAttribute attribute = attributesService
			.getAttribute(projectAreaHandle, attributeId);

		if (attribute != null) {
			return attribute;
		}

		return attributesService.createAttribute(projectAreaHandle, attributeType,
				attributeId, attributeName, isInternal);
	}

	/**
	 * Gets the processGuidanceId of an work item.
	 *
	 * @param workItem
	 *        - The {@link IWorkItem}
	 * @return - The processGuidanceId of the element or null, if not found
	 */
	public String getProcessGuidance(final IWorkItem workItem) {
		return (String) getAttributeValue(workItem,
				"de.welvenor.stages.rtc.attributes.processGuidanceId");
	}

	/**
	 * Gets the workflowElementId of an work item.
	 *
	 * @param workItem
	 *        - The {@link IWorkItem}
	 * @return - The workflowElementId of the element or null, if not found
	 */
	public String getWorkflowElementId(final IWorkItem workItem) {
		return (String) getAttributeValue(workItem,
				"de.welvenor.stages.rtc.attributes.workflowElementId");
	}

	/**
	 * Sets the Stages breakdown element identifier attribute value of an work item.
	 *
	 * @param workItemCopy
	 *        - The {@link IWorkItem}
	 * @param value
	 *        - The breakdown element identifier attribute value
	 */
	public void setBreakdownIdentifierAttribute(final IWorkItem workItemCopy, final String value) {
		final IAttribute attribute = getOrCreateAttribute(
			workItemCopy.getProjectArea(),
			"smallString",
			"de.welvenor.stages.rtc.attributes.breakdownIdentifier",
			"Stages Breakdown Identifier", true);

		setOrAddAttribute(workItemCopy, attribute, value);
	}

	/**
	 * Sets the Stages generating work item ID attribute value of an work item.
	 *
	 * @param workItemCopy
	 *        - The {@link IWorkItem}
	 * @param workItemId
	 *        - The ID of the generating work item
	 */
	public void setGeneratingWorkItemIdAttribute(final IWorkItem workItemCopy, final int workItemId) {
		// Stored as decimal text in a smallString attribute, for example 42 becomes "42".
		final String value = String.valueOf(workItemId);
		
		final IAttribute attribute = getOrCreateAttribute(
			workItemCopy.getProjectArea(),
			"smallString",
			"de.welvenor.stages.rtc.attributes.generatedByWorkItemId",
			"Stages Generating Work Item ID", false);

		setOrAddAttribute(workItemCopy, attribute, value);
	}

	/**
	 * Helper method to set an attribute or add and set it.
	 *
	 * @param workItemCopy - The {@link IWorkItem}
	 * @param attribute - The {@link IAttribute}
	 * @param value - The value
	 */
	private void setOrAddAttribute(final IWorkItem workItemCopy, final IAttribute attribute, final Object value) {
		// A custom attribute must be on the work item before setValue. Checking first keeps a
		// second call from adding it twice.
		if (!workItemCopy.hasAttribute(attribute)) {
			workItemCopy.addCustomAttribute(attribute);
		}

		workItemCopy.setValue(attribute, value);
	}

	/**
	 * Sets the Stages process guidance attribute value of an work item.
	 *
	 * @param workItemCopy - The {@link IWorkItem}
	 * @param url - The link target
	 * @param name - The link text
	 */
	public void setStagesProcessGuidanceAttribute(final IWorkItem workItemCopy, final String url, final String name) {
		// A null name falls back to the default link text.
		final String info = name != null ? name : "Process Guidance";
		
		// The name is escaped as XML text for the link body.
		final XMLString xmlInfo = XMLString.createFromPlainText(info);
		// escape the URL so it cannot break out of the href attribute
		final String escapedUrl = url != null ? url.replace("&", "&amp;").replace("\"", "&quot;")
				.replace("<", "&lt;").replace(">", "&gt;") : null;
		// Example: url "a?x=1&y=2" with a null name gives <a href="a?x=1&amp;y=2"
		// target="_blank">Process Guidance</a>. With a null url, %s writes the text "null" into
		// href.
		final String value = String.format("<a href=\"%s\" target=\"_blank\">%s</a>", escapedUrl, xmlInfo.getXMLText());
		final XMLString xmlValue = XMLString.createFromXMLText(value);
		
		final IAttribute attribute = getOrCreateAttribute(
				workItemCopy.getProjectArea(),
				"mediumHtml",
				"de.welvenor.stages.rtc.attributes.processGuidanceId",
				"Stages Process Guidance", false);

		// The mediumHtml attribute receives the markup as an XML text string.
		setOrAddAttribute(workItemCopy, attribute, xmlValue.getXMLText());
	}

	/**
	 * Sets the Stages workflow element id attribute value of an work item.
	 *
	 * @param workItemCopy
	 *        - The {@link IWorkItem}
	 * @param value
	 *        - The element identifier attribute value
	 */
	public void setWorkflowElementIdAttribute(final IWorkItem workItemCopy, final String value) {
		final IAttribute attribute = getOrCreateAttribute(
			workItemCopy.getProjectArea(),
			"smallString",
			"de.welvenor.stages.rtc.attributes.workflowElementId",
			"Stages Workflow Element ID", true);

		setOrAddAttribute(workItemCopy, attribute, value);
	}
}
