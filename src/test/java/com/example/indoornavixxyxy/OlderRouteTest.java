/*
 * Checks the older Route class two ways: as a worker thread that answers StartSearch by drawing a
 * route on floor 1, and as an editable floor graph whose added nodes, links and deletions change
 * the routes it finds.
 */
package com.example.indoornavixxyxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Map.Route;
import Map.RouteInfo;

import android.graphics.Point;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OlderRouteTest {
	@Test
	public void idleWorkerAnswersStartSearchWithADrawnRoute() throws Exception {
		MainActivity act = Apps.start();
		TouchImageView floor1 = Apps.floors(act).get(0);
		Route worker = new Route(act, act.m_MapData);
		// Daemon, so the thread cannot keep the test JVM running; the 2 s sleep gives it time to
		// start before the request.
		worker.setDaemon(true);
		worker.start();
		Thread.sleep(2000);
		worker.StartSearch(1, 1, 1, 0, 0, 2, 1, 0, 690, 440);
		Apps.until(3000, () -> floor1.m_route != null);
		assertEquals(1, floor1.m_route.GetStartNode().index);
		assertEquals(4, floor1.m_route.GetEndNode().index);
	}

	@Test
	public void editedFloorGraphIsWhatRoutesFollow() {
		MainActivity act = Apps.start();
		Route route = new Route(act, act.m_MapData);
		assertTrue(route.SetCurMap(1));
		// AddNode returns the new node's index; linking it from node 4 makes the route end 4 then
		// the new node.
		int added = route.AddNode(760, 500);
		route.AddLink(4, added);
		List<RouteInfo> found = route.SearchRoute(1, added);
		assertEquals("[1, 11, 12, 13, 14, 4, " + added + "]", NavigationTest.indexes(found.get(0)));
		// Deleting node 14 cuts that route, so the search finds none.
		route.DeleteNode(14);
		assertTrue(route.SearchRoute(1, added).isEmpty());
		// A position is first snapped to its nearest node, here node 1, and the route starts
		// there.
		RouteInfo snapped = route.GetRouteByPosAndEndPoint(new Point(110, 490), 3).get(0);
		assertEquals("[1, 11, 12, 13, 3]", NavigationTest.indexes(snapped));
		assertEquals("2:15,14,13,3", route.SearchRoute(2, new Point(740, 210), 2, 3).toString());
		RouteInfo upstairs = route.GetRouteByPosAndEndPoint(route.GetMap(2), new Point(110, 490), 5).get(0);
		assertEquals("[1, 11, 12, 2, 5]", NavigationTest.indexes(upstairs));
		Route whole = new Route(act, act.m_MapData);
		// The same two long ways added to a fresh Route give the same route as RouteModel does.
		NavigationTest.twoWaysTo30(whole.GetMap(1));
		assertEquals("1:3,13,13,14,14,34,35,36,37,30", whole.SearchRoute(1, 3, 1, 30).get(0).toString());
	}
}
