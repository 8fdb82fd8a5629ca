/*
 * Pairs two indexes with two route slots that start null until filled in.
 */
package Map;

public class FloorRouteMid {
	public int indexMid1;
	public int indexMid2;
	public RouteInfo lroute1;
	public RouteInfo lroute2;
	
	public FloorRouteMid(int id1, int id2)
	{
		indexMid1 = id1;
		indexMid2 = id2;
		lroute1 = null;
		lroute2 = null;
	}
}
