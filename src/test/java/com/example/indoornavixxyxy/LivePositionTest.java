package com.example.indoornavixxyxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import FentaTra.MyPointNew;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.Date;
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
		// Positioning can take several rounds, so the wait allows up to 15 s.
		Apps.until(15000, () -> views.get(1).GetCurPos() != null);
		// The loudest access point lies on sub-map F2 (600 x 800, turned once): (150,100) -> (700,150).
		MyPointNew pos = views.get(1).GetCurPos();
		assertNotNull(pos);
		assertEquals(2, pos.index);
		assertEquals(700, pos.x);
		assertEquals(150, pos.y);
		// Only floor 2 gets a marker, and the first floor tab stays selected.
		assertNull(views.get(0).GetCurPos());
		assertEquals(0, act.getActionBar().getSelectedNavigationIndex());
	}

	@Test
	public void scanReportsCarryTheTimeOfTheScan() throws Exception {
		try (DatagramSocket engine = new DatagramSocket(new InetSocketAddress("127.0.0.1", 8552))) {
			// The 50 ms timeout makes receive return false quickly, so until keeps idling the main
			// looper between tries.
			engine.setSoTimeout(50);
			Apps.scans("stubs/scans.txt");
			Apps.start();
			DatagramPacket report = new DatagramPacket(new byte[4096], 4096);
			boolean[] got = { false };
			Apps.until(15000, () -> got[0] = receive(engine, report));
			assertTrue(got[0]);
			// The millisecond clock cut to int is compared with the big-endian int at each offset;
			// both must be within 60 s.
			int now = (int) new Date().getTime();
			// the report's time (bytes 10..13) and its first access point's time (bytes 44..47)
			for (int at : new int[] { 10, 44 }) {
				int sent = ByteBuffer.wrap(report.getData(), at, 4).getInt();
				assertTrue(Math.abs(now - sent) < 60000);
			}
		}
	}

	/**
	 * Returns false when no packet arrived before the socket timeout.
	 */
	static boolean receive(DatagramSocket socket, DatagramPacket packet) {
		try {
			socket.receive(packet);
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
