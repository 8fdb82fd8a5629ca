/*
 * Sends one UDP datagram on its own thread, so callers such as the scan receiver do not block on
 * the network. Each send opens a fresh socket on an ephemeral port, sends without waiting for any
 * reply, and closes it; failures are only printed.
 */
package com.example.indoornavixxyxy.Ekahau;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public class HttpSend extends Thread {

	byte []m_pbuff;
	int m_sendByte;
	String m_strIP;
	int m_iPort;
	
	/**
	 * The buffer is kept by reference, so callers pass a copy they will not reuse.
	 */
	public HttpSend(byte []pb, int ilen, String strIp, int iPort) {
		m_pbuff = pb;
		m_sendByte = ilen;
		m_strIP = strIp;
		m_iPort = iPort;
	}
	
	public void run(){
		try { 
			sendMessage(m_pbuff, m_sendByte, m_strIP, m_iPort);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void sendMessage(byte[] pbuff, int sendByte, String strIP, int iPort) throws IOException
	{
		try {
			DatagramSocket ds = new DatagramSocket();
			InetAddress IP1 = InetAddress.getByName(strIP);
			DatagramPacket sendPacket1 = new DatagramPacket(pbuff, sendByte, IP1, iPort);
			ds.send(sendPacket1);
			ds.close();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (SocketException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
}
