/*
 * Runs a thread that listens on UDP port 4567 and passes type 2 packets to MainActivity's handler
 * as what = 1 messages. A packet holds its type in byte 0, its total length in byte 1 and UTF-8
 * text after that. StopReceive clears the flag, and the loop checks it only after receive returns.
 */
package Sock;

import android.os.Message;

import com.example.indoornavixxyxy.MainActivity;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;

public class UDPReceive extends Thread {
	MainActivity m_Activity;
	public UDPReceive(MainActivity act){
		m_Activity = act;
	}
	private volatile boolean m_bRun =false;
	@Override
	public void run() {
		
		// The same buffer serves every packet, but each String copies its bytes, so messages
		// already sent keep their text.
		byte [] data = new byte[1024];
		
		DatagramSocket socket = null;
		try {
			socket = new DatagramSocket(4567);
		} catch (SocketException e) {
			e.printStackTrace();
			return;
		}
		
		m_bRun = true;
		while(m_bRun){
			DatagramPacket pack = new DatagramPacket(data, data.length);
			try {
				socket.receive(pack);
			} catch (IOException e) {
				e.printStackTrace();
			}
			byte[] pbyte = pack.getData();
			int len = pack.getLength();
			// Byte 1, read unsigned, must equal the total packet length, header included, so a
			// 10-byte text arrives as 12 bytes with pbyte[1] == 12.
			if(len >= 2 && (pbyte[1] & 0xff) == len){
				switch(pbyte[0]){//byte[] to String
				case 2:
					String strmsg = null;
					try {
						strmsg = new String(pbyte,2,len-2,"UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					if(strmsg!=null){
						Message m = new Message();
						m.what = 1;
						m.obj = strmsg;
						m_Activity.mHandler.sendMessage(m);
					}
					break;
				}
			}
		}
		socket.close();
	}
	public void StopReceive(){
		m_bRun = false;
	}

}
