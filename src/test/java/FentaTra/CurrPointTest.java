/*
 * Checks that the CurrPoint singleton hands out "floor|x|y" once per change; a second read, or
 * setting the same point again, gives null.
 */
package FentaTra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class CurrPointTest {
	@Test
	public void eachChangeIsHandedOutOnce() {
		CurrPoint cp = CurrPoint.GetInstance();
		cp.SetCurrentPoint(2, 10, 20);
		assertEquals("2|10|20", cp.GetCurrentPoint());
		assertNull(cp.GetCurrentPoint());
		cp.SetCurrentPoint(2, 10, 20);
		assertNull(cp.GetCurrentPoint());
		cp.SetCurrentPoint(1, 10, 20);
		assertEquals("1|10|20", cp.GetCurrentPoint());
	}
}
