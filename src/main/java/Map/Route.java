/*
 * Keeps one directed node graph per floor, built from MapData, and finds walking routes through
 * it, within one floor or across two floors. StartSearch stores a request and sets the static
 * runflag, and the run loop picks the request up, snaps positions to nodes, searches and posts the
 * first FloorsRouteInfo to the activity's mHandler as message 2. Editing methods and the
 * index-only searches act on curMap, which SetCurMap chooses from lMap. Searches are depth-first
 * walks that list simple paths over Node copies and keep the first few in RouteInfo's sort order.
 * Nodes with typeRoad above 0 form the main road, and cross-floor routes change floor through
 * JoinList entries.
 */
package Map;

import android.graphics.Point;
import android.os.Message;

import com.example.indoornavixxyxy.MainActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Route extends Thread {
	/**
	 * Because this is static, every Route instance shares it: 0 is idle, 2 means a stored request
	 * is waiting, and 1 means run is working on it. StartSearch stores a request only while it is
	 * 0, so a request made during a search is dropped.
	 */
	private static volatile int runflag=0;
	private MainActivity m_act=null;
	/**
	 * Start of the pending request: ctype1 1 uses cindex1 as given, and ctype1 2 snaps cx1, cy1 to
	 * the nearest node on cfloor1, overwriting cindex1.
	 */
	private int ctype1=0,cfloor1=0,cindex1=0,cx1=0,cy1=0;
	/**
	 * Destination of the pending request, read the same way as the start fields.
	 */
	private int ctype2=0,cfloor2=0,cindex2=0,cx2=0,cy2=0;
	public List <MapRoute> lMap=null;
	public double scale=0;
	/**
	 * Floor that editing methods and the index-only searches act on; while it is null the editing
	 * methods return without effect.
	 */
	private MapRoute curMap=null;
	public Route(MainActivity act,MapData llpinfo)
	{
		m_act=act;
		// SetProjInfo below replaces this value with Scale2 divided by Scale1.
		scale=5.2;
		lMap=new ArrayList<MapRoute>();
		curMap=null;
		SetProjInfo(llpinfo);
	}
	public void StartSearch(int type1,int floor1,int iIndex1,int x1,int y1,int type2,int floor2,int iIndex2,int x2,int y2)
	{
		if(runflag==0)
		{
			ctype1=type1;cfloor1=floor1;cindex1=iIndex1;cx1=x1;cy1=y1;
			ctype2=type2;cfloor2=floor2;cindex2=iIndex2;cx2=x2;cy2=y2;
			runflag=2;
		}
	}
	/**
	 * Polls runflag forever and handles one request each time it finds 2.
	 */
	@Override
    public void run() {
		while(true)
		{
			if(runflag==2)
			{
				try {
					sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Until runflag is back at 0, StartSearch ignores calls; every path through this
				// block, including each early continue, resets it.
				runflag=1;
				// Type 1 keeps the given index, type 2 replaces it with the nearest node's index,
				// and any other type drops the request.
				if(ctype1==1)
				{
					
				}else if (ctype1==2) {
					MapRoute mpRoute=GetMap(cfloor1);
					Point pos=new Point(cx1,cy1);
					Node snode=GetMinDistanceNode(mpRoute, pos);
					if(snode!=null)
						cindex1=snode.index;
					else
					{
						runflag=0;
						continue;
					}
				}else {
					runflag=0;
					continue;
				}
				if(ctype2==1)
				{
					
				}
				else if(ctype2==2)
				{
					MapRoute mpRoute=GetMap(cfloor2);
					Point pos=new Point(cx2,cy2);
					Node snode=GetMinDistanceNode(mpRoute, pos);
					if(snode!=null)
						cindex2=snode.index;
					else
					{
						runflag=0;
						continue;
					}
				}
				else {
					runflag=0;
					continue;
				}
				// The cross-floor search keeps at most one entry, so item 0 is the whole answer; a
				// null or empty result sends no message.
				List<FloorsRouteInfo> linfo=SearchRoute(cfloor1, cindex1, cfloor2, cindex2);
				if(linfo!=null&&linfo.size()>0)
				{
					FloorsRouteInfo info=linfo.get(0);
					if(info!=null)
					{
						Message m = new Message();
						m.what = 2;
						m.obj=info;
						m_act.mHandler.sendMessage(m);
					}
				}
				runflag=0;
			}
		}
			
	}
	
	public MapRoute GetCurMap()
	{
		return curMap;
	}
	/**
	 * Picks the first map with that floor number; on false, curMap keeps its previous value.
	 */
	public boolean SetCurMap(int ifloor)
	{
		for(MapRoute pinfo:lMap)
		{
			if(pinfo.floor==ifloor)
			{
				curMap=pinfo;
				return true;
			}
		}
		return false;
	}
	/**
	 * The return value runs opposite to the other overload: false when the floor exists and
	 * becomes current, true when a new MapRoute with this height is appended, and the new map is
	 * not made current.
	 */
	public boolean SetCurMap(int ifloor,float fheight)
	{
		for(MapRoute pinfo:lMap)
		{
			if(pinfo.floor==ifloor)
			{
				curMap=pinfo;
				return false;
			}
		}
		MapRoute pnew=new MapRoute(ifloor,fheight);
		lMap.add(pnew);
		return true;
	}
	
	/**
	 * Linear scan returning the first map with the floor number, or null.
	 */
	public MapRoute GetMap(int ifloor)
	{
		for(MapRoute pinfo:lMap)
		{
			if(pinfo.floor==ifloor)
			{
				return pinfo;
			}
		}
		return null;
	}
	
	/**
	 * Requires curMap to be set.
	 */
	public List<Integer> GetListNode()
	{
		List<Integer> lret=new ArrayList<Integer>();
		for(Node info:curMap.lNodes)
		{
			lret.add(info.index);
		}
		return lret;
	}
	/**
	 * Returns one more than the largest index, which AddNode uses as the next free index; it
	 * starts from 0, so an empty floor gives 1 and negative indices are ignored, and indices 0, 3,
	 * 7 give 8.
	 */
	public int GetMaxIndex()
	{
		int ret=0;
		for(Node info:curMap.lNodes)
		{
			if(info.index>ret)
				ret=info.index;
		}
		return ret+1;
	}
	
	/**
	 * Rebuilds every floor from scratch, dropping any edits and leaving curMap pointing at a map
	 * no longer in lMap.
	 */
	public void SetProjInfo(MapData llpinfo)
	{
		lMap.clear();
		scale=llpinfo.Scale2/llpinfo.Scale1;
		for(MapInfo minfo:llpinfo.mapList)
		{
			MapRoute mr=new MapRoute(minfo.Floor,minfo.height);
			for(NodeInfo info:minfo.nodelist)
			{
				Node newnode=new Node(info);
				mr.lNodes.add(newnode);
			}
			// Links are resolved in a second pass because a node may point at a node listed after
			// it.
			for(NodeInfo info:minfo.nodelist)
			{
				Node pinfo1=null;
				for(Node info1:mr.lNodes)
				{
					if(info.index==info1.index)
					{
						pinfo1=info1;
						break;
					}
				}
				// Indices with no matching node on the floor are skipped.
				for(int i:info.lNext)
				{
					Node pinfo=null;
					for(Node info1:mr.lNodes)
					{
						if(info1.index==i)
						{
							pinfo=info1;
							break;
						}
					}
					if(pinfo!=null)
						pinfo1.lNext.add(pinfo);
				}
			}
			lMap.add(mr);
		}
	}
	
	/**
	 * Adds a node to the current floor with edges from each index in liPre and to each index in
	 * linext; absent indices are ignored.
	 */
	public boolean AddNode(NodeInfo node,List<Integer> liPre,List<Integer> linext)
	{
		if(curMap==null)
			return false;
		Node newnode=new Node();
		// The new node gets a fresh index, so node.index is not used, and its JoinList is not
		// copied.
		newnode.index=GetMaxIndex();
		newnode.x=node.x;newnode.y=node.y;newnode.typeNode=node.typeNode;newnode.typeRoad=node.typeRoad;
		if(liPre!=null)
		{
			for(int i:liPre)
			{
				Node pinfo=null;
				for(Node info:curMap.lNodes)
				{
					if(info.index==i)
					{
						pinfo=info;
						break;
					}
				}
				if(pinfo!=null)
					pinfo.lNext.add(newnode);
			}
		}
		if(linext!=null)
		{
			for(int i:linext)
			{
				Node pinfo=null;
				for(Node info:curMap.lNodes)
				{
					if(info.index==i)
					{
						pinfo=info;
						break;
					}
				}
				if(pinfo!=null)
					newnode.lNext.add(pinfo);
			}
		}
		curMap.lNodes.add(newnode);
		return true;
	}
	
	/**
	 * Overwrites the node with the same index in place, so edges pointing at it stay valid.
	 */
	public boolean ModifyNode(NodeInfo node)
	{
		if(curMap==null)
			return false;
		Node pNode=null;
		for(Node nodeinfo:curMap.lNodes)
		{
			if(node.index==nodeinfo.index)
			{
				pNode=nodeinfo;
				break;
			}
		}
		if(pNode!=null)
		{
			pNode.x=node.x;
			pNode.y=node.y;
			pNode.typeNode=node.typeNode;
			pNode.typeRoad=node.typeRoad;
			// The JoinNode objects are shared with the NodeInfo, not copied.
			pNode.JoinList.clear();
			for(JoinNode jinfo:node.JoinList)
			{
				pNode.JoinList.add(jinfo);
			}
			pNode.lNext.clear();
			for(int i:node.lNext)
			{
				Node pinfo=null;
				for(Node info:curMap.lNodes)
				{
					if(info.index==i)
					{
						pinfo=info;
						break;
					}
				}
				if(pinfo!=null)
					pNode.lNext.add(pinfo);
			}
		}
		// True whenever a current map exists, whether or not a node matched.
		return true;
	}
	
	/**
	 * Removes every edge into the node before removing the node, so no lNext keeps a reference to
	 * it.
	 */
	public void DeleteNode(int index)
	{
		if(curMap==null)
			return ;
		Node pNode=null;
		for(Node nodeinfo:curMap.lNodes)
		{
			if(index==nodeinfo.index)
			{
				pNode=nodeinfo;
				break;
			}
		}
		if(pNode!=null)
		{
			for(Node nodeinfo:curMap.lNodes)
			{
				nodeinfo.lNext.remove(pNode);
			}
		}
		curMap.lNodes.remove(pNode);
		return ;
	}

	
	/**
	 * Adds an unlinked plain node; 0 means failure, since GetMaxIndex never returns less than 1.
	 */
	public int AddNode(int x,int y)
	{
		if(curMap==null)
			return 0;
		Node newnode=new Node();
		newnode.index=GetMaxIndex();
		newnode.x=x;
		newnode.y=y;
		newnode.typeRoad=0;
		newnode.typeNode=0;
		curMap.lNodes.add(newnode);
		return newnode.index;
	}

	/**
	 * Adds the one-way edge index1 to index2 only when both nodes exist and the edge is not there
	 * yet.
	 */
	public void AddLink(int index1,int index2)
	{
		if(curMap==null)
			return ;
		Node node1=null;
		Node node2=null;
		for(Node node:curMap.lNodes)
		{
			if(node.index==index1)
			{
				node1=node;
				break;
			}
		}
		for(Node node:curMap.lNodes)
		{
			if(node.index==index2)
			{
				node2=node;
				break;
			}
		}
		if(node1!=null)
		{
			if(node2!=null)
			{
				if(!node1.lNext.contains(node2))
				{
					node1.lNext.add(node2);
				}
			}
		}
	}

	public List<RouteInfo> SearchRoute(int index1,int index2)
	{
		return SearchRoute(curMap,index1,index2);
	}
	/**
	 * First route of SearchRouteNew, or null when it finds none.
	 */
	public RouteInfo SearchRoute1(MapRoute pMap,int index1,int index2)
	{
		List<RouteInfo> list=SearchRouteNew(pMap,index1,index2);
		if(list==null||list.isEmpty())
			return null;
		return list.get(0);
	}
	public RouteInfo SearchRouteByMainRoad1(MapRoute pMap,int index1,int index2)
	{
		List<RouteInfo> list=SearchRouteByMainRoad(pMap,index1,index2);
		if(list==null||list.isEmpty())
			return null;
		return list.get(0);
	}
	/**
	 * Depth-first walk that lists simple paths from index1 to index2; lnoderet is the current
	 * path, and removing an entry from the top node's lNext marks that edge as tried.
	 */
	public List<RouteInfo> SearchRouteByMainRoad(MapRoute pMap,int index1,int index2)
	{
		if(pMap!=null)
		{
			ArrayList<RouteInfo> lret=new ArrayList<RouteInfo>();
			Node nodesp=null;
			for(Node node:pMap.lNodes)
			{
				if(node.index==index1)
				{
					// The start node is a copy, which the search mutates as it goes.
					nodesp=new Node(node);
					break;
				}
			}
			if(nodesp==null)
				return null;
			List <Node> lnoderet=new ArrayList<Node>();
			lnoderet.add(nodesp);
			// The flag is never cleared: once any main-road neighbour has been seen, every later
			// typeRoad 0 neighbour is skipped, even after backtracking.
			boolean bMainRoad=false;
			while (true) {
				// No untried edges left: pop this node and mark the edge into it as tried on the
				// new top.
				if(nodesp.lNext.isEmpty())
				{
					RemoveInList(lnoderet, nodesp);
					if(lnoderet.isEmpty())
						break;
					Node temp=nodesp;
					nodesp=lnoderet.get(lnoderet.size()-1);
					RemoveInList(nodesp.lNext, temp);
				}
				else
				{
					Node node=new Node(nodesp.lNext.get(0));
					if(!bMainRoad&&node.typeRoad>0)
						bMainRoad=true;
					if(bMainRoad&&node.typeRoad==0)
					{
						RemoveInList(nodesp.lNext, node);
						continue;
					}
					// After a hit, the search pops both the target and its predecessor. When
					// index2 is a direct neighbour of the start, the path becomes empty and the
					// search ends with that single route.
					if(node.index==index2)
					{
						lnoderet.add(node);
						AddToRouteList(lret, lnoderet);
						RemoveInList(lnoderet, node);
						Node nodesp1=lnoderet.remove(lnoderet.size()-1);
						if(lnoderet.size()>0)
						{
							nodesp=lnoderet.get(lnoderet.size()-1);
							RemoveInList(nodesp.lNext, nodesp1);
						}
						else
							break;
						continue;
					}
					// Nodes already on the path are skipped so paths never loop.
					if (NodeIsInList(lnoderet, node)) {
						RemoveInList(nodesp.lNext, node);
						continue;
					}
					// A non-target node with no outgoing edges cannot lead anywhere.
					if(node.lNext.isEmpty())
					{
						RemoveInList(nodesp.lNext, node);
						continue;
					}
					lnoderet.add(node);
					nodesp=node;
				}
			}
			return lret;
		}
		return null;
	}


	/**
	 * Matches by index, not identity, because paths hold copies; only the first match is removed.
	 */
	private void RemoveInList(List<Node> lnode,Node node)
	{
		int icount=lnode.size();
		for(int i=0;i<icount;i++)
		{
			Node temp=lnode.get(i);
			if(temp.index==node.index)
			{
				lnode.remove(i);
				break;
			}
		}
	}
	
	/**
	 * Same walk as SearchRouteByMainRoad but with no road-type filter and no depth limit.
	 */
	public List<RouteInfo> SearchRoute(MapRoute pMap,int index1,int index2)
	{
		if(pMap!=null)
		{
			ArrayList<RouteInfo> lret=new ArrayList<RouteInfo>();
			Node nodesp=null;
			for(Node node:pMap.lNodes)
			{
				if(node.index==index1)
				{
					nodesp=new Node(node);
					break;
				}
			}
			if(nodesp==null)
				return null;
			List <Node> lnoderet=new ArrayList<Node>();
			lnoderet.add(nodesp);
			while (true) {
				if(nodesp.lNext.size()<=0)
				{
					RemoveInList(lnoderet, nodesp);
					if(lnoderet.isEmpty())
						break;
					Node temp=nodesp;
					nodesp=lnoderet.get(lnoderet.size()-1);
					RemoveInList(nodesp.lNext, temp);
				}
				else
				{
					Node node=new Node(nodesp.lNext.get(0));
					if(node.index==index2)
					{
						lnoderet.add(node);
						AddToRouteList(lret, lnoderet);
						RemoveInList(lnoderet, node);
						Node nodesp1=lnoderet.get(lnoderet.size()-1);
						lnoderet.remove(nodesp1);
						if(lnoderet.size()>0)
						{
							nodesp=lnoderet.get(lnoderet.size()-1);
							RemoveInList(nodesp.lNext, nodesp1);
						}
						else
							break;
						continue;
					}
					if (NodeIsInList(lnoderet, node)) {
						RemoveInList(nodesp.lNext, node);
						continue;
					}
					if(node.lNext.isEmpty())
					{
						RemoveInList(nodesp.lNext, node);
						continue;
					}
					lnoderet.add(node);
					nodesp=node;
				}
			}
			return lret;
		}
		return null;
	}
	/**
	 * Sorts after each add and drops the fourth entry, so the list holds the first three routes in
	 * RouteInfo's order.
	 */
	private void AddToRouteList(List<RouteInfo> llist,List<Node> lnode)
	{
		RouteInfo routeinfo=new RouteInfo(lnode);
		llist.add(routeinfo);
		Collections.sort(llist);
		if(llist.size()>3)
			llist.remove(3);
	}
	private boolean NodeIsInList(List<Node> lNode,Node nod)
	{
		for(Node nod2:lNode)
		{
			if(nod2.index==nod.index)
				return true;
		}
		return false;
	}
	
	public List<RouteInfo> GetRouteByPosAndEndPoint(Point pos,int iend)
	{
		return GetRouteByPosAndEndPoint(curMap,pos,iend);
	}
	/**
	 * Snaps pos to the nearest node and searches from it; null when the map has no nodes.
	 */
	public List<RouteInfo> GetRouteByPosAndEndPoint(MapRoute pMR,Point pos,int iend)
	{
		Node snode=GetMinDistanceNode(pMR, pos);
		if(snode==null)
			return null;
		else
			return SearchRoute(pMR,snode.index,iend);
	}
	/**
	 * Compares squared distances, so no square root is needed. Ties keep the first node, only
	 * distances below the 0xfffffff start can win, and it returns a copy, or null for an empty
	 * map.
	 */
	private Node GetMinDistanceNode(MapRoute pMR,Point pos)
	{
		int iSquareDis=0xfffffff;
		Node pnod=null;
		for(Node node:pMR.lNodes)
		{
			int x= node.x-pos.x;
			int y=node.y-pos.y;
			int iDis=x*x+y*y;
			if(iDis<iSquareDis)
			{
				iSquareDis=iDis;
				pnod=new Node(node);
			}
		}
		return pnod;
	}
	private Node GetNearestLineNode(MapRoute pMR,Node nodn,Point pos)
	{
		Node pnod=null;
		double dNearestDis=268435455.0 ;
		for(Node node:pMR.lNodes)
		{
			for (Node node1:node.lNext) {
				if(node1.index==nodn.index)
				{
					double ddis=GetNearestDistance(new Point(node.x, node.y), new Point(nodn.x, nodn.y), pos);
					if(ddis<dNearestDis)
					{
						dNearestDis=ddis;
						pnod=new Node(node);
					}
					break;
				}
			}
		}
		for(Node node:nodn.lNext)
		{
			double ddis=GetNearestDistance(new Point(nodn.x, nodn.y), new Point(node.x, node.y), pos);
			if(ddis<dNearestDis)
			{
				dNearestDis=ddis;
				pnod=new Node(node);
			}
		}
		return pnod;
	}
	private int GetPointDistance(Point p1,Point p2)
	{
		return (p1.x-p2.x)*(p1.x-p2.x)+(p1.y-p2.y)*(p1.y-p2.y);
	}
	private double GetNearestDistance(Point PA, Point PB, Point P3)   
	{  
	     double sqSideA = GetPointDistance(PB,P3);
	     if (sqSideA <= 0.00001)   
	     {  
	         return 0;
	     }  
	     double sqSideB = GetPointDistance(PA,P3);
	     if (sqSideB <=0.00001)   
	     {  
	         return 0;
	     }  
	     double sqSideC = GetPointDistance(PA,PB);
	     if (sqSideC <=0.00001)   
	     {  
	         return Math.sqrt(sqSideA);
	     }  
	     if (sqSideA >= sqSideB + sqSideC)// 点到B距离超角A位于钝角  
	     {  
	         return Math.sqrt(sqSideB);
	     }  
	     if (sqSideB >= sqSideA + sqSideC)// 点到A距离超角b位于钝角  
	     {  
	         return Math.sqrt(sqSideA);
	     }  
	   
	     double sideA = Math.sqrt(sqSideA);
	     double sideB = Math.sqrt(sqSideB);
	     double sideC = Math.sqrt(sqSideC);
	     double halfPerimeter = (sideA + sideB + sideC) / 2.0f;  
	     double S = Math.sqrt(halfPerimeter * (halfPerimeter - sideA) * (halfPerimeter - sideB) * (halfPerimeter - sideC));  
	     return 2 * S / sideC;
	}  
	/**
	 * Snaps pos on floor1, then returns the first multi-floor result or null.
	 */
	public FloorsRouteInfo SearchRoute(int floor1,Point pos,int floor2,int index2)
	{
		MapRoute mpRoute=GetMap(floor1);
		Node snode=GetMinDistanceNode(mpRoute, pos);
		if(snode!=null)
		{
			List<FloorsRouteInfo> pinfo=SearchRoute(floor1, snode.index, floor2, index2);
			if(pinfo==null||pinfo.size()<=0)
				return null;
			return pinfo.get(0);
		}
		return null;
	}
	/**
	 * Same floor: one route from SearchRoute1. Otherwise, every link from floor1 to floor2 becomes
	 * a transfer pair, and each full route is floor1 start to transfer plus floor2 transfer to
	 * end, keeping only the best.
	 */
	public List<FloorsRouteInfo> SearchRoute(int floor1,int index1,int floor2,int index2)
	{
		List<FloorsRouteInfo> lret=new ArrayList<FloorsRouteInfo>();
		if(floor1==floor2)
		{
			FloorsRouteInfo floorsinfo=new FloorsRouteInfo();
			MapRoute mpRoute=GetMap(floor1);
			RouteInfo routeInfo2=SearchRoute1(mpRoute, index1, index2);
			FloorRouteInfo floorInfo2=new FloorRouteInfo(floor2, routeInfo2);
			// Without a route the result has no legs, which the activity reports as not found.
			if(routeInfo2!=null)
				floorsinfo.lroutes.add(floorInfo2);
			AddToFloorsRouteList(lret, floorsinfo);
			return lret;
		}
		FloorRouteTemp floortemp=new FloorRouteTemp(floor1,index1);
		MapRoute mpRoute1=GetMap(floor1);
		MapRoute mpRoute2=GetMap(floor2);
		for(Node node:mpRoute1.lNodes)
		{
			// Only nodes with typeRoad 1 to 3 count as transfer points, and only their joins that
			// lead to floor2.
			if(node.typeRoad>0&&node.typeRoad<4)
			{
				for(JoinNode jnode:node.JoinList)
				{
					if(jnode.floor==floor2)
					{
						FloorRouteMid fmid=new FloorRouteMid(node.index, jnode.nodeid);
						floortemp.lMid.add(fmid);
					}
				}
			}
		}
		Node end=null;
		for(Node node:mpRoute2.lNodes)
		{
			if(node.index==index2)
			{
				end=node;
				break;
			}
		}
		// This path returns null rather than an empty list; run checks for both.
		if(end==null)
			return null;
		// A destination on the main road is reached by main-road search from the floor2 transfer
		// node.
		if(end.typeRoad>0)
		{
			for(FloorRouteMid mid:floortemp.lMid)
			{
				mid.lroute1=SearchRouteByMainRoad1(mpRoute1, index1,  mid.indexMid1);
				mid.lroute2=SearchRouteByMainRoad1(mpRoute2, mid.indexMid2,index2);
				if(mid.lroute1==null||mid.lroute2==null)
					continue;
				FloorRouteInfo floorInfo1=new FloorRouteInfo(floor1, mid.lroute1);
				FloorRouteInfo floorInfo2=new FloorRouteInfo(floor2, mid.lroute2);
				FloorsRouteInfo floorsinfo=new FloorsRouteInfo();
				floorsinfo.AddInfo(floorInfo1);
				floorsinfo.AddInfo(floorInfo2);
				AddToFloorsRouteList(lret, floorsinfo);
			}
		}else {
			// Otherwise, ReverseSearch gives routes from main-road entry nodes into the
			// destination, and each is joined to the main-road leg at its first node.
			List<RouteInfo> lrouteinfo=ReverseSearch(mpRoute2, end);
			for(FloorRouteMid mid:floortemp.lMid)
			{
				mid.lroute1=SearchRouteByMainRoad1(mpRoute1, index1, mid.indexMid1);
				if(mid.lroute1==null)
					continue;
				for(RouteInfo info:lrouteinfo)
				{
					
					mid.lroute2=SearchRouteByMainRoad1(mpRoute2, mid.indexMid2,info.lNodes.get(0).index);
					if(mid.lroute2!=null)
					{
						mid.lroute2.AddNodes(info.lNodes);
						FloorRouteInfo floorInfo1=new FloorRouteInfo(floor1, mid.lroute1);
						FloorRouteInfo floorInfo2=new FloorRouteInfo(floor2, mid.lroute2);
						FloorsRouteInfo floorsinfo=new FloorsRouteInfo();
						floorsinfo.AddInfo(floorInfo1);
						floorsinfo.AddInfo(floorInfo2);
						AddToFloorsRouteList(lret, floorsinfo);
					}
				}
			}
		}
		return lret;
	}
	/**
	 * Grows a set backward from nodeend through nodes with a link into it. Plain nodes join the
	 * set, and main-road nodes are recorded as entries without joining, so the set stops at the
	 * main road.
	 */
	private List<RouteInfo> ReverseSearch(MapRoute pMR,Node nodeend)
	{
		List<RouteInfo> ret=new ArrayList<RouteInfo>();
		List<Node> lnodemain=new ArrayList<Node>();
		List <Node> lNodesCol=new ArrayList<Node>();
		lNodesCol.add(nodeend);
		int iFindNew=1;
		// Repeats full scans until a pass adds no plain node; a main-road node linked into the set
		// is recorded on each pass that reaches it.
		while (iFindNew>0) {
			iFindNew=0;
			for(Node node:pMR.lNodes)
			{
				if(ContainsIn(lNodesCol, node))
					continue;
				if(IsUperNode(lNodesCol, node))
				{
					if(node.typeRoad>0)
						lnodemain.add(node);
					else {
						lNodesCol.add(node);
						iFindNew++;
					}
				}
			}
		}
		// For each entry, tries each neighbour inside the set and keeps the route with the
		// smallest dLen.
		for(Node node:lnodemain)
		{
			RouteInfo rInfo=null;
			for(Node node1:node.lNext)
			{
				if(ContainsIn(lNodesCol, node1))
				{
					RouteInfo pinfo=SearchRouteByDiv(lNodesCol, node1, nodeend.index);
					if(pinfo!=null)
					{
						RouteInfo infotemp=new RouteInfo(node);
						infotemp.AddNodes(pinfo.lNodes);
						if(rInfo==null||rInfo.dLen>infotemp.dLen)
							rInfo=infotemp;
					}
				}
			}
			if(rInfo!=null)
				ret.add(rInfo);
		}
		return ret;
	}
	/**
	 * Depth-first walk to index2 that never steps onto a main-road node; returns the first route
	 * in sort order, or a one-node route when nodesp is already the target.
	 */
	public RouteInfo SearchRouteByDiv(List<Node> lNodes,Node nodesp,int index2)
	{
		List<RouteInfo> lret=new ArrayList<RouteInfo>();
		if(nodesp==null)
			return null;
		if(nodesp.index==index2)
		{
			RouteInfo info=new RouteInfo(nodesp);
			return info;
		}
		List <Node> lnoderet=new ArrayList<Node>();
		nodesp=new Node(nodesp);
		lnoderet.add(nodesp);
		while (true) {
			if(nodesp.lNext.size()>0)
			{
				Node node=new Node(nodesp.lNext.get(0));
				if(node.typeRoad>0)
					RemoveInList(nodesp.lNext,node);
				else if(node.index==index2)
				{
					lnoderet.add(node);
					AddToRouteList(lret, lnoderet);
					RemoveInList(lnoderet, node);
					Node nodesp1=lnoderet.get(lnoderet.size()-1);
					RemoveInList(lnoderet, nodesp1);
					if(lnoderet.size()>0)
					{
						nodesp=lnoderet.get(lnoderet.size()-1);
						RemoveInList(nodesp.lNext, nodesp1);
					}
					else
					break;
				}
				else if (NodeIsInList(lnoderet, node)) {
					RemoveInList(nodesp.lNext, node);
				}else if(node.lNext.size()<=0)
				{
					RemoveInList(nodesp.lNext, node);
				}
				else
				{
					lnoderet.add(node);
					nodesp=node;
				}
				
			}else
			{
				RemoveInList(lnoderet, nodesp);
				if(lnoderet.size()<=0)
					break;
				Node temp=nodesp;
				nodesp=lnoderet.get(lnoderet.size()-1);
				RemoveInList(nodesp.lNext, temp);
			}
		}		
		return lret.size()>0?lret.get(0):null;
	}
	private boolean ContainsIn(List<Node> lNodeList,Node node)
	{
		for(Node node1:lNodeList)
		{
			if(node1.index==node.index)
				return true;
		}
		return false;
	}
	private boolean IsUperNode(List<Node> lNodeList,Node lNodes)
	{
		for(Node node1:lNodes.lNext)
		{
			for(Node node2:lNodeList)
			{
				if(node2.index==node1.index)
					return true;
			}
		}
		return false;
	}
	/**
	 * Keeps a single entry, the first in FloorsRouteInfo's sort order.
	 */
	private void AddToFloorsRouteList(List<FloorsRouteInfo> list,FloorsRouteInfo elem)
	{
		list.add(elem);
		Collections.sort(list);
		if(list.size()>1)
			list.remove(1);
	}
	/**
	 * Same point yields a one-node route. Otherwise a depth-limited search runs first, and failing
	 * that, the route is built as start to main road, along the main road, and main road to end.
	 */
	public List<RouteInfo> SearchRouteNew(MapRoute pMap,int index1,int index2)
	{
		if(pMap!=null)
		{
			List<RouteInfo> lret=new ArrayList<RouteInfo>();
			Node nodesp=null;
			for(Node node:pMap.lNodes)
			{
				if(node.index==index1)
				{
					nodesp=new Node(node);
					break;
				}
			}
			if(nodesp==null)
				return null;
			//同一点情况
			if(nodesp.index==index2)
			{
				RouteInfo info=new RouteInfo(nodesp);
				lret.add(info);
				return lret;
			}
			Node nodeend=null;
			for(Node node:pMap.lNodes)
			{
				if(node.index==index2)
				{
					nodeend=new Node(node);
					break;
				}
			}
			if(nodeend==null)
				return null;
			//无主干道情况
			List<RouteInfo> linfo=SearchRoute(pMap, index1, index2,5);
			if(linfo!=null&&linfo.size()>0)
			{
				lret=linfo;
				return lret;
			}
			List<RouteInfo> lMain1,lMain2;
			// A start already on the main road needs no approach leg.
			if(nodesp.typeRoad>0)
			{
				lMain1=new ArrayList<RouteInfo>();
				lMain1.add(new RouteInfo(nodesp));
			}
			else
				lMain1=SearchMainNode(pMap, nodesp);
			// An end on the main road needs no exit leg.
			if(nodeend.typeRoad>0)
			{
				lMain2=new ArrayList<RouteInfo>();
				lMain2.add(new RouteInfo(nodeend));
			}
			else {
				lMain2=ReverseSearch(pMap, nodeend);
			}
			// Holds the best combination found so far; a dLen at or below 0 means nothing is kept
			// yet.
			RouteInfo rtemp=new RouteInfo();
			for(RouteInfo info1:lMain1)
			{
				Node node1=info1.GetEndNode();
				for(RouteInfo info2:lMain2)
				{
					Node node2=info2.lNodes.get(0);
					RouteInfo info=SearchRouteByMainRoad(pMap, node1, node2);
					if(info!=null)
					{
						// Replaces the kept route when the three pieces' summed dLen is smaller.
						if(rtemp.dLen<=0||rtemp.dLen>info1.dLen+info.dLen+info2.dLen)
						{
							rtemp.Clear();
							rtemp.AddNodes(info1.lNodes);
							rtemp.AddNodes(info.lNodes);
							rtemp.AddNodes(info2.lNodes);
						}
					}
				}
			}
			// rtemp is added whether or not any pair was connected.
			lret.add(rtemp);
			return lret;
		}
		return null;
	}
	/**
	 * Builds a new list in reverse order, leaving the input unchanged.
	 */
	public static <Element> List<Element> reverse(List<Element> list) {
	    List<Element> newlist=new ArrayList<Element>();
	    for(int i=list.size()-1;i>=0;--i)
	        newlist.add(list.get(i));
	    return newlist;
	}
	/**
	 * Same main-road walk as the index overload, starting from a copy of nodesp and returning only
	 * the first route.
	 */
	public RouteInfo SearchRouteByMainRoad(MapRoute pMap,Node nodesp,Node nodeed)
	{
		if(pMap!=null)
		{
			List<RouteInfo> lret=new ArrayList<RouteInfo>();
			List <Node> lnoderet=new ArrayList<Node>();
			nodesp=new Node(nodesp);
			lnoderet.add(nodesp);
			boolean bMainRoad=false;
			while (true) {
				if(nodesp.lNext.size()>0)
				{
					Node node=new Node(nodesp.lNext.get(0));
					if(!bMainRoad&&node.typeRoad>0)
						bMainRoad=true;
					if(bMainRoad&&node.typeRoad==0)
					{
						RemoveInList(nodesp.lNext, node);
						continue;
					}
					if(node.index==nodeed.index)
					{
						lnoderet.add(node);
						AddToRouteList(lret, lnoderet);
						RemoveInList(lnoderet, node);
						Node nodesp1=lnoderet.get(lnoderet.size()-1);
						RemoveInList(lnoderet, nodesp1);
						if(lnoderet.size()>0)
						{
							nodesp=lnoderet.get(lnoderet.size()-1);
							RemoveInList(nodesp.lNext, nodesp1);
						}
						else
							break;
						continue;
					}
					if (NodeIsInList(lnoderet, node)) {
						RemoveInList(nodesp.lNext, node);
						continue;
					}
					if(node.lNext.size()<=0)
					{
						RemoveInList(nodesp.lNext, node);
						continue;
					}
					lnoderet.add(node);
					nodesp=node;
				}
				else
				{
					RemoveInList(lnoderet, nodesp);
					if(lnoderet.size()<=0)
						break;
					Node temp=nodesp;
					nodesp=lnoderet.get(lnoderet.size()-1);
					RemoveInList(nodesp.lNext, temp);
				}
			}
			return lret.size()>0?lret.get(0):null;
		}
		return null;
	}
	/**
	 * Walks from nodesp through plain nodes and records a path each time a main-road neighbour is
	 * reached, without passing beyond it, so each route ends at its first main-road node.
	 */
	private List<RouteInfo> SearchMainNode(MapRoute pMap,Node nodesp)
	{
		if(pMap!=null)
		{
			ArrayList<RouteInfo> lret=new ArrayList<RouteInfo>();
			List <Node> lnoderet=new ArrayList<Node>();
			lnoderet.add(nodesp);
			while (true) {
				if(nodesp.lNext.size()<=0)
				{
					RemoveInList(lnoderet, nodesp);
					if(lnoderet.size()>0)
					{
						Node temp=nodesp;
						nodesp=lnoderet.get(lnoderet.size()-1);
						RemoveInList(nodesp.lNext, temp);
					}else
						break;
				}
				else
				{
					Node node=new Node(nodesp.lNext.get(0));
					// A main-road hit removes only that edge, and the search goes on from the same
					// node.
					if(node.typeRoad>0)
					{
						lnoderet.add(node);
						AddToRouteListMain(lret, lnoderet);
						RemoveInList(lnoderet, node);
						Node nodesp1=lnoderet.get(lnoderet.size()-1);
						RemoveInList(nodesp1.lNext, node);
						if(lnoderet.size()>0)
						{
							nodesp=lnoderet.get(lnoderet.size()-1);
						}
						else
							break;
					}
					else if (NodeIsInList(lnoderet, node)) {
						RemoveInList(nodesp.lNext, node);
					}else if(node.lNext.size()<=0)
					{
						RemoveInList(nodesp.lNext, node);
					}
					else
					{
						lnoderet.add(node);
						nodesp=node;
					}
				}
			}
			return lret;
		}
		return null;
	}
	/**
	 * Keeps one route per end node, replacing the stored route's nodes when the new path has a
	 * smaller dLen.
	 */
	private void AddToRouteListMain(List<RouteInfo> llist,List<Node> lnode)
	{
		if(lnode!=null&&lnode.size()>0)
		{
			RouteInfo routeinfo=new RouteInfo(lnode);
			Node noded=lnode.get(lnode.size()-1);
			for(RouteInfo info:llist)
			{
				Node node=info.GetEndNode();
				if(node.index==noded.index)
				{
					if(routeinfo.dLen<info.dLen)
					{
						info.Reset();
						info.AddNodes(lnode);
					}
					return ;
				}
			}
			llist.add(routeinfo);
		}
	}

	/**
	 * A neighbour is pushed only while the path has at most itimes nodes, but the target is
	 * checked first. With itimes 5, a path grows to 6 nodes and the target can still be added as
	 * the 7th.
	 */
	public List<RouteInfo> SearchRoute(MapRoute pMap,int index1,int index2,int itimes)
	{
		if(pMap!=null)
		{
			ArrayList<RouteInfo> lret=new ArrayList<RouteInfo>();
			Node nodesp=null;
			for(Node node:pMap.lNodes)
			{
				if(node.index==index1)
				{
					nodesp=new Node(node);
					break;
				}
			}
			if(nodesp==null)
				return null;
			List <Node> lnoderet=new ArrayList<Node>();
			lnoderet.add(nodesp);
			while (true) {
				if(nodesp.lNext.size()<=0)
				{
					RemoveInList(lnoderet, nodesp);
					if(lnoderet.size()>0)
					{
						Node temp=nodesp;
						nodesp=lnoderet.get(lnoderet.size()-1);
						RemoveInList(nodesp.lNext, temp);
					}
					else
						break;
					continue;
				}
				else
				{
					Node node=new Node(nodesp.lNext.get(0));
					if(node.index==index2)
					{
						lnoderet.add(node);
						AddToRouteList(lret, lnoderet);
						RemoveInList(lnoderet, node);
						Node nodesp1=lnoderet.get(lnoderet.size()-1);
						RemoveInList(lnoderet, nodesp1);
						if(lnoderet.size()>0)
						{
							nodesp=lnoderet.get(lnoderet.size()-1);
							RemoveInList(nodesp.lNext, nodesp1);
						}
						else
							break;
						continue;
					}
					if (NodeIsInList(lnoderet, node)) {
						RemoveInList(nodesp.lNext, node);
						continue;
					}
					if(node.lNext.size()<=0)
					{
						RemoveInList(nodesp.lNext, node);
						continue;
					}
					// limit the search depth
					if(lnoderet.size()>itimes)
					{
						RemoveInList(nodesp.lNext, node);
						continue;
					}
					lnoderet.add(node);
					nodesp=node;
				}
			}
			return lret;
		}
		return null;
	}

}
