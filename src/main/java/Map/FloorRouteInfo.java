package Map;

/**
 * Route section on one floor; the walk is held in lroute.
 */
public class FloorRouteInfo {
	public int floor;
	public RouteInfo lroute;
	
	public FloorRouteInfo(int ifloor, Node node)
	{
		floor = ifloor;
		lroute = new RouteInfo(node);
	}
	
	public FloorRouteInfo(int ifloor, RouteInfo info)
	{
		floor = ifloor;
		lroute = info;
	}
	
	
	public void AddNode(Node node)
	{
		lroute.AddNode(node);
	}
	
	public String toString()
	{
		String ret = Integer.toString(floor)+":";

		if (lroute != null)
		{
			for (Node node : lroute.lNodes)
			{
				ret += Integer.toString(node.index)+",";
			}
		}
		
		// Drops the trailing comma, giving e.g. "2:5,7,9"; an empty or missing route leaves only
		// the floor number.
		return ret.substring(0, ret.length()-1);
	}
}
