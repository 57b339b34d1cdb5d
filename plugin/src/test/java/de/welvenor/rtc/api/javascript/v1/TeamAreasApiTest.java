/*
 * Runs scripts on a reset host, reusing the project area prelude. They list the root and child
 * team areas of the sample project, look them up by slash-separated path, create Team C with a
 * child, and rename the child through a working copy. A lookup path must name a team below the
 * project, and a project name alone fails the run.
 */
package de.welvenor.rtc.api.javascript.v1;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import de.welvenor.rtc.test.RunningHost;

/** Scripts find team areas by hierarchical name, create root and child team areas and save them. */
class TeamAreasApiTest {

	@BeforeAll
	static void fresh() throws Exception {
		RunningHost.reset();
	}

	@Test
	void scriptFindsCreatesAndSavesTeamAreas() throws Exception {
		// Lookup ignores leading, trailing and doubled slashes, and an unknown last segment gives
		// null. getTeamAreaByName answers a list, hence the list helper on the renamed Team C2.
		RunningHost.assertOk(RunningHost.runScript(ProjectAreasApiTest.PRELUDE + """
				var T = api.TeamAreas;
				function name(t) { return t.getName(); }
				var pa = P.getProjectAreaByName('Sample Project');
				expect('roots', 'Team A,Team B', list(T.getRootTeamAreas(pa), name));
				var a = T.getTeamAreaByHierarchicalName('Sample Project/Team A');
				expect('children', 'Team A1', list(T.getChildTeamAreas(pa, a), name));
				expect('path with extra slashes', 'Team A1', T.getTeamAreaByHierarchicalName('/Sample Project//Team A/Team A1/').getName());
				expect('missing', 'null', T.getTeamAreaByHierarchicalName('Sample Project/Team A/Nobody'));
				var root = T.createRootTeamArea(pa, 'Team C', null);
				var child = T.createChildTeamArea(P.getProjectAreaByName('Sample Project'), root, 'Team C1');
				expect('created', child.getItemId(), T.getTeamAreaByHierarchicalName('Sample Project/Team C/Team C1').getItemId());
				var copy = child.getWorkingCopy();
				copy.setName('Team C2');
				T.saveTeamArea(copy);
				expect('saved', 'Team C2', list(T.getTeamAreaByName(P.getProjectAreaByName('Sample Project'), 'Team C2'), name));
				"""));
	}

	@Test
	void pathOfOneSegmentAnswersItsError() throws Exception {
		String response = RunningHost.runScript("ApiFactory.getApi(1).TeamAreas.getTeamAreaByHierarchicalName('Sample Project');");
		assertTrue(response.contains("<status>ALM_UNEXPECTED</status>"), response);
		assertTrue(response.contains("Failed to lookup team area 'Sample Project'!"), response);
	}
}
