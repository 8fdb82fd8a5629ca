/*
 * Type id and name, with a node list that NodeTypes.InitNodeData fills.
 */
package Map;

import java.util.ArrayList;
import java.util.List;

public class NodeType {
	public int id;
	public String Type;
	public List<BaseNode> lnodes;
	public NodeType(int index, String Type1)
	{
		id = index;
		Type = Type1;
		lnodes = new ArrayList<BaseNode>();
	}
}
