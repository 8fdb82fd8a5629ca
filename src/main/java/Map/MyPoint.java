/*
 * Point with x and y coordinates tied to a map name string.
 */
package Map;

public class MyPoint {
	public int x;
	public int y;
	public String mapname;
	
	public MyPoint() {
		mapname = null;
		x = 0;
		y = 0;
	}
	public MyPoint(String strmap, int x1, int y1)
	{
		mapname = strmap;
		x = x1;
		y = y1;
	}
}
