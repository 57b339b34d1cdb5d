/*
 * Converts a tree of process configuration elements into a WorkflowConfiguration model.
 * readConfiguration finds the workflowConfiguration element, which is the given element or one of
 * its direct children, and reads its required id and optional library script. It then builds the
 * workflow elements in two passes. The first pass creates every workflowElement child and indexes
 * it by id; the second attaches attributes, successor references and associated elements, so a
 * successor may name an element defined later. Missing required attributes, duplicate ids and
 * unknown successor ids raise ConfigServiceException through createError.
 */
package de.welvenor.rtc.projectareaconfigurator.service.logic;

import com.ibm.team.process.common.IProcessConfigurationElement;

import de.welvenor.composer.processor.rtc.workflowconfiguration.AssignedUser;
import de.welvenor.composer.processor.rtc.workflowconfiguration.AssociatedElement;
import de.welvenor.composer.processor.rtc.workflowconfiguration.Attribute;
import de.welvenor.composer.processor.rtc.workflowconfiguration.EnactmentScript;
import de.welvenor.composer.processor.rtc.workflowconfiguration.IExecutableElement;
import de.welvenor.composer.processor.rtc.workflowconfiguration.SuccessorReference;
import de.welvenor.composer.processor.rtc.workflowconfiguration.WorkflowConfiguration;
import de.welvenor.composer.processor.rtc.workflowconfiguration.WorkflowConfigurationFactory;
import de.welvenor.composer.processor.rtc.workflowconfiguration.WorkflowElement;
import de.welvenor.rtc.projectareaconfigurator.facade.common.ConfigServiceException;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import javax.annotation.CheckForNull;

public class WorkflowConfigurationReader {

	/**
	 * Searches only one level deep, and the first matching child wins. Null means there is no
	 * workflow configuration, and readConfiguration passes that on as a null result.
	 */
	private static IProcessConfigurationElement findWorkflowConfigurationElement(
			IProcessConfigurationElement processConfigurationElement) {
		// The <workflowConfiguration> element is either the given element
		// itself or one of its direct children.
		if ("workflowConfiguration".equals(processConfigurationElement.getName())) {
			return processConfigurationElement;
		}

		for (IProcessConfigurationElement child : processConfigurationElement.getChildren()) {
			if ("workflowConfiguration".equals(child.getName())) {
				return child;
			}
		}

		return null;
	}

	/**
	 * Null character data becomes "" so setters never receive null. Newline markers are restored
	 * according to the element's own name.
	 */
	private static String getCharacterData(IProcessConfigurationElement configurationElement) {
		String result = configurationElement.getCharacterData();
		if (result != null) {
			result = replaceNewlineMarkerComments(configurationElement, result.toString());
		} else {
			result = "";
		}
		return result;
	}

	/**
	 * Returns the text of the first child with the name, or "" when there is none, so an absent
	 * description and an empty one give the same value.
	 */
	private static String readChildCharacterData(IProcessConfigurationElement parentElement, String childElementName) {
		for (IProcessConfigurationElement child : parentElement.getChildren()) {
			if (childElementName.equals(child.getName())) {
				return getCharacterData(child);
			}
		}

		return "";
	}

	private static String replaceNewlineMarkerComments(IProcessConfigurationElement configurationElement, String string) {
		// In libraries and enactment scripts, newline characters are encoded
		// as the marker comment /*@NL*/; turn them back into newlines here.
		if ("enactmentScript".equals(configurationElement.getName())
				|| "library".equals(configurationElement.getName())) {
			return string.replaceAll("/\\*@NL\\*/", "\n");
		}
		return string;
	}

	/**
	 * When there is no enactmentScript child, the script already on outElement is left as it is.
	 */
	private void attachEnactmentScript(IProcessConfigurationElement inElement, IExecutableElement outElement) {
		EnactmentScript enactmentScript = readScriptChild("enactmentScript", inElement);
		if (enactmentScript != null) {
			outElement.setEnactmentScript(enactmentScript);
		}
	}

	/**
	 * Despite its name this never returns normally: it always throws. Code after a call in the
	 * same branch runs only when no error was raised.
	 */
	private void createError(String summary, String description) {
		throw new ConfigServiceException(String.format("%s: %s", summary, description));
	}

	/**
	 * Never returns null; a missing attribute throws. MessageFormat turns doubled quotes into
	 * single ones, so a missing id on a workflowElement reads: The attribute 'id' is required for
	 * elements of type <workflowElement> in the workflow configuration.
	 */
	private String getRequiredAttribute(String attributeName, IProcessConfigurationElement element) {
		String result = element.getAttribute(attributeName);
		if (result == null) {
			createError("Required Attribute Missing",
					MessageFormat.format(
							"The attribute ''{0}'' is required for elements of type <{1}> in the workflow configuration.",
							attributeName, element.getName()));
		}
		return result;
	}

	/**
	 * The model object is created before the lookup. When no workflowConfiguration element is
	 * found, it is dropped and null is returned.
	 */
	@CheckForNull
	public WorkflowConfiguration readConfiguration(IProcessConfigurationElement processConfigurationElement) {
		WorkflowConfiguration configuration = WorkflowConfigurationFactory.eINSTANCE.createWorkflowConfiguration();

		IProcessConfigurationElement workflowConfigurationElement = findWorkflowConfigurationElement(
				processConfigurationElement);
		if (workflowConfigurationElement == null) {
			return null;
		}

		configuration.setId(getRequiredAttribute("id", workflowConfigurationElement));

		EnactmentScript library = readScriptChild("library", workflowConfigurationElement);
		if (library != null) {
			configuration.setLibrary(library);
		}

		configuration.getWorkflowElements().addAll(readNestedWorkflowElements(workflowConfigurationElement));
		return configuration;
	}

	/**
	 * Collects each assignedUser direct child, and all three attributes must be present. Other
	 * children are ignored, and no match gives an empty list.
	 */
	private Collection<AssignedUser> readNestedAssignedUsers(IProcessConfigurationElement associatedElement) {
		ArrayList<AssignedUser> result = new ArrayList<AssignedUser>();

		for (IProcessConfigurationElement child : associatedElement.getChildren()) {
			if ("assignedUser".equals(child.getName())) {
				AssignedUser assignedUser = WorkflowConfigurationFactory.eINSTANCE.createAssignedUser();
				assignedUser.setName(getRequiredAttribute("name", child));
				assignedUser.setUserId(getRequiredAttribute("userId", child));
				assignedUser.setType(getRequiredAttribute("processElementType", child));
				result.add(assignedUser);
			}
		}

		return result;
	}

	/**
	 * Each associatedElement child must carry all eight required attributes, or reading stops with
	 * an error. Its description, attributes and assigned users are read from its own children.
	 */
	private Collection<AssociatedElement> readNestedAssociatedElements(
			IProcessConfigurationElement workflowElementConfiguration) {
		ArrayList<AssociatedElement> result = new ArrayList<AssociatedElement>();

		for (IProcessConfigurationElement child : workflowElementConfiguration.getChildren()) {
			if ("associatedElement".equals(child.getName())) {
				AssociatedElement associatedElement = WorkflowConfigurationFactory.eINSTANCE.createAssociatedElement();
				associatedElement.setAssociationTypeIdent(
						getRequiredAttribute("associationTypeIdent", child));
				associatedElement.setAssociationRoleIdent(
						getRequiredAttribute("associationRoleIdent", child));
				associatedElement.setId(getRequiredAttribute("id", child));
				associatedElement.setName(getRequiredAttribute("name", child));
				associatedElement.setParentId(getRequiredAttribute("parentId", child));
				associatedElement.setProcessElementType(
						getRequiredAttribute("processElementType", child));
				associatedElement.setShortName(getRequiredAttribute("shortName", child));
				associatedElement.setUrl(getRequiredAttribute("url", child));

				// These attributes are optional
				associatedElement.setWorkItemType(child.getAttribute("workItemType"));
				associatedElement.setLinkType(child.getAttribute("linkType"));

				associatedElement
						.setDescription(readChildCharacterData(child, "description"));

				associatedElement.getAttributes().addAll(readNestedAttributes(child));
				associatedElement.getAssignedUsers().addAll(readNestedAssignedUsers(child));

				result.add(associatedElement);
			}
		}

		return result;
	}

	/**
	 * Every child of an attributes element counts as an attribute whatever its name, and each
	 * needs both name and value. Several attributes blocks are concatenated in document order.
	 */
	private Collection<Attribute> readNestedAttributes(IProcessConfigurationElement associatedElement) {
		ArrayList<Attribute> result = new ArrayList<Attribute>();

		for (IProcessConfigurationElement child : associatedElement.getChildren()) {
			if ("attributes".equals(child.getName())) {
				for (IProcessConfigurationElement attribute : child.getChildren()) {
					Attribute attributeElement = WorkflowConfigurationFactory.eINSTANCE.createAttribute();
					attributeElement.setName(getRequiredAttribute("name", attribute));
					attributeElement.setValue(getRequiredAttribute("value", attribute));
					result.add(attributeElement);
				}
			}
		}

		return result;
	}

	/**
	 * Looks up each successor's workflowElement id in the map from readNestedWorkflowElements, so
	 * that map must already hold every element. All four attributes are required, and an optional
	 * enactmentScript child belongs to the reference.
	 */
	private Collection<SuccessorReference> readNestedSuccessorReferences(
			IProcessConfigurationElement workflowElementConfiguration, HashMap<String, WorkflowElement> workflowElements) {
		ArrayList<SuccessorReference> result = new ArrayList<SuccessorReference>();

		for (IProcessConfigurationElement child : workflowElementConfiguration.getChildren()) {
			if ("successor".equals(child.getName())) {
				SuccessorReference successorReference = WorkflowConfigurationFactory.eINSTANCE
						.createSuccessorReference();
				String referencedWorkflowElementId = getRequiredAttribute("workflowElement", child);
				String state = getRequiredAttribute("state", child);
				String comment = getRequiredAttribute("comment", child);
				String linkType = getRequiredAttribute("linkType", child);
				if (referencedWorkflowElementId != null) {
					WorkflowElement referencedWorkflowElement = workflowElements.get(referencedWorkflowElementId);
					if (referencedWorkflowElement == null) {
						// The message names both the referring element's id and the id that could
						// not be resolved.
						createError("Successor Not Found",
								MessageFormat.format(
										"The workflow element with ID ''{0}'' references a workflow element with ID ''{1}'' as successor. There is no workflowElement definition with this ID ''{1}''.",
										workflowElementConfiguration.getAttribute("id"),
										referencedWorkflowElementId));
					} else {
						// Resolve the reference to the successor
						successorReference.setWorkflowElement(referencedWorkflowElement);

						if (state != null) {
							successorReference.setState(state);
						}
						if (comment != null) {
							successorReference.setComment(comment);
						}
						if (linkType != null) {
							successorReference.setLinkType(linkType);
						}

						EnactmentScript enactmentScript = readScriptChild("enactmentScript",
								child);
						if (enactmentScript != null) {
							successorReference.setEnactmentScript(enactmentScript);
						}

						result.add(successorReference);
					}
				}
			}
		}

		return result;
	}

	/**
	 * Two passes are needed because a successor may refer to an element that appears later in the
	 * document. The first map leads each created element back to its source configuration during
	 * the second pass.
	 */
	private Collection<WorkflowElement> readNestedWorkflowElements(
			IProcessConfigurationElement parentConfigurationElement) {
		// Create all workflow elements now as successor references are to be
		// resolved afterwards
		HashMap<WorkflowElement, IProcessConfigurationElement> workflowElementConfiguration = new HashMap<WorkflowElement, IProcessConfigurationElement>();
		HashMap<String, WorkflowElement> workflowElements = new HashMap<String, WorkflowElement>();
		for (IProcessConfigurationElement child : parentConfigurationElement.getChildren()) {
			if ("workflowElement".equals(child.getName())) {
				WorkflowElement workflowElement = readWorkflowElement(child);
				workflowElementConfiguration.put(workflowElement, child);

				// check that the IDs are unique
				boolean idUnique = workflowElements.put(workflowElement.getId(), workflowElement) == null;
				if (!idUnique) {
					createError("ID Not Unique",
							MessageFormat.format(
									"There are multiple workflowElement definitions that have the same ID ''{0}''. The ID of processElement definitions must be unique within a workflowConfiguration.",
									workflowElement.getId()));
				}
			}
		}

		// Attach children and references to workflow elements
		for (WorkflowElement workflowElement : workflowElements.values()) {
			workflowElement.getAttributes().addAll(readNestedAttributes(workflowElementConfiguration.get(workflowElement)));
			workflowElement.getSuccessors().addAll(readNestedSuccessorReferences(
					workflowElementConfiguration.get(workflowElement), workflowElements));
			workflowElement.getAssociatedElements()
					.addAll(readNestedAssociatedElements(workflowElementConfiguration.get(workflowElement)));
		}

		// This is the HashMap's values view, so the elements are not in document order.
		return workflowElements.values();
	}

	/**
	 * Only the first child with the name is used. Boolean.parseBoolean gives true only for "true",
	 * ignoring case; an absent encoded attribute leaves the model's default value.
	 */
	@CheckForNull
	private EnactmentScript readScriptChild(String scriptChildName, IProcessConfigurationElement inElement) {
		for (IProcessConfigurationElement child : inElement.getChildren()) {
			if (scriptChildName.equals(child.getName())) {
				EnactmentScript enactmentScript = WorkflowConfigurationFactory.eINSTANCE.createEnactmentScript();
				enactmentScript.setContent(getCharacterData(child));
				String encoded = child.getAttribute("encoded");
				if (encoded != null) {
					enactmentScript.setEncoded(Boolean.parseBoolean(encoded));
				}
				return enactmentScript;
			}
		}
		// There is no script child with the given name
		return null;
	}

	/**
	 * id and workItemType are required. name, shortName, parentId and url may be null.
	 */
	private WorkflowElement readWorkflowElement(IProcessConfigurationElement configurationElement) {
		WorkflowElement result = WorkflowConfigurationFactory.eINSTANCE.createWorkflowElement();

		// Optional attribute
		result.setProcessElementType(configurationElement.getAttribute("processElementType"));

		// Required attributes
		result.setId(getRequiredAttribute("id", configurationElement));

		result.setName(configurationElement.getAttribute("name"));
		result.setShortName(configurationElement.getAttribute("shortName"));
		result.setParentId(configurationElement.getAttribute("parentId"));

		result.setWorkItemType(getRequiredAttribute("workItemType", configurationElement));

		// Optional attributes
		result.setStartPoint(Boolean.valueOf(configurationElement.getAttribute("startPoint")));
		result.setStartPointCandidate(
				Boolean.valueOf(configurationElement.getAttribute("startPointCandidate")));
		result.setUrl(configurationElement.getAttribute("url"));

		// description is an optional child element
		result.setDescription(readChildCharacterData(configurationElement, "description"));

		attachEnactmentScript(configurationElement, result);
		return result;
	}
}
