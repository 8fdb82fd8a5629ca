/*
 * Sends text over UDP from one shared socket bound to local port 14567, framed as UDPReceive reads
 * it: a type byte, a total-length byte, then the text bytes.
 */
package Sock;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public class UDPSend {
	private UDPSend(){
		try {
			m_socket = new DatagramSocket(14567);
		} catch (SocketException e) {
			e.printStackTrace();
		}
	}
	private static UDPSend m_instance =null;
	public static UDPSend GetInstance(){
		if(m_instance==null)m_instance = new UDPSend();
		return m_instance;
	}
	/**
	 * Field initializers run before the constructor body, so this null does not replace the socket
	 * opened there.
	 */
	private DatagramSocket m_socket = null;
	public int Send(String ip, int port, String msg, byte type){
		InetAddress serverAddress;
		try {
			serverAddress = InetAddress.getByName(ip);
		} catch (UnknownHostException e) {
			e.printStackTrace();
			return 1;//ip 非法
		}
		
		byte[] data1 = msg.getBytes();
		byte[] data = new byte[data1.length+2];
		data[0] = type;
		// This is the length including the two header bytes, cast to one byte, so a 10-byte
		// message gives 12.
		data[1] = (byte)data.length;
		System.arraycopy(data1, 0, data, 2, data1.length);
		DatagramPacket pack = new DatagramPacket(data,data.length,
				serverAddress, port);
		if(m_socket!=null){
			try {
				m_socket.send(pack);
			} catch (IOException e) {
				e.printStackTrace();
				return 2;//发送失败
			}
		}else{
			return 3;//未初始化
		}
		return 0;
	}
}
