/*
 * Path of Nodes whose dLen is a weighted length used to rank candidate routes. It is the sum of
 * straight-line distances between consecutive nodes, plus a fixed 300 for every node whose
 * typeRoad is 1. count tracks how many nodes were added. Nodes added through the list constructor
 * or AddNode are stored as copies.
 */
package Map;

import java.util.ArrayList;
import java.util.List;

public class RouteInfo implements Comparable<RouteInfo>{
	public List<Node> lNodes;
	public float dLen;
	public int count;
	
	public RouteInfo(){
		lNodes = new ArrayList<Node>();
		dLen = 0;
		count = 0;
	}
	
	public void Clear()
	{
		lNodes.clear();
		dLen = 0;
		count = 0;
	}
	
	public RouteInfo(Node node)
	{
		lNodes = new ArrayList<Node>();
		lNodes.add(node);
		dLen = 0;
		count = 1;
		// A single node has no distance, so dLen is 300 when its typeRoad is 1 and 0 otherwise.
		if (node.typeRoad == 1)
		{
			dLen += 300;
		}
	}
	
	public RouteInfo(List<Node> linfo)
	{
		lNodes = new ArrayList<Node>();
		Node pinfo = null;
		for (Node node : linfo)
		{		
			if (pinfo == null)
			{
				lNodes.add(new Node(node));
				count++;
				pinfo = node;
				if (node.typeRoad == 1)
				{
					dLen += 300;
				}
			}
			else
			{
				lNodes.add(new Node(node));
				count++;
				// Example: from (0,0) to (3,4) adds 5; if the second node has typeRoad 1, dLen
				// becomes 305.
				dLen += (float)Math.sqrt((float)((node.x-pinfo.x)*(node.x-pinfo.x)+
						(node.y-pinfo.y)*(node.y-pinfo.y)));
				pinfo = node;
				if (node.typeRoad == 1)
				{
					dLen += 300;
				}
			}
		}
	}

	public Node GetStartNode()
	{
		return lNodes.size() > 0 ? lNodes.get(0) : null;
	}
	public Node GetEndNode()
	{
		return lNodes.size() > 0 ? lNodes.get(lNodes.size()-1) : null;
	}
	
	public void Reset()
	{
		lNodes.clear();
		dLen = 0;
		count = 0;
	}
	
	public void AddNodes(List<Node> lnode)
	{
		for (Node node : lnode)
		{
			AddNode(node);
		}
	}
	
	public void AddNode(Node node)
	{
		if (lNodes == null)
		{
			lNodes = new ArrayList<Node>();
			lNodes.add(node);
			if (node.typeRoad == 1)
			{
				dLen += 300;
			}
		}
		else
		{
			// Distance is measured from the current last node, so appending extends the path at
			// its end; the first node adds no distance.
			Node pinfo = lNodes.size() > 0 ? lNodes.get(lNodes.size()-1) : null;
			lNodes.add(new Node(node));
			count++;
			if (pinfo != null)
			{
				dLen += (float)Math.sqrt((float)((node.x-pinfo.x)*(node.x-pinfo.x)+
						(node.y-pinfo.y)*(node.y-pinfo.y)));
			}
			if (node.typeRoad == 1)
			{
				dLen += 300;
			}
		}
	}
	
	/**
	 * Orders routes by ascending dLen, so sorting puts the shortest first.
	 */
	@Override
	public int compareTo(RouteInfo arg0) {
		if (this.dLen < arg0.dLen)
		{
			return -1;
		}
		else if (this.dLen == arg0.dLen)
		{
			return 0;
		}
		else
		{
			return 1;
		}
	}
}
