/*
 * Plans walking routes over per-floor graphs of map nodes and posts the best one to the main
 * activity's handler as a message with what 2. InitInstance stores the activity and builds the
 * static floor list from MapData, linking each node to its successors by index. Each endpoint is
 * given either as a node index or as x/y coordinates snapped to the nearest node on its floor.
 * SearchRoute then joins legs on one floor or across two floors, either in run on a started thread
 * or synchronously in StartSearch. Every search is a depth-first walk over an explicit path stack;
 * it uses up edges by removing them from the lNext lists of stacked nodes and tells nodes apart
 * only by index.
 */
package Map;

import android.graphics.Point;
import android.os.Message;

import com.example.indoornavixxyxy.MainActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Extends Thread so that a request resolved by the constructor can be searched off the caller's
 * thread through start(). The graph it searches is the static lMap, which all instances share.
 */
public class RouteModel extends Thread {

    /**
     * Holds one MapRoute per MapInfo from the last MapData passed to SetProjInfo. GetMap returns
     * the first entry whose floor matches, so a repeated floor number hides later entries. It is
     * null until InitInstance runs, and every search depends on it.
     */
    public static List<MapRoute> lMap;
    /**
     * Receives all results: run and StartSearch post to its mHandler, so InitInstance must run
     * before either of them.
     */
    private static MainActivity m_act=null;

    /**
     * InitInstance sets this to 5.2, but SetProjInfo, which it calls at once, replaces it with
     * Scale2 divided by Scale1. No method in this class reads it.
     */
    public static double scale;

    /**
     * These fields hold the current request: start floor and index (1) and destination floor and
     * index (2). A type other than 1 or 2 leaves the index at its previous value, which is 0 on a
     * new instance.
     */
    private int cfloor1=0;
    private int cfloor2=0;
    private int cindex1;
    private int cindex2=0;
    /**
     * Set to true as construction begins and back to false if an x/y endpoint has no nearest node.
     * run searches only while it is true. StartSearch neither reads nor changes it.
     */
    private boolean m_brun=false;

    private RouteModel(){}

    //launch Thread
    public RouteModel(int type1, int floor1, int iIndex1, int x1, int y1,int  type2, int floor2, int iIndex2, int x2, int y2)
    {
        // Only resolves the endpoints. Type 1 uses the given index and type 2 snaps (x, y) to the
        // nearest node on that floor. The search itself waits for run.
        cfloor1=floor1;
        cfloor2=floor2;
        m_brun=true;
        if(type1==1)//index
        {
            cindex1=iIndex1;
        }
        else if(type1==2)//xy
        {
            MapRoute mpRoute=GetMap(cfloor1);
            Point pos=new Point(x1,y1);
            Node snode=GetMinDistanceNode(mpRoute, pos);
            // A floor with no nodes gives no nearest node. The request is then marked not runnable
            // and the destination is left unresolved.
            if(snode==null)
            {
                m_brun=false;
                return;
            }
            cindex1=snode.index;
        }

        if(type2==1)//index
        {
            cindex2=iIndex2;
        }
        else if(type2==2)//xy
        {
            MapRoute mpRoute=GetMap(cfloor2);
            Point pos=new Point(x2,y2);
            Node snode=GetMinDistanceNode(mpRoute, pos);
            if(snode==null)
            {
                m_brun=false;
                return;
            }
            cindex2=snode.index;
        }
    }

    /**
     * Must be called before anything else: it stores the activity, creates lMap and fills it from
     * data. Calling it again replaces the activity and rebuilds every floor.
     */
    public static void InitInstance(MainActivity act, MapData data)
    {
        m_act=act;
        scale = 5.2;
        lMap=new ArrayList<MapRoute>();
        SetProjInfo( data);
    }


    @Override
    public void run() {
        // Runs on the new thread after start(). If at least one combined route comes back, it is
        // posted to the activity's handler, so it is handled on that handler's thread. A null or
        // empty result sends nothing.
        if(m_brun)
        {
            List<FloorsRouteInfo> linfo=SearchRoute( cfloor1 , cindex1 , cfloor2 , cindex2 );
            if(linfo!=null&&linfo.size()>0)
            {
                // SearchRoute keeps at most one entry, so get(0) is the only candidate.
                FloorsRouteInfo info=linfo.get(0);
                if(info!=null)
                {
                    Message m= new Message();
                    m.what = 2;
                    m.obj=info;
                    m_act.mHandler.sendMessage(m);

                }
            }
        }
    }

    /**
     * Resolves endpoints and reports the same way as the constructor plus run, but synchronously
     * on the calling thread and reusing this instance's fields. If an x/y endpoint cannot be
     * snapped, it returns without sending a message, after the fields resolved before it have
     * already been overwritten.
     */
    public void StartSearch(int type1, int floor1, int iIndex1, int x1, int y1,int  type2, int floor2, int iIndex2,int x2,int y2)
    {
        cfloor1=floor1;
        cfloor2=floor2;
        if(type1==1)//index
        {
            cindex1=iIndex1;
        }
        else if(type1==2)//xy
        {
            MapRoute mpRoute=GetMap(cfloor1);
            Point pos=new Point(x1,y1);
            Node snode=GetMinDistanceNode(mpRoute, pos);
            if(snode==null)
            {
                return;
            }
            cindex1=snode.index;
        }

        if(type2==1)//index
        {
            cindex2=iIndex2;
        }
        else if(type2==2)//xy
        {
            MapRoute mpRoute=GetMap(cfloor2);
            Point pos=new Point(x2,y2);
            Node snode=GetMinDistanceNode(mpRoute, pos);
            if(snode==null)
            {
                return;
            }
            cindex2=snode.index;
        }
        List<FloorsRouteInfo> linfo=SearchRoute( cfloor1 , cindex1 , cfloor2 , cindex2 );
        if(linfo!=null&&linfo.size()>0)
        {
            FloorsRouteInfo info=linfo.get(0);
            if(info!=null)
            {
                Message m= new Message();
                m.what = 2;
                m.obj=info;
                m_act.mHandler.sendMessage(m);

            }
        }
    }




    /**
     * Rebuilds lMap in two passes per floor. The first pass creates one Node per NodeInfo; the
     * second links each node's lNext by looking up its next indices among that floor's nodes. Two
     * passes are needed because a successor may come later in nodelist. Next indices with no node
     * on the same floor are skipped, so no link made here crosses floors; floor changes are
     * handled in SearchRoute through JoinList.
     */
    public static void SetProjInfo(MapData llpinfo)
    {
        lMap.clear();
        scale = llpinfo.Scale2/llpinfo.Scale1;
        for(MapInfo minfo:llpinfo.mapList)
        {
            MapRoute mr=new MapRoute(minfo.Floor, minfo.height);
            for(NodeInfo info:minfo.nodelist)
            {
                Node newnode=new Node(info);
                mr.lNodes.add(newnode);
            }
            for(NodeInfo info:minfo.nodelist)
            {
                // Each lookup scans the floor's nodes, so linking is quadratic in the node count
                // per floor. If two nodes share an index, the first one gets the links and is the
                // only target found.
                Node pinfo1=null;
                for(Node info1:mr.lNodes)
                {
                    if(info.index==info1.index)
                    {
                        pinfo1=info1;
                        break;
                    }
                }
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
                    {
                        pinfo1.lNext.add(pinfo);
                    }
                }
            }
            lMap.add(mr);
        }
    }
    /**
     * Scans lMap and returns the first MapRoute on the requested floor, or null when that floor is
     * not loaded.
     */
    public MapRoute GetMap(int ifloor)
    {
        MapRoute pinfo=null;
        for(MapRoute info:lMap)
        {
            if(info.floor==ifloor)
            {
                pinfo=info;
                break;
            }
        }
        return pinfo;
    }
    /**
     * Compares squared Euclidean distances, so no square root is needed, and the strict less-than
     * keeps the earliest node on a tie. Example: pos (10, 10) against nodes at (13, 14) and (10,
     * 20) gives 9+16=25 and 0+100=100, so the first node wins. Returns null when the floor has no
     * nodes or none is below the starting bound.
     */
    private Node GetMinDistanceNode(MapRoute pMR,Point pos)
    {
        Node pnod=null;
        int iDis;
        int iSquareDis=268435455;

        for(Node node:pMR.lNodes)
        {
            iDis=(node.x-pos.x)*(node.x-pos.x)+(node.y-pos.y)*(node.y-pos.y);
            if(iDis<iSquareDis)
            {
                iSquareDis=iDis;
                pnod=new Node(node);
            }
        }
        return pnod;
    }
    /**
     * Returns a list with at most one entry. For two floors, each link from a floor1 node into
     * floor2 becomes a transfer point, which is paired with a first leg on floor1 and a second leg
     * on floor2; AddToFloorsRouteList keeps the best pair. Only direct links between the two given
     * floors are considered.
     */
    public List<FloorsRouteInfo> SearchRoute( int floor1, int index1, int floor2, int index2 )
    {
        List<FloorsRouteInfo> lret=new ArrayList<FloorsRouteInfo>();
        if( floor1 != floor2 )
        {
            FloorsRouteInfo floorsinfo;
            FloorRouteInfo floorInfo1,floorInfo2;
            FloorRouteTemp floortemp=new FloorRouteTemp( floor1 , index1 );
            //核对下一层能否有到。
            MapRoute mpRoute1=GetMap(floor1);
            MapRoute mpRoute2=GetMap(floor2);
            for(Node node:mpRoute1.lNodes)
            {
                // Only nodes of typeRoad 1 to 3 can change floors. Each JoinList entry that lands
                // on floor2 becomes a transfer from this node to jnode.nodeid.
                if( node.typeRoad > 0 && node.typeRoad < 4 )
                {
                    for(JoinNode jnode:node.JoinList)
                    {
                        if( jnode.floor == floor2 )
                        {
                            FloorRouteMid fmid=new FloorRouteMid(node.index,jnode.nodeid);
                            floortemp.lMid.add(fmid);
                        }
                    }
                }
            }
            Node end=null;
            for(Node node:mpRoute2.lNodes)
            {
                if( node.index == index2 )
                {
                    end=node;
                    break;
                }
            }
            // A destination index missing from floor2 ends the whole search with null rather than
            // an empty list.
            if( end == null )
            {
                return null;
            }
            // A destination on the main road is reached with main-road legs only. A transfer is
            // skipped if either leg is missing, so an empty list comes back when no transfer
            // works.
            if( end.typeRoad > 0 )
            {
                for(FloorRouteMid mid:floortemp.lMid)
                {
                    mid.lroute1 = SearchRouteByMainRoad1( mpRoute1 , index1 , mid.indexMid1 );
                    mid.lroute2 = SearchRouteByMainRoad1( mpRoute2 , mid.indexMid2 , index2 );
                    if( mid.lroute1 == null || mid.lroute2 == null )
                    {
                        continue;
                    }
                    floorInfo1 = new FloorRouteInfo( floor1 , mid.lroute1 );
                    floorInfo2 = new FloorRouteInfo( floor2 , mid.lroute2 );
                    floorsinfo=new FloorsRouteInfo();
                    floorsinfo.AddInfo( floorInfo1 );
                    floorsinfo.AddInfo( floorInfo2 );
                    AddToFloorsRouteList( lret , floorsinfo );

                }
                return lret;
            }

            // Off the main road, ReverseSearch supplies approach paths that run from main-road
            // nodes to the destination. The second leg goes from the floor2 transfer node to the
            // first node of such a path, and the path is appended to it. Every working combination
            // is offered to lret, which keeps only the best.
            List<RouteInfo> lrouteinfo=ReverseSearch( mpRoute2, end );
            for(FloorRouteMid mid:floortemp.lMid)
            {
                mid.lroute1 = SearchRouteByMainRoad1( mpRoute1 , index1 , mid.indexMid1);
                if( mid.lroute1 == null )
                {
                    continue;
                }
                for(RouteInfo info:lrouteinfo)
                {
                    mid.lroute2 = SearchRouteByMainRoad1( mpRoute2 , mid.indexMid2 , info.lNodes.get(0).index);
                    if( mid.lroute2 != null )
                    {
                        mid.lroute2.AddNodes(info.lNodes);
                        floorInfo1 = new FloorRouteInfo( floor1 , mid.lroute1 );
                        floorInfo2 = new FloorRouteInfo( floor2 , mid.lroute2 );
                        floorsinfo=new FloorsRouteInfo();
                        floorsinfo.AddInfo( floorInfo1 );
                        floorsinfo.AddInfo( floorInfo2 );
                        AddToFloorsRouteList( lret , floorsinfo );
                    }

                }
            }
            return lret;
        }
        else
        {
            FloorRouteInfo  floorInfo2;
            FloorsRouteInfo floorsinfo=new FloorsRouteInfo();
            MapRoute mpRoute=GetMap(floor1);
            // On one floor the result is a single leg, found by SearchRoute1.
            RouteInfo routeInfo2 =SearchRoute1( mpRoute , index1 , index2 );
            floorInfo2 = new FloorRouteInfo( floor2 , routeInfo2 );
            // Without a route the result has no legs, which the activity reports as not found.
            if( routeInfo2 != null )
            {
                floorsinfo.lroutes.add( floorInfo2 );
            }
            AddToFloorsRouteList(lret , floorsinfo );
        }
        return lret;
    }

    /**
     * Returns the first route from SearchRouteNew, or null when it returns null or an empty list.
     */
    public RouteInfo SearchRoute1( MapRoute pMap, int index1, int index2)
    {
        List<RouteInfo> list = SearchRouteNew( pMap , index1 , index2 );
        return list==null?null:(list.isEmpty()?null:list.get(0));
    }

    /**
     * Keeps the list at one entry: it adds the candidate, sorts by FloorsRouteInfo's natural order
     * and drops the second. For example, holding A and adding B that sorts before A leaves [B].
     * Entries arrive one at a time, so the list never holds more than two before the removal.
     */
    private void AddToFloorsRouteList(List<FloorsRouteInfo> list, FloorsRouteInfo elem)
    {
        list.add( elem );
        Collections.sort(list);
        if( list.size() > 1 )
        {
            list.remove( 1 );
        }
    }

    /**
     * Returns the best route from the index-based main-road search, or null when there is none.
     */
    public RouteInfo SearchRouteByMainRoad1( MapRoute pMap, int index1, int index2)
    {
        List<RouteInfo> list = SearchRouteByMainRoad( pMap , index1 , index2 );
        return list == null ? null : (list.isEmpty()?null:list.get(0));
    }
    /**
     * Depth-first search from index1 to index2 with lnoderet as the stack of the current path.
     * Each step takes the first remaining successor of the top node and then records a route,
     * drops that edge (loop, dead end, or off-road after the main road), or descends. Backtracking
     * removes a finished node from its parent's lNext, so the loop stops once the start has no
     * successors left. Returns null for a null map or an unknown start; otherwise returns up to
     * three best routes, possibly none.
     */
    public List<RouteInfo> SearchRouteByMainRoad( MapRoute pMap, int index1, int index2)
    {
        if( pMap != null )
        {
            Node nodesp = null;
            List<RouteInfo> lret=new ArrayList<RouteInfo>();
            for(Node node:pMap.lNodes)
            {
                if( node.index == index1 )
                {
                    nodesp = new Node(node);
                    break;
                }
            }
            if( nodesp == null )
            {
                return null;
            }
            List<Node> lnoderet=new ArrayList<Node>();
            lnoderet.add(nodesp);//路由，用于记录当前路由方案
            boolean bMainRoad=false;
            Node node1;
            Node nodesp1,temp;
            while(true)//开始递归
            {
                if( nodesp.lNext.isEmpty() )
                {
                    RemoveInList(lnoderet, nodesp );
                    if( !lnoderet.isEmpty() ) //返回前一节点
                    {
                        temp=nodesp;
                        nodesp =  lnoderet.get(lnoderet.size() - 1);
                        RemoveInList(nodesp.lNext,  temp );
                        continue;
                    }
                    else //结束
                    {
                        break;
                    }
                }
                //路口
                node1 = new Node( nodesp.lNext.get(0) );
                // The flag is set by the first main-road successor examined anywhere in the search
                // and is never cleared, even after backtracking. From then on every off-road
                // successor is dropped for the rest of the search.
                if( !bMainRoad && node1.typeRoad > 0 )
                {
                    bMainRoad = true;
                }
                if( bMainRoad && node1.typeRoad == 0 )
                {
                    RemoveInList(nodesp.lNext ,  node1 );
                    continue;
                }
                if( node1.index == index2 )//如果找到，记录下路线，方案转非法。
                {
                    lnoderet.add( node1 );
                    AddToRouteList(lret, lnoderet);
                    RemoveInList( lnoderet,  node1 );
                    // After the route is recorded, both the target and the node that led to it are
                    // popped. That node's other successors are not explored, and its parent loses
                    // the edge to it.
                    nodesp1 = lnoderet.remove(lnoderet.size() - 1);
                    if(lnoderet.size() > 0) //连续寻找
                    {
                        nodesp = lnoderet.get(lnoderet.size() - 1);
                        RemoveInList(nodesp.lNext,  nodesp1);
                    }
                    else
                    {
                        break;
                    }
                }
                else if( NodeIsInList( lnoderet , node1 ) ) //回环
                {
                    RemoveInList(nodesp.lNext, node1);
                }
                //失败
                else if( node1.lNext.isEmpty() )
                {
                    // A successor that is not the target and has no successors of its own cannot
                    // lead anywhere, so the edge is dropped without pushing it.
                    RemoveInList(nodesp.lNext, node1);
                }
                else
                {
                    lnoderet.add(node1);
                    nodesp = node1;
                }
            }
            return lret;
        }
        return null;
    }
    /**
     * Grows a region of off-road nodes from nodeend, adding any node with a successor already in
     * the region, pass by pass until a pass adds nothing. Main-road nodes that feed into the
     * region are not added to it but are kept as entry points. For each entry point, every
     * successor inside the region is tried with SearchRouteByDiv and the shortest result by dLen
     * is kept. The result is at most one route per entry scan, each starting at a main-road node
     * and ending at nodeend.
     */
    private List<RouteInfo> ReverseSearch( MapRoute pMR, Node nodeend )
    {
        List<RouteInfo> ret=new ArrayList<RouteInfo>();
        List<Node> lnodemain=new ArrayList<Node>();
        List<Node> lNodesCol = new ArrayList<Node>();
        lNodesCol.add( nodeend );
        // Starting at 1 forces the first pass. The loop ends after the first full scan that adds
        // no off-road node, so its cost grows with the length of the longest off-road chain.
        int iFindNew = 1;
        while( iFindNew > 0 )
        {
            iFindNew = 0;
            for(Node node:pMR.lNodes)
            {
                if( !ContainsIn( lNodesCol , node ) && IsUperNode( lNodesCol , node ) )
                {
                    if( node.typeRoad > 0 ) //路口
                    {
                        lnodemain.add(node);
                    }
                    else
                    {
                        lNodesCol.add( node );
                        iFindNew ++;
                    }
                }
            }
        }
        for(Node node:lnodemain)
        {
            //存到上层查找结果，并根据路口取最优。
            RouteInfo rInfo0 = null;
            RouteInfo pinfo,infotemp;
            for(Node node1:node.lNext)
            {
                if(ContainsIn( lNodesCol , node1 ))
                {
                    pinfo = SearchRouteByDiv( lNodesCol , node1 , nodeend.index );
                    if( pinfo != null )
                    {
                        infotemp = new RouteInfo( node );
                        infotemp.AddNodes( pinfo.lNodes );
                        // The strict greater-than keeps the first route found among those of equal
                        // length.
                        if( rInfo0 == null || rInfo0.dLen > infotemp.dLen )
                        {
                            rInfo0 = infotemp;
                        }
                    }

                }
            }
            if( rInfo0 != null )
            {
                ret.add( rInfo0 );
            }
        }
        return ret;
    }
    /**
     * First tries a short unrestricted search and falls back to the main-road scheme only when
     * that finds nothing. The fallback builds paths from the start to nearby main-road nodes
     * (lMain1), approach paths from main-road nodes to the end (lMain2), and a main-road route for
     * each pair; the pair with the smallest summed dLen wins. Returns null for a null map or an
     * unknown start or end, and a one-node route when start equals end.
     */
    public List<RouteInfo> SearchRouteNew( MapRoute pMap, int index1, int index2)
    {

        if( pMap != null )
        {
            Node nodesp = null,nodeend=null;

            List<RouteInfo> lMain1,lMain2;
            List<RouteInfo> lret=new ArrayList<RouteInfo>();
            //寻找起点是位置
            for(Node node:pMap.lNodes)
            {
                if( node.index == index1 )
                {
                    nodesp = new Node(node);
                    break;
                }
            }
            if( nodesp == null )
            {
                return null;
            }

            //找到目标节点
            if( nodesp.index == index2 )
            {
                RouteInfo info=new RouteInfo(nodesp);
                lret.add(info);
                return lret;
            }

            for(Node node:pMap.lNodes)
            {
                if( node.index == index2 )
                {
                    nodeend = new Node(node);
                    break;
                }
            }
            if(nodeend == null)
            {
                return null;
            }

            // With a depth limit of 5, the path may grow to six nodes before the target test, so
            // routes of up to seven nodes (six hops) are found here. If any exist, up to three
            // sorted routes are returned as they are.
            List<RouteInfo> linfo=SearchRoute( pMap , index1 , index2 , 5);
            if( linfo != null &&linfo.size() > 0 )
            {
                lret=linfo;
                return lret;
            }
            //找到入口点附近的路口列表
            if( nodesp.typeRoad > 0 )
            {
                lMain1 = new ArrayList<RouteInfo>();
                // A start already on the main road needs no lead-in path, so a one-node route
                // stands for it.
                lMain1.add( new RouteInfo( nodesp ) );
            }
            else
            {
                lMain1 = SearchMainNode( pMap , nodesp );
            }
            //找到出口附近的路口列表
            if( nodeend.typeRoad > 0 )
            {
                lMain2 = new ArrayList<RouteInfo>();
                lMain2.add( new RouteInfo( nodeend ) );
            }
            else
            {
                lMain2 = ReverseSearch( pMap , nodeend );
            }

            // rtemp collects the best combination. The dLen <= 0 test lets the first connecting
            // pair in, and later pairs replace it only with a smaller sum. rtemp is added to the
            // result even when no pair connects.
            RouteInfo rtemp=new RouteInfo(),rinfo;
            Node node1,node2;

            for(RouteInfo l1:lMain1)
            {
                node1=l1.GetEndNode();

                for(RouteInfo l2:lMain2)
                {
                    // Each lMain2 route begins at its main-road node, as ReverseSearch builds it,
                    // so that node is the target of the middle leg.
                    node2 = l2.lNodes.get(0);
                    //找到两个路口
                    rinfo = SearchRouteByMainRoad( pMap , node1 , node2 );
                    if( rinfo != null && (rtemp.dLen <= 0 || rtemp.dLen > (l1.dLen +rinfo.dLen + l2.dLen )))
                    {
                        rtemp.Clear();
                        rtemp.AddNodes(l1.lNodes);
                        rtemp.AddNodes(rinfo.lNodes);
                        rtemp.AddNodes(l2.lNodes);
                    }
                }
            }
            lret.add(rtemp);
            return lret;
        }
        return null;
    }
    /**
     * Removes the first node whose index matches, which need not be the same object. If nothing
     * matches, the list is left unchanged.
     */
    private void RemoveInList( List<Node> lnode, Node node )
    {
        int icount = lnode.size();
        Node temp;
        for(int i = 0;i < icount;i++)
        {
            temp = lnode.get(i);
            if( temp.index == node.index )
            {
                lnode.remove(i);
                break;
            }
        }
    }
    /**
     * Keeps the three best routes in RouteInfo's natural order: add, sort, then drop the fourth.
     * Routes arrive one at a time, so the list holds at most four before trimming.
     */
    private void AddToRouteList( List<RouteInfo> llist, List<Node> lnode )
    {

        RouteInfo routeinfo=new RouteInfo(lnode);
        llist.add(routeinfo);
        Collections.sort(llist);
        if( llist.size() > 3 )
        {
            llist.remove(3);
        }
    }
    /**
     * Checks whether the path already holds a node with this index; the searches use it to reject
     * successors that would close a loop.
     */
    private boolean NodeIsInList( List<Node> lNode, Node nod )
    {
        for(Node nod2:lNode)
        {
            if( nod2.index == nod.index )
            {
                return true;
            }
        }
        return false;
    }
    /**
     * Uses the same index test as NodeIsInList, applied to the region set built in ReverseSearch.
     */
    private boolean ContainsIn( List<Node> lNodeList, Node node )
    {
        for(Node node1:lNodeList)
        {
            if( node1.index == node.index )
            {
                return true;
            }
        }
        return false;
    }
    // true if any successor of the node is already in the list
    private boolean IsUperNode( List< Node > lNodeList, Node lNodes )
    {
        for(Node node1:lNodes.lNext)
        {
            for(Node node2:lNodeList)
            {
                if(node2.index == node1.index)
                {
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * Depth-first search from new Node(nodesp) to index2 that never enters a main-road node;
     * ReverseSearch uses it for the off-road tail of an approach path. It returns a one-node route
     * when nodesp is already the target, the best of up to three routes found, or null.
     */
    public RouteInfo SearchRouteByDiv( List<Node> lNodes, Node nodesp, int index2 )
    {
        if( nodesp == null)
        {
            return null;
        }
        if( nodesp.index == index2 )
        {
            return new RouteInfo( nodesp );
        }
        Node node1,nodesp1,temp;
        List<RouteInfo> lret=new ArrayList<RouteInfo>();
        List<Node> lnoderet=new ArrayList<Node>();
        nodesp = new Node(nodesp);
        lnoderet.add(nodesp);
        while(true)
        {
            if( nodesp.lNext.size() > 0)
            {
                //路口
                node1 = new Node( nodesp.lNext.get(0));
                // Main-road successors are skipped, so the path stays off the main road from
                // nodesp onward.
                if( node1.typeRoad > 0)
                {
                    RemoveInList(nodesp.lNext, node1);
                    continue;
                }
                if( node1.index == index2 )
                {
                    lnoderet.add(node1);
                    //有了。
                    AddToRouteList(lret, lnoderet);
                    RemoveInList(lnoderet, node1);
                    nodesp1 = lnoderet.get(lnoderet.size() - 1);
                    RemoveInList(lnoderet, nodesp1);
                    if(lnoderet.size() > 0) //返回前一节点
                    {
                        nodesp = lnoderet.get(lnoderet.size() - 1);
                        RemoveInList(nodesp.lNext, nodesp1);
                        continue;
                    }
                    else
                    {
                        break;
                    }
                }

                else if(NodeIsInList(lnoderet, node1))
                {
                    RemoveInList(nodesp.lNext, node1);
                }
                else if(node1.lNext.size() <= 0 )
                {
                    RemoveInList(nodesp.lNext, node1);
                }
                else
                {
                    lnoderet.add(node1);
                    nodesp = node1;
                }
            }
            else
            {
                RemoveInList(lnoderet, nodesp );
                if(lnoderet.size() > 0 )//返回前一节点
                {
                    temp=nodesp;
                    nodesp = lnoderet.get(lnoderet.size() - 1);
                    RemoveInList(nodesp.lNext,  temp );
                    continue;
                }
                else
                {
                    break;
                }
            }
        }
        return lret.size()>0?lret.get(0):null;
    }
    /**
     * Plain depth-first search with no road-type rule but a depth bound: a successor that is not
     * the target is pushed only while the path holds at most itimes nodes. The target test comes
     * first, so with itimes 5 a six-node path can still take the target as a seventh node. Returns
     * null for a null map or an unknown start; otherwise returns up to three best routes, possibly
     * none.
     */
    public List<RouteInfo> SearchRoute( MapRoute pMap, int index1, int index2,int itimes)
    {
        if( pMap != null )
        {
            Node nodesp = null,node1,nodesp1,temp;
            List<RouteInfo> lret=new ArrayList<RouteInfo>();
            for(Node node:pMap.lNodes)
            {
                if( node.index == index1 )
                {
                    nodesp = new Node(node);
                    break;
                }
            }
            if( nodesp == null )
            {
                return null;
            }


            List<Node> lnoderet=new ArrayList<Node>();
            lnoderet.add(nodesp);//路由，用于记录当前路由方案
            while(true)//开始递归
            {
                if( nodesp.lNext.size() <= 0 )
                {

                    RemoveInList(lnoderet, nodesp );
                    if(lnoderet.size() > 0 )//返回前一节点
                    {
                        temp=nodesp;
                        nodesp = lnoderet.get(lnoderet.size() - 1);
                        RemoveInList(nodesp.lNext,  temp );
                        continue;
                    }
                    else
                    {
                        break;
                    }
                }
                //路口

                node1 = new Node(nodesp.lNext.get(0));
                if( node1.index == index2 )
                {
                    lnoderet.add(node1);
                    AddToRouteList(lret, lnoderet);
                    //有了。
                    RemoveInList(lnoderet, node1);
                    nodesp1 = lnoderet.get(lnoderet.size() - 1);
                    RemoveInList(lnoderet, nodesp1);
                    if(lnoderet.size() > 0) //返回前一节点
                    {
                        nodesp = lnoderet.get(lnoderet.size() - 1);
                        RemoveInList(nodesp.lNext, nodesp1);
                        continue;
                    }
                    else //回归结束
                    {
                        break;
                    }
                }

                else if( NodeIsInList( lnoderet , node1 ) ) //回环
                {
                    RemoveInList(nodesp.lNext, node1);
                    continue;
                }
                //失败
                else if( node1.lNext.size() <= 0 )
                {
                    RemoveInList(nodesp.lNext, node1);
                    continue;
                }
                else if( lnoderet.size() > itimes )
                {
                    RemoveInList(nodesp.lNext, node1);
                    continue;
                }
                else
                {
                    lnoderet.add(node1);
                    nodesp = node1;
                    continue;
                }
            }
            return lret;
        }
        return null;
    }

    /**
     * Finds paths from nodesp to each main-road node it can reach through off-road nodes. A
     * main-road node ends a path and is never expanded. AddToRouteListMain keeps the shortest
     * route to each such node. This works on the nodesp passed in, not on a new Node built from
     * it.
     */
    private List<RouteInfo> SearchMainNode( MapRoute pMap, Node nodesp )
    {
        if( pMap != null )
        {
            Node node1,nodesp1,temp;
            List<RouteInfo> lret=new ArrayList<RouteInfo>();
            List<Node> lnoderet=new ArrayList<Node>();
            lnoderet.add(nodesp);//路由，用于记录当前路由方案
            while(true)//开始递归
            {
                if( nodesp.lNext.size() <= 0 )
                {
                    RemoveInList(lnoderet, nodesp );
                    if(lnoderet.size() > 0 )//返回前一节点
                    {
                        temp=nodesp;
                        nodesp = lnoderet.get(lnoderet.size() - 1);
                        RemoveInList(nodesp.lNext, temp );
                        continue;
                    }
                    else
                    {
                        break;
                    }
                }
                //路口

                node1 = new Node(nodesp.lNext.get(0));
                if( node1.typeRoad > 0)
                {
                    lnoderet.add(node1);
                    AddToRouteListMain(lret, lnoderet);
                    RemoveInList(lnoderet, node1);
                    nodesp1 = lnoderet.get(lnoderet.size() - 1);
                    // Only the edge to the main-road node just found is removed, and the search
                    // continues from the same node. Its other successors are still tried, unlike
                    // the target handling in the other searches.
                    RemoveInList(nodesp1.lNext, node1);
                    if(lnoderet.size() > 0) //返回前一节点
                    {
                        nodesp = lnoderet.get(lnoderet.size() - 1);
                    }
                    else //回归结束
                    {
                        break;
                    }
                }

                else if( NodeIsInList(lnoderet , node1) ) //回环
                {
                    RemoveInList(nodesp.lNext, node1);
                    continue;
                }
                //失败
                else if( node1.lNext.size() <= 0 )
                {
                    RemoveInList(nodesp.lNext, node1);
                    continue;
                }
                else
                {
                    lnoderet.add(node1);
                    nodesp = node1;
                    continue;
                }
            }
            return lret;
        }
        return null;
    }
    /**
     * Keeps one route per end-node index. A new path ending at a node already listed replaces that
     * route's nodes only if its dLen is smaller; for example, paths of length 8 and then 5 to the
     * same junction leave the 5. A null or empty path is ignored.
     */
    private void AddToRouteListMain( List<RouteInfo> llist, List<Node> lnode )
    {
        if( lnode == null || lnode.size() <= 0 )
            return;
        RouteInfo routeinfo=new RouteInfo(lnode);
        Node noded=lnode.get(lnode.size() -1);
        for(RouteInfo info:llist)
        {
            Node node=info.GetEndNode();
            if(node.index == noded.index )
            {
                if( routeinfo.dLen < info.dLen )
                {
                    info.Reset();
                    info.AddNodes(lnode);
                }
                return;
            }
        }
        llist.add(routeinfo);

    }
    /**
     * Follows the same main-road rule as the index overload, but starts from new Node(nodesp) and
     * aims at nodeed.index. It returns the single best route or null, and SearchRouteNew uses it
     * for the middle leg between two main-road nodes.
     */
    public RouteInfo SearchRouteByMainRoad( MapRoute pMap, Node nodesp, Node nodeed)
    {
        if( pMap != null )
        {
            int  index2=nodeed.index;
            List<RouteInfo> lret=new ArrayList<RouteInfo>();
            RouteInfo ret;
            List<Node> lnoderet=new ArrayList<Node>();
            nodesp = new Node(nodesp);
            lnoderet.add(nodesp);//路由，用于记录当前路由方案
            boolean bMainRoad=false;
            Node node1,nodesp1,temp;
            while(true)//开始递归
            {
                if( nodesp.lNext.size() <= 0 )
                {
                    RemoveInList(lnoderet, nodesp );
                    if(lnoderet.size() > 0 )//返回前一节点
                    {
                        temp=nodesp;
                        nodesp = lnoderet.get(lnoderet.size() - 1);
                        RemoveInList(nodesp.lNext, temp );
                        continue;
                    }
                    else
                    {
                        break;
                    }
                }
                //路口

                node1 = new Node(nodesp.lNext.get(0));
                if( !bMainRoad && node1.typeRoad > 0)
                {
                    bMainRoad = true;
                }
                //如果一次遇上主路，后面都要是主路。
                if( bMainRoad && node1.typeRoad == 0 )
                {
                    RemoveInList(nodesp.lNext ,  node1 );
                    continue;
                }

                if( node1.index == index2 )
                {
                    lnoderet.add(node1);
                    //有了。
                    AddToRouteList(lret, lnoderet);
                    RemoveInList(lnoderet, node1);
                    nodesp1 = lnoderet.get(lnoderet.size() - 1);
                    RemoveInList(lnoderet, nodesp1);
                    if(lnoderet.size() > 0) //返回前一节点
                    {
                        nodesp = lnoderet.get(lnoderet.size() - 1);
                        RemoveInList(nodesp.lNext, nodesp1);
                        continue;
                    }
                    else
                    {
                        break;
                    }
                }
                else if( NodeIsInList( lnoderet , node1 ) ) //回环
                {
                    RemoveInList(nodesp.lNext, node1);
                    continue;
                }
                //失败
                else if( node1.lNext.size() <= 0 )
                {
                    RemoveInList(nodesp.lNext, node1);
                    continue;
                }
                else
                {
                    lnoderet.add(node1);
                    nodesp = node1;
                    continue;
                }
            }
            ret=lret.size()>0?lret.get(0):null;
            return ret;
        }
        return null;
    }
}
