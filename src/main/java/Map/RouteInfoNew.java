/*
 * Route made of per-floor legs, compared by the total dLen of its legs so that candidates sort
 * shortest first.
 */
package Map;

import java.util.ArrayList;
import java.util.List;

public class RouteInfoNew implements Comparable<RouteInfoNew>{
	public List<FloorRouteInfo> lRoutes;
	
	public RouteInfoNew()
	{ 
		lRoutes = new ArrayList<FloorRouteInfo>();
	}
	
	@Override
	public int compareTo(RouteInfoNew arg0) {
		float len1 = 0.0f;
		float len2 = 0.0f;
		
		// Every leg's lroute must be non-null, since each one is read directly.
		for (FloorRouteInfo info : lRoutes)
		{
			len1 += info.lroute.dLen;
		}
		for (FloorRouteInfo info : arg0.lRoutes)
		{
			len2 += info.lroute.dLen;
		}
		
		if (len1 < len2)
		{
			return -1;
		}
		else if (len1 == len2)
		{
			return 0;
		}
		else
		{
			return 1;
		}
	}
}
