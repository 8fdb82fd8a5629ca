/*
 * Process-wide static state for the route's two endpoints (type, id, name, floor, coordinates) and
 * a current type.
 */
package com.example.indoornavixxyxy;

public class RouteSetting {
	public static int type1 = 0;
	public static int id1;
	public static String name1;
	public static int floor1 = 0;
	public static int x1 = 0;
	public static int y1 = 0;
	public static int type2 = 0;
	public static int id2;
	public static String name2;
	public static int floor2 = 0;
	public static int x2 = 0;
	public static int y2 = 0;
	public static int curtype = 0;
	
	/**
	 * Clears only the two endpoint types; the other fields keep their old values.
	 */
	public static void reset()
	{
		type1 = 0;
		type2 = 0;
	}
}
