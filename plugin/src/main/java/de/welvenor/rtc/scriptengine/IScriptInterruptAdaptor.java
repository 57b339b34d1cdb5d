package de.welvenor.rtc.scriptengine;

/**
 * Polled by ScriptContextFactory while a script runs; a true result aborts the script with a
 * ScriptError.
 */
public interface IScriptInterruptAdaptor {
	
	/**
	 * Review if the script execution has been interrupted by the caller.
	 * This method may be called very often. Implementations may want to cache intermediate checks to decrease the overhead.
	 * 
	 * @return {@code true} if the script should be cancelled immediately.
	 */
	boolean isInterrupted();
	
	/**
	 * Callback notification of script engine when a new context has been entered for a script to be executed.
	 */
	void onScriptStart();
}
