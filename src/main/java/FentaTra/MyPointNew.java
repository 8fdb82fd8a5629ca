/*
 * A point in map coordinates, with the 1-based index of its map.
 */
package FentaTra;

public class MyPointNew {
	public int index;
	public int x;
	public int y;
	public MyPointNew(){
		index = x = y = 0;
	}
	public MyPointNew(int i, int ix, int iy){
		index = i;
		x = ix;
		y = iy;
	}

}
