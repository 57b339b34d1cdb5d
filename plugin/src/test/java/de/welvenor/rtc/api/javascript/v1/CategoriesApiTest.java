/*
 * Walks categories through the Categories API in a reset host. It looks a category up by path,
 * path array and id, and reads its parent, children and team areas. It then creates a two-level
 * tree, renames the top category, and sets a default team area on a working copy before saving.
 */
package de.welvenor.rtc.api.javascript.v1;

import static de.welvenor.rtc.test.ScriptChecks.check;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import de.welvenor.rtc.test.RunningHost;

/** A script finds, creates, renames and saves categories and sets their default team area. */
class CategoriesApiTest {

	@BeforeAll
	static void freshRepository() throws Exception {
		RunningHost.reset();
	}

	@Test
	void categoryLifeCycle() throws Exception {
		// Traces: '/Development//UI/' resolves like 'Development/UI', so the leading, doubled and
		// trailing slashes do not change the lookup. Renaming Testing to QA changes the child's
		// path to 'QA/Unit'. Setting the team area on the reloaded category fails until
		// getWorkingCopy is used. After the save, Team B lists Documentation and QA.
		check("var C = api.Categories, pa = api.ProjectAreas.getProjectAreaByName('Sample Project');\n"
				+ "function names(list) { var n = []; for (var i = 0; i < list.length; i++) n.push(list[i].getName()); return n.join(); }\n"
				+ "var ui = C.getCategoryByHierarchicalName(pa, '/Development//UI/');\n"
				+ "eq(C.getCategoryHierarichalName(ui), 'Development/UI', 'path');\n"
				+ "eq(C.getCategoryByHierarchicalNameArray(pa, ['Development', 'UI']).getName(), 'UI', 'by path array');\n"
				+ "eq(C.getCategoryById(pa, ui.getCategoryId()).getName(), 'UI', 'by id');\n"
				+ "eq(C.getParentCategory(ui).getName(), 'Development', 'parent');\n"
				+ "eq(names(C.getChildCategories(C.getParentCategory(ui))), 'UI', 'children');\n"
				+ "eq(names(C.getTeamAreas(C.getParentCategory(ui))), 'Team A', 'team areas');\n"
				+ "eq(C.getCategoryByHierarchicalName(pa, 'Development/None'), null, 'unknown path');\n"
				+ "var testing = C.saveCategory(C.createCategory(pa, null, 'Testing'));\n"
				+ "var unit = C.saveCategory(C.createCategory(pa, testing, 'Unit'));\n"
				+ "eq(C.getCategoryHierarchicalNameArray(unit).join('|'), 'Testing|Unit', 'new path');\n"
				+ "C.renameCategory(testing, 'QA');\n"
				+ "eq(C.getCategoryHierarichalName(unit), 'QA/Unit', 'path after rename');\n"
				+ "var teamB = api.TeamAreas.getTeamAreaByHierarchicalName('Sample Project/Team B');\n"
				+ "fails(function() { C.setDefaultTeamArea(C.reloadCategory(testing), teamB); }, \"Cannot set the default team area of category 'QA' as it is not a working copy!\");\n"
				+ "var copy = C.reloadCategory(testing).getWorkingCopy();\n"
				+ "C.setDefaultTeamArea(copy, teamB);\n"
				+ "C.saveCategory(copy);\n"
				+ "eq(names(C.getTeamAreas(C.reloadCategory(testing))), 'Team B', 'team areas after save');\n"
				+ "eq(names(C.getCategoriesByTeamArea(teamB)), 'Documentation,QA', 'categories of the team area');");
	}
}
