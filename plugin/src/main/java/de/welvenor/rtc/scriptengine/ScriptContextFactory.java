package de.welvenor.rtc.scriptengine;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.CheckForNull;

import org.mozilla.javascript.Callable;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.Scriptable;

/**
 * Context Factory to observe and interrupt a scripts run-time.
 *
 */
public class ScriptContextFactory extends ContextFactory {

	/**
	 * Keyed by thread id because a Rhino context is bound to the thread that entered it. Entries
	 * are removed when the context is released.
	 */
	private final Map<Long, IScriptInterruptAdaptor> interruptAdaptorMap = new ConcurrentHashMap<>();

	@Override
	protected Object doTopCall(Callable callable, Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
		// Runs before every top-level call, so the adaptor's start notification is repeated for
		// each evaluation.
		IScriptInterruptAdaptor interruptAdaptor = interruptAdaptorMap.get(Thread.currentThread().getId());
		if (interruptAdaptor != null) {
			interruptAdaptor.onScriptStart();
		}

		return super.doTopCall(callable, cx, scope, thisObj, args);
	}

	/**
	 * Enter a context to evaluate a script. Additionally set the interrupt adaptor. 
	 * 
	 * @see ContextFactory#enterContext()
	 * @param interruptAdaptor The interrupt adaptor to react on the current script runtime.
	 * @return The actual script context.
	 */
	public Context enterContext(@CheckForNull IScriptInterruptAdaptor interruptAdaptor) {
		if (interruptAdaptor != null) {
			// This must be registered before super.enterContext(), because onContextCreated looks
			// it up to turn on instruction counting.
			interruptAdaptorMap.put(Thread.currentThread().getId(), interruptAdaptor);
		}
		return super.enterContext();
	}

	@Override
	protected void observeInstructionCount(Context cx, int instructionCount) {
		super.observeInstructionCount(cx, instructionCount);
		IScriptInterruptAdaptor interruptAdaptor = interruptAdaptorMap.get(Thread.currentThread().getId());
		if (interruptAdaptor != null && interruptAdaptor.isInterrupted()) {
			// Durch diesen Fehler wird die Ausführung des Skriptes abgebrochen.
			throw new ScriptError("The script has been interrupted by the caller!", true);
		}
	}

	@Override
	protected void onContextCreated(Context cx) {
		super.onContextCreated(cx);

		IScriptInterruptAdaptor interruptAdaptor = interruptAdaptorMap.get(Thread.currentThread().getId());
		if (interruptAdaptor != null) {
			// Instruction observation only works in interpreted mode (-1). The observer then fires
			// about every 10000 instructions.
			cx.setOptimizationLevel(-1);
			cx.setInstructionObserverThreshold(10000);
		}
	}

	@Override
	protected void onContextReleased(Context cx) {
		super.onContextReleased(cx);
		// Removed here so that a later context on this thread does not inherit the adaptor.
		interruptAdaptorMap.remove(Thread.currentThread().getId());
	}

}
