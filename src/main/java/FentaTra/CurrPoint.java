/*
 * Holds the latest floor and position in one shared instance, behind a lock so one thread can set
 * it while another reads it. GetCurrentPoint returns "floor|x|y" once after each change, and null
 * until the next change.
 */
package FentaTra;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class CurrPoint {
	private static CurrPoint m_instance = null;
	public static CurrPoint GetInstance(){
		if(m_instance==null)m_instance = new CurrPoint();
		return m_instance;
	}
	private CurrPoint(){}
	
	private Lock lock = new ReentrantLock();
	private boolean _bNewFlag = false;
	private int _floor = 0;
	private int _x = 0;
	private int _y = 0;
	
	public void SetCurrentPoint(int floor, int ix, int iy){
		lock.lock();
		try{
			// Setting the same point again leaves the flag down, so readers see only changes.
			if(_floor==floor && _x==ix && _y==iy) return;
			_floor = floor;
			_x = ix;
			_y = iy;
			_bNewFlag = true;
		}finally{
			lock.unlock();
		}
	}
	public String GetCurrentPoint(){
		lock.lock();
		try{
			if(_bNewFlag!=true)return null;
			String ret = _floor + "|" + _x + "|" + _y;
			_bNewFlag = false;
			return ret;
		}finally{
			lock.unlock();
		}
	}

}
