package de.welvenor.rtc.workflowengine.logic;

import de.welvenor.rtc.scriptengine.IScriptInterruptAdaptor;

/**
 * The main interface of the Stages workflow engine.
 */
public interface IWorkflowExecutor {
  /**
   * Executes the Stages workflow.
   *
   * @param interruptAdaptor the {@link IScriptInterruptAdaptor} to be used to determine whether the script execution of an enactment script has been
   *          interrupted
   */
  void executeWorkflow(IScriptInterruptAdaptor interruptAdaptor);

  /**
   * Returns if a workflow is associated to the given process area.
   *
   * @return <code>true</code> if a workflow is associated to the given process area, otherwise <code>false</code>
   */
  boolean hasWorkflow();
}
