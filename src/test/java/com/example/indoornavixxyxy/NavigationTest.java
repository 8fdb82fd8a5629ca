/*
 * Drives route planning through the navigation dialog opened by menu item 1. choose presses the
 * start or end button and walks its context menus by title, pick clicks one entry, and startRoute
 * presses OK and waits until some floor view has a route. Other tests feed map taps, a current
 * position or empty results, and call RouteModel directly to check the searched node sequences.
 */
package com.example.indoornavixxyxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import Map.FloorRouteInfo;
import Map.FloorsRouteInfo;
import Map.MapRoute;
import Map.Node;
import Map.RouteInfo;
import Map.RouteModel;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Message;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
	MainActivity act;
	List<TouchImageView> views;

	@Before
	public void start() {
		act = Apps.start();
		views = Apps.floors(act);
	}

	static AlertDialog latest() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	/** Clicks the entry with this title in the menu dialog that shows now. */
	static void pick(String title) {
		ListView list = latest().getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Entries are matched by exact title; after the click the looper is idled so the next
			// menu or dialog is showing, and a missing title fails the test.
			if (title.equals(((MenuItem) list.getAdapter().getItem(i)).getTitle().toString())) {
				shadowOf(list).performItemClick(i);
				Apps.idle();
				return;
			}
		}
		throw new AssertionError("no menu entry " + title);
	}

	/** Start (button 1) or end (button 2) through the navigation dialog's context menus. */
	static void choose(int button, String... path) {
		latest().findViewById(button).performClick();
		Apps.idle();
		for (String title : path) pick(title);
	}

	void startRoute() throws InterruptedException {
		latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits up to 3 s for either floor to receive a route.
		Apps.until(3000, () -> views.get(0).m_route != null || views.get(1).m_route != null);
	}

	/**
	 * Gives the route's node indexes as text, e.g. "[1, 11, 12]".
	 */
	static String indexes(RouteInfo route) {
		int[] ret = new int[route.lNodes.size()];
		for (int i = 0; i < ret.length; i++) ret[i] = route.lNodes.get(i).index;
		return java.util.Arrays.toString(ret);
	}

	@Test
	public void menuPlacesGiveRoutesOnOneOrTwoFloors() throws Exception {
		act.onOptionsItemSelected(new RoboMenuItem(1));
		// With no path given, the menus are picked one by one below, so iMenuType can be checked
		// in between.
		choose(R.id.button1);
		assertEquals(1, act.iMenuType);
		pick("选择位置");
		pick("出入口");
		pick("大门");
		assertEquals("大门", ((EditText) latest().findViewById(R.id.editText1)).getText().toString());
		choose(R.id.button2, "选择位置", "服务设施", "卫生间");
		assertEquals("卫生间", ((EditText) latest().findViewById(R.id.editText2)).getText().toString());
		startRoute();
		// Both places are on floor 1, so floor 2 gets no route.
		assertEquals("[1, 11, 12, 13, 14, 4]", indexes(views.get(0).m_route));
		assertNull(views.get(1).m_route);

		act.onOptionsItemSelected(new RoboMenuItem(1));
		choose(R.id.button1, "选择位置", "出入口", "大门");
		choose(R.id.button2, "选择位置", "阅览室", "自习室");
		// Clears floor 1's old route first, so startRoute waits for the new one.
		views.get(0).SetRoute(null, -1000);
		startRoute();
		// The end is on floor 2: floor 1's part ends at node 15 and names floor 2 as the next
		// floor, floor 2's part starts at 15, and -1000 marks that no floor follows.
		assertEquals(2, views.get(0).m_iNextFloor);
		assertEquals(15, views.get(0).m_route.GetEndNode().index);
		assertEquals(15, views.get(1).m_route.GetStartNode().index);
		assertEquals(3, views.get(1).m_route.GetEndNode().index);
		assertEquals(-1000, views.get(1).m_iNextFloor);
	}

	static void tap(TouchImageView view, float x, float y) {
		// A down and an up at the same spot 50 ms apart make a single tap.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		Apps.idle();
	}

	@Test
	public void tapsOnTheMapSetStartAndEnd() {
		TouchImageView floor1 = views.get(0);
		// Map gives the view pixel of floor point (300,200), so tapping there should store
		// (300,200) again.
		float[] at = floor1.Map(300, 200);
		tap(floor1, at[0], at[1]);
		// No point is asked for, so the tap stores nothing.
		assertNull(floor1.m_start);   // no point asked for yet
		act.onOptionsItemSelected(new RoboMenuItem(1));
		choose(R.id.button1, "地图上的点");
		assertEquals(1, RouteSetting.curtype);
		tap(floor1, at[0], at[1]);
		assertEquals(0, RouteSetting.curtype);
		assertEquals(2, RouteSetting.type1);
		assertEquals(1, RouteSetting.floor1);
		// Allows 1 unit for rounding when the pixel is mapped back.
		assertEquals(300, RouteSetting.x1, 1);
		assertEquals(200, RouteSetting.y1, 1);
		assertEquals(300, floor1.m_start.x, 1);
		assertEquals("地图上的点", ((EditText) latest().findViewById(R.id.editText1)).getText().toString());
		choose(R.id.button2, "地图上的点");
		at = floor1.Map(600, 150);
		tap(floor1, at[0], at[1]);
		assertEquals(2, RouteSetting.type2);
		assertEquals(600, floor1.GetEndPos().x, 1);
		assertEquals("地图上的点", ((EditText) latest().findViewById(R.id.editText2)).getText().toString());
	}

	@Test
	public void currentPositionStartsAtTheNearestNodeAndNeedsAPosition() throws Exception {
		act.onOptionsItemSelected(new RoboMenuItem(1));
		choose(R.id.button1, "当前位置");
		choose(R.id.button2, "选择位置", "服务设施", "服务台");
		startRoute();
		// Without a known current position no route is made; after position F1|690|440 is fed in,
		// the start snaps to node 4.
		assertNull(views.get(0).m_route);
		PositionRulesTest.position(act, "F1|690|440");
		act.onOptionsItemSelected(new RoboMenuItem(1));
		choose(R.id.button1, "当前位置");
		choose(R.id.button2, "选择位置", "服务设施", "服务台");
		startRoute();
		assertEquals(4, views.get(0).m_route.GetStartNode().index);
		assertEquals(2, views.get(0).m_route.GetEndNode().index);
	}

	@Test
	public void emptyRoutesToastAndDrawNothing() {
		// Three kinds of empty result: no floors, a floor with an empty RouteInfo, and a count of
		// 1 with no nodes; each must toast and leave floor 1 without a route.
		FloorsRouteInfo none = new FloorsRouteInfo();
		FloorsRouteInfo zero = new FloorsRouteInfo();
		zero.AddInfo(new FloorRouteInfo(1, new RouteInfo()));
		FloorsRouteInfo noNodes = new FloorsRouteInfo();
		RouteInfo counted = new RouteInfo();
		counted.count = 1;
		noNodes.AddInfo(new FloorRouteInfo(1, counted));
		for (FloorsRouteInfo info : new FloorsRouteInfo[] { none, zero, noNodes }) {
			ShadowToast.reset();
			act.mHandler.sendMessage(Message.obtain(null, 2, info));
			Apps.idle();
			assertEquals("未找到该路径！", ShadowToast.getTextOfLatestToast());
			assertNull(views.get(0).m_route);
		}
	}

	@Test
	public void theSameRouteTwiceAroundARouteToAPlaceBehindAPlace() {
		RouteModel model = new RouteModel(1, 1, 1, 0, 0, 1, 1, 1, 0, 0);
		// toString gives "floor:indexes" per floor, joined by "|"; the same search repeated after
		// a cross-floor search must give the same text, so searches leave no state behind.
		String before = model.SearchRoute(2, 2, 2, 3).get(0).toString();
		assertEquals("2:2,12,13,3", before);
		assertEquals("1:1,11,12,13,14,15|2:15,14,13,12,12,2,5", model.SearchRoute(1, 1, 2, 5).get(0).toString());
		assertEquals(before, model.SearchRoute(2, 2, 2, 3).get(0).toString());
	}

	/**
	 * Adds place 30 at (700,100) behind two long side ways: 11, 31..33 and 14, 34..37. Both are
	 * too long for the plain depth-limited search, so the junctions are tried in turn.
	 */
	static void twoWaysTo30(MapRoute floor) {
		// Each row is {index, x, y}.
		int[][] nodes = { { 30, 700, 100 }, { 31, 100, 100 }, { 32, 300, 100 }, { 33, 500, 100 },
				{ 34, 750, 250 }, { 35, 750, 200 }, { 36, 750, 150 }, { 37, 750, 100 } };
		// Each link goes one way only, from the first node to the second, through lNext.
		int[][] links = { { 11, 31 }, { 31, 32 }, { 32, 33 }, { 33, 30 }, { 14, 34 }, { 34, 35 }, { 35, 36 }, { 36, 37 }, { 37, 30 } };
		for (int[] n : nodes) {
			Node node = new Node();
			node.index = n[0];
			node.x = n[1];
			node.y = n[2];
			floor.lNodes.add(node);
		}
		for (int[] l : links) {
			Node from = null, to = null;
			// Looks both nodes up by index; an index not on the floor leaves from null and fails
			// the test.
			for (Node node : floor.lNodes) {
				if (node.index == l[0]) from = node;
				if (node.index == l[1]) to = node;
			}
			from.lNext.add(to);
		}
	}

	@Test
	public void theNearerOfTwoJunctionsBeforeAnEndIsTaken() {
		RouteModel model = new RouteModel(1, 1, 1, 0, 0, 1, 1, 1, 0, 0);
		twoWaysTo30(model.GetMap(1));
		// The route takes the way through junction 14 and nodes 34 to 37, not the one through 11
		// and 31 to 33.
		assertEquals("1:3,13,13,14,14,34,35,36,37,30", model.SearchRoute(1, 3, 1, 30).get(0).toString());
	}
}
