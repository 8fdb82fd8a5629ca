package Map;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a start floor and index, plus an initially empty list of FloorRouteMid entries.
 */
public class FloorRouteTemp {
	public int floor1;
	public int index1;
	public List<FloorRouteMid> lMid;
	
	public FloorRouteTemp(int floor, int id1)
	{
		floor1 = floor;
		index1 = id1;
		lMid = new ArrayList<FloorRouteMid>();
	}
	
}
