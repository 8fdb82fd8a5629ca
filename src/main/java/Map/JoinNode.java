/*
 * Floor and node id pair; the copy constructor duplicates both fields.
 */
package Map;

public class JoinNode {
	public int floor;
	public int nodeid;
	
	public JoinNode()
	{
		floor = 0;
		nodeid = 0;
	}
	
	public JoinNode(JoinNode info)
	{
		floor = info.floor;
		nodeid = info.nodeid;
	}
}
