package de.welvenor.rtc.test;

/**
 * Runs a script through the running host with two checks at hand: {@code eq(actual, expected,
 * what)} throws when the two differ as strings, {@code fails(fn, text)} throws unless fn throws an
 * error whose message contains text. The script's first failure comes back as the response message.
 */
public final class ScriptChecks {

	private static final String PRELUDE = "var api = ApiFactory.getApi(1);\n"
			+ "function eq(actual, expected, what) { if (String(actual) != String(expected))"
			+ " throw what + ': expected ' + expected + ' but was ' + actual; }\n"
			+ "function fails(fn, text) { try { fn(); } catch (e) { if (String(e).indexOf(text) >= 0) return;"
			+ " throw 'expected \"' + text + '\" but got ' + e; } throw 'expected \"' + text + '\" but nothing failed'; }\n";

	private ScriptChecks() {
	}

	/** Runs the code after the prelude and asserts the response status OK. */
	public static void check(String code) throws Exception {
		RunningHost.assertOk(RunningHost.runScript(PRELUDE + code));
	}
}
