package FentaTra;

/**
 * Map area held by the tag reader; it declares no members yet.
 */
public class MapRectInfo {

}
