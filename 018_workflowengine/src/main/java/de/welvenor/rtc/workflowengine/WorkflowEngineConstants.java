package de.welvenor.rtc.workflowengine;

/**
 * The timeout products are computed in int and only then widened to long. One day is 86,400,000
 * ms, which fits. Twenty-five days or more would overflow an int unless one factor is written as a
 * long literal.
 */
public class WorkflowEngineConstants {
  /**
   * Any workflow state.
   */
  public static final String ANY_STATE = "any";

  /**
   * Any workitem type.
   */
  public static final String ANY_WORKITEM_TYPE = "any";

  /**
   * System property that can be used to disable transactions.
   */
  public static final String PROPERTY_DISABLE_TRANSACTIONS = "de.welvenor.stages.rtc.config.disableTransactions";

  /**
   * The extension identifier used by the Stages workflow engine.
   */
  public static final String SCHEDULER_COMPONENT_ID = "de.welvenor.rtc.workflowengine.extension";

  /**
   * The unique identifier for the workflow engine asynchronous task job.
   */
  public static final String SCHEDULER_TASK_ID = "WorkflowEngineAsyncTask";

  /**
   * Timeout for long-running scripts in milliseconds (1 day).
   */
  public static final long TIMEOUT_SCRIPT_MS = 1000 * 60 * 60 * 24;

  /**
   * Timeout for follow-up workflows in milliseconds (5 minutes).
   */
  public static final long TIMEOUT_WORKFLOW_FOLLOWUP_MS = 1000 * 60 * 5;

  /**
   * Timeout for pre- and postconditions in milliseconds (1 minute).
   */
  public static final long TIMEOUT_WORKFLOW_PRECOND_MS = 1000 * 60;

  private WorkflowEngineConstants() {
    // Prevent instances of this class!
  }
}
