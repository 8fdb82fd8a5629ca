/*
 * Reads the table of node types from nodetype.dat, from external storage or from the app assets,
 * depending on ScaleConfig.s_bCfgType. It then groups the named nodes of every loaded map under
 * their type. The constructor only loads the types. InitNodeData must be called afterwards with a
 * loaded MapData to fill and sort each type's node list.
 */
package Map;

import android.content.res.Resources;
import android.os.Environment;

import com.example.indoornavixxyxy.ScaleConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NodeTypes {
	public List<NodeType> lType;
	public Resources res;
	public NodeTypes(Resources resource)
	{
		res = resource;
		lType = new ArrayList<NodeType>();
		if(ScaleConfig.s_bCfgType == true)
		{
			Read();
		}
		else
		{
			Read1();
		}
	}
	
	public void AddType(int id, String str)
	{
		NodeType nt = new NodeType(id, str);
		lType.add(nt);
	}
	
	/**
	 * Only nodes with a positive typeNode and a non-empty name are grouped, and each goes to the
	 * first type whose id matches. Nodes whose type id is not in the table are dropped.
	 */
	public void InitNodeData(MapData pmapdata)
	{
		for (MapInfo mpinfo : pmapdata.mapList)
		{
			for(NodeInfo info : mpinfo.nodelist)
			{
				if (info.typeNode > 0 && info.strName.length() > 0)
				{
					for (NodeType type : lType)
					{
						if (type.id == info.typeNode)
						{
							// id packs the floor above the low 12 bits holding the node index
							type.lnodes.add(new BaseNode(((mpinfo.Floor << 12) + info.index),
									info.strName));
							break;
						}
					}
				}
			}
		}

		for (NodeType type : lType)
		{
			// Sorting uses BaseNode.compareTo, so each type's list ends up alphabetical by node
			// name.
			Collections.sort(type.lnodes);
		}
	}
	
	public void Read()
	{
		try {
			String strfile = Environment.getExternalStorageDirectory().getPath()+
					"/hkcguide/"+"nodetype.dat";
			
			File file = new File(strfile);
			// The file is decoded as GBK, so its names must be stored in that encoding.
			InputStreamReader read = new InputStreamReader(new FileInputStream(file),"GBK");
			BufferedReader sr =  new BufferedReader(read);
			if (sr != null)
			{
				// Clearing first means a repeated read replaces the table rather than adding
				// duplicates.
				lType.clear();	
				// The first line is a header and is skipped.
				sr.readLine();
				while (true)
				{
					String str = sr.readLine();
					if (str == null)
					{
						break;
					}
					if (str.length() > 0)
					{
						// Each data line is "id|name". Empty lines and lines without exactly two
						// fields are skipped, and only the id is trimmed; "3 |Exit" adds type 3
						// named "Exit".
						String[] strar = str.split("\\|");
						if(strar.length != 2)
						{
							continue;
						}
						int idtemp = Integer.parseInt(strar[0].trim());
						AddType(idtemp, strar[1]);
						
						
					}
				}
				sr.close();
			}
			
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		
		return;
	}

	public void Read1()
	{
		try {

			// Same line format and rules as Read, taken from the app assets.
			InputStream is = res.getAssets().open("nodetype.dat");

			if (is != null)
			{
				InputStreamReader reader = new InputStreamReader(is, "GBK");
				BufferedReader sr = new BufferedReader(reader);
				lType.clear();
				sr.readLine();
				while (true)
				{
					String str = sr.readLine();
					if (str == null)
					{
						break;
					}
					if (str.length() > 0)
					{
						String[] strar = str.split("\\|");
						if(strar.length != 2)
						{
							continue;
						}
						int idtemp = Integer.parseInt(strar[0].trim());
						AddType(idtemp, strar[1]);
					}
				}
				sr.close();
				reader.close();
			}
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
	}
}
