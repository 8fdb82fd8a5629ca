/*
 * Checks how the app starts up from its data. The bundled data gives two floor views and two
 * navigation items. Navigation index 1 is selected at start and shows view 0, while index 0 shows
 * view 1, so list order and view order run in reverse. Files placed under the external storage
 * folder "hkcguide" are used instead of the bundled ones.
 */
package com.example.indoornavixxyxy;

import static org.junit.Assert.assertEquals;

import android.os.Environment;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void startShowsFloorOneOfTheBundledFloors() {
		MainActivity act = Apps.start();
		List<TouchImageView> views = Apps.floors(act);
		assertEquals(2, views.size());
		assertEquals(View.VISIBLE, views.get(0).getVisibility());
		assertEquals(View.GONE, views.get(1).getVisibility());
		assertEquals(2, act.getActionBar().getNavigationItemCount());
		assertEquals(1, act.getActionBar().getSelectedNavigationIndex());
	}

	@Test
	public void floorListShowsThePickedFloorOnly() {
		MainActivity act = Apps.start();
		act.getActionBar().setSelectedNavigationItem(0);
		Apps.idle();
		List<TouchImageView> views = Apps.floors(act);
		assertEquals(View.GONE, views.get(0).getVisibility());
		assertEquals(View.VISIBLE, views.get(1).getVisibility());
	}

	/**
	 * Writes the text as bytes in the given charset. Here nodetype.dat is written in GBK and every
	 * other file in UTF-8.
	 */
	static void write(File dir, String name, String text, String charset) throws Exception {
		Files.write(new File(dir, name).toPath(), text.getBytes(Charset.forName(charset)));
	}

	@Test
	public void dataOnExternalStorageReplacesTheAssets() throws Exception {
		// The six files below describe a single map, B1, that is 400 wide and 300 high. It has one
		// floor named 地下一层 and one node, 还书处, at (100,100).
		File dir = new File(Environment.getExternalStorageDirectory(), "hkcguide");
		dir.mkdirs();
		write(dir, "scalesetting.dat", "runmode:1\nmin:0.5\ninit:1\nmax:2\n", "UTF-8");
		write(dir, "mapconfig.dat", "count of map is:1\n地下,400,300,400,300,1\nB1,400,300,0,0,0\n", "UTF-8");
		write(dir, "squareinfo.cfg", "count=0\n", "UTF-8");
		write(dir, "project.proj", "1,1\n1\nb1.map\n", "UTF-8");
		write(dir, "b1.map", "f1\n1,地下一层\n0\n1\n1\n还书处\n100,100\n2|0\n-\n", "UTF-8");
		write(dir, "nodetype.dat", "id|type\n2|服务设施\n", "GBK");
		// The app starts only after all six files exist, so the counts of one floor view and one
		// navigation item, together with the names and the width 400, show that it read these
		// files.
		MainActivity act = Apps.start();
		assertEquals(1, Apps.floors(act).size());
		assertEquals(1, act.getActionBar().getNavigationItemCount());
		assertEquals("地下一层", act.m_MapData.mapList.get(0).floorname);
		assertEquals("还书处", act.m_pNodeTypes.lType.get(0).lnodes.get(0).name);
		assertEquals(400, act.m_pMapTs.mapconfig.get(0).width1);
	}
}
