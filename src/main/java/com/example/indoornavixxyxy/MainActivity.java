/*
 * Runs the indoor navigation screen. It loads map, node-type and point-transform data from
 * resources, stacks one TouchImageView per floor in a vertical layout, and shows only the floor
 * picked in the action bar list. Background work such as the position feed, route planning and
 * book search reports back through mHandler, whose message codes move the position marker, draw
 * routes, open search results, fade the side buttons or set start and end points. Start and end
 * choices are collected in the static RouteSetting fields through the options menu, the context
 * menu and the navigation dialog, then passed to a RouteModel thread. Floors are 1-based, view
 * index is floor minus one, and action bar items run in the opposite order.
 */
package com.example.indoornavixxyxy;

import Map.BaseNode;
import Map.FloorRouteInfo;
import Map.FloorsRouteInfo;
import Map.MapData;
import Map.MapInfo;
import Map.MyPoint;
import Map.NodeType;
import Map.NodeTypes;
import Map.RouteModel;

import FentaTra.MapFentaTra;
import FentaTra.MapSquare;
import FentaTra.MyPointNew;

import Sock.UDPReceive;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.example.indoornavixxyxy.Ekahau.GetTagInfo;

import java.util.List;

public class MainActivity extends FragmentActivity 
                          implements ActionBar.OnNavigationListener
{
	/**
	 * Receives message codes 1, 2, 3, 5, 6, 7, 8 and 101 on the main thread. It is created in
	 * onCreate after the floor views exist, because every case reaches into m_pview.
	 */
	public Handler mHandler;
	MapData          m_MapData;
	ScaleConfig      m_ScaleCfg;
	MapFentaTra    m_pMapTs;
	NodeTypes        m_pNodeTypes;
	/**
	 * When true, each position update on the marked floor recentres the views through ShowCurPos.
	 * The current position menu item sets it back to true.
	 */
	boolean          m_bGuideFlag = true;
	GetTagInfo		 m_getTag = null;
	UDPReceive		 m_udpRcv = null;
	public static MainActivity _instance = null;
	int              m_ScreenHeight = 0;
	PopupWindow popupWindow = null;

	/**
	 * Holds the floor names for the action bar list in reverse map order, so list item k belongs
	 * to mapList entry m_iMapCount - k - 1.
	 */
	private String[] m_saAbr   = null;
   
	/**
	 * Static, so it keeps pointing at the layout built by the latest mainLayout_init call.
	 */
	private static  LinearLayout mainLayout = null;

	Point csPoints1[] = null;
	Point csPoints2[] = null;
	
	private WindowManager    wm = null;    
    private WindowManager.LayoutParams wmParams = null;    
        
    private ImageView leftbtn = null;  
    private ImageView rightbtn = null;
      
    /**
     * These two fields drive the fade of leftbtn and rightbtn in handler cases 5 and 6, and the
     * clamping there keeps mAlpha between 0 and 255.
     */
    private boolean isHide;  
    private int mAlpha = 0;
	
	@SuppressLint("HandlerLeak")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		csPoints1 = new Point[10];
		csPoints2 = new Point[10];
		// Every slot gets its own Point before the fixed coordinates below are written into it.
		for (int ii = 0; ii < 10; ii++) {
			csPoints1[ii] = new Point();
			csPoints2[ii] = new Point();
		}
		//first
		csPoints1[0].x = 893;
		csPoints1[0].y = 489;
		csPoints1[1].x = 876;
		csPoints1[1].y = 510;
		csPoints1[2].x = 882;
		csPoints1[2].y = 524;
		csPoints1[3].x = 909;
		csPoints1[3].y = 475;
		csPoints1[4].x = 911;
		csPoints1[4].y = 489;
		csPoints1[5].x = 885;
		csPoints1[5].y = 487;
		csPoints1[6].x = 912;
		csPoints1[6].y = 509;
		csPoints1[7].x = 894;
		csPoints1[7].y = 517;
		csPoints1[8].x = 871;
		csPoints1[8].y = 475;
		csPoints1[9].x = 888;
		csPoints1[9].y = 514;
		//second
		csPoints2[0].x = 1319;
		csPoints2[0].y = 1471;
		csPoints2[1].x = 1335;
		csPoints2[1].y = 1478;
		csPoints2[2].x = 1334;
		csPoints2[2].y = 1486;
		csPoints2[3].x = 1309;
		csPoints2[3].y = 1487;
		csPoints2[4].x = 1490;
		csPoints2[4].y = 1436;
		csPoints2[5].x = 1335;
		csPoints2[5].y = 1448;
		csPoints2[6].x = 1406;
		csPoints2[6].y = 1389;
		csPoints2[7].x = 1401;
		csPoints2[7].y = 1437;
		csPoints2[8].x = 1430;
		csPoints2[8].y = 1437;
		csPoints2[9].x = 1431;
		csPoints2[9].y = 1392;
		
		// The flag is set before ScaleConfig is constructed.
		ScaleConfig.s_bLic = true;
		m_ScaleCfg = new ScaleConfig(getResources());
        m_pMapTs   = new MapFentaTra(getResources());
        // The data objects are built in a fixed order: MapData supplies m_iMapCount, which sizes
        // m_saAbr and m_pview, and NodeTypes reads its nodes out of the same MapData.
        m_MapData  = new MapData(getResources()); 
        m_iMapCount = m_MapData.mapList.size();
        m_saAbr    = new String[m_iMapCount];
        for (int i = 0; i < m_iMapCount; i++)
		{
			// The floor names are reversed. For example, with 3 maps, slot 0 takes mapList[2] and
			// slot 2 takes mapList[0].
			MapInfo info = m_MapData.mapList.get(m_iMapCount - i - 1);
			m_saAbr[i] = new String(info.floorname);
		}
        m_pNodeTypes = new NodeTypes(getResources());
        m_pNodeTypes.InitNodeData(m_MapData);

        // The shared route model gets the activity and the map data before any RouteModel thread
        // is started.
        RouteModel.InitInstance(this, m_MapData);
  
		// This call needs m_iMapCount, m_MapData and m_pMapTs to be set already, so it must stay
		// after the lines above.
		mainLayout_init();
        
		String str_vis = Build.VERSION.SDK;
		// The SDK string is parsed as an integer, and the app exits below API 14, which the themed
		// action bar context used below requires.
		int version = Integer.parseInt(str_vis);
		if (version < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
		    Toast.makeText(this, "系统版本较低!", 2).show();
    	    System.exit(0);
		}
		
		final ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		actionBar.setListNavigationCallbacks(
			new ArrayAdapter<String>(getActionBarThemedContextCompat(),
				android.R.layout.simple_list_item_1, android.R.id.text1, m_saAbr),
			this);
		// Selecting the last list item shows mapList[0], the first floor. For example, with 3
		// maps, item 2 gives imap 0 in onNavigationItemSelected.
		actionBar.setSelectedNavigationItem(m_iMapCount-1);
		
		mHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
				// The message object is a string of three fields separated by "|". A null string
				// clears the marker on every floor, and strings with any other field count are
				// ignored.
				case 1:   ///////////////当前位置更新
					{
						MyPoint pnt = null;
						String strmsg = (String)msg.obj;
						if (strmsg == null)
						{
							for(int i = 0; i < m_iMapCount; i++)
							{
								m_pview[i].SetCurPoint(null);
							}
							return;
						}
						String strar[] = strmsg.split("\\|");
						if (strar.length == 3)
						{
							// The first field stays text and the other two go through
							// Integer.parseInt, so non-numeric coordinates throw here on the main
							// thread.
							pnt = new MyPoint(strar[0], Integer.parseInt(strar[1]), Integer.parseInt(strar[2]));
							// TransPoint maps the raw point to a floor point whose index is
							// 1-based, or returns null, in which case nothing changes.
							MyPointNew curpos = m_pMapTs.TransPoint(pnt);
							if (curpos != null)
							{
								for(int i = 0; i < m_iMapCount; i++)
								{
									// Only view index - 1 keeps a marker and every other floor is
									// cleared. For example, index 2 marks m_pview[1] only.
									if (i == curpos.index-1)
									{
										m_pview[i].SetCurPoint(new Point(curpos.x, curpos.y));
										if (m_bGuideFlag) ShowCurPos();
									}
									else		
										m_pview[i].SetCurPoint(null);
								}

								// When the floor point lies in a configured square, a dialog pops
								// up. Only the strpic value "pic1" supplies an image; for any
								// other value the dialog is shown with just its button.
								MapSquare ms = m_pMapTs.JudgeInSquare(curpos);
								if (ms != null) {
									ImageView image = null;
									if (ms.strpic.equals("pic1")) {
										image = new ImageView(MainActivity.this);
							            image.setImageResource(R.drawable.pic1);
									}
						            
							        AlertDialog.Builder ad = new AlertDialog.Builder(MainActivity.this); 
							        ad.setPositiveButton("隐藏", null);
							        
							        AlertDialog dialog = ad.create();  
							        	if (image != null)    
							        		dialog.setView(image, 0, 0, 0, 0);
							        dialog.show();  
							        	
							        // The window attributes are changed after show(): 80% opacity,
							        // full width, a height of 710 px, and anchored to the bottom.
							        Window window=dialog.getWindow();  
							        window.setGravity(Gravity.BOTTOM);
							        WindowManager.LayoutParams lp=window.getAttributes();  
							        	lp.alpha=0.8f;  
							        	lp.x=0;  
							        	lp.width =  ViewGroup.LayoutParams.MATCH_PARENT;
							        	lp.height = 710;
							        	
							        window.setWindowAnimations(R.style.mystyle);  //添加动画效果
							        window.setAttributes(lp);  
								}
							}
						}
					}
					break;
				// The route message is rejected with a toast when there are no legs, or when the
				// first leg has a count or node list of zero. Only the first leg is checked.
				case 2:    //////////////导航
					FloorsRouteInfo floorsroute = (FloorsRouteInfo)msg.obj;
					if (floorsroute != null)
					{
						if (floorsroute.lroutes.size() <= 0)
						{
							Toast.makeText(MainActivity.this, "未找到该路径！", 2).show();
							return ;
						}
						else
						{
							if (floorsroute.lroutes.get(0).lroute.count <= 0)
							{
								Toast.makeText(MainActivity.this, "未找到该路径！", 2).show();
								return ;
							}
							else
							{
								if (floorsroute.lroutes.get(0).lroute.lNodes.size() <= 0)
								{
									Toast.makeText(MainActivity.this, "未找到该路径！", 2).show();
									return ;
								}
							}
						}
						// ShowCurPos centres on the current position after drawing the route, and
						// toasts when no position is known.
						SetRouteInfo(floorsroute);
						ShowCurPos();  //////////////开启导航居中
					}
				   	break;
				case 3:
					ShowNaviSettingDialog();
					break;
				// The list comes from DoSearch. Null and empty lists each get their own toast, and
				// otherwise the results activity opens with request code 101 and an intent with no
				// extras.
				case 101:
					List<bookInfo> lbooks = (List<bookInfo>)msg.obj;
					if (lbooks == null)
					{
						Toast.makeText(MainActivity.this, "搜索超时!", 2).show();
						return;
					}
					if (lbooks == null || lbooks.size() <= 0)
					{
						Toast.makeText(MainActivity.this, "没找到符合条件的图书!", 2).show();
						return;
					}
					
					Intent intent = new Intent(MainActivity.this, searchresult.class);
					MainActivity.this.startActivityForResult(intent, 101);
					
					break;
					
					
				// Each step raises the alpha by 50 and reschedules itself after 100 ms until it
				// reaches 255 or isHide is set. From 0 it goes 50, 100, 150, 200, 250, 255 in six
				// steps.
				case 5:  //开启屏幕侧边栏
					if(mAlpha < 255) {  
						mAlpha += 50;  
		                if(mAlpha > 255) {  
		                    mAlpha = 255;  
		                }  
		                leftbtn.setAlpha(mAlpha);  
		                leftbtn.invalidate();  
		                rightbtn.setAlpha(mAlpha);  
		                rightbtn.invalidate(); 		  
		                if(!(isHide) && (mAlpha < 255)) {  
		                    mHandler.sendEmptyMessageDelayed(5, 100);
		                }  
		            }
					break;
				// Each step lowers the alpha by 10 and clamps at 0, so from 255 it takes 26 steps
				// to reach 0.
				case 6:   //关闭屏幕侧边栏
					if(mAlpha > 0) {  
		                mAlpha -= 10;  
		                if(mAlpha < 0) {  
		                    mAlpha = 0;  
		                }  
		                leftbtn.setAlpha(mAlpha);  
		                leftbtn.invalidate();  
		                rightbtn.setAlpha(mAlpha);  
		                rightbtn.invalidate(); 
		                if((isHide) && (mAlpha > 0)) {  
		                    mHandler.sendEmptyMessageDelayed(6, 100);
		                }  
		            } 
					break;
				case 7:  //设置导航起点处
					// The object must be a MyPointNew whose index is the floor number.
					MyPointNew pnt = (MyPointNew)msg.obj;
					SetStartPos(pnt.index, pnt.x, pnt.y);
					break;
				case 8:  //设置导航终点
					 MyPointNew pnt2 = (MyPointNew)msg.obj;
					 SetEndPos(pnt2.index, pnt2.x, pnt2.y, null);
					 break;
				default:
					break;
				}
			}

			// SetRouteInfo first clears the route on all floors. A one-leg route is drawn on its
			// floor. With two legs, the first floor's view also receives the second leg's floor
			// number. For example, floors 1 and 3 give m_pview[0].SetRoute(leg1, 3) and
			// m_pview[2].SetRoute(leg2, -1000). With more than two legs, everything stays cleared.
			private void SetRouteInfo(FloorsRouteInfo infos)
			{
				for (int i = 0; i < m_iMapCount; i++)
				{
					m_pview[i].SetRoute(null, -1000);
				}
				if (infos.lroutes.size() == 1)
				{
					FloorRouteInfo info = infos.lroutes.get(0);
					m_pview[info.floor-1].SetRoute(info.lroute, -1000);
				}
				else if (infos.lroutes.size() == 2)
				{
					FloorRouteInfo info1 = infos.lroutes.get(0);
					FloorRouteInfo info2 = infos.lroutes.get(1);
					m_pview[info1.floor-1].SetRoute(info1.lroute, info2.floor);
					m_pview[info2.floor-1].SetRoute(info2.lroute, -1000);
				}
			}
		};
		// The tag reader thread gets this activity and starts only after mHandler and the floor
		// views exist.
		m_getTag = new GetTagInfo(MainActivity.this);
		m_getTag.start();
		
		// This line needs at least one floor view, because it uses m_pview[0].
		popupWindow = new PopupWindow(m_pview[0], 200, 200);
	}
	
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private Context getActionBarThemedContextCompat() {
		// From API 14 on, the action bar's themed context styles the floor list; otherwise the
		// activity itself is used.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
		    return getActionBar().getThemedContext();
		}
		else return this;
	}
	
	//判断是否第一次使用APP，显示Toast
	private void toastDisplay()
	{
		// Stores a first-use flag in the "count" preferences. The toast shows only while the
		// stored value is still 0, and the value is then set to 1.
		SharedPreferences sp = getSharedPreferences("count", MODE_PRIVATE);
		int count = sp.getInt("count", 0);
		if(count == 0)
		{
			toastInit();
		    SharedPreferences.Editor editor = sp.edit();
		    editor.putInt("count", 1);
			editor.commit();
		}
	}
	
	//创建Toast
	private void toastInit()
	{
		Toast toast = Toast.makeText(this, "please set your gesture for first used", Toast.LENGTH_LONG);
		toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		toast.setMargin(0f, .1f);
		toast.show();
	}
	
	private long firstTime = 0;
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {  //重写onKeyDown，实现两次返回键退出应用
        if (keyCode == KeyEvent.KEYCODE_BACK) { 
            long secondTime = System.currentTimeMillis();   
            if (secondTime - firstTime > 2000) {   //如果两次按键时间间隔大于2000毫秒，则不退出  
                Toast.makeText(this, "再按一次退出程序",Toast.LENGTH_SHORT).show();   
                firstTime = secondTime;//更新firstTime  
                return true;  
            } else {                    
                System.exit(0);
            }  
        }  
        return super.onKeyDown(keyCode, event);
    } 
	
	@Override  
    protected void onDestroy() {      
        super.onDestroy();    
        
        // The floating buttons are removed only when the window manager has been set.
        if (wm != null) {
            wm.removeView(leftbtn);  
            wm.removeView(rightbtn);
        }
        // Empties the static mainLayout of its floor views.
        for (int i = 0; i < m_iMapCount; i++)
        {
			mainLayout.removeAllViews();
		}
    }  
	
	private TouchImageView[] m_pview = null;
	private int      m_iMapCount = 0;
	void mainLayout_init()
	{   
        // A fresh layout is made on each call, and the floors are stacked vertically in mapList
        // order.
        mainLayout = new LinearLayout(this);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
       
		m_pview = new TouchImageView[m_iMapCount];
		for (int i = 0; i < m_iMapCount; i++)
		{
			MapInfo info = m_MapData.mapList.get(i);
			// View i is built for mapList[i] with its size taken from mapconfig[i], so both lists
			// must hold at least m_iMapCount entries.
			m_pview[i] = new TouchImageView(this, i, info.MapName, m_pMapTs.mapconfig.get(i).width1, m_pMapTs.mapconfig.get(i).height1);
			m_pview[i].SetMapNodes(m_MapData.mapList.get(i));
			mainLayout.addView(m_pview[i]);
		}
        
        m_ScreenHeight = getWindowManager().getDefaultDisplay().getHeight();
        setContentView(mainLayout);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// The context menu is tied to the whole layout, and the navigation dialog's buttons also
		// open it in code.
		this.registerForContextMenu(mainLayout);
	}
	
	//获取当前位置点坐标值
	private MyPointNew GetCurPos() {
		// Returns the first non-null position found in floor order, or null when no view holds
		// one.
		MyPointNew pos = null;
		for (int i = 0; i < m_iMapCount; i++)
		{
			pos = m_pview[i].GetCurPos();
			if (pos != null) return pos;
		}
		return null;
	}
	
	//////////////获取终点位置
	private MyPointNew GetEndPos() {
		// Works like GetCurPos but for the end marker.
		MyPointNew pos = null;
		for (int i = 0; i < m_iMapCount; i++)
		{
			pos = m_pview[i].GetEndPos();
			if (pos != null) return pos;
		}
		return null;
	}
	private void SetStartPos(int floor, int x, int y)
	{
		// Every floor view receives the same floor number and coordinates.
		for (int i = 0; i < m_iMapCount; i++)
		{
			m_pview[i].SetStartPos(floor, x, y);
		}
	}
	private void SetEndPos(int floor, int x, int y, bookInfo info)
	{
		// As with SetStartPos, the end point and the optional book details go to every view.
		for (int i = 0; i < m_iMapCount; i++)
		{
			m_pview[i].SetEndPos(floor, x, y, info);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{       
		super.onCreateOptionsMenu(menu);
		
		// The item IDs here must match the cases in onOptionsItemSelected.
		MenuItem menuItem = menu.add(0, 1, 0, "导        航");  //添加Items
		menuItem.setIcon(R.drawable.searchroute);
		MenuItem menuItem1 = menu.add(0, 2, 1, "图书检索");
		menuItem1.setIcon(R.drawable.searchbooks);
		MenuItem menuItem2 = menu.add(0, 3, 2, "当前位置");
		menuItem2.setIcon(android.R.drawable.ic_menu_mylocation);
		MenuItem menuItem3 = menu.add(0, 4, 3, "终点位置");
		menuItem3.setIcon(android.R.drawable.ic_menu_myplaces);

		menu.add(0, 5, 4, "取消路径");
		menu.add(0, 8, 7, "关于我们");

		menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menuItem1.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menuItem2.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		
		return true;
	}
	
	
	@Override
	public boolean onContextItemSelected(MenuItem item)   //上下文菜单选择
	{   
		// Groups 100 and 200 are the fixed start and end entries. Groups 300 to 399 and 400 to 499
		// are node picks for the start and the end.
		int group = item.getGroupId();      
		int item_id = item.getItemId();    
		if (group == 100)
		{
			iMenuType = 0;
			switch (item_id)
			{
			case 0:
				RouteSetting.type1 = 0;
				ShowNaviSettingDialog();
				break;
			case 2:          //在地图上选择起点位置
				RouteSetting.curtype = 1;
				Toast.makeText(this, "在地图上点击您的点！", 2).show();
				break;
			default:
				break;
			}
		}
		else if (group == 200)
		{
			iMenuType = 0;
			switch (item_id)
			{
			case 2:	   //在地图上选择终点位置
				RouteSetting.curtype = 2;
				Toast.makeText(this, "在地图上点击您的点！", 2).show();
				break;
			default:
				break;
			}
		}
		else if (group >= 300 && group < 400)
		{
			// The item ID packs the floor above bit 12 and the node ID in the low 12 bits. For
			// example, 0x2005 gives floor 2 and node 5.
			RouteSetting.floor1 = item_id >> 12;
			RouteSetting.id1    = item_id & 0x0FFF;
			RouteSetting.name1  = item.getTitle().toString();
			RouteSetting.type1   = 1;
			// Reopening the dialog shows the newly chosen name.
			ShowNaviSettingDialog();
		}
		else if (group >= 400 && group < 500)
		{
			RouteSetting.floor2 = item_id >> 12;
			RouteSetting.id2    = item_id & 0x0FFF;
			RouteSetting.name2  = item.getTitle().toString();
			RouteSetting.type2  = 1;
			ShowNaviSettingDialog();
		}
		
		return super.onContextItemSelected(item);
		
	}
	private void GetMenu(Menu menu, String str)    //获取菜单信息
	{
		// The indexshow counter runs across all types, so nodes keep one continuous order. Their
		// groups are the raw type IDs.
		menu.add(str);
		int indexshow = 1;
		for (NodeType type : m_pNodeTypes.lType)
		{
			SubMenu subMenu = menu.addSubMenu(type.Type);
			for (BaseNode node : type.lnodes)
			{
				subMenu.add(type.id, node.id, indexshow++, node.name);
			}
		}
	}
	/**
	 * Group 100 holds item 0 (current position), item 1 (the node submenu) and item 2 (point on
	 * the map). Node groups are type.id + 300, so type IDs of 0 to 99 land in the 300 range.
	 */
	private void GetMenu1(Menu menu, String str)   //起点信息
	{
		int indexshow = 1;
		menu.addSubMenu(100, 0, 0, "当前位置");
		SubMenu subMenu = menu.addSubMenu(100, 1, 1, "选择位置");
		for (NodeType type : m_pNodeTypes.lType)
		{
			SubMenu subMenu2 = subMenu.addSubMenu(type.Type);
			for (BaseNode node : type.lnodes)
			{
				subMenu2.add(type.id + 300, node.id, indexshow++, node.name);
			}
		}
		menu.addSubMenu(100, 2, 2, "地图上的点");
	}
	/**
	 * Mirrors GetMenu1 with group 200 and offset 400, but has no current position entry.
	 */
	private void GetMenu2(Menu menu, String str)   //终点信息
	{
		int indexshow = 1;
		SubMenu subMenu = menu.addSubMenu(200, 1, 1, "选择位置");
		for (NodeType type : m_pNodeTypes.lType)
		{
			SubMenu subMenu2 = subMenu.addSubMenu(type.Type);
			for (BaseNode node : type.lnodes)
			{
				subMenu2.add(type.id + 400, node.id, indexshow++, node.name);
			}
		}
		menu.addSubMenu(200, 2, 2, "地图上的点");
	}
	/**
	 * Chooses the menu built on the next context menu opening: 1 builds the start menu, 2 the end
	 * menu, and any other value the general node menu.
	 */
	int iMenuType = 0;
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)  //创建上下文菜单
	{	
		if (iMenuType == 1)
			GetMenu1(menu, "起点设置");
		else if (iMenuType == 2)
			GetMenu2(menu, "终点设置");
		else
			GetMenu(menu, "位置选择");
	
		super.onCreateContextMenu(menu, v, menuInfo);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)    //监听菜单事件
	{   
		switch (item.getItemId()) //识别是哪一个MENU
		{
		case 1:
			// RouteSetting is cleared so the dialog opens without the previous start and end.
			RouteSetting.reset();
			ShowNaviSettingDialog();
			break;
		case 2:
			Intent intent = new Intent(this, searchDialog.class);
			startActivityForResult(intent, 100);
			break;
		case 3:            
			// Afterwards the guide flag is set to true, so later position updates recentre the
			// map.
			ShowTestDlg();
			SetGuideFlag(true);
			break;
		case 4:
			ShowEndPos();
			break;
		case 5:
			SetRouteInfoNULL();   //////////////////取消路径
			break;
		case 6:
			ShowSetEPEDialog();
			break;
		case 7:
			ShowSetLicenseDialog();
			break;
		case 8:
			ShowBrief();
			break;
		default:
			break;
		}  
		return super.onOptionsItemSelected(item);
	}
	
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
            final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without returned data, nothing happens.
        if (data == null)
        	return;
        // Code 21 carries search criteria. The old route is cleared before the search.
        if (resultCode == 21)   //按条件检索图书
        {
        	Bundle bundle = data.getExtras();
        	String strbookname = bundle.getString("bookname");
        	String strbarcode  = bundle.getString("barcode");
        	String strcallid   = bundle.getString("callid");
        	String strauthor   = bundle.getString("author");
        	
        	SetRouteInfoNULL();
        	DoSearch(strbookname, strbarcode, strcallid, strauthor);
        }
        else if (resultCode == 20)   //选择到某一本具体的书
        {
        	Bundle bundle = data.getExtras();
        	String strbookname = bundle.getString("bookname");
        	String strauthor   = bundle.getString("author");
        	String strbarcode  = bundle.getString("barcode");
        	String strcallid   = bundle.getString("callid");
        	String strframe    = bundle.getString("frameid");
        	String strstatus   = bundle.getString("status");
        	String strlocation = bundle.getString("location");
        	
        	// The location must be "floor,x,y". For example, "2,140,385" gives floor 2, x 140 and
        	// y 385; fewer fields throw.
        	String strartmp[] = strlocation.split(",");
        	int floor = Integer.parseInt(strartmp[0]);
        	int posx  = Integer.parseInt(strartmp[1]);
        	int posy  = Integer.parseInt(strartmp[2]);

        	bookInfo info = new bookInfo();
        	info.bookname = strbookname;
        	info.author   = strauthor;
        	info.barcode  = strbarcode;
        	info.callid   = strcallid;
        	info.frameid  = strframe;
        	info._status  = strstatus;
        	SetEndPos(floor, posx, posy, info); 
        	
        	ShowEndPos();
        	
        	MyPointNew curpos = GetCurPos();

        	// The start uses the current position as coordinates when known. Otherwise it is node
        	// 1 on floor 1, with type 1 meaning a node ID and type 2 meaning coordinates.
        	int type1 = 1, floor1 = 1, id1 = 0, x1 = 0, y1 = 0;
        	int type2 = 2, floor2 = floor, id2 = 0, x2 = posx, y2 = posy;
        	
        	if (curpos == null)  //判断当前位置，产生开始节点与结束节点
        	{
        		type1 = 1;
        		id1   = 1;
        		floor1 = 1;
        	}
        	else {
        		type1 = 2;
        		floor1 = curpos.index;
        		x1 = curpos.x;
        		y1 = curpos.y;
        	}
        	
        	 new RouteModel(type1, floor1, id1, x1, y1, type2, floor2, id2, x2, y2).start();/////////////启动导航方法
        }
    }
    
    private ProgressDialog progressDialog = null;
    private void DoSearch(final String bookname, final String barcode, final String callid, final String author)  //开启与服务器通讯的线程
    {
    	// The progress dialog opens before the worker thread, and the thread posts the result to
    	// mHandler as message 101.
    	progressDialog = ProgressDialog.show(this,"请稍等...","搜索中...",true);
    	final String serverip = getSharedPreferences("MySP", MODE_PRIVATE).getString("SEARCH_IP", "203.0.113.10");
    	new Thread(new Runnable() {
			
			@Override
			public void run() {
				sockSearch psock = new sockSearch(bookname, barcode, callid, author, serverip);
				psock.GetBookInfo();
				Message m = new Message();
				m.what = 101;
				// The static result list is read only after GetBookInfo has returned.
				m.obj = sockSearch.s_lbook;
				mHandler.sendMessage(m);
				progressDialog.dismiss();
			}
		}).start();
    }
    
    private void ShowTestDlg()
    {
    }
    
    private void SetRouteInfoNULL()   ///////清除地图上的规划路线
    {
    	for (int i = 0; i < m_iMapCount; i++)
		{
			// Clears every floor's route with -1001, a different second argument from the -1000
			// that SetRouteInfo uses.
			m_pview[i].SetRoute(null, -1001);
		}
    }
    
    public void ShowSetEPEDialog()
    {
    	final EditText pedit = new EditText(this);
    	pedit.setText(m_getTag.GetEPEIP());
    	AlertDialog.Builder builder = new AlertDialog.Builder(this)
    		.setTitle("请输入ip地址")
    		.setIcon(android.R.drawable.ic_dialog_info)  
    		.setView(pedit)
    		.setPositiveButton("确定", new DialogInterface.OnClickListener() {  
		    	@Override
		    	public void onClick(DialogInterface dialog, int which) {
		    		String strtext = pedit.getText().toString();
		    		String strar[] = strtext.split("\\.");
		    		if (strar.length != 4)
		    		{
		    			Toast.makeText(MainActivity.this, "请输入正确ip", 2).show();
		    			return;
		    		}
		    		// The address is saved under EPC_IP and then passed straight to the tag
		    		// reader.
		    		SharedPreferences sp = MainActivity.this.getSharedPreferences("MySP", MODE_PRIVATE);  
		            SharedPreferences.Editor editor = sp.edit(); //获取编辑器  
		            editor.putString("EPC_IP", strtext);  
		            editor.commit(); 
		            m_getTag.SetEPEIP(strtext);
		    	}
		    })  
		    .setNegativeButton("取消", null);  
		    builder.show();  
    }
    public void ShowSetLicenseDialog()
    {
   	 final EditText pedit2 = new EditText(MainActivity.this);  
	     AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this)
	    	.setTitle("请输入许可证号")
	    	.setIcon(android.R.drawable.ic_dialog_info)  
	    	.setView(pedit2)
	    	.setPositiveButton("确定", new DialogInterface.OnClickListener() {  
			    	 @Override
			    	public void onClick(DialogInterface dialog, int which) {
			    		String strtext = pedit2.getText().toString();
			    		// The key is stored as entered, with no check.
			    		SharedPreferences sp = MainActivity.this.getSharedPreferences("MySP", MODE_PRIVATE);  
			            SharedPreferences.Editor editor = sp.edit(); //获取编辑器  
			            editor.putString("LicenseKey", strtext);  
			            editor.commit(); 
			    	}
			    })  
			    .setNegativeButton("取消", null);  
			    builder.show();
    }
    
    public void ShowNaviSettingDialog()    //////////////导航设置中心
    {
    	View textEntryView = LayoutInflater.from(this).inflate(R.layout.naviset, null);
    	
    	ImageButton btn1 = (ImageButton)textEntryView.findViewById(R.id.button1);
    	ImageButton btn2 = (ImageButton)textEntryView.findViewById(R.id.button2);
    	final EditText edit1 = (EditText)textEntryView.findViewById(R.id.editText1);
    	final EditText edit2 = (EditText)textEntryView.findViewById(R.id.editText2);
    	
    	// Each field's text follows the current RouteSetting types: 0 means current position, 1 a
    	// named node, and 2 a point on the map.
    	if (RouteSetting.type1 == 0)
    		edit1.setText("当前位置");
    	else if (RouteSetting.type1 == 1)
    		edit1.setText(RouteSetting.name1);
    	else if (RouteSetting.type1 == 2)
    		edit1.setText("地图上的点");
    	
    	if (RouteSetting.type2 ==1)
    		edit2.setText(RouteSetting.name2);
    	else if (RouteSetting.type2 == 2)
    		edit2.setText("地图上的点");
    	
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle("导航");
    	builder.setView(textEntryView);
    	builder.setPositiveButton("开始", new DialogInterface.OnClickListener()
    	{
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// These defaults are overwritten by the branches below. An unknown type ends the
				// handler without planning.
				int type1 = 1, floor1 = 1, id1 = 0, x1 = 0, y1 = 0;
	        	int type2 = 2, floor2 = 2, id2 = 0, x2 = 0, y2 = 0;
	        	
				if (RouteSetting.type1 == 0)
				{
					// A current position start needs a known position; without one, the dialog
					// closes and no route is planned.
					MyPointNew curpos = GetCurPos();
					if (curpos == null)
					{
						return;
					}
					type1 = 2;
					floor1 = curpos.index;
					x1 = curpos.x;
					y1 = curpos.y;
				}
				else if (RouteSetting.type1 == 1)
				{
					type1 = 1;
					floor1 = RouteSetting.floor1;
					id1    = RouteSetting.id1;
				}
				else if (RouteSetting.type1 == 2)
				{
					type1 = 2;
					floor1 = RouteSetting.floor1;
					x1 = RouteSetting.x1;
					y1 = RouteSetting.y1;
				}
				else return;
				
				if (RouteSetting.type2 == 1)
				{
					type2 = 1;
					floor2 = RouteSetting.floor2;
					id2    = RouteSetting.id2;
				}
				else if (RouteSetting.type2 == 2)
				{
					type2 = 2;
					floor2 = RouteSetting.floor2;
					x2 = RouteSetting.x2;
					y2 = RouteSetting.y2;
				}
				else return;
				
				// Route planning runs on its own thread.
				new RouteModel(type1, floor1, id1, x1, y1, type2, floor2, id2, x2, y2).start();
			}
    	});
    	builder.setNegativeButton("取消", null);
    	final AlertDialog dialog = builder.show();
    	// The size is set after show(), once the dialog window exists.
    	WindowManager.LayoutParams params = dialog.getWindow().getAttributes();  
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height =  WindowManager.LayoutParams.WRAP_CONTENT;  
        dialog.getWindow().setAttributes(params); 
    	
    	btn1.setOnClickListener(new View.OnClickListener()
    	{   
			
			@Override
			public void onClick(View v) {
				// The button marks the start menu, opens it on the layout and closes this dialog.
				// Picking a node then reopens the dialog through onContextItemSelected.
				iMenuType = 1;
				mainLayout.showContextMenu();
				dialog.cancel();
			}
		});
    	btn2.setOnClickListener(new View.OnClickListener()
    	{
			
			@Override
			public void onClick(View v) {
				iMenuType = 2;
				mainLayout.showContextMenu();
				dialog.cancel();
			}
    	});
    	
    	
    }
   
    public void ShowBrief()
    {
    	// The about text is built as CRLF-separated lines for a single message dialog.
    	String msgabout = "";
    	msgabout += "一、公司介绍\r\n";
    	msgabout += "示例企业成立于 2001 年，是示例控股在内地的全资子公司。\r\n";
    	
    	msgabout += "示例企业是专业提供RFID图书馆管理系统解决方案制造商，业务涉及计算机网络、安防、智能家居系统，智能会议室系统， RFID/AIDC 、IT外包，RTLS等领域， 旨在为中国内地市场客户提供一站式服务及解决方案及向高品质的技术支持服务。\r\n";
    	
    	msgabout += "\r\n";
    	
    	msgabout += "二、软件介绍\r\n";
    	msgabout += "本软件采用用世界一流的WiFI定位技术结合图书馆虚拟导引系统需求，使得定位技术与GIS导航技术相结合，完美实现图书馆虚拟导引功能。\r\n";
    	msgabout += "1.位置导航：位置导航可以根据读者的所在位置，进行目的地的选择。也可以手工选择起始地点和目标地点。如：办公室、阅览室、休闲区、基础设备、多功能设施等。\r\n";
    	msgabout += "2.图书查询导航：可以连接图书馆藏位置信息，通过书名、作者可以查询到图书存放的位置信息并引导读者至图书存放架位。\r\n";
    	
    	msgabout += "\r\n";
    	
    	msgabout += "三、版权声明\r\n";
    	msgabout += "1.非经示例企业授权许可，不得将之用于盈利或非盈利性的任何用途。\r\n";
    	msgabout += "2.为适应实际的应用环境，对其功能、性能、界面，可以进行必要的修改 ，但不得去除一理通图书馆导航系统的版本标示；未经示例企业书面 授权许可，不得向任何第三方提供修改后的软件。\r\n";
    	msgabout += "3.\t使用该软件必须保留示例企业的版权声明，将该软件从原有自然语言文 字转换成另一自然语言文字的，仍应注明出处，并不得向任何第三方提供修改后的软件。\r\n";
    	
    	
    	AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this)
    	.setTitle("关于我们")
    	.setMessage(msgabout)
    	.setPositiveButton("确定", null);
    	builder.show();
    }
    
	public void  ShowCurPos()
	{
		MyPointNew curpos = GetCurPos();
		  if (curpos != null)
		  {
			  for (int i = 0; i < m_iMapCount; i++)
		   		{
		   			m_pview[i].ShowCurPos();
		   		}
			  ActionBar actionBar = getActionBar();
			  // The list item is m_iMapCount minus the floor. For example, with 3 maps, floor 1
			  // selects item 2, which shows m_pview[0].
			  actionBar.setSelectedNavigationItem(m_iMapCount-curpos.index);
		  }
		  else
		  {
			  Toast.makeText(MainActivity.this, "当前位置未确定！", 2).show();
			  return ;
		  }
	}

	public void ShowEndPos()
	{
	  MyPointNew endpos = GetEndPos();
	  if (endpos != null)
	  {
		  for (int i = 0; i < m_iMapCount; i++)
		  	{
				m_pview[i].ShowEndPos();
			}
      ActionBar actionBar = getActionBar();
			  // Uses the same floor-to-item mapping as ShowCurPos, this time for the end point.
			  actionBar.setSelectedNavigationItem(m_iMapCount-endpos.index);
	  }
	  else
	  {
		  Toast.makeText(MainActivity.this, "未确定终点！", 2).show();
		  return ;
	  }
	  
	}

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) 
	{
		// ArrayAdapter item IDs equal positions. For example, with 3 maps, itemId 0 shows
		// m_pview[2] and hides the rest.
		if (itemId >= 0 && itemId < m_iMapCount)
		{
			int imap = m_iMapCount-(int)itemId-1;
			for (int i = 0; i < m_iMapCount; i++)
			{
				if (imap == i)
				{
					m_pview[i].setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
					m_pview[i].setVisibility(View.VISIBLE);
				}
				else
					m_pview[i].setVisibility(View.GONE);
			}
		}
		// Returning false does not stop the chosen floor from being shown.
		return false;
	}
	
	public void SetGuideFlag(boolean flag)
	{
		// Only controls whether position updates recentre the views; it does not clear the
		// markers.
		m_bGuideFlag = flag;
	}
}
