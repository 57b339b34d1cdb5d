package de.welvenor.rtc.workflowengine.logic;

import com.ibm.team.repository.service.ITransactionRunnable;

import de.welvenor.rtc.scriptengine.IScriptApiFactory;
import de.welvenor.rtc.scriptengine.IScriptInterruptAdaptor;
import de.welvenor.rtc.scriptengine.ScriptEngine;

/**
 * This class should be used to execute a script within a transaction.
 */
public abstract class AbstractScriptTransactionRunnable implements ITransactionRunnable<Void> {

  /**
   * The {@link IScriptInterruptAdaptor} for the currently running Stages enactment script.
   */
  final IScriptInterruptAdaptor interruptAdaptor;

  /**
   * The Stages enactment scripts that shall be run.
   */
  final String[] scripts;

  /**
   * Creates a new {@link AbstractScriptTransactionRunnable} instance.
   * 
   * @param interruptAdaptor the {@link IScriptInterruptAdaptor}
   * @param libraryScript the library script
   * @param enactmentScript the enactment script
   */
  protected AbstractScriptTransactionRunnable(IScriptInterruptAdaptor interruptAdaptor, String libraryScript, String enactmentScript) {
    this.interruptAdaptor = interruptAdaptor;
    // The library script is always placed ahead of the enactment script, and both are passed to
    // the engine in that order.
    this.scripts = new String[] { libraryScript, enactmentScript };
  }

  /**
   * Creates a new {@link AbstractScriptTransactionRunnable} instance.
   * 
   * @param interruptAdaptor the {@link IScriptInterruptAdaptor}
   * @param scripts list of scripts to execute
   */
  protected AbstractScriptTransactionRunnable(IScriptInterruptAdaptor interruptAdaptor, String[] scripts) {
    this.interruptAdaptor = interruptAdaptor;
    // The array is stored as given, without a copy, so later changes by the caller are visible
    // when the scripts run.
    this.scripts = scripts;
  }

  /**
   * Runs the Stages enactment script of this {@link AbstractScriptTransactionRunnable}.
   * 
   * @param apiFactory the {@link IScriptApiFactory} to be used by the script
   * @return always <null>
   */
  protected Void run(IScriptApiFactory apiFactory) {
    // A fresh engine is built on every call with the given factory, so no engine instance is
    // reused between runs.
    ScriptEngine engine = new ScriptEngine(apiFactory);
    for (String script : scripts) {
      engine.evaluate(script, "Stages Enactment Script", interruptAdaptor);
    }

    // Void allows only null, which ITransactionRunnable<Void> requires as the result.
    return null;
  }
}
