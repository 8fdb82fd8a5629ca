/*
 * Loads one floor map from a text file into a list of NodeInfo records as soon as it is
 * constructed, reading from external storage or from the app assets depending on
 * ScaleConfig.s_bCfgType. The header gives the map name, a "floor,floorname" line, the height and
 * a node count. Each node then takes a fixed sequence of lines, which both readers parse the same
 * way. NodeTypes.InitNodeData later walks nodelist and combines each node index with Floor.
 */
package Map;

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

public class MapInfo {
	public List<NodeInfo> nodelist;
	public int Floor;
	public String MapName;
	public String filename;
    public String floorname;
	public float height;
	public Resources res;
	
	public MapInfo(Resources resource, String strfile)
	{
		res = resource;
		filename = strfile;
		nodelist = new ArrayList<NodeInfo>();
		if(ScaleConfig.s_bCfgType == true)
		{
			ReadMapData();
		}
		else
		{
			ReadMapData1();
		}
	}
	
	public boolean ReadMapData()
	{
		try {
			String str;
			String strfile = Environment.getExternalStorageDirectory().getPath()+
					"/hkcguide/"+filename; 
			
			File file = new File(strfile);
			BufferedReader sr =  new BufferedReader(new FileReader(file));
			if (sr != null)
			{
				// Header lines are read strictly in order: map name, "floor,floorname", height,
				// then node count.
				str = sr.readLine();
				MapName = str;
				
				String[] strar;
				str = sr.readLine();
				strar = str.split(",");
				// Returns false after closing the reader; the node list stays empty.
				if(strar.length != 2)
				{
					sr.close();
					return false;
				}
				Floor = Integer.parseInt(strar[0]);
				floorname = strar[1];
				
				str = sr.readLine();
				height = Float.parseFloat(str);
				
				str = sr.readLine();
				int icount = Integer.parseInt(str);
				
				for(int i = 0; i < icount; i++)
				{
					// Each node takes an index line, a name line, an "x,y" line and a type line. A
					// node with positive typeRoad adds a join line plus one more line, and every
					// node ends with a neighbour line.
					NodeInfo info = new NodeInfo();
					str = sr.readLine();
					info.index = Integer.parseInt(str);
					str = sr.readLine();
					info.strName = str;
					
					str = sr.readLine();
					strar = str.split(",");
					info.x = Integer.parseInt(strar[0]);
					info.y = Integer.parseInt(strar[1]);
					
					str = sr.readLine();
					// The type line holds one to four "|"-separated numbers. "2" sets only
					// typeRoad; "3|2" sets typeNode 3 and typeRoad 2; a third and fourth number
					// set align and showlevel. Fields that are absent stay 0, and any other count
					// leaves all four at zero.
					strar = str.split("\\|");
					if(strar.length == 1)
					{
						info.typeNode = 0;
						info.typeRoad = Integer.parseInt(str);
						info.align = 0;
						info.showlevel = 0;
					}
					else if(strar.length == 2)
					{
						info.typeNode = Integer.parseInt(strar[0]);
						info.typeRoad = Integer.parseInt(strar[1]);
						info.align = 0;
						info.showlevel = 0;
					}
					else if(strar.length == 3)
					{
						info.typeNode = Integer.parseInt(strar[0]);
						info.typeRoad = Integer.parseInt(strar[1]);
						info.align = Integer.parseInt(strar[2]);
						info.showlevel = 0;
					}
					else if(strar.length == 4)
					{
						info.typeNode = Integer.parseInt(strar[0]);
						info.typeRoad = Integer.parseInt(strar[1]);
						info.align = Integer.parseInt(strar[2]);
						info.showlevel = Integer.parseInt(strar[3]);
					}
					
					// Only nodes with positive typeRoad carry join entries, written as
					// comma-separated "floor:nodeid" pairs. For example, "2:15,3:15" gives two
					// JoinNodes; an empty line or "-" gives none.
					if (info.typeRoad > 0)
					{
						str = sr.readLine();
						if (str.length() > 0 && str.equals("-") == false)
						{
							strar = str.split(",");
							for (String strn : strar)
							{
								String[] strtemp = strn.split(":");
								// Entries that do not split into exactly two parts on ":" are
								// skipped.
								if (strtemp.length == 2)
								{
									JoinNode jnode = new JoinNode();
									jnode.floor = Integer.parseInt(strtemp[0]);
									jnode.nodeid = Integer.parseInt(strtemp[1]);
									info.JoinList.add(jnode);
								}
							}
						}
						// The line after the join line is read and discarded, so the file must
						// contain it for every node with positive typeRoad.
						sr.readLine();
					}
					
					str = sr.readLine();
					// Neighbour indices are comma-separated, or "-" for none; empty tokens are
					// skipped, so "4,7," yields [4, 7].
					if (str.equals("-") == false)
					{
						strar = str.split(",");
						for (String strn : strar)
						{
							if (strn.length() > 0)
							{
								info.lNext.add(Integer.parseInt(strn));
							}
						}
					}
					
					nodelist.add(info);
				}
				
				sr.close();
			}
			
		} catch (IOException e) {
			// On an I/O error, false is returned and the nodes parsed so far stay in nodelist.
			e.printStackTrace();
			return false;
		}
		
		return true;
	}
	
	/**
	 * Same format and parsing as ReadMapData, but read as UTF-8 from the app assets, opening the
	 * asset named by filename in lower case.
	 */
	public boolean ReadMapData1()
	{
		try {
			String str;

			InputStream is = res.getAssets().open(filename.toLowerCase());

			if (is != null)
			{
				InputStreamReader reader = new InputStreamReader(is, "utf-8");
				BufferedReader sr = new BufferedReader(reader);

				str = sr.readLine();
				MapName = str;

				String[] strar;
				str = sr.readLine();
				strar = str.split(",");
				// As in ReadMapData, a second line without exactly two fields returns false with
				// an empty node list.
				if(strar.length != 2)
				{
					sr.close();
					return false;
				}
				Floor = Integer.parseInt(strar[0]);
                floorname = strar[1];

				str = sr.readLine();
				height = Float.parseFloat(str);

				str = sr.readLine();
				int icount = Integer.parseInt(str);

				for(int i = 0; i < icount; i++)
				{
					NodeInfo info = new NodeInfo();
					str = sr.readLine();
					info.index = Integer.parseInt(str);
					str = sr.readLine();
					info.strName = str;

					str = sr.readLine();
					strar = str.split(",");
					info.x = Integer.parseInt(strar[0]);
					info.y = Integer.parseInt(strar[1]);

					str = sr.readLine();
					strar = str.split("\\|");
					if(strar.length == 1)
					{
						info.typeNode = 0;
						info.typeRoad = Integer.parseInt(str);
						info.align = 0;
						info.showlevel = 0;
					}
					else if(strar.length == 2)
					{
						info.typeNode = Integer.parseInt(strar[0]);
						info.typeRoad = Integer.parseInt(strar[1]);
						info.align = 0;
						info.showlevel = 0;
					}
					else if(strar.length == 3)
					{
						info.typeNode = Integer.parseInt(strar[0]);
						info.typeRoad = Integer.parseInt(strar[1]);
						info.align = Integer.parseInt(strar[2]);
						info.showlevel = 0;
					}
					else if(strar.length == 4)
					{
						info.typeNode = Integer.parseInt(strar[0]);
						info.typeRoad = Integer.parseInt(strar[1]);
						info.align = Integer.parseInt(strar[2]);
						info.showlevel = Integer.parseInt(strar[3]);
					}

					if (info.typeRoad > 0)
					{
						str = sr.readLine();
						if (str.length() > 0 && !str.equals("-"))
						{
							strar = str.split(",");
							for (String strn : strar)
							{
								String[] strtemp = strn.split(":");
								if (strtemp.length == 2)
								{
									JoinNode jnode = new JoinNode();
									jnode.floor = Integer.parseInt(strtemp[0]);
									jnode.nodeid = Integer.parseInt(strtemp[1]);
									info.JoinList.add(jnode);
								}
							}
						}
						sr.readLine();
					}

					str = sr.readLine();
					if (!str.equals("-"))
					{
						strar = str.split(",");
						for (String strn : strar)
						{
							if (strn.length() > 0)
							{
								info.lNext.add(Integer.parseInt(strn));
							}
						}
					}

					nodelist.add(info);
				}

				sr.close();
				reader.close();
				is.close();
			}

		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}
	
	/**
	 * Appends after loading, with no check for an index that is already present.
	 */
	public void AddNode(NodeInfo node)
	{
		nodelist.add(node);
	}
}
