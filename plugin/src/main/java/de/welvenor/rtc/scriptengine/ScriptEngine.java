/*
 * Runs scripts with Rhino in one scope that is kept between calls on the same instance. The scope
 * is built on the first evaluation and gets the factory's default API. Each single evaluation
 * enters a context through ScriptContextFactory, which registers the interrupt adaptor for the
 * current thread, and always exits that context in the finally block. Rhino errors are mapped to
 * the common script exception types.
 */
package de.welvenor.rtc.scriptengine;

import de.welvenor.enactment.message.scripting.Script;
import de.welvenor.rtc.common.scriptengine.ScriptEngineException;
import de.welvenor.rtc.common.scriptengine.ScriptExecutionException;
import de.welvenor.rtc.common.scriptengine.ScriptInterruptException;

import java.util.Collection;

import javax.annotation.CheckForNull;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ImporterTopLevel;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.ScriptableObject;

/**
 * Script evaluation module.
 * 
 *
 */
public class ScriptEngine {
	private static final String DEFAULT_SCRIPT_NAME = "Stages Enactment Script";
	private static final Log LOG = LogFactory.getLog(ScriptEngine.class);
	private final IScriptApiFactory apiFactory;

	/**
	 * Context.exit throws IllegalStateException if this thread has no entered context, for example
	 * when entering failed, so the failure is only logged here.
	 */
	private static void exitContext() {
		try {
			Context.exit();
		} catch (IllegalStateException e) {
			LOG.warn("Failed to exit context as none has been entered yet!", e);
		}
	}

	private final ScriptContextFactory contextFactory = new ScriptContextFactory();
	private ScriptableObject scope;

	public ScriptEngine(@CheckForNull IScriptApiFactory apiFactory) {
		this.apiFactory = apiFactory;
	}

	private Context enterContext(IScriptInterruptAdaptor interruptAdapter) {
		Context context = contextFactory.enterContext(interruptAdapter);
		// Lets scripts resolve Java classes through the class loader of this engine's own classes.
		context.setApplicationClassLoader(ScriptEngine.class.getClassLoader());
		return context;
	}

	public Object evaluate(Collection<Script> scripts, IScriptInterruptAdaptor interruptAdaptor) {
		// Each batch starts with a fresh scope, so values defined by a previous batch are not
		// visible.
		scope = null;
		int scriptCount = 0;
		Object result = null;
		for (Script script : scripts) {
			if (script == null) {
				LOG.warn("Script was not evaluated because it is null");
				continue;
			}
			Object evaluationResult = evaluate(script.getCode(), script.getName(), interruptAdaptor);
			// Only SCRIPT-type entries set the result and count, so other entries can run first
			// and define things in the shared scope.
			if (Script.Type.SCRIPT.equals(script.getType())) {
				result = evaluationResult;
				scriptCount++;
			}
			// The second SCRIPT-type entry has already run when this triggers. Example: a
			// non-SCRIPT entry, then two SCRIPT entries, then one more: the first three run, the
			// fourth is skipped, and the second SCRIPT entry's value is returned.
			if (scriptCount > 1) {
				LOG.error("Would evaluate more than one script in the same scope. "
						+ "Further evaluations are stopped for this scope!");
				// more than one script of type SCRIPT was evaluated; the remaining scripts are skipped.
				break;

			}
		}
		return result;
	}

	public Object evaluate(String script, @CheckForNull String scriptName, IScriptInterruptAdaptor interruptAdaptor) {
		try {
			Context context = enterContext(interruptAdaptor);
			if (scope == null) {
				// ImporterTopLevel lets scripts call importPackage and importClass.
				scope = new ImporterTopLevel(context);

				// initialize default API
				if (apiFactory != null) {
					apiFactory.initializeDefaultApi(context, scope);
				}
			}

			String scriptId = (scriptName != null) ? scriptName : DEFAULT_SCRIPT_NAME;
			return context.evaluateString(scope, script, scriptId, 1, null);

		} catch (de.welvenor.rtc.scriptengine.ScriptError e) {
			// The interrupted flag is set when ScriptContextFactory's instruction observer stops a
			// running script.
			if (e.isInterrupted()) {
				throw new ScriptInterruptException("Aborted script due to an interrupt request!", e);
			} else {
				throw new ScriptExecutionException(e.getMessage(), e);
			}
		} catch (RhinoException e) {
			throw new ScriptEngineException(
					String.format("Script execution failed at line %d column %d in %s %n %s", e.lineNumber(),
							e.columnNumber(), scriptName, e.details()), e);

		} catch (Exception e) {
			throw new ScriptExecutionException(e.getMessage(), e);
		} finally {
			exitContext();
		}
	}
}
