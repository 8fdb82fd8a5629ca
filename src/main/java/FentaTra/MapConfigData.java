/*
 * Holds one map's sizes and the sub-maps placed in it, as filled by MapFentaTra's readers.
 */
package FentaTra;

import java.util.ArrayList;
import java.util.List;

public class MapConfigData {
	public int width;
	public int height;
	public String MapName;
	
	//判断转换的实际坐标时用的
	public int width1;
	public int height1;
	
	public List<MapDivData> divdata = new ArrayList<MapDivData>();
}
