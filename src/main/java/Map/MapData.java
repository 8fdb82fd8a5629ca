/*
 * Loads the project file that lists every floor map, building one MapInfo per listed file. The
 * file comes from external storage or from the app assets, depending on ScaleConfig.s_bCfgType.
 * Each MapInfo reads its own map file as soon as it is constructed, so mapList is fully populated
 * once this constructor returns.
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

public class MapData {
	public List<MapInfo> mapList;
	public Resources res;
	public int Scale1;
	public int Scale2;
	
	public MapData(Resources resource)
	{
		res = resource;
		mapList = new ArrayList<MapInfo>();
		
		// The constructor ignores the boolean result, so a failed read leaves only the maps loaded
		// before the failure.
		if(ScaleConfig.s_bCfgType == true)
		{
			ReadData();
		}
		else
		{
			ReadData1();
		}
		
	}
	
	public boolean ReadData()
	{
		try {

			String strfile = Environment.getExternalStorageDirectory().getPath()+
					"/hkcguide/project.proj";
			
			File file = new File(strfile);
			BufferedReader sr =  new BufferedReader(new FileReader(file));
			String str;
			if (sr != null)
			{
				String[] strar;
				// The first line must hold two comma-separated integers, e.g. "100,50" sets Scale1
				// to 100 and Scale2 to 50.
				str = sr.readLine();
				strar = str.split(",");
				Scale1 = Integer.parseInt(strar[0]);
				Scale2 = Integer.parseInt(strar[1]);
				
				// The second line gives how many map file names follow, one per line; each name is
				// trimmed before use.
				int icount = Integer.parseInt(sr.readLine());
				for(int i = 0; i < icount; i++)
				{
					str = sr.readLine();
					mapList.add(new MapInfo(res, str.trim()));
				}
				sr.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			// On an I/O error, false is returned and any maps already added stay in mapList.
			return false;
		}

		return true;
	}
	
	public boolean ReadData1()
	{
		try {


			// Same format as ReadData, read as UTF-8 from the app assets.
			InputStream is = res.getAssets().open("project.proj");

			if (is != null)
			{
				InputStreamReader reader = new InputStreamReader(is, "utf-8");
				BufferedReader sr = new BufferedReader(reader);

				String[] strar;
				String str = sr.readLine();
				strar = str.split(",");
				Scale1 = Integer.parseInt(strar[0]);
				Scale2 = Integer.parseInt(strar[1]);

				int icount = Integer.parseInt(sr.readLine());
				for(int i = 0; i < icount; i++)
				{
					str = sr.readLine();
					mapList.add(new MapInfo(res, str.trim()));
				}
				sr.close();
				reader.close();
			}
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}
}
