/*
 * A rectangle on one floor, with a tip title, picture and message.
 */
package FentaTra;

public class MapSquare {
	public int id, floor;
	public int left, top;//anchor of square
	public int right, bottom;
	public String title, strpic;
	public String strMsg;
}
