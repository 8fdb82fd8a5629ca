package com.example.indoornavixxyxy;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * The app's start: runs MainActivity for -Drun.seconds (20) with its servers at 127.0.0.1, then
 * writes what the window shows to target/app.png. The Wi-Fi scans come from stubs/scans.txt, so
 * with the location server stand-in running the position marker shows. Run: mvn -q test -Dtest=RunApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {
	@Test
	public void run() throws Exception {
		Apps.scans("stubs/scans.txt");
		MainActivity act = Apps.start();
		long end = System.currentTimeMillis() + 1000L * Integer.getInteger("run.seconds", 20);
		while (System.currentTimeMillis() < end) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
		}
		View decor = act.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/app.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("wrote target/app.png");
	}
}
