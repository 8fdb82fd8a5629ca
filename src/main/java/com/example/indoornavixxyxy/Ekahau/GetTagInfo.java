/*
 * Keeps a tag device reporting in a background loop. The constructor reads server addresses and
 * credentials from shared preferences, builds PostTagInfo and HttpGetMsg around the device's Wi-Fi
 * MAC, and binds the UDP socket that sendMessage uses. Each pass of run sends an "ip|mac" status
 * datagram to the EMM address, waits briefly for a reply whose text goes to the activity's
 * handler, then asks PostTagInfo for a fresh Wi-Fi scan, whose results PostTagInfo sends itself.
 * SetEPEIP pushes a new EPE address to both helpers.
 */
package com.example.indoornavixxyxy.Ekahau;

import FentaTra.MapRectInfo;

import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Message;

import com.example.indoornavixxyxy.MainActivity;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public class GetTagInfo extends Thread {
	public static int s_ireadsuccess = 0;

	public static int s_ireadnull = 0;
	/**
	 * Read once in the constructor; PostTagInfo parses it as six two-digit hex groups spaced three
	 * characters apart.
	 */
	String strMac = "";
	
	PostTagInfo m_pPostTagInfo = null;
	HttpGetMsg m_pGetTagInfo = null;
	MainActivity m_Activity;
	
	private String strEPEIP;
	private String strEMMIP;
	DatagramSocket m_ds = null;
	MapRectInfo m_MapRect = new MapRectInfo();
	public GetTagInfo(MainActivity act) {
		m_Activity = act;
		strMac = GetMacAddr();
		SharedPreferences sp = m_Activity.getSharedPreferences("MySP",Context.MODE_PRIVATE);
		strEPEIP = sp.getString("EPC_IP", "203.0.113.11");
		strEMMIP = sp.getString("EMM_IP", "203.0.113.12");
		
		String struser = sp.getString("EPC_USER", "admin");
		String strpass = sp.getString("EPC_PASSWORD", "admin");
		// Both helpers must exist before SetEPEIP runs, because it forwards the address to each of
		// them.
		m_pPostTagInfo = new PostTagInfo(m_Activity, strMac);
		m_pGetTagInfo = new HttpGetMsg(strMac);
		SetEPEIP(strEPEIP, struser, strpass);    
		try {
			// Fixed local port 1234 receives the replies, and the 2 s timeout bounds each wait in
			// receive. If binding fails, the error is only printed.
			m_ds = new DatagramSocket(1234);
			m_ds.setSoTimeout(2000);
		} catch (SocketException e) {
			e.printStackTrace();
		}

	}
	
	public void run() {
		while (true) {
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			String strip = GetLocalIpAddress();
			if(strip != null){
				// message type 1, total length, then "ip|mac"
				String strmsg1 = strip + "|" + strMac;
				byte []data1 = strmsg1.getBytes();
				byte[] data = new byte[data1.length+2];
				data[0] = 1;
				// Total length including the two header bytes, with only the low eight bits kept:
				// a 26-byte text gives 28.
				data[1] = (byte)data.length;
				System.arraycopy(data1, 0, data, 2, data1.length);
				try { 
					sendMessage(data, data.length, strEMMIP, 6789);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			m_pPostTagInfo.GetAPInfo();
		}
	}
	
	
	public void sendMessage(byte[] pbuff, int sendByte, String strIP, int iPort) throws IOException
	{
		try {
			InetAddress IP1 = InetAddress.getByName(strIP);
			DatagramPacket sendPacket1 = new DatagramPacket(pbuff, sendByte, IP1, iPort);
			m_ds.send(sendPacket1);
			byte[] bytes = new byte[512];
			DatagramPacket inputPacket = new DatagramPacket(bytes, bytes.length);
			// A timeout here is an IOException subclass, so it is printed below and the loop
			// retries on its next pass.
			m_ds.receive(inputPacket);
			byte []pbyte = inputPacket.getData();
			int len = inputPacket.getLength();
			// Accepted only when the unsigned second byte equals the received length, so replies
			// over 255 bytes never pass. Type 2 text goes to the handler as what 1, and other
			// types are dropped.
			if((pbyte[1] & 0xff) == len){
				switch (pbyte[0]) {
				case 2:
					String strmsg = null;
					try {
						strmsg = new String(pbyte, 2, len-2, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					if(strmsg != null){
						Message m = new Message();
						m.what = 1;
						m.obj = strmsg;
						m_Activity.mHandler.sendMessage(m);
					}
					break;
				default:
					break;
				}
			}
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (SocketException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private String GetMacAddr() {
		WifiManager wifi = (WifiManager) m_Activity.getSystemService(Service.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}
	
    private String GetLocalIpAddress(){   
    	String s;   
    	WifiManager wifi = (WifiManager)m_Activity.getSystemService(Service.WIFI_SERVICE);   
    	WifiInfo info = wifi.getConnectionInfo();   
    	if (info != null) {   
    		int ipAddr = info.getIpAddress();   
    		s = String.format("%d.%d.%d.%d",   
    		   (ipAddr & 0xff),   
    		   (ipAddr>>8 & 0xff),   
    		   (ipAddr>>16 & 0xff),   
    		   (ipAddr>>24 & 0xff));   
    	}else{   
    		s = null;   
    	}   
    	return s;   
    }   

	public String GetEPEIP() {
		return strEPEIP;
	}

	public void SetEPEIP(String strEPE) {
		strEPEIP = strEPE;
		m_pPostTagInfo.SetEPEIP(strEPEIP);
		m_pGetTagInfo.SetEPEIP(strEPEIP);
	}

	public void SetEPEIP(String strEPE, String struser, String strpass) {
		strEPEIP = strEPE;
		m_pPostTagInfo.SetEPEIP(strEPEIP);
		m_pGetTagInfo.SetEPEIP(strEPEIP, struser, strpass);
	}
	
	/**
	 * True only when a single ping exits with status 0. A launch failure or an interruption gives
	 * false.
	 */
	private boolean pinghost(String strip){
		  boolean result = false;
		  Process ping;
		  try {
			  ping = Runtime.getRuntime().exec("ping -c 1 -w 100 "
			    + strip);
			  try {
				  int status = ping.waitFor();
				  if (status == 0) {
					  result = true;
				  }
			  } catch (InterruptedException e) {
				  e.printStackTrace();
			  }
		  } catch (IOException e1) {
		  }
		  return result;
	}

}
