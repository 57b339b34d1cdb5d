package de.welvenor.rtc.api.facade.impl;

import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemType;

import de.welvenor.rtc.api.facade.IApiService;
import de.welvenor.rtc.api.facade.IAttributesService;
import de.welvenor.rtc.api.facade.IStagesProcessService;
import de.welvenor.rtc.api.facade.IWorkItemsService;

import java.util.Locale;

import javax.annotation.CheckForNull;

/**
 * Encapsulates functionality needed for a proper integration of STAGES into RTC.
 * This class provides access to work item attributes that are assigned to work
 * items during their automatic creation as a result of a STAGES workflow's invocation.
 */
public class StagesProcessService implements IStagesProcessService {
	private final IAttributesService attributesService;
	private final IWorkItemsService workItemsService;

	/**
	 * The constructor. The parent ApiServer creates the StagesProcessService, not the users.
	 * @param apiService The ApiService facade.
	 */
	StagesProcessService(IApiService apiService) {
		this.attributesService = apiService.getAttributesService();
		this.workItemsService = apiService.getWorkItemsService();
	}

	/**
	 * Creates and configures a work item of the given type.
	 * Each of the given values that is not <code>null</code> is stored in the
	 * work item as a custom attribute: the workflow element ID, the generating
	 * work item's ID, a link to the process guidance contents and the identifier
	 * of the associated breakdown element.
	 * @param workItemType The work item type of the resulting work item.
	 * @param workflowElementId The ID of the workflow element, if any.
	 * @param generatingWorkItemId ID of the generating work item, if any.
	 * @param processGuidanceUrl The URL pointing to the appropriate process guidance contents, if any.
	 * @param processGuidanceName The name of the process guidance contents, if any.
	 * @param breakdownElementIdentifier The identifier of the associated breakdown element, if any.
	 * @return The created work item.
	 */
	public IWorkItem createWorkflowWorkItem(IWorkItemType workItemType, String workflowElementId,
			Integer generatingWorkItemId, String processGuidanceUrl, String processGuidanceName,
			@CheckForNull String breakdownElementIdentifier) {
		final IWorkItem workItem = this.workItemsService.createWorkItem(workItemType);

		if (workflowElementId != null) {
			setWorkflowElementIdAttribute(workItem, workflowElementId);
		}

		// This check also guards the unboxing to int in setGeneratingWorkItemIdAttribute, which
		// would throw NullPointerException on null.
		if (generatingWorkItemId != null) {
			setGeneratingWorkItemIdAttribute(workItem, generatingWorkItemId);
		}

		// processGuidanceName is used only together with a URL; a name given without a URL is
		// dropped.
		if (processGuidanceUrl != null) {
			setStagesProcessGuidanceAttribute(workItem, processGuidanceUrl, processGuidanceName);
		}

		if (breakdownElementIdentifier != null) {
			setBreakdownIdentifierAttribute(workItem, breakdownElementIdentifier);
		}

		return workItem;
	}

	private Object getAttributeValue(IWorkItem workItem, String attributeId) {
		final IAttribute attribute = this.attributesService.getAttribute(workItem.getProjectArea(), attributeId);

		// An attribute not defined in the work item's project area reads as null, the same result
		// the getters document for a missing attribute.
		if (attribute != null) {
			return this.attributesService.getValue(workItem, attribute);
		} else {
			return null;
		}
	}

	/**
	 * Returns the identifier of the breakdown element associated to the
	 * given work item, if any.
	 * @param workItem The work item to search for the custom attribute.
	 * @return The value of the custom attribute as a String, or <code>null</code>
	 * if the attribute does not exist.
	 */
	public String getBreakdownElementIdentifier(IWorkItem workItem) {
		return (String) getAttributeValue(workItem, "de.welvenor.stages.rtc.attributes.breakdownIdentifier");
	}

	/**
	 * Returns the ID of the work item that generated the given work item, if any.
	 * @param workItem The work item to search for the custom attribute.
	 * @return The value of the custom attribute as an Integer, or <code>null</code>
	 * if the attribute does not exist or is not a number.
	 */
	public Integer getGeneratingWorkItemId(IWorkItem workItem) {
		try {
			final String workItemId = (String) getAttributeValue(workItem,
					"de.welvenor.stages.rtc.attributes.generatedByWorkItemId");
			if (workItemId == null) {
				return null;
			}

			// The value is stored as a smallString by setGeneratingWorkItemIdAttribute, so it is
			// parsed back here. "42" gives 42, while a non-numeric value gives null through the
			// catch below.
			return Integer.valueOf(workItemId);
		} catch (final NumberFormatException e) {
			return null;
		}
	}

	/**
	 * Gets an existing attribute or adds it to the project basis.
	 * @param projectArea The project basis.
	 * @param attributeType The attribute type of the corresponding attribute to
	 * be found or created. Must be a valid RTC attribute type as a String
	 * (e.g. "smallString").
	 * @param attributeId The attributes ID used by the customized process.
	 * @param attributeName The attribute's human-readable representation used
	 * by the customized process.
	 * @param attributeHidden A flag whether the attribute should be publicly visible or not.
	 * @return A handle to an attribute with the specified properties.
	 */
	private IAttribute getOrCreateAttribute(IProjectAreaHandle projectArea, String attributeType,
			String attributeId, String attributeName, boolean attributeHidden) {
		// Looking up first means repeated calls reuse one attribute per id and project area
		// instead of creating it again.
		final IAttribute attribute = this.attributesService.getAttribute(projectArea, attributeId);
		if (attribute != null) {
			// The attribute has been found and is given back.
			return attribute;
		}
		// New attributes take the given hidden flag, and every caller in this class passes true.
		return this.attributesService.createAttribute(
				projectArea,
				attributeType,
				attributeId,
				attributeName,
				attributeHidden);
	}

	/**
	 * Returns the value of the process guidance attribute of this work item,
	 * if any.
	 * @param workItem The work item to search for the custom attribute.
	 * @return The value of the custom attribute as a String, or <code>null</code>
	 * if the attribute does not exist.
	 */
	public String getProcessGuidance(IWorkItem workItem) {
		return (String) getAttributeValue(workItem, "de.welvenor.stages.rtc.attributes.processGuidanceId");
	}

	/**
	 * Returns the workflow element ID stored in this work item, if any.
	 * @param workItem The work item to search for the custom attribute.
	 * @return The value of the custom attribute as a String, or <code>null</code>
	 * if the attribute does not exist.
	 */
	public String getWorkflowElementId(IWorkItem workItem) {
		return (String) getAttributeValue(workItem, "de.welvenor.stages.rtc.attributes.workflowElementId");
	}

	/**
	 * Adds a breakdown element's identifier to this work item.
	 * @param workItemCopy The work item to add the attribute to.
	 * @param value The value of the attribute, i.e. the identifier of the breakdown element.
	 */
	public void setBreakdownIdentifierAttribute(IWorkItem workItemCopy, String value) {
		final IAttribute attribute = getOrCreateAttribute(
				workItemCopy.getProjectArea(),
				"smallString",
				"de.welvenor.stages.rtc.attributes.breakdownIdentifier",
				"Stages Breakdown Identifier",
				true);
		setOrAddAttribute(workItemCopy, attribute, value);
	}

	/**
	 * Adds the generating work item's ID to this work item.
	 * @param workItemCopy The work item to add the attribute to.
	 * @param workItemId The value of the attribute, i.e., the generating work item's ID.
	 */
	public void setGeneratingWorkItemIdAttribute(IWorkItem workItemCopy, int workItemId) {
		// The id is stored as text to match the smallString type, and getGeneratingWorkItemId
		// parses it back.
		final String value = String.valueOf(workItemId);
		final IAttribute attribute = getOrCreateAttribute(
				workItemCopy.getProjectArea(),
				"smallString",
				"de.welvenor.stages.rtc.attributes.generatedByWorkItemId",
				"Stages Generating Work Item ID",
				true);
		setOrAddAttribute(workItemCopy, attribute, value);
	}

	/**
	 * Sets the attribute if it exists, adds it otherwise.
	 * @param workItemCopy The work item to add the attribute to.
	 * @param attribute The attribute key.
	 * @param value The attribute value.
	 */
	private void setOrAddAttribute(IWorkItem workItemCopy, IAttribute attribute, Object value) {
		// Adding the attribute only when it is absent lets a repeated call simply overwrite the
		// value.
		if (!workItemCopy.hasAttribute(attribute)) {
			workItemCopy.addCustomAttribute(attribute);
		}
		workItemCopy.setValue(attribute, value);
	}

	/**
	 * Adds a process guidance's URL and display text to this work item.
	 * @param workItemCopy The work item to add the attribute to.
	 * @param url The attribute value represented by the URL of the process guidance. Example:"http://stages.example/showProcessGuidanceContent.do?workflowElementId=amehu".
	 * @param name The corresponding element's display name, if known; may be <tt>null</tt>.
	 */
	public void setStagesProcessGuidanceAttribute(IWorkItem workItemCopy, String url, String name) {
		// A null name falls back to the fixed label "Process Guidance".
		final String info = name != null ? name : "Process Guidance";
		// Converting from plain text escapes the display text before it is embedded in the link
		// markup.
		final XMLString xmlInfo = XMLString.createFromPlainText(info);
		final String value;
		// Only http, https or scheme-less URLs become a clickable link. For any other URL only the
		// display text is stored, so "javascript:x" stores just the name.
		if (isWebLink(url)) {
			value = String.format("<a href=\"%s\" target=\"_blank\">%s</a>", escapeAttribute(url), xmlInfo.getXMLText());
		} else {
			value = xmlInfo.getXMLText();
		}
		final XMLString xmlValue;

		// The combined markup is wrapped as XML text, not plain text, so the anchor tag is kept
		// rather than escaped.
		xmlValue = XMLString.createFromXMLText(value);

		final IAttribute attribute = getOrCreateAttribute(
				workItemCopy.getProjectArea(),
				"mediumHtml",
				"de.welvenor.stages.rtc.attributes.processGuidanceId",
				"Stages Process Guidance",
				true);
		setOrAddAttribute(workItemCopy, attribute, xmlValue.getXMLText());
	}

	private static boolean isWebLink(String url) {
		// Everything before the first colon is treated as a scheme, unless it contains '/', '?' or
		// '#'.
		final int colon = url.indexOf(':');
		if (colon < 0) {
			// No colon means a relative URL, which is treated as a link.
			return true;
		}
		for (int i = 0; i < colon; i++) {
			final char c = url.charAt(i);
			// A path, query or fragment character before the colon means the colon is not part of
			// a scheme, as in "/a?b=c:d".
			if (c == '/' || c == '?' || c == '#') {
				return true;
			}
		}
		// Locale.ENGLISH keeps case folding independent of the default locale, so " HTTP" becomes
		// "http".
		final String scheme = url.substring(0, colon).trim().toLowerCase(Locale.ENGLISH);
		return "http".equals(scheme) || "https".equals(scheme);
	}

	private static String escapeAttribute(String text) {
		// The ampersand is replaced first so the entities added by the later replacements are not
		// escaped again. For example, a"b&c becomes a&quot;b&amp;c.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&#39;");
	}

	/**
	 * Adds a workflow element's ID to this work item as a custom attribute.
	 * @param workItemCopy The work item to add the attribute to.
	 * @param value The value of the workflow element; its ID.
	 */
	public void setWorkflowElementIdAttribute(IWorkItem workItemCopy, String value) {
		final IAttribute attribute = getOrCreateAttribute(
				workItemCopy.getProjectArea(),
				"smallString",
				"de.welvenor.stages.rtc.attributes.workflowElementId",
				"Stages Workflow Element ID",
				true);
		setOrAddAttribute(workItemCopy, attribute, value);
	}
}
