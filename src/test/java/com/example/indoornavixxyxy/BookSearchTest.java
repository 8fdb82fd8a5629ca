/*
 * Runs the book search end to end under Robolectric. Menu item 2 opens searchDialog for a result;
 * the form's result (code 21) goes back to MainActivity, which shows a progress dialog while it
 * queries the catalogue on 127.0.0.1. A hit opens searchresult, and picking a row (code 20) gives
 * the floor views an end marker and a route. A stub CatalogueServer fed from stubs/catalogue.txt
 * answers, and @After closes it.
 */
package com.example.indoornavixxyxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import FentaTra.MyPointNew;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;

import stubs.CatalogueServer;

@RunWith(RobolectricTestRunner.class)
public class BookSearchTest {
	CatalogueServer server;

	@After
	public void stop() throws Exception {
		// The server is null when a test started none or already closed it.
		if (server != null) server.close();
	}

	/** Fills searchDialog's form (name, barcode, callid, author) and presses search. */
	static searchDialog form(MainActivity act, String... fields) {
		act.onOptionsItemSelected(new RoboMenuItem(2));
		// Robolectric only records the started activity, so the form is built from that intent.
		Intent intent = shadowOf(act).getNextStartedActivityForResult().intent;
		searchDialog dialog = Robolectric.buildActivity(searchDialog.class, intent).setup().get();
		int[] ids = { R.id.editText_name, R.id.editText_barcode, R.id.editText_callid, R.id.editText_author };
		// Fields fill in the order name, barcode, callid, author; fields left out stay empty.
		for (int i = 0; i < fields.length; i++) {
			((EditText) dialog.findViewById(ids[i])).setText(fields[i]);
		}
		dialog.findViewById(R.id.button_search).performClick();
		return dialog;
	}

	/** Hands the form's result to the activity and waits for the search to answer. */
	static void search(MainActivity act, searchDialog dialog) throws Exception {
		assertEquals(21, shadowOf(dialog).getResultCode());
		shadowOf(act).receiveResult(new Intent(act, searchDialog.class), 21, shadowOf(dialog).getResultIntent());
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		// Waits up to 3 s for the progress dialog to close, then idles once more so work posted
		// after it also runs.
		Apps.until(3000, () -> !ShadowDialog.getLatestDialog().isShowing());
		Apps.idle();
	}

	@Test
	public void aPickedBookGetsTheEndMarkerAndARoute() throws Exception {
		server = new CatalogueServer("stubs/catalogue.txt", "127.0.0.1");
		MainActivity act = Apps.start();
		List<TouchImageView> views = Apps.floors(act);
		searchDialog dialog = form(act, "", "", "", "刘慈欣");
		assertTrue(dialog.isFinishing());
		search(act, dialog);
		Intent shown = shadowOf(act).getNextStartedActivityForResult().intent;
		assertEquals(searchresult.class.getName(), shown.getComponent().getClassName());
		// A lifecycle callback counts onActivityCreated, proving that setting up searchresult
		// creates just that one activity.
		int[] created = { 0 };
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks) Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class<?>[] { Application.ActivityLifecycleCallbacks.class }, (proxy, method, args) -> {
					if (method.getName().equals("onActivityCreated")) created[0]++;
					return null;
				}));
		searchresult result = Robolectric.buildActivity(searchresult.class, shown).setup().get();
		assertEquals(1, created[0]);
		ListView list = result.getListView();
		// The stub yields two matches for this author; the second is on loan, so its status ends
		// in "外借" and its row is light grey, while the first row has no background.
		assertEquals(2, list.getAdapter().getCount());
		View loan = list.getAdapter().getView(1, null, list);
		assertTrue(((TextView) loan.findViewById(R.id.status)).getText().toString().endsWith("外借"));
		assertEquals(Color.LTGRAY, ((ColorDrawable) loan.getBackground()).getColor());
		assertNull(list.getAdapter().getView(0, null, list).getBackground());

		shadowOf(list).performItemClick(0);
		assertEquals(20, shadowOf(result).getResultCode());
		// Picking row 0 sends result code 20 back; the wait ends once floor 2 has a route.
		shadowOf(act).receiveResult(shown, 20, shadowOf(result).getResultIntent());
		Apps.until(3000, () -> views.get(1).m_route != null);
		MyPointNew end = views.get(1).GetEndPos();
		assertEquals(2, end.index);
		assertEquals(310, end.x);
		assertEquals("三体", views.get(1).m_book.bookname);
		// The end lies on floor 2 at x 310 and is labelled with the book name; floor 1 keeps no
		// end marker, and the first floor tab stays selected.
		assertNull(views.get(0).GetEndPos());
		assertEquals(0, act.getActionBar().getSelectedNavigationIndex());
		// The route runs across floors, starting at node 1 on floor 1 and ending at node 5 on
		// floor 2.
		assertEquals(1, views.get(0).m_route.GetStartNode().index);
		assertEquals(5, views.get(1).m_route.GetEndNode().index);
	}

	@Test
	public void anEmptyFormStaysOpen() {
		MainActivity act = Apps.start();
		searchDialog dialog = form(act);
		// An empty form does not finish, so the result stays cancelled.
		assertFalse(dialog.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(dialog).getResultCode());
	}

	@Test
	public void noMatchACutReplyAndNoServerToast() throws Exception {
		MainActivity act = Apps.start();
		// Listens where the search connects, reads until the request ends in "EEEE|", answers only
		// "FFFF|1|" and closes; the activity reports this with the timeout toast.
		try (ServerSocket cut = new ServerSocket(8899, 50, InetAddress.getByName("127.0.0.1"))) {
			new Thread(() -> {
				try (Socket s = cut.accept()) {
					InputStream in = s.getInputStream();
					// Reads one char at a time until the request's end marker arrives.
					for (String got = ""; !got.endsWith("EEEE|"); got += (char) in.read());
					s.getOutputStream().write("FFFF|1|".getBytes());
				} catch (IOException e) {
				}
			}).start();
			search(act, form(act, "三体"));
			assertEquals("搜索超时!", ShadowToast.getTextOfLatestToast());
		}
		// With the stub server running, an unknown title gives the not-found toast.
		server = new CatalogueServer("stubs/catalogue.txt", "127.0.0.1");
		search(act, form(act, "不存在的书"));
		assertEquals("没找到符合条件的图书!", ShadowToast.getTextOfLatestToast());
		// With no server listening at all, the same timeout toast appears.
		server.close();
		server = null;
		search(act, form(act, "三体"));
		assertEquals("搜索超时!", ShadowToast.getTextOfLatestToast());
	}
}
