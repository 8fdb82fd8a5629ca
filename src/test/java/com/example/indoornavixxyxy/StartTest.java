package com.example.indoornavixxyxy;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
}
