package de.welvenor.rtc.workflowengine.model;

import de.welvenor.enactment.workflow.model.WorkflowProcess;
import de.welvenor.enactment.workflow.model.WorkflowProcessElement;
import de.welvenor.enactment.workflow.model.WorkflowProcessElementAssociation;
import de.welvenor.enactment.workflow.model.WorkflowScriptElement;

import java.util.List;

import javax.annotation.CheckForNull;

/**
 * A fully initiated Stages facade that provides access to Stages models.
 */
public interface IStagesWorkflow {

	/**
	 * @return The WorkflowProcess of this workflow
	 */
	WorkflowProcess getProcess();

	/**
	 * @return The WorkflowProcessElement which is associated with this workflow.
	 */
	WorkflowProcessElement getAssociatedProcessElement();

	/**
	 * @return The WorkflowProcessElement which is referenced by this workflow, either an action or a state
	 */
	@CheckForNull
	WorkflowProcessElement getWorkProductProcessElement();

	/**
	 * @return Scripts from WorkflowProcessElementRelation elements
	 */
	List<WorkflowScriptElement> getScriptElements();

	/**
	 * @return Library Scripts from WorkflowProcessElementRelation elements
	 */
	List<String> getLibraryScripts();

	/**
	 * @return The id property of the associated IWorkItemType or '*'
	 */
	String getWorkItemTypeId();

	/**
	 * Checks whether the workflow's input state is '*'
	 */
	boolean isAnyInputState();

	/**
	 * @Return The id property of the input state or '*'
	 */
	@CheckForNull
	String getInputStateId();

	/**
	 * If the workflow has an Action-based input state then this method will return the associated workflow process element.
	 */
	@CheckForNull
	WorkflowProcessElement getInputStateProcessElement();

	/**
	 * If the workflow has an Action element with an outgoing transition to the associated workflow process element (thus: an action-based input state)
	 * then this method will return the relationship's process element association.
	 */
	@CheckForNull
	WorkflowProcessElementAssociation getInputStateAssociation();

	/**
	 * Checks whether the workflow's output state is '*'
	 */
	boolean isAnyOutputState();

	/**
	 * @Return The id property of the output state or '*'
	 */
	@CheckForNull
	String getOutputStateId();

	/**
	 * If the workflow has an Action-based output state then this method will return the associated workflow process element.
	 */
	@CheckForNull
	WorkflowProcessElement getOutputStateProcessElement();

	/**
	 * If the workflow has an Action element with an outgoing transition to the associated workflow process element (thus: an action-based output state)
	 * then this method will return the relationship's process element association.
	 */
	@CheckForNull
	WorkflowProcessElementAssociation getOutputStateAssociation();

	/**
	 * Counterpart to isAnyInputState and isAnyOutputState for the work item type, whose id
	 * getWorkItemTypeId may report as '*'.
	 */
	boolean isAnyWorkItemType();

}
