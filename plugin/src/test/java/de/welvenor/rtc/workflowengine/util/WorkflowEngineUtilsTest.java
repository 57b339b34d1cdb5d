/*
 * Tests two static helpers of WorkflowEngineUtils. isScriptValidForOperation decides from the
 * operation names in a script's comments whether the script runs for a workflow operation.
 * decodeScript turns a stored Base64 script back into trimmed text. The header cases show names
 * taken from a comment after code, from a comma-separated line comment after other comments and
 * blank lines, and from a line inside a block comment. Comments that name no operation, and a null
 * script, give false. The decoding cases show that MIME line breaks and surrounding whitespace are
 * tolerated, and that blank results become null.
 */
package de.welvenor.rtc.workflowengine.util;

import static de.welvenor.rtc.common.operations.WorkflowOperationType.DELIVER_FOLLOWUP;
import static de.welvenor.rtc.common.operations.WorkflowOperationType.MODIFY_CHANGE_SET_PRECONDITION;
import static de.welvenor.rtc.common.operations.WorkflowOperationType.SAVE_WORK_ITEM_FOLLOWUP;
import static de.welvenor.rtc.common.operations.WorkflowOperationType.SAVE_WORK_ITEM_PRECONDITION;
import static de.welvenor.rtc.common.operations.WorkflowOperationType.SCRIPT_EXECUTION;
import static de.welvenor.rtc.workflowengine.util.WorkflowEngineUtils.isScriptValidForOperation;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.jupiter.api.Test;

/** The script header rule and the decoding of stored scripts. */
class WorkflowEngineUtilsTest {

	@Test
	void theHeaderCommentsNameTheOperationsAScriptRunsFor() {
		// The operation name sits in a comment trailing code on the same line, and it still
		// counts.
		String plain = "\n  var a = 1; // SAVE_WORK_ITEM_PRECONDITION";
		String saveFollowUp = "// runs after a save\n\n  // SAVE_WORK_ITEM_FOLLOWUP, DELIVER_FOLLOWUP\nvar a = 1;";
		String blockHeader = "/*\n * Checks the delivery.\n * MODIFY_CHANGE_SET_PRECONDITION\n */\nvar a = 1;";
		String commentsOnly = "// just a note\n/* nothing else */";

		assertTrue(isScriptValidForOperation(SAVE_WORK_ITEM_PRECONDITION, plain));
		assertTrue(isScriptValidForOperation(SAVE_WORK_ITEM_FOLLOWUP, saveFollowUp));
		assertTrue(isScriptValidForOperation(DELIVER_FOLLOWUP, saveFollowUp));
		// The header names only follow-ups, so the precondition is not matched; the exact
		// operation name must appear.
		assertFalse(isScriptValidForOperation(SAVE_WORK_ITEM_PRECONDITION, saveFollowUp));
		assertTrue(isScriptValidForOperation(MODIFY_CHANGE_SET_PRECONDITION, blockHeader));
		assertFalse(isScriptValidForOperation(DELIVER_FOLLOWUP, blockHeader));
		// Comments that name no operation do not make a script valid.
		assertFalse(isScriptValidForOperation(DELIVER_FOLLOWUP, commentsOnly));
		assertFalse(isScriptValidForOperation(DELIVER_FOLLOWUP, null));
		// an ad-hoc script runs whatever its header says
		assertTrue(isScriptValidForOperation(SCRIPT_EXECUTION, saveFollowUp));
		// A null script is refused even for SCRIPT_EXECUTION.
		assertFalse(isScriptValidForOperation(SCRIPT_EXECUTION, null));
	}

	@Test
	void storedScriptsAreDecodedAndTrimmed() {
		// The code includes a non-ASCII character and is repeated five times, so its MIME encoding
		// is long enough to be broken into CRLF-separated lines, as the next assertion checks.
		String code = "var a = 'ä';\nvar b = 2;\n".repeat(5).trim();
		String encoded = Base64.getMimeEncoder().encodeToString(("\n  " + code + "\n\n").getBytes(StandardCharsets.UTF_8));
		assertTrue(encoded.contains("\r\n"));
		// Whitespace around the Base64 text and whitespace inside the decoded text are both
		// dropped, so the result equals the trimmed code.
		assertEquals(code, WorkflowEngineUtils.decodeScript("  " + encoded + "\n"));
		assertNull(WorkflowEngineUtils.decodeScript(null));
		// Blank input and input that decodes to nothing but whitespace both give null rather than
		// an empty string.
		assertNull(WorkflowEngineUtils.decodeScript(" \n"));
		assertNull(WorkflowEngineUtils.decodeScript(Base64.getEncoder().encodeToString(" \n\t".getBytes(StandardCharsets.UTF_8))));
	}
}
