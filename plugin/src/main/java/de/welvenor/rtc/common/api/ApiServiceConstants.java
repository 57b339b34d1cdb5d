package de.welvenor.rtc.common.api;

/**
 * Silences Eclipse warnings about non-externalized string literals for every constant in this
 * class.
 */
@SuppressWarnings("nls")
public class ApiServiceConstants {
  private ApiServiceConstants() {
    // not instantiable. Just containing constants.
  }

  /**
   * Application service API: operation Id
   */
  public static final String SAVE_WORKITEM_OPERATION_ID = "com.ibm.team.workitem.operation.workItemSave";

  /**
   * Application service API: Stage's workflow node Id for SAVE_WORKITEM_OPERATION_ID
   */
  public static final String STAGES_WORKITEM_NODE_ID = "de.welvenor.rtc.workflowengine.workItemSave";

  /**
   * Application service API: workflow node property Id.
   */
  public static final String SAVE_PARAMETER_INCOMPLETE = "de.welvenor.stages.rtc.internal.saveParameterIncomplete";

  /**
   * Application service API: workflow node property Id.
   */
  public static final String SAVE_PARAMETER_SYNCHRONOUS = "de.welvenor.stages.rtc.internal.saveParameterSynchronous";

  /**
   * Application service API: operation Id
   */
  public static final String MODIFY_CHANGESET_OPERATION_ID = "com.ibm.team.scm.server.modifyChangeset";

  /**
   * Application service API: Stage's workflow node Id for MODIFY_CHANGESET_OPERATION_ID 
   */
  public static final String STAGES_CHANGESET_NODE_ID = "de.welvenor.rtc.workflowengine.modifyChangeset";

  /**
   * Precondition API: section in Stages' manifest.xml
   */
  public static final String PRECONDITION_NODE = "precondition";

  /**
   * Resolves to "preconditions/precondition". It is built from PRECONDITION_NODE, so renaming that
   * node also changes this path.
   */
  public static final String PRECONDITION_OPERATION_PATH = "preconditions/" + PRECONDITION_NODE;

  /**
   * Preconditions run synchronously, while follow-up actions run asynchronously.
   */
  public static final String PRECONDITION_DESCRIPTION = "Allows execution of Stages workflows as synchronous preconditions.";

  /**
   * Follow-Up API: section in Stages' manifest.xml
   */
  public static final String FOLLOWUP_NODE = "followup-action";

  /**
   * Resolves to "followup-actions/followup-action". It follows any change to FOLLOWUP_NODE in the
   * same way.
   */
  public static final String FOLLOWUP_OPERATION_PATH = "followup-actions/" + FOLLOWUP_NODE;

  public static final String FOLLOWUP_DESCRIPTION = "Allows execution of Stages workflows as asynchronous follow-up actions.";

}
