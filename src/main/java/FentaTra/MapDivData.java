package FentaTra;

/**
 * A sub-map placed inside a map at px/py; direction 0 to 3 picks the rotation applied by TransPoint.
 */
public class MapDivData {
	public int width;
	public int height;
	public int px;
	public int py;
	public int direction;
	public String mapName;
}
