/*
 * Loads map layouts and tip squares, turns positions on a sub-map into positions on its map, and
 * reports when a position enters a tip square. The constructor fills mapconfig and lTipMsg once,
 * from files on external storage or from the app assets, as ScaleConfig.s_bCfgType selects.
 * TransPoint sets index to the map's 1-based place in mapconfig, and JudgeInSquare compares that
 * index with each square's floor. JudgeInSquare keeps state between calls, so points must be
 * passed in the order they occur.
 */
package FentaTra;

import Map.MyPoint;

import android.content.res.Resources;
import android.os.Environment;

import com.example.indoornavixxyxy.ScaleConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class MapFentaTra {
	/**
	 * Id of the square that JudgeInSquare last reported, or -1 once a point was outside every
	 * square.
	 */
	private int curregion = 0;
	public List<MapConfigData> mapconfig;
	public List<MapSquare> lTipMsg;
	public Resources res;
	
	public MapFentaTra(Resources resource){
		res = resource;
		mapconfig = new ArrayList<MapConfigData>();
		lTipMsg = new ArrayList<MapSquare>();
		// The readers' results are ignored, so a failed read keeps any entries it added before it
		// stopped.
		if(ScaleConfig.s_bCfgType){
			ReadData();
			ReadTipData();
		}else{
			ReadData1();
			ReadTipData1();
		}
	}
	/**
	 * Returns a square only when the point enters a region other than the current one, and null
	 * while the point stays in it or is outside all squares. The comparisons are strict, so edges
	 * count as outside. Example: with curregion 3, a point inside square 3 returns null, and
	 * moving into square 5 returns square 5 and sets curregion to 5.
	 */
	public MapSquare JudgeInSquare(MyPointNew point){
		MapSquare ret = null;
		int curir = -1;
		for(MapSquare ms: lTipMsg){
			if(ms.floor != point.index)continue;
			if(point.x > ms.left && point.x < ms.right && point.y > ms.top && point.y < ms.bottom){
				curir = ms.id;
				if(curregion==ms.id){
					return null;
				}
				ret = ms;
			}
		}
		// Resetting to -1 lets a later return into the same square be reported again.
		if(curir==-1){
			curregion = -1;
			ret = null;
		}else if(curir==curregion) {
			ret = null;
		}else {
			curregion = curir;
		}
		return ret;
	}
	/**
	 * Finds the sub-map named by orig.mapname, rotates the point and moves it by the sub-map's
	 * px/py offset into its map's frame; index is the 1-based position of that map in mapconfig.
	 */
	public MyPointNew TransPoint(MyPoint orig){
		MyPointNew ret = null;
		
		MapDivData pmap2 = null;
		MapConfigData pmap1 = null;
		int index = 0;
		// The order of mapconfig sets the returned index, starting at 1. The breaks stop at the
		// first sub-map with that name and leave pmap1 on the map that holds it.
		for(MapConfigData mapcfg: mapconfig){
			index++;
			pmap1 = mapcfg;
			for(MapDivData div: mapcfg.divdata){
				if(div.mapName.equals(orig.mapname)){
					pmap2 = div;
					break;
				}
			}
			if(pmap2!=null)break;
		}
		if(pmap2!=null){
			ret = new MyPointNew();
			ret.index = index;
			
			int x = orig.x;
			int y = orig.y;
			// Rotates the point inside the sub-map before adding the offset. For a 100x50 sub-map
			// and point (10,20), direction 1 gives (30,10), direction 2 gives (90,30) and
			// direction 3 gives (20,90). Any other direction leaves the point as it is.
			if(pmap2.direction==0){
				//no change
				x = orig.x ;
				y = orig.y ;
			}else if(pmap2.direction==1){
				//逆时针旋转90度 
				x = pmap2.height - orig.y ;
				y = orig.x ;
			}else if(pmap2.direction==2){
				//逆时针旋转180度
				x = pmap2.width  - orig.x ;
				y = pmap2.height - orig.y ;
			}else if(pmap2.direction==3){
				//逆时针旋转270度
				x = orig.y ;
				y = pmap2.width - orig.x ;
			}
			ret.x = x + pmap2.px ;
			ret.y = y + pmap2.py ;
		}
		if(ret!=null){
			// Both limits are inclusive, so x equal to width1 is kept.
			if(ret.x<0 || ret.x>pmap1.width1 || ret.y<0 || ret.y>pmap1.height1){
				ret = null;
			}
		}
		return ret;
	}
	/**
	 * Reads squareinfo.cfg from the hkcguide folder with the default charset. The part after '='
	 * on the first line is the square count. Each square then takes a line
	 * "id,floor,left,top,right,bottom" and three lines for title, picture and message. A line that
	 * lacks six fields ends the read with false.
	 */
	private boolean ReadTipData(){
		BufferedReader sr = null;
		try{
			String strpath = Environment.getExternalStorageDirectory().getPath();
			String strfile = strpath + "/hkcguide/" + "squareinfo.cfg";
			File file = new File(strfile);
			sr = new BufferedReader(new FileReader(file));
			
			if(sr!=null){
				int inum = Integer.parseInt(sr.readLine().split("=")[1]);
				for(int i=0;i<inum;i++){
					String[] strar = sr.readLine().split(",");
					if(strar.length!=6){
						sr.close();
						return false;
					}
					MapSquare mcfg = new MapSquare();
					mcfg.id = Integer.parseInt(strar[0]);
					mcfg.floor = Integer.parseInt(strar[1]);
					mcfg.left = Integer.parseInt(strar[2]);
					mcfg.top  = Integer.parseInt(strar[3]);
					mcfg.right = Integer.parseInt(strar[4]);
					mcfg.bottom = Integer.parseInt(strar[5]);
					mcfg.title = sr.readLine();
					mcfg.strpic = sr.readLine();
					mcfg.strMsg = sr.readLine();
					
					lTipMsg.add(mcfg);
				}
				sr.close();
			}
			return true;
		}catch(IOException e){
			try{
				e.printStackTrace();
				if(sr!=null)sr.close();
				return false;
			}catch(IOException e1){
				e1.printStackTrace();
				return false;
			}
		}
	}
	/**
	 * Reads mapconfig.dat from the same folder. The part after ':' on the first line is the map
	 * count. Each map takes a line "name,width,height,width1,height1,subcount" and then subcount
	 * lines "name,width,height,px,py,direction". A map is added only after all of its sub-map
	 * lines have been read.
	 */
	private boolean ReadData(){
		BufferedReader sr = null;
		try{
			String strpath = Environment.getExternalStorageDirectory().getPath();
			String strfile = strpath + "/hkcguide/" + "mapconfig.dat";
			File file = new File(strfile);
			sr = new BufferedReader(new FileReader(file));
			
			if(sr!=null){
				//count of map is:5
				int ifloor = Integer.parseInt(sr.readLine().split(":")[1]);
				for(int i=0;i<ifloor;i++){
					String[] strar = sr.readLine().split(",");
					if(strar.length!=6){
						sr.close();
						return false;
					}
					MapConfigData mcfg = new MapConfigData();
					mcfg.MapName = strar[0];
					mcfg.width = Integer.parseInt(strar[1]);
					mcfg.height = Integer.parseInt(strar[2]);
					mcfg.width1 = Integer.parseInt(strar[3]);
					mcfg.height1 = Integer.parseInt(strar[4]);
					
					int count = Integer.parseInt(strar[5]);
					for(int j=0;j<count;j++){
						MapDivData mdiv = new MapDivData();
						
						strar = sr.readLine().split(",");
						if(strar.length!=6){
							sr.close();
							return false;
						}
						mdiv.mapName = strar[0];
						mdiv.width = Integer.parseInt(strar[1]);
						mdiv.height = Integer.parseInt(strar[2]);
						mdiv.px = Integer.parseInt(strar[3]);
						mdiv.py = Integer.parseInt(strar[4]);
						mdiv.direction = Integer.parseInt(strar[5]);
						
						mcfg.divdata.add(mdiv);
					}
					mapconfig.add(mcfg);
				}
				sr.close();
			}
			return true;
		}catch(IOException e){
			try{
				if(sr!=null)sr.close();
			}catch(IOException e1){
				e1.printStackTrace();
			}
			e.printStackTrace();
			return false;			
		}
	}
	/**
	 * Reads the same format as ReadTipData, but from the app assets and decoded as GBK.
	 */
	private boolean ReadTipData1(){
		BufferedReader sr = null;
		try{
			InputStream is = res.getAssets().open("squareinfo.cfg");
			if(is!=null){
				InputStreamReader reader = new InputStreamReader(is,"GBK");
				
				sr = new BufferedReader(reader);
				
				int inum = Integer.parseInt(sr.readLine().split("=")[1]);
				for(int i=0;i<inum;i++){
					String[] strar = sr.readLine().split(",");
					if(strar.length!=6){
						sr.close();
						return false;
					}
					MapSquare mcfg = new MapSquare();
					mcfg.id = Integer.parseInt(strar[0]);
					mcfg.floor = Integer.parseInt(strar[1]);
					mcfg.left = Integer.parseInt(strar[2]);
					mcfg.top  = Integer.parseInt(strar[3]);
					mcfg.right = Integer.parseInt(strar[4]);
					mcfg.bottom = Integer.parseInt(strar[5]);
					mcfg.title = sr.readLine();
					mcfg.strpic = sr.readLine();
					mcfg.strMsg = sr.readLine();
					
					lTipMsg.add(mcfg);
				}
				sr.close();
				reader.close();
			}
			is.close();
			return true;
		}catch(IOException e){
			try{
				e.printStackTrace();
				if(sr!=null)sr.close();
				return false;
			}catch(IOException e1){
				e1.printStackTrace();
				return false;
			}
		}
	}
	/**
	 * Reads the same format as ReadData, but from the app assets and decoded as GBK.
	 */
	private boolean ReadData1(){
		BufferedReader sr = null;
		try{
			InputStream is = res.getAssets().open("mapconfig.dat");
			if(is!=null){
				InputStreamReader reader = new InputStreamReader(is,"GBK");
				sr = new BufferedReader(reader);
				
				//count of map is:5
				int ifloor = Integer.parseInt(sr.readLine().split(":")[1]);
				for(int i=0;i<ifloor;i++){
					String[] strar = sr.readLine().split(",");
					if(strar.length!=6){
						sr.close();
						return false;
					}
					MapConfigData mcfg = new MapConfigData();
					mcfg.MapName = strar[0];
					mcfg.width = Integer.parseInt(strar[1]);
					mcfg.height = Integer.parseInt(strar[2]);
					mcfg.width1 = Integer.parseInt(strar[3]);
					mcfg.height1 = Integer.parseInt(strar[4]);
					
					int count = Integer.parseInt(strar[5]);
					for(int j=0;j<count;j++){
						MapDivData mdiv = new MapDivData();
						
						strar = sr.readLine().split(",");
						if(strar.length!=6){
							sr.close();
							return false;
						}
						mdiv.mapName = strar[0];
						mdiv.width = Integer.parseInt(strar[1]);
						mdiv.height = Integer.parseInt(strar[2]);
						mdiv.px = Integer.parseInt(strar[3]);
						mdiv.py = Integer.parseInt(strar[4]);
						mdiv.direction = Integer.parseInt(strar[5]);
						
						mcfg.divdata.add(mdiv);
					}
					mapconfig.add(mcfg);
				}
				sr.close();
				reader.close();
			}
			is.close();
			return true;
		}catch(IOException e){
			try{
				if(sr!=null)sr.close();
			}catch(IOException e1){
				e1.printStackTrace();
			}
			e.printStackTrace();
			return false;
		}
	}

}
