package de.welvenor.rtc.scriptengine;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ScriptableObject;

/**
 * Factory interface to initialize a default api within a script scope.
 *
 */
public interface IScriptApiFactory {

	/**
	 * Initialize the default api for the given script scope.
	 * 
	 * @param context The script execution context.
	 * @param scope The script scope to modify.
	 */
	public void initializeDefaultApi(Context context, ScriptableObject scope);

	/**
	 * Returns the api of the given major version.
	 */
	public Object getApi(int version);

	/**
	 * Returns the api of the given major and minor version.
	 */
	public Object getApi(int versionMajor, int versionMinor);
}
