/*
 * Checks that HttpGetMsg reads a tag's position from the stub's HTTP taglist. A MAC that the stub
 * has placed from its scan reports gives "F2|150|100", and a MAC that was never reported gives
 * null.
 */
package com.example.indoornavixxyxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.example.indoornavixxyxy.Ekahau.HttpGetMsg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.LocationServer;

@RunWith(RobolectricTestRunner.class)
public class TagHttpTest {
	@Test
	public void taglistGivesThePlacedTagAsMapXY() throws Exception {
		LocationServer server = new LocationServer("stubs/aps.txt", "127.0.0.1");
		try {
			Apps.scans("stubs/scans.txt");
			MainActivity act = Apps.start();
			String mac = ((WifiManager) act.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
			// Waits until the app's scan reports have placed this device's MAC, since the HTTP
			// answer is empty before that.
			Apps.until(15000, () -> server.position(mac) != null);
			HttpGetMsg http = new HttpGetMsg(mac);
			http.SetEPEIP("127.0.0.1", "admin", "admin");
			assertEquals("F2|150|100", http.GetTagPosInfo());
			// The stub has no entry for this MAC, so its XML answer holds no tag and GetTagPosInfo
			// returns null.
			HttpGetMsg unplaced = new HttpGetMsg("00:11:22:33:44:55");
			unplaced.SetEPEIP("127.0.0.1", "admin", "admin");
			assertNull(unplaced.GetTagPosInfo());
		} finally {
			server.close();
		}
	}
}
