/*
 * Declares access to custom work item attributes that tie work items to process elements. Each
 * get/set pair reads or writes one attribute, whose id, display name and type id are given by the
 * constants below. The getters are annotated as nullable, so callers must handle an unset value.
 * createWorkflowWorkItem creates a work item of a given type and fills up to four of these values
 * at once, any of which may be null.
 */
package de.welvenor.rtc.api.facade;

import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemType;

import javax.annotation.CheckForNull;

public interface IStagesProcessService {

  /**
   * These four keys are plain strings without the namespaced prefix that the custom attribute ids
   * below carry.
   */
  public static final String STAGES_ATTR_STATE = "enactmentState";
  public static final String STAGES_ATTR_STATE_GROUP = "enactmentStateGroup";
  public static final String STAGES_ATTR_GENERIC_WORK_ITEM_TYPE = "enactmentGenericType";
  public static final String STAGES_ATTR_WORK_ITEM_TYPE = "enactmentWorkItemType";

  /**
   * Each custom attribute is described by three constants: its id, its display name and its type
   * id.
   */
  public static final String ATTR_GENERATING_WORK_ITEM_ID = "de.welvenor.stages.rtc.attributes.generatedByWorkItemId";
  public static final String ATTR_GENERATING_WORK_ITEM_ID_NAME = "Stages Generating Work Item ID";
  public static final String ATTR_GENERATING_WORK_ITEM_ID_TYPE = "smallString";

  public static final String ATTR_STAGES_WORKFLOW_ELEMENT_ID = "de.welvenor.stages.rtc.attributes.workflowElementId";
  public static final String ATTR_STAGES_WORKFLOW_ELEMENT_ID_NAME = "Stages Workflow Element ID";
  public static final String ATTR_STAGES_WORKFLOW_ELEMENT_ID_TYPE = "smallString";

  public static final String ATTR_BREAKDOWN_IDENTIFIER = "de.welvenor.stages.rtc.attributes.breakdownIdentifier";
  public static final String ATTR_BREAKDOWN_IDENTIFIER_NAME = "Stages Breakdown Identifier";
  public static final String ATTR_BREAKDOWN_IDENTIFIER_TYPE = "smallString";

  /**
   * This is the only attribute here typed "mediumHtml"; the other three use "smallString".
   */
  public static final String ATTR_STAGES_PROCESS_GUIDANCE_ID = "de.welvenor.stages.rtc.attributes.processGuidanceId";
  public static final String ATTR_STAGES_PROCESS_GUIDANCE_ID_NAME = "Stages Process Guidance";
  public static final String ATTR_STAGES_PROCESS_GUIDANCE_ID_TYPE = "mediumHtml";

  /**
   * Both wildcards hold the same string, so a value compared against one also matches the other.
   */
  public static final String STATE_ANY = "any";
  public static final String WORK_ITEM_TYPE_ANY = "any";

  public abstract @CheckForNull String getBreakdownElementIdentifier(final IWorkItem rtcDeliverbale);

  public abstract void setBreakdownIdentifierAttribute(final IWorkItem rtcDeliverable, final String identifier);

  public abstract @CheckForNull String getProcessGuidance(final IWorkItem rtcDeliverable);

  /**
   * The id is required while the display name may be null.
   */
  public abstract void setStagesProcessGuidanceAttribute(final IWorkItem rtcDeliverable, final String id, final @CheckForNull String name);

  public abstract @CheckForNull String getWorkflowElementId(final IWorkItem rtcWorkUnit);

  public abstract void setWorkflowElementIdAttribute(final IWorkItem rtcWorkUnit, final String id);

  /**
   * The generating id is read as a nullable Integer but written as a primitive int, so null cannot
   * be passed to the setter.
   */
  public abstract @CheckForNull Integer getGeneratingWorkItemId(final IWorkItem rtcWorkUnit);

  public abstract void setGeneratingWorkItemIdAttribute(final IWorkItem rtcWorkUnit, final int id);

  /**
   * Creates a new Work Item with type <i>workItemType</i>.
   * Additionally sets the given custom STAGES Work Item attribute values.
   * The values can be empty (<code>null</code>).
   */
  public abstract @CheckForNull IWorkItem createWorkflowWorkItem(
      final IWorkItemType workItemType,
      final @CheckForNull String summary,
      final @CheckForNull Integer generatingWorkItemId,
      final @CheckForNull String breakdownIdentifier,
      final @CheckForNull String workflowElementId,
      final @CheckForNull String processGuidanceId);

}
