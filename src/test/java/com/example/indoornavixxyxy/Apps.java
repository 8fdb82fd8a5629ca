package com.example.indoornavixxyxy;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** Test helper: starts MainActivity with every server address pointed at this machine. */
public class Apps {
	public static MainActivity start() {
		RuntimeEnvironment.getApplication().getSharedPreferences("MySP", Context.MODE_PRIVATE).edit()
				.putString("EPC_IP", "127.0.0.1").putString("EMM_IP", "127.0.0.1")
				.putString("SEARCH_IP", "127.0.0.1").commit();
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** The floor views, in floor order. */
	public static List<TouchImageView> floors(MainActivity act) {
		List<TouchImageView> ret = new ArrayList<TouchImageView>();
		ViewGroup layout = (ViewGroup) ((ViewGroup) act.findViewById(android.R.id.content)).getChildAt(0);
		for (int i = 0; i < layout.getChildCount(); i++) {
			ret.add((TouchImageView) layout.getChildAt(i));
		}
		return ret;
	}

	/** Gives the Wi-Fi shadow the scan results listed in a file (BSSID,level per line). */
	public static void scans(String file) throws Exception {
		List<ScanResult> list = new ArrayList<ScanResult>();
		for (String line : Files.readAllLines(Paths.get(file))) {
			String[] f = line.split(",");
			ScanResult sr = new ScanResult();
			sr.BSSID = f[0];
			sr.level = Integer.parseInt(f[1]);
			list.add(sr);
		}
		WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		shadowOf(wm).setScanResults(list);
	}

	/** Idles the main looper until the condition holds or the time is up. */
	public static void until(long millis, java.util.function.BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			idle();
		}
	}

	public static void idle() {
		ShadowLooper.idleMainLooper();
	}
}
