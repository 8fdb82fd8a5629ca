/*
 * Checks how MainActivity handles position texts of the form "submap|x|y", which the tests post to
 * its handler as message 1. The tests cover five things: rejecting texts that do not fit a
 * sub-map, turning and offsetting a sub-map in TransPoint, the area tip dialog, recentring after a
 * drag, and the UDP path from UDPReceive to the marker. Each test reads the marker back through
 * GetCurPos on the floor views that Apps.floors returns.
 */
package com.example.indoornavixxyxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import FentaTra.MapDivData;
import FentaTra.MyPointNew;
import Map.MyPoint;
import Sock.UDPReceive;
import Sock.UDPSend;

import android.app.AlertDialog;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PositionRulesTest {
	/**
	 * Posts a message with what 1 and the text as obj, then calls Apps.idle(), so the callers
	 * assert only after this call has returned.
	 */
	static void position(MainActivity act, String msg) {
		act.mHandler.sendMessage(Message.obtain(null, 1, msg));
		Apps.idle();
	}

	/**
	 * Searches the view tree depth-first and returns true as soon as any ImageView's drawable was
	 * created from R.drawable.pic1. A ViewGroup is searched through each of its children, and any
	 * other view gives false.
	 */
	static boolean showsPic1(View v) {
		if (v instanceof ImageView && ((ImageView) v).getDrawable() != null
				&& shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() == R.drawable.pic1) {
			return true;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (showsPic1(((ViewGroup) v).getChildAt(i))) return true;
			}
		}
		return false;
	}

	@Test
	public void positionsThatDoNotFitChangeNothingAndNullClears() {
		MainActivity act = Apps.start();
		List<TouchImageView> views = Apps.floors(act);
		position(act, "F1|300|200");
		MyPointNew before = views.get(0).GetCurPos();
		assertEquals(200, before.y);
		position(act, "F9|100|100");   // unknown sub-map
		position(act, "F1|801|100");   // outside width1
		position(act, "F1|100|601");   // outside height1
		position(act, "F1|100");       // two fields
		assertEquals(300, views.get(0).GetCurPos().x);
		assertEquals(200, views.get(0).GetCurPos().y);
		// A null text clears the marker on both floor views, not just on the one that was last
		// set.
		position(act, null);
		assertNull(views.get(0).GetCurPos());
		assertNull(views.get(1).GetCurPos());
	}

	@Test
	public void subMapsTurnedTwiceOrThreeTimesLandAtTheTurnedAndPlacedPoint() {
		MainActivity act = Apps.start();
		// The second map config's first sub-map is edited in place, so the next TransPoint call
		// sees the new direction and offsets.
		MapDivData div = act.m_pMapTs.mapconfig.get(1).divdata.get(0);
		div.direction = 2;
		MyPointNew p = act.m_pMapTs.TransPoint(new MyPoint("F2", 100, 300));
		assertEquals(500, p.x);
		assertEquals(500, p.y);
		// With direction 3 and offsets px 50 and py 20, the same point (100,300) is expected at
		// (350,520), with index 2.
		div.direction = 3;
		div.px = 50;
		div.py = 20;
		p = act.m_pMapTs.TransPoint(new MyPoint("F2", 100, 300));
		assertEquals(2, p.index);
		assertEquals(350, p.x);
		assertEquals(520, p.y);
	}

	@Test
	public void areaTipOpensOncePerEntry() {
		MainActivity act = Apps.start();
		position(act, "F1|300|450");
		AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(tip);
		assertEquals(true, showsPic1(tip.getWindow().getDecorView()));
		position(act, "F1|310|460");
		// If the latest dialog is still the same object, the second point inside the area showed
		// no new dialog.
		assertSame(tip, ShadowDialog.getLatestDialog());
		position(act, "F1|100|100");
		position(act, "F1|300|450");
		assertNotSame(tip, ShadowDialog.getLatestDialog());
	}

	@Test
	public void currentPositionMenuTurnsRecentringBackOn() {
		MainActivity act = Apps.start();
		TouchImageView floor1 = Apps.floors(act).get(0);
		long t = SystemClock.uptimeMillis();
		// Drags from (100,100) to (200,100) in five moves of 20 pixels each, spread over 120 ms.
		floor1.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		for (int i = 1; i <= 5; i++) {
			floor1.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 100 + 20 * i, 100, 0));
		}
		floor1.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 200, 100, 0));
		position(act, "F1|700|300");
		float[] pt = floor1.Map(700, 300);
		float cx = floor1.getWidth() / 2f, cy = floor1.getHeight() / 2f;
		// Checks only that the mapped point is not exactly the centre, which is enough to show
		// that the drag stopped recentring.
		assertEquals(false, pt[0] == cx && pt[1] == cy);
		act.onOptionsItemSelected(new RoboMenuItem(3));
		position(act, "F1|600|150");
		pt = floor1.Map(600, 150);
		assertEquals(cx, pt[0], 0.01);
		assertEquals(cy, pt[1], 0.01);
	}

	@Test
	public void typeTwoPacketsToUdpReceiveMoveTheMarker() throws Exception {
		MainActivity act = Apps.start();
		TouchImageView floor1 = Apps.floors(act).get(0);
		UDPReceive receive = new UDPReceive(act);
		receive.setDaemon(true);
		receive.start();
		// A datagram that arrives before the receiver has bound port 4567 would be dropped, so the
		// test waits 300 ms before the first send.
		Thread.sleep(300);
		assertEquals(0, UDPSend.GetInstance().Send("127.0.0.1", 4567, "F1|400|200", (byte) 3));
		Thread.sleep(500);
		Apps.idle();
		assertNull(floor1.GetCurPos());
		UDPSend.GetInstance().Send("127.0.0.1", 4567, "F1|400|200", (byte) 2);
		Apps.until(15000, () -> floor1.GetCurPos() != null);
		assertEquals(400, floor1.GetCurPos().x);
		// A stopped receiver leaves after its next packet and frees the port for a new one,
		// which takes texts of 128 bytes and more.
		receive.StopReceive();
		// This packet is what lets the stopped receiver leave, and the join waits at most 5 s for
		// it.
		UDPSend.GetInstance().Send("127.0.0.1", 4567, "F1|500|200", (byte) 3);
		receive.join(5000);
		UDPReceive again = new UDPReceive(act);
		again.setDaemon(true);
		again.start();
		Thread.sleep(300);
		// Encoded as UTF-8, this 40-character name plus "|300|200" comes to 40 × 3 + 8 = 128
		// bytes. The name is also written into the first sub-map's config so that the text can
		// match it.
		String name = "一层东翼第二阅览室：全国及各省报纸期刊合订本、地方文献、古籍善本与特藏资料阅览区";
		act.m_pMapTs.mapconfig.get(0).divdata.get(0).mapName = name;
		UDPSend.GetInstance().Send("127.0.0.1", 4567, name + "|300|200", (byte) 2);
		Apps.until(5000, () -> floor1.GetCurPos().x == 300);
		assertEquals(300, floor1.GetCurPos().x);
	}
}
