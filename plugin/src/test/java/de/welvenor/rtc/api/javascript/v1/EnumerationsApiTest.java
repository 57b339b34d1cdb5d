/*
 * Checks the Enumerations API on the enumeration of attribute custom.severity. It covers the
 * literals in their order, lookups by enumeration id, literal id, identifier and name, and the
 * null answers for unknown ids.
 */
package de.welvenor.rtc.api.javascript.v1;

import static de.welvenor.rtc.test.ScriptChecks.check;

import org.junit.jupiter.api.Test;

/** A script reads the enumeration of an attribute and its literals. */
class EnumerationsApiTest {

	@Test
	void enumerationAndLiteralsOfAnAttribute() throws Exception {
		// Trace: the literal list is Minor, Major, Critical, so literals[1] is Major. Names match
		// case-sensitively, so 'major' finds nothing. Unknown attribute or enumeration ids answer
		// null rather than failing.
		check("var E = api.Enumerations, pa = api.ProjectAreas.getProjectAreaByName('Sample Project');\n"
				+ "var severity = E.getEnumerationByAttributeId(pa, 'custom.severity');\n"
				+ "var literals = E.getEnumerationLiteralsByEnumeration(severity, false), names = [];\n"
				+ "for (var i = 0; i < literals.length; i++) names.push(literals[i].getName());\n"
				+ "eq(names.join(), 'Minor,Major,Critical', 'literals');\n"
				+ "eq(E.getEnumerationById(pa, 'severity').getEnumerationLiterals().size(), 3, 'by enumeration id');\n"
				+ "eq(E.getEnumerationLiteralById(severity, 'severity.literal.l3').getName(), 'Critical', 'literal by id');\n"
				+ "eq(E.getEnumerationLiteralByIdentifier(severity, literals[1].getIdentifier2()).getName(), 'Major', 'literal by identifier');\n"
				+ "eq(E.getEnumerationLiteralByName(severity, 'major'), null, 'names are case-sensitive');\n"
				+ "eq(E.getEnumerationByAttributeId(pa, 'no.such'), null, 'unknown attribute');\n"
				+ "eq(E.getEnumerationById(pa, 'no.such'), null, 'unknown enumeration');");
	}
}
