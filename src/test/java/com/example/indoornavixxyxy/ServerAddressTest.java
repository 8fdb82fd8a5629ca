package com.example.indoornavixxyxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.LocationServer;

@RunWith(RobolectricTestRunner.class)
public class ServerAddressTest {
	/**
	 * Opens the dialog and checks that its field is prefilled with the current address. It then
	 * types the text and clicks the positive button.
	 */
	static void enter(MainActivity act, String text) {
		act.ShowSetEPEDialog();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText field = (EditText) shadowOf(dialog).getView();
		assertEquals(act.m_getTag.GetEPEIP(), field.getText().toString());
		field.setText(text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Apps.idle();
	}

	@Test
	public void aDottedAddressIsSavedAndTheTagReaderReportsThere() throws Exception {
		Apps.scans("stubs/scans.txt");
		MainActivity act = Apps.start();
		SharedPreferences sp = act.getSharedPreferences("MySP", Context.MODE_PRIVATE);
		enter(act, "1.2.3");
		assertEquals("请输入正确ip", ShadowToast.getTextOfLatestToast());
		assertEquals("127.0.0.1", sp.getString("EPC_IP", null));
		assertEquals("127.0.0.1", act.m_getTag.GetEPEIP());

		LocationServer server = new LocationServer("stubs/aps.txt", "127.0.0.2");
		try {
			enter(act, "127.0.0.2");
			assertEquals("127.0.0.2", sp.getString("EPC_IP", null));
			assertEquals("127.0.0.2", act.m_getTag.GetEPEIP());
			String mac = ((WifiManager) act.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
			// The position becomes non-null only once a scan report with this MAC has reached the
			// stub.
			Apps.until(15000, () -> server.position(mac) != null);
			assertNotNull(server.position(mac));
		} finally {
			server.close();
		}
	}
}
