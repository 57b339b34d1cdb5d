/*
 * Static helpers for script handling: decoding Base64 script text, trimming blanks to null,
 * deciding from a script's leading comment header which operation types it applies to, and reading
 * a system property that switches transactions off.
 */
package de.welvenor.rtc.workflowengine.util;

import com.ibm.team.repository.common.util.Base64;

import de.welvenor.rtc.common.operations.WorkflowOperationType;
import de.welvenor.rtc.common.workflowengine.WorkflowEngineException;

import java.io.BufferedReader;
import java.io.StringReader;
import java.nio.charset.Charset;

import javax.annotation.CheckForNull;

public class WorkflowEngineUtils {

	public static final Charset CHARSET_UTF8 = Charset.forName("UTF-8");

	@CheckForNull
	public static String decodeScript(@CheckForNull final String base64EncodedScript) {
		final String trimmedEncodedScript = trim(base64EncodedScript);
		// Blank or null input returns null before decoding; the decoded text is trimmed again, so
		// a script of only whitespace also yields null.
		if (trimmedEncodedScript == null) { return null; }
		final String decodedScript = new String(Base64.decode(trimmedEncodedScript.getBytes(CHARSET_UTF8)), CHARSET_UTF8);
		return trim(decodedScript);
	}

	public static boolean isScriptValidForOperation(final WorkflowOperationType type, @CheckForNull final String script) {
		if (script == null) {
			return false;
		}
		if (WorkflowOperationType.SCRIPT_EXECUTION.equals(type)) {
			return true;
		}
		try {
			final BufferedReader reader = new BufferedReader(new StringReader(script));
			String line;
			boolean hasOperationInHeader = false;
			boolean isMultiLineComment = false;
			boolean isSingleLineComment = false;
			while ((line = reader.readLine()) != null) {
				line = line.replaceAll("(^\\s+|\\s+$)", "");
				if (line.isEmpty()) {
					continue;
				}
				if (line.startsWith("//")) {
					isSingleLineComment = true;
				}
				if (line.startsWith("/*")) {
					isMultiLineComment = true;
				}
				if (isSingleLineComment || isMultiLineComment) {
					for (final WorkflowOperationType operationType : WorkflowOperationType.values()) {
						if (line.contains(operationType.name())) {
							hasOperationInHeader = true;
							if (operationType == type) {
								return true;
							}
						}
					}
					isSingleLineComment = false;
					if (line.endsWith("*/")) {
						isMultiLineComment = false;
					}
				} else {
					// End of the header comments reached
					if (!hasOperationInHeader) {
						// The header does not specify an operation,
						// therefore the script is for all operations.
						return true;
					} else {
						return false;
					}
				}
			}
			// Reached when every non-blank line is a comment without the requested type name,
			// including a script of only comments.
			return false;
		} catch (final Exception e) {
			throw new WorkflowEngineException("Failed to parse Stages enactment script!", e);
		}
	}

	public static String trim(@CheckForNull final String string) {
		if (string == null) {
			return null;
		}
		final String trimmedString = string.replaceAll("(^\\s+|\\s+$)", "");
		if (trimmedString.isEmpty()) {
			return null;
		}
		return trimmedString;
	}

	public static boolean useTransactions() {
		final String disableTransactionsValue = System.getProperty("de.welvenor.stages.rtc.config.disableTransactions");
		// Transactions stay on unless the property is set to true in any letter case; an unset
		// property gives null and thus true.
		return !"true".equalsIgnoreCase(disableTransactionsValue);
	}

	/**
	 * This class must only contain static methods and fields.
	 */
	private WorkflowEngineUtils() {
		super();
	}
}
