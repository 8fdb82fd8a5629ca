/*
 * Map node entry with a numeric id and a display name, ordered alphabetically by name so that
 * lists of entries can be sorted with Collections.sort.
 */
package Map;

public class BaseNode implements Comparable<Object>{
	public int id;
	public String name;
	
	public BaseNode(int id1, String name1)
	{
		id = id1;
		name = name1;
	}

	@Override
	public int compareTo(Object arg0) {
		int ret;

		if (arg0 == this)
		{
			ret = 0;
		}
		else if (arg0 == null || arg0 instanceof BaseNode == false)
		{
			ret = -1;
		}
		else
		{
			BaseNode bn = (BaseNode)arg0;
			ret = name.compareTo(bn.name);
		}
		
		return ret;
	}
}
