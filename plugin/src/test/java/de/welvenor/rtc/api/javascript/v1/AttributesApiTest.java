/*
 * Checks the Attributes API from scripts in a reset host. Typed setters and getters are traced
 * through a save and a reload. Values are copied and removed between unsaved tasks. Each error
 * message names the attribute or the rule that failed. Every test builds its tasks through the
 * task helper in 'Sample Project'.
 */
package de.welvenor.rtc.api.javascript.v1;

import static de.welvenor.rtc.test.ScriptChecks.check;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import de.welvenor.rtc.test.RunningHost;

/** A script reads, sets, copies and removes attribute values and creates an attribute. */
class AttributesApiTest {

	/**
	 * Script head shared by all tests: short names for the WorkItems and Attributes APIs, and
	 * task(summary), which creates an unsaved task working copy.
	 */
	private static final String TASK = "var W = api.WorkItems, A = api.Attributes;\n"
			+ "function task(summary) { return W.createWorkItemByAreaNameAndTypeId('Sample Project', 'task', summary); }\n";

	@BeforeAll
	static void freshRepository() throws Exception {
		RunningHost.reset();
	}

	@Test
	void valuesOfSeveralTypesAreSetSavedAndReadBack() throws Exception {
		// Traces: 4294967298 is 2^32 + 2, so setting it as an integer keeps 2. The double 7.99 set
		// as a long reads back as 7, and 86400000 ms comes back as the timestamp's time. The
		// literal 'Major' reads back as 'severity.literal.l2', and the HTML '<b>bold</b>' has the
		// plain text 'bold'. The category set from 'Development/UI' reads back with the name 'UI'.
		// The two created attributes are added to the work item before their values are set.
		check(TASK + "var wi = task('Typed'), pa = wi.getProjectArea();\n"
				+ "var estimate = A.createAttribute(pa, 'long', 'custom.estimate', 'Estimate', false);\n"
				+ "var due = A.createAttribute(pa, 'timestamp', 'custom.due', 'Due', false);\n"
				+ "eq(A.getAttributeById(pa, 'custom.estimate').getDisplayName(), 'Estimate', 'created attribute');\n"
				+ "wi.addCustomAttribute(estimate); wi.addCustomAttribute(due);\n"
				+ "A.setValueAsInteger(wi, A.getAttributeById(pa, 'custom.points'), java.lang.Long.valueOf(4294967298));\n"
				+ "A.setValueAsLong(wi, estimate, new java.lang.Double(7.99));\n"
				+ "A.setValueAsTimestamp(wi, due, java.lang.Long.valueOf(86400000));\n"
				+ "wi.setValue(A.getAttributeById(pa, 'custom.note'), 'a note');\n"
				+ "var severity = api.Enumerations.getEnumerationByAttributeId(pa, 'custom.severity');\n"
				+ "wi.setValue(A.getAttributeById(pa, 'custom.severity'), api.Enumerations.getEnumerationLiteralByName(severity, 'Major').getIdentifier2());\n"
				+ "wi.setValue(A.getAttributeById(pa, 'description'), '<b>bold</b>');\n"
				+ "wi.setValue(A.getAttributeById(pa, 'category'), api.Categories.getCategoryByHierarchicalName(pa, 'Development/UI'));\n"
				+ "var saved = W.getWorkItemById(W.saveWorkItem(wi).getId());\n"
				+ "eq(A.getValueAsIntegerById(saved, 'custom.points'), 2, 'integer from long keeps the low 32 bits');\n"
				+ "eq(A.getValueAsLongById(saved, 'custom.estimate'), 7, 'long from double');\n"
				+ "eq(A.getValueAsTimestampById(saved, 'custom.due').getTime(), 86400000, 'timestamp');\n"
				+ "eq(A.getValueAsStringById(saved, 'custom.note'), 'a note', 'string');\n"
				+ "eq(A.getValueAsEnumerationIdentifierById(saved, 'custom.severity'), 'severity.literal.l2', 'enumeration');\n"
				+ "eq(A.getValueAsHtmlById(saved, 'description').getPlainText(), 'bold', 'html');\n"
				+ "eq(A.getValueAsCategoryById(saved, 'category').getName(), 'UI', 'category');\n"
				+ "eq(A.getValueAsProjectAreaById(saved, 'projectArea').getName(), 'Sample Project', 'project area');\n"
				+ "eq(A.getValueAsStringById(saved, 'summary'), 'Typed', 'summary');\n"
				+ "eq(A.getCustomAttributesByWorkItemTypeId(pa, 'task').length, 3, 'custom attributes of task');");
	}

	@Test
	void copiesAndRemovesValues() throws Exception {
		// Trace: copyAllAttributes copies 9 values from the source; the test counts this as all
		// but the read-only and internal ones. Removing custom.note answers true, then false once
		// it is gone, and the built-in summary cannot be removed. The final copy of two ids
		// answers 1, because the target all no longer has custom.note, so only custom.points is
		// copied.
		check(TASK + "var source = task('Source'), pa = source.getProjectArea();\n"
				+ "A.setValueAsInteger(source, A.getAttributeById(pa, 'custom.points'), java.lang.Long.valueOf(5));\n"
				+ "source.setValue(A.getAttributeById(pa, 'custom.note'), 'copied');\n"
				+ "var target = task('Target');\n"
				+ "eq(A.copyAttributeById(source, 'custom.note', target, 'custom.note'), true, 'copied one');\n"
				+ "eq(A.getValueAsStringById(target, 'custom.note'), 'copied', 'copied note');\n"
				+ "var all = task('All');\n"
				+ "eq(A.copyAllAttributes(source, all), 9, 'copied all but read-only and internal');\n"
				+ "eq(A.getValueAsIntegerById(all, 'custom.points') + ' ' + A.getValueAsStringById(all, 'summary'), '5 Source', 'copied values');\n"
				+ "eq(A.removeAttributeById(all, 'custom.note'), true, 'removed');\n"
				+ "eq(A.removeAttributeById(all, 'custom.note'), false, 'removed again');\n"
				+ "eq(A.getValueAsStringById(all, 'custom.note'), null, 'removed value');\n"
				+ "eq(A.removeAttributeById(all, 'summary'), false, 'built-in stays');\n"
				+ "eq(A.copyAttributesById(all, ['custom.note', 'custom.points'], target, ['custom.note', 'custom.points']), 1, 'copied those the source has');");
	}

	@Test
	void errorsNameTheAttribute() throws Exception {
		// Each failing call is checked against its message. The cases are an unknown id, and
		// points read as a long even though it is not of type java.lang.Long. The remaining cases
		// are a saved target that is not a working copy, note and points of different types, one
		// source id against no target ids, and an attribute id that already exists.
		check(TASK + "var wi = task('Errors'), pa = wi.getProjectArea();\n"
				+ "var shared = W.getWorkItemById(W.saveWorkItem(task('Shared')).getId());\n"
				+ "fails(function() { A.getValueAsStringById(wi, 'no.such'); }, \"Failed to resolve attribute id 'no.such'!\");\n"
				+ "fails(function() { A.removeAttributeById(wi, 'no.such'); }, \"Failed to resolve attribute id 'no.such'!\");\n"
				+ "fails(function() { A.getValueAsLongById(wi, 'custom.points'); }, \"The attribute 'Points' (custom.points) does not have the expected type 'java.lang.Long'.\");\n"
				+ "fails(function() { A.copyAttributeById(wi, 'custom.note', shared, 'custom.note'); }, 'The target work item has to be a working copy!');\n"
				+ "fails(function() { A.copyAttributeById(wi, 'custom.note', task('T'), 'custom.points'); }, \"The source attribute 'Note' (custom.note) has a different type than the target attribute 'Points' (custom.points)!\");\n"
				+ "fails(function() { A.copyAttributeById(wi, 'no.such', task('T'), 'custom.note'); }, \"Failed to resolve source attribute 'no.such'!\");\n"
				+ "fails(function() { A.copyAttributesById(wi, ['custom.note'], task('T'), []); }, 'The number of source and target attribute ids differs!');\n"
				+ "fails(function() { A.createAttribute(pa, 'smallString', 'custom.note', 'Note', false); }, \"An attribute with id 'custom.note' already exists!\");");
	}
}
