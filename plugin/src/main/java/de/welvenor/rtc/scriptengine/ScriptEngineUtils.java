/*
 * Static helpers that place Java classes and values into a Rhino scope as named globals.
 */
package de.welvenor.rtc.scriptengine;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeJavaClass;
import org.mozilla.javascript.ScriptableObject;

/**
 * Utility class for the ScriptEngine.
 *
 */
public class ScriptEngineUtils {

	public static void importClass(ScriptableObject scope, String propertyName, Class<?> clazz) {
		// NativeJavaClass exposes the class itself, so scripts can construct it or use its static
		// members.
		scope.put(propertyName, scope, new NativeJavaClass(scope, clazz));
	}

	public static void importProperty(ScriptableObject scope, String propertyName, Object propertyValue) {
		// javaToJS wraps the value for script use before storing it.
		ScriptableObject.putProperty(scope, propertyName, Context.javaToJS(propertyValue, scope));
	}

	private ScriptEngineUtils() {
		// Do not instantiate utility classes
	}
}
