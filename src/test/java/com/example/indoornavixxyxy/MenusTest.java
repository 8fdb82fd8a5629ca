/*
 * Exercises MainActivity's options menu and back key under Robolectric: item 4 centres on the end,
 * 5 cancels the route, 7 stores a licence key, 8 shows the about text. It also checks the
 * two-press exit and the window layout MyDialog sets.
 */
package com.example.indoornavixxyxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import FentaTra.MyPointNew;
import Map.RouteModel;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MenusTest {
	@Test
	public void endPositionMenuCentresOnTheEndOrToasts() {
		MainActivity act = Apps.start();
		// With no end set yet, item 4 only toasts.
		act.onOptionsItemSelected(new RoboMenuItem(4));
		assertEquals("未确定终点！", ShadowToast.getTextOfLatestToast());
		TouchImageView floor2 = Apps.floors(act).get(1);
		// Message 8 carrying a MyPointNew sets the end directly, the same as a map tap does.
		act.mHandler.sendMessage(Message.obtain(null, 8, new MyPointNew(2, 600, 420)));
		Apps.idle();
		act.onOptionsItemSelected(new RoboMenuItem(4));
		Apps.idle();
		assertEquals(0, act.getActionBar().getSelectedNavigationIndex());
		// After centring, the end's floor point maps to the view centre to within 0.01 pixel.
		float[] pt = floor2.Map(600, 420);
		assertEquals(floor2.getWidth() / 2f, pt[0], 0.01);
		assertEquals(floor2.getHeight() / 2f, pt[1], 0.01);
	}

	@Test
	public void cancelRouteClearsEveryFloor() {
		MainActivity act = Apps.start();
		List<TouchImageView> views = Apps.floors(act);
		RouteModel model = new RouteModel(1, 1, 1, 0, 0, 1, 1, 1, 0, 0);
		// SearchRoute(1,1,2,3) goes from floor 1 to floor 2, so message 2 leaves floor 1 pointing
		// to floor 2 before menu item 5 clears every floor.
		act.mHandler.sendMessage(Message.obtain(null, 2, model.SearchRoute(1, 1, 2, 3).get(0)));
		Apps.idle();
		assertEquals(2, views.get(0).m_iNextFloor);
		act.onOptionsItemSelected(new RoboMenuItem(5));
		for (TouchImageView view : views) {
			assertNull(view.m_route);
		}
	}

	@Test
	public void aboutShowsTheAboutText() {
		MainActivity act = Apps.start();
		act.onOptionsItemSelected(new RoboMenuItem(8));
		ShadowAlertDialog about = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("关于我们", about.getTitle().toString());
		assertTrue(about.getMessage().toString().contains("二、软件介绍"));
	}

	@Test
	public void licenceDialogStoresTheKeyAndTheCheckStillRefuses() {
		MainActivity act = Apps.start();
		LicenseAct licence = new LicenseAct(act);
		// CheckLicense refuses both before and after: the dialog stores whatever is typed under
		// "LicenseKey" in "MySP", but that key still does not pass the check.
		assertFalse(licence.CheckLicense());
		act.onOptionsItemSelected(new RoboMenuItem(7));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("zzzzzzzzzz");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Apps.idle();
		assertEquals("zzzzzzzzzz", act.getSharedPreferences("MySP", Context.MODE_PRIVATE).getString("LicenseKey", null));
		assertFalse(licence.CheckLicense());
	}

	@Test
	public void backTwiceWithinTwoSecondsExits() {
		MainActivity act = Apps.start();
		// The first back press is consumed and only toasts.
		assertTrue(act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		SecurityManager before = System.getSecurityManager();
		// Turns System.exit into an exception the test can catch; the empty checkPermission allows
		// everything else, and the old manager is restored in finally.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}

			@Override
			public void checkPermission(java.security.Permission perm) {
			}
		});
		try {
			act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			fail("no exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(before);
		}
	}

	@Test
	public void myDialogIsFullWidthAt640PxCentredOnX() {
		MainActivity act = Apps.start();
		// MyDialog shows itself in its constructor; 200 and 100 become the window position.
		MyDialog dialog = new MyDialog(act, R.layout.searchdialog, 200, 100, null);
		assertTrue(dialog.isShowing());
		Window window = dialog.getWindow();
		assertTrue(window.hasFeature(Window.FEATURE_NO_TITLE));
		WindowManager.LayoutParams lp = window.getAttributes();
		int width = act.getWindowManager().getDefaultDisplay().getWidth();
		assertEquals(width, lp.width);
		assertEquals(640, lp.height);
		// x is an offset from the screen centre: with a 480-pixel-wide screen, 200 - 240 = -40; y
		// stays 100.
		assertEquals(200 - width / 2, lp.x);
		assertEquals(100, lp.y);
		assertEquals(R.style.mystyle, lp.windowAnimations);
	}
}
