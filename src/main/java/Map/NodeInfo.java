/*
 * Parsed node record filled in by MapInfo. Neighbours are kept as integer indices and join entries
 * as JoinNode pairs; both lists start empty.
 */
package Map;

import java.util.ArrayList;
import java.util.List;

public class NodeInfo {
	public int index;
	public int x;
	public int y;
	public int typeNode;
	public int typeRoad;
	public int align;  
	public int showlevel;
	
	public String strName;
	public List<Integer> lNext = null;
	public List<JoinNode> JoinList;
	
	public NodeInfo()
	{
		lNext = new ArrayList<Integer>();
		JoinList = new ArrayList<JoinNode>();
	}
}
