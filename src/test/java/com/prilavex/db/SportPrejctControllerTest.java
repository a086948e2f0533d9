/*
 * Stores sport lists the way replaceWith() does, deleting every row and then saving, and checks
 * the controller's look-ups afterwards. fetched() builds each list from project id and name pairs.
 */
package com.prilavex.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.prilavex.vo.SprortProject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The sport list as the home page stores it and the list screens read it back. */
@RunWith(RobolectricTestRunner.class)
public class SportPrejctControllerTest {

	/** Projects as HomePageFragment builds them: local ids from 1 in the server's order. */
	private static ArrayList<SprortProject> fetched(String... idAndNames) {
		ArrayList<SprortProject> list = new ArrayList<SprortProject>();
		// Arguments are read in pairs, and the local id is list.size() + 1; for example
		// ("5","游泳","1","羽毛球") gives local ids 1 and 2 to project ids 5 and 1.
		for (int i = 0; i < idAndNames.length; i += 2) {
			SprortProject p = new SprortProject();
			p.setId(list.size() + 1);
			p.setProjectId(idAndNames[i]);
			p.setProjectName(idAndNames[i + 1]);
			p.setProjectImg("/html/uploads/project/" + idAndNames[i] + ".png");
			list.add(p);
		}
		return list;
	}

	/** What HomePageFragment does with a fetched list: delete every stored row, then save. */
	private static void replaceWith(ArrayList<SprortProject> list) {
		// Every stored row is deleted first, so that projects of an earlier list that the new list
		// lacks are gone.
		for (SprortProject p : SportPrejctController.queryAll()) {
			SportPrejctController.delete(p);
		}
		SportPrejctController.addOrUpdate(list);
	}

	@Test
	public void storedListComesBackInOrderAndIsFoundByProjectId() {
		replaceWith(fetched("5", "游泳", "1", "羽毛球", "2", "篮球"));

		ArrayList<SprortProject> all = SportPrejctController.queryAll();
		assertEquals(3, all.size());
		assertEquals("游泳", all.get(0).getProjectName());
		assertEquals("/html/uploads/project/1.png", all.get(1).getProjectImg());
		assertEquals("2", all.get(2).getProjectId());
		// queryIDByProjectId returns the local id: project 1 is second in the list, so its id is
		// 2.
		assertEquals(2, SportPrejctController.queryIDByProjectId("1"));
		assertEquals("篮球", SportPrejctController.queryAreaByProjectId("2"));
		// queryById is keyed on the project id string, so 5 finds 游泳.
		assertEquals("游泳", SportPrejctController.queryById("5").getProjectName());
	}

	@Test
	public void aNewListReplacesTheOldOne() {
		replaceWith(fetched("1", "羽毛球", "2", "篮球", "3", "足球"));
		replaceWith(fetched("3", "足球", "4", "网球"));

		ArrayList<SprortProject> all = SportPrejctController.queryAll();
		assertEquals(2, all.size());
		assertEquals("足球", all.get(0).getProjectName());
		// After the replacement, project 4 is second and has local id 2. The dropped project 1
		// gives 0 as its id and null as its name and row.
		assertEquals(2, SportPrejctController.queryIDByProjectId("4"));
		assertEquals(0, SportPrejctController.queryIDByProjectId("1"));
		assertNull(SportPrejctController.queryAreaByProjectId("1"));
		assertNull(SportPrejctController.queryById("1"));
	}
}
