/*
 * Ordered list of per-floor route legs that together make one multi-floor route, compared by total
 * length so candidates can be sorted shortest first.
 */
package Map;

import java.util.ArrayList;
import java.util.List;

public class FloorsRouteInfo implements Comparable<FloorsRouteInfo>{
	public List<FloorRouteInfo> lroutes;
	
	public FloorsRouteInfo()
	{
		lroutes = new ArrayList<FloorRouteInfo>();
	}

	public void AddInfo(FloorRouteInfo info)
	{
		lroutes.add(info);
	}
	
	public double GetLength()
	{
		double ret = 0.0f;
		
		for (FloorRouteInfo info : lroutes)
		{
			// A floor with no route makes the total Double.MAX_VALUE, so incomplete candidates
			// sort after complete ones; legs of 120 and 80 give 200.
			if (info.lroute == null)
			{
				ret = Double.MAX_VALUE;
				break;
			}
			else
			{
				ret += info.lroute.dLen;
			}
		}
		
		return ret;
	}
	
	@Override
	public int compareTo(FloorsRouteInfo another) {
		double len1 = GetLength();
		double len2 = another.GetLength();
		return len1 < len2 ? -1 : (len1 == len2 ? 0 : 1);
	}
	
	public String toString()
	{
		// lroutes is set in the constructor, so null is returned only if a caller has cleared the
		// field.
		if(lroutes != null)
		{
			String ret = "";
			for (FloorRouteInfo info : lroutes)
			{
				ret += info.toString();
				ret += "|";
			}
			
			// Drops the trailing "|"; an empty list gives "".
			return ret.length() > 0 ? ret.substring(0, ret.length() - 1) : ret;
		}
		else
		{
			return null;
		}
	}
}
