package com.example.indoornavixxyxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import FentaTra.MyPointNew;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubs.LocationServer;

@RunWith(RobolectricTestRunner.class)
public class LivePositionTest {
	LocationServer server;

	@After
	public void stop() {
		if (server != null) server.close();
	}

	@Test
	public void scansReportedToTheEngineComeBackAsTheMarker() throws Exception {
		server = new LocationServer("stubs/aps.txt", "127.0.0.1");
		Apps.scans("stubs/scans.txt");
		MainActivity act = Apps.start();
		List<TouchImageView> views = Apps.floors(act);
		Apps.until(15000, () -> views.get(1).GetCurPos() != null);
		// The loudest access point lies on sub-map F2 (600 x 800, turned once): (150,100) -> (700,150).
		MyPointNew pos = views.get(1).GetCurPos();
		assertNotNull(pos);
		assertEquals(2, pos.index);
		assertEquals(700, pos.x);
		assertEquals(150, pos.y);
		assertNull(views.get(0).GetCurPos());
		assertEquals(0, act.getActionBar().getSelectedNavigationIndex());
	}
}
