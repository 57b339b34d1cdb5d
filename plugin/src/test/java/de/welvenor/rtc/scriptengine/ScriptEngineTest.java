/*
 * ScriptEngine is driven with TestApiFactory, whose initializeDefaultApi places the factory into
 * each new scope as 'ApiFactory'. Scripts can therefore call getApi and receive ten times the
 * version, or the failure the test has set. The tests cover how a batch of libraries and scripts
 * shares one scope, how each kind of error maps to an engine exception, and how interrupt adaptors
 * stop a running script.
 */
package de.welvenor.rtc.scriptengine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.welvenor.enactment.message.scripting.Script;
import de.welvenor.rtc.common.scriptengine.ScriptEngineException;
import de.welvenor.rtc.common.scriptengine.ScriptExecutionException;
import de.welvenor.rtc.common.scriptengine.ScriptInterruptException;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ScriptableObject;

/** ScriptEngine's batching, error mapping and interruption, with a small API factory of its own. */
class ScriptEngineTest {

	/** Puts itself into the scope as "ApiFactory"; getApi(n) answers n * 10, getApi(0) fails as asked. */
	public static class TestApiFactory implements IScriptApiFactory {
		/**
		 * When set, getApi throws this failure instead of answering: an Error as it is, anything
		 * else cast to RuntimeException.
		 */
		Throwable failure;

		@Override
		public void initializeDefaultApi(Context context, ScriptableObject scope) {
			ScriptEngineUtils.importProperty(scope, "ApiFactory", this);
		}

		@Override
		public Object getApi(int version) {
			// The Error check comes first because an Error cannot be cast to RuntimeException.
			if (failure instanceof Error) {
				throw (Error) failure;
			}
			if (failure != null) {
				throw (RuntimeException) failure;
			}
			// For example, version 1 gives 10.
			return version * 10;
		}

		@Override
		public Object getApi(int versionMajor, int versionMinor) {
			// The minor version is ignored.
			return getApi(versionMajor);
		}
	}

	private static Script script(String code) {
		return new Script("s", code, Script.Type.SCRIPT);
	}

	@Test
	void librariesAndScriptsShareOneScopePerBatchAndTheSecondScriptEndsIt() {
		ScriptEngine engine = new ScriptEngine(new TestApiFactory());
		// The library defines twice, and the first script stores twice(10) = 20 in 'first'. The
		// null entry is skipped, and the second script gives 21 from that shared scope. The
		// trailing text would be a syntax error, so the result 21 shows it is never evaluated.
		List<Script> batch = Arrays.asList(new Script("lib", "function twice(x) { return 2 * x; }", Script.Type.LIBRARY),
				script("var first = twice(ApiFactory.getApi(1)); first;"), null,
				script("first + 1"), script("this is no script"));
		assertEquals(21, ((Number) engine.evaluate(batch, null)).intValue());
		// a library alone gives no result, and the next batch starts from a fresh scope
		assertEquals(null, engine.evaluate(Arrays.asList(new Script("lib", "1", Script.Type.LIBRARY)), null));
		// A new batch does not see 'first' from the earlier one, and the error message names it.
		ScriptEngineException e = assertThrows(ScriptEngineException.class,
				() -> engine.evaluate(Arrays.asList(script("first")), null));
		assertTrue(e.getMessage().contains("first"), e.getMessage());
	}

	@Test
	void errorsAreMappedByTheirKind() {
		TestApiFactory factory = new TestApiFactory();
		ScriptEngine engine = new ScriptEngine(factory);
		ScriptEngineException syntax = assertThrows(ScriptEngineException.class,
				() -> engine.evaluate("var a = 1;\nvar = ;", "broken", null));
		assertTrue(syntax.getMessage().contains("line 2"), syntax.getMessage());
		assertThrows(ScriptEngineException.class, () -> engine.evaluate("throw 'no';", "thrower", null));

		// A ScriptError from Java surfaces as a ScriptExecutionException with its message
		// unchanged. Any other Java exception becomes a ScriptEngineException whose message
		// contains the original text. A failure while setting up the API is wrapped with the
		// original exception as its cause.
		factory.failure = new ScriptError("api refused");
		ScriptExecutionException error = assertThrows(ScriptExecutionException.class,
				() -> engine.evaluate("ApiFactory.getApi(1)", "s", null));
		assertEquals("api refused", error.getMessage());
		factory.failure = new IllegalArgumentException("bad version");
		ScriptEngineException javaException = assertThrows(ScriptEngineException.class,
				() -> engine.evaluate("ApiFactory.getApi(1)", "s", null));
		assertTrue(javaException.getMessage().contains("bad version"), javaException.getMessage());

		ScriptEngine failingSetUp = new ScriptEngine(new TestApiFactory() {
			@Override
			public void initializeDefaultApi(Context context, ScriptableObject scope) {
				throw new IllegalStateException("no api");
			}
		});
		assertInstanceOf(IllegalStateException.class,
				assertThrows(ScriptExecutionException.class, () -> failingSetUp.evaluate("1", "s", null)).getCause());
	}

	@Test
	void aTimeoutInterruptsARunningScriptAndNoAdaptorOutlivesItsRun() {
		// A null factory is enough for scripts that never use ApiFactory. The 100 ms adaptor must
		// stop the endless loop well within the ten-second guard.
		ScriptEngine engine = new ScriptEngine(null);
		assertTimeoutPreemptively(Duration.ofSeconds(10), () -> assertThrows(ScriptInterruptException.class,
				() -> engine.evaluate("while (true) {}", "endless", new TimeoutInterruptAdaptor(100))));
		// An adaptor that always reports an interruption stops even a finite loop.
		IScriptInterruptAdaptor always = new IScriptInterruptAdaptor() {
			@Override
			public boolean isInterrupted() {
				return true;
			}

			@Override
			public void onScriptStart() {
			}
		};
		assertThrows(ScriptInterruptException.class, () -> engine.evaluate("for (var i = 0; i < 100000; i++) {}", "s", always));
		// The same engine then runs 100000 iterations to completion without an adaptor, so the
		// interrupting adaptor did not carry over from the earlier run.
		assertEquals(100000, ((Number) engine.evaluate("var n = 0; while (n < 100000) { n++; } n;", "loop", null)).intValue());
	}
}
