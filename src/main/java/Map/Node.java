/*
 * Route graph node, built either from a parsed NodeInfo or as a copy of another Node; RouteInfo
 * paths are lists of these.
 */
package Map;

import java.util.ArrayList;
import java.util.List;

public class Node {
	public int index;
	public int typeNode;
	public int typeRoad;
	public int x;
	public int y;
	
	public List<Node> lNext = null;
	public List<JoinNode> JoinList;
	
	public Node()
	{
		lNext = new ArrayList<Node>();
		index = 0;
		JoinList = new ArrayList<JoinNode>();
	}
	
	/**
	 * Scalar fields and JoinNode entries are copied into new objects, but lNext holds the same
	 * neighbour Node references as the source.
	 */
	public Node(Node node)
	{
		lNext = new ArrayList<Node>();
		index = node.index;
		x = node.x;
		y = node.y;
		typeNode = node.typeNode;
		typeRoad = node.typeRoad;
		
		for (Node nod : node.lNext)
		{
			lNext.add(nod);
		}
		
		JoinList = new ArrayList<JoinNode>();
		for(JoinNode jn : node.JoinList)
		{
			JoinList.add(new JoinNode(jn));
		}
	}
	
	/**
	 * lNext stays empty here because NodeInfo stores neighbours only as integer indices.
	 */
	public Node(NodeInfo node)
	{
		lNext = new ArrayList<Node>();
		index = node.index;
		x = node.x;
		y = node.y;
		typeNode = node.typeNode;
		typeRoad = node.typeRoad;
		JoinList = new ArrayList<JoinNode>();
		for(JoinNode jn : node.JoinList)
		{
			JoinList.add(new JoinNode(jn));
		}
	}
}
