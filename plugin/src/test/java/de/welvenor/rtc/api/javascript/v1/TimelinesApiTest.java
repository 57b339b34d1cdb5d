/*
 * Runs scripts on a reset host, reusing the project area prelude. They find the sample development
 * line and its iterations by name path and by id path, create a second line with an iteration and
 * a child, and navigate back through handles. A name path with only one segment, the line alone,
 * is rejected as an invalid iteration path.
 */
package de.welvenor.rtc.api.javascript.v1;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import de.welvenor.rtc.test.RunningHost;

/** Scripts find and create development lines and iterations. */
class TimelinesApiTest {

	@BeforeAll
	static void fresh() throws Exception {
		RunningHost.reset();
	}

	@Test
	void scriptFindsAndCreatesDevelopmentLinesAndIterations() throws Exception {
		// Name paths start with the line's name and id paths with the line's id, as in
		// 'next/n1/n11'. Extra slashes are ignored, a missing last id gives null, and
		// getDevelopmentLines lists the new line after main.
		RunningHost.assertOk(RunningHost.runScript(ProjectAreasApiTest.PRELUDE + """
				var TL = api.Timelines;
				function id(i) { return i.getId(); }
				var pa = P.getProjectAreaByName('Sample Project');
				var main = TL.getDevelopmentLineByName(pa, 'Main Development', false);
				expect('line', 'main', main.getId());
				expect('roots', 'r1', list(TL.getRootIterations(main, false), id));
				expect('by name path', 's2', TL.getIterationByHierarchicalName(pa, '/Main Development//Release 1/Sprint 2/', false).getId());
				expect('missing', 'null', TL.getIterationByHierarchicalId(pa, 'main/r1/s9', false));
				var line = TL.createDevelopmentLine(pa, 'next', 'Next Line', new java.util.Date(), null);
				expect('lines', 'main,next', list(TL.getDevelopmentLines(pa, false), id));
				var it = TL.createIteration(line, 'n1', 'Next 1', null, null, null);
				var child = TL.createChildIteration(it, 'n11', 'Next 1.1', null, null, null);
				expect('by id path', child.getItemId(), TL.getIterationByHierarchicalId(pa, 'next/n1/n11', false).getItemId());
				expect('children', 'n11', list(TL.getChildIterations(it, false), id));
				expect('parent', 'n1', TL.getIterationByHandle(child.getParent()).getId());
				expect('line of child', 'next', TL.getDevelopmentLineByHandle(child.getDevelopmentLine()).getId());
				"""));
	}

	@Test
	void pathOfOneSegmentAnswersItsError() throws Exception {
		String response = RunningHost.runScript("var api = ApiFactory.getApi(1);"
				+ "api.Timelines.getIterationByHierarchicalName(api.ProjectAreas.getProjectAreaByName('Sample Project'), 'Main Development', false);");
		assertTrue(response.contains("<status>ALM_UNEXPECTED</status>"), response);
		assertTrue(response.contains("Invalid iteration path 'Main Development'."), response);
	}
}
