/*
 * Runs scripts on a freshly reset host that look up the sample project area and read its roles,
 * members and administrators. They also create a second area from a process and rename it through
 * a working copy. A shared prelude supplies the api, a string-comparing expect that throws on
 * mismatch, and a list joiner; TeamAreasApiTest and TimelinesApiTest reuse it. The error test
 * checks that an unknown process id throws inside the script and that saving a stored area fails
 * the whole run.
 */
package de.welvenor.rtc.api.javascript.v1;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import de.welvenor.rtc.test.RunningHost;

/** Scripts find, create and save project areas and read their roles, members and administrators. */
class ProjectAreasApiTest {

	/**
	 * expect compares String forms, so a null result is written as 'null' and a list as its joined
	 * text; list maps each element with f and joins with commas, giving for example 'alice,bob'
	 * for two contributors.
	 */
	static final String PRELUDE = """
			var api = ApiFactory.getApi(1), P = api.ProjectAreas;
			function expect(what, want, got) { if (String(got) != String(want)) throw what + ': expected ' + want + ' but was ' + got; }
			function list(a, f) { var s = []; for (var i = 0; i < a.length; i++) s.push(f(a[i])); return s.join(','); }
			""";

	@BeforeAll
	static void fresh() throws Exception {
		RunningHost.reset();
	}

	@Test
	void scriptFindsCreatesAndSavesProjectAreas() throws Exception {
		RunningHost.assertOk(RunningHost.runScript(PRELUDE + """
				function id(r) { return r.getId(); }
				function user(c) { return c.getUserId(); }
				var pa = P.getProjectAreaByName('Sample Project');
				expect('roles', 'contributor,teamlead', list(P.getProjectAreaRoles(pa), id));
				expect('role by id', 'teamlead', P.getRoleByName(pa, 'teamlead').getId());
				expect('role by display name', 'null', P.getRoleByName(pa, 'Team Lead'));
				expect('members', 'alice,bob', list(P.getMembers(pa), user));
				expect('administrators', 'alice', list(P.getAdministrators(pa), user));
				expect('contributor', 'Bob Builder', P.findContributorByUserId('bob').getName());
				expect('unknown user', 'null', P.findContributorByUserId('nobody'));
				P.createProjectArea('Created Project', 'sample.process');
				var created = P.getProjectAreaByName('Created Project');
				expect('roles of the process', 'contributor,teamlead', list(P.getProjectAreaRoles(created), id));
				var copy = created.getWorkingCopy();
				copy.setName('Renamed Project');
				expect('saved', 'Renamed Project', P.saveProjectArea(copy).getName());
				expect('found by new name', created.getItemId(), P.getProjectAreaByName('Renamed Project').getItemId());
				expect('old name', 'null', P.getProjectAreaByName('Created Project'));
				expect('all', 'Sample Project,Renamed Project', list(P.getProjectAreas(), function (a) { return a.getName(); }));
				"""));
	}

	@Test
	void unknownProcessAndSaveOfNoWorkingCopyAnswerTheirErrors() throws Exception {
		// The unknown process is caught inside the script, so only the later save of the stored,
		// non-working-copy area ends the run, and its failure comes back in the response text
		// rather than from an expect.
		String response = RunningHost.runScript(PRELUDE + """
				try { P.createProjectArea('Other Project', 'no.such.process'); throw 'created'; } catch (e) {
					expect('unknown process', "Failed to resolve process 'no.such.process'", e.javaException && e.javaException.getMessage());
				}
				P.saveProjectArea(P.getProjectAreaByName('Sample Project'));
				""");
		assertTrue(response.contains("<status>ALM_UNEXPECTED</status>"), response);
		assertTrue(response.contains("Failed to save project area 'Sample Project'!"), response);
		assertTrue(response.contains("Only a working copy of a project area can be saved!"), response);
	}
}
