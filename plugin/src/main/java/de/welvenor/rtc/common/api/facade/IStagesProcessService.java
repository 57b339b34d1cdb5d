package de.welvenor.rtc.common.api.facade;

import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemType;

/**
 * Facade for all Stages Gateway related operations within the RTC process.
 */
public interface IStagesProcessService {
	/**
	 * Metadata specific for the Stages plug-in, e.g. to add the required custom properties.<br/>
	 * Each attribute has an identifier, a name (suffix _NAME) and a property type identifier (suffix _TYPE).<br/>
	 * 
	 * WARNING: Do not change these values after installation, otherwise the existing attributes become unusable. If this is really required, they have to be changed also in the database and the custom templates.<br/>
	 */
	String ATTR_BREAKDOWN_IDENTIFIER = "de.welvenor.stages.rtc.attributes.breakdownIdentifier";
    /**
     * The display name and type below belong to the identifier above, so the three constants of
     * each attribute form one set and must be kept together.
     */
    String ATTR_BREAKDOWN_IDENTIFIER_NAME = "Stages Breakdown Identifier";
    /**
     * Small string type; the breakdown identifier is a path like
     * "MyDevelopmentMethod/Disciplines/...", which must fit this type and, per its setter, holds
     * no spaces.
     */
    String ATTR_BREAKDOWN_IDENTIFIER_TYPE = "smallString";
    /**
     * getWorkflowElementId returns an empty string, not null, when this attribute is missing,
     * while the setter rejects an empty id.
     */
    String ATTR_STAGES_WORKFLOW_ELEMENT_ID = "de.welvenor.stages.rtc.attributes.workflowElementId";
    String ATTR_STAGES_WORKFLOW_ELEMENT_ID_NAME = "Stages Workflow Element ID";
    String ATTR_STAGES_WORKFLOW_ELEMENT_ID_TYPE = "smallString";
    /**
     * Although the identifier ends in "Id", this attribute holds the process guidance text itself;
     * getProcessGuidance returns an empty string when it is missing.
     */
    String ATTR_STAGES_PROCESS_GUIDANCE_ID = "de.welvenor.stages.rtc.attributes.processGuidanceId";
    String ATTR_STAGES_PROCESS_GUIDANCE_ID_NAME = "Stages Process Guidance";
    /**
     * Unlike the other attributes, this one is HTML typed, so the guidance value may carry markup.
     */
    String ATTR_STAGES_PROCESS_GUIDANCE_ID_TYPE = "mediumHtml";
    /**
     * The generating work item id is an int in the interface methods but is declared with a string
     * type here; getGeneratingWorkItemId returns null, not zero, when the attribute is missing.
     */
    String ATTR_GENERATING_WORK_ITEM_ID = "de.welvenor.stages.rtc.attributes.generatedByWorkItemId";
    String ATTR_GENERATING_WORK_ITEM_ID_NAME = "Stages Generating Work Item ID";
    /**
     * Every attribute in this set uses smallString except the process guidance, so a new attribute
     * needs its own _TYPE chosen on purpose.
     */
    String ATTR_GENERATING_WORK_ITEM_ID_TYPE = "smallString";
    
    /**
     * Retrieves the id which identifies the corresponding Stages workflow element.<br/>
     * 
     * @param workItem - The work item to get the id from
     * @return - The Stages workflow element id or empty string, if {@link #ATTR_STAGES_WORKFLOW_ELEMENT_ID} is missing
     * 
     * @see <code>setWorkflowElementIdAttribute()</code>
     */
    String getWorkflowElementId(IWorkItem workItem);
    
	/**
     * Sets the id which identifies the corresponding Stages workflow element.<br/>
     * 
     * @param workItem - The work item to set the property.
     * @param workflowElementId - The id of the corresponding Stages workflow element. Must not be empty. 
     * 
     * @see <code>getWorkflowElementId()</code>
     */
    void setWorkflowElementIdAttribute(IWorkItem workItem, String workflowElementId);
    
	/**
	 * Creates a work item from the given type and creates the workflow assignment to them, including all relations.<br/>
	 * Sets the specified attributes.<br/>
	 * According to the subType, adds the relation from TicketWorkItem to GoalWorkItem or vice versa.<br/>
	 * Takes user story and task type into account to create parent-child relation.
     * 
	 * @param workItemType - The complete type identifier (e.g. com.ibm.team.apt.workItemType.defect)
	 * @param workflowElementId - The id which identifies the corresponding Stages workflow element.
	 * @param generatedByWorkItemId - The id of the work item which has created the workflow.
	 * @param processGuidanceUrl - The URL of the process guidance.
	 * @param processGuidanceName - The name of the process guidance.
	 * @param breakdownIdentifier - Can be empty.
	 * @return The saved work item or null, if work item has not been created
	 */
	IWorkItem createWorkflowWorkItem(IWorkItemType workItemType, String workflowElementId, Integer generatedByWorkItemId, String processGuidanceUrl, String processGuidanceName, String breakdownIdentifier);
	
	/**
     * Retrieves the id of the work item which has generated the given work item.<br/>
     * 
     * @param workItem - The work item to get the id from
     * @return - The generating work item id or null, if {@link #ATTR_GENERATING_WORK_ITEM_ID} is missing
     * 
     * @see <code>setGeneratingWorkItemIdAttribute()</code>
     */
    Integer getGeneratingWorkItemId(IWorkItem workItem);
    
    /**
     * Sets the id of the work item which has generated the given work item.<br/>
     * 
     * @param workItem - The work item to set the property.
     * @param generatingWorkItemId - The id of the generating work item.
     * 
     * @see <code>getGeneratingWorkItemId()</code>
     */
    void setGeneratingWorkItemIdAttribute(IWorkItem workItem, int generatingWorkItemId);
    
    /**
     * Sets the stages process guidance attribute to a link with the given target and text.
     * 
     * @param workItem - The work item to set the property.
     * @param url - The link target of the process guidance.
     * @param name - The link text of the process guidance. 
     * 
     * @see <code>getProcessGuidance</code>
     */
    void setStagesProcessGuidanceAttribute(IWorkItem workItem, String url, String name);
    
    /**
     * Retrieves the guidance which identifies the corresponding Stages guidance id and the stages process guidance attribute
     * 
     * @param workItem - The work item to get the process guidance from
     * @return The process guidance or empty string, if {@link #ATTR_STAGES_PROCESS_GUIDANCE_ID} is missing.
     * 
     * @see <code>setStagesProcessGuidanceAttribute</code>
     */
    String getProcessGuidance(IWorkItem workItem);
    
    /**
     * Sets the breakdown element identifier of the corresponding Stages breakdown element.
     * 
     * @param workItem - The work item to set the property.
     * @param breakdownElementIdentifier - The identifier of the corresponding Stages breakdown element. Can not be empty. Can not contain spaces.
     * 
     * @see getBreakdownElementIdentifier
     */
    void setBreakdownIdentifierAttribute(IWorkItem workItem, String breakdownElementIdentifier);
    
    /**
     * Retrieves the identifier of the breakdown element - this is the path within the exported end-to-end activity.&nbsp;
     * 
     * @param workItem - The work item to get the path from
     * @return - The identifier of the breakdown element path - Something like "MyDevelopmentMethod/Disciplines/MyDiscipline/Phases/MyPhase/Artifats/Requirements/User Stories/MyUserStory" or empty, if not visible or missing.
     * 
     * @see <code>setBreakdownIdentifierAttribute()</code>
     */
    String getBreakdownElementIdentifier(IWorkItem workItem);
}
