/*
 * Holds one floor's height and an initially empty list of route nodes.
 */
package Map;

import java.util.ArrayList;
import java.util.List;

public class MapRoute {
	public int floor;
	public List<Node> lNodes;
	public float height;
	
	public MapRoute(int ifloor, float fheight)
	{
		floor = ifloor;
		height = fheight;
		lNodes = new ArrayList<Node>();
	}
}
