/*
 * Turns Wi-Fi scan results into a binary tag report and sends it to the EPE address on UDP port
 * 8552. The constructor registers a scan-results receiver. GetAPInfo, called from the GetTagInfo
 * loop, only starts a scan; the receiver later packs the results with CompMsg and hands a copy to
 * an HttpSend thread. CompMsg writes into the shared buffer bRet and advances the static sequence
 * counter, so each message must be copied out before the next scan overwrites it.
 */
package com.example.indoornavixxyxy.Ekahau;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.example.indoornavixxyxy.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class PostTagInfo {
	
	private MainActivity m_Activity;
	private String m_strEpeIP;
	private String m_strMacAddr;
	private List<WifiConfiguration> wifiConfigList;
	/**
	 * Stays 0xff until the battery receiver stores a level, and is written once into every
	 * message.
	 */
	private byte m_bPowerLevel = (byte) 0xff;
	private short m_sScanCh = 0x3fff;
	private byte[] bRet = new byte[4096];
	/**
	 * Static, so all instances share one sequence. The two bytes written carry its 16-bit pattern,
	 * which cycles through 65536 values.
	 */
	private static short s_seq = 1;
	List<String> m_lScanAps = new ArrayList<String>();

	public PostTagInfo(MainActivity act,String strmac) {
		m_Activity = act;
		m_strMacAddr = strmac;
		AddWifiScan();
	}

	public void SetEPEIP(String strEPE) {
		m_strEpeIP = strEPE;
	}

	private void AddBatteryChanged() {
		IntentFilter sif = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		BroadcastReceiver wreceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent arg1) {
				m_bPowerLevel = (byte)arg1.getIntExtra("level", -1);
			}
		};
		m_Activity.registerReceiver(wreceiver, sif);
	}
	
	private void AddWifiScan() {
		IntentFilter sif = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		BroadcastReceiver wreceiver = new BroadcastReceiver() {
			public void onReceive(Context c, Intent intent) {
				WifiManager mWifiManager = (WifiManager) c.getSystemService(Service.WIFI_SERVICE);
				WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
				if(wifiInfo != null){
					wifiInfo.getSSID();
					List<ScanResult> list = mWifiManager.getScanResults();
					int ret = CompMsg(list);
					// Only the filled prefix is copied, so the send thread is unaffected when the
					// next scan refills bRet.
					new HttpSend(Arrays.copyOf(bRet, ret), ret, m_strEpeIP, 8552).start();
				}
			}
		};
		m_Activity.registerReceiver(wreceiver, sif);
	}
	@SuppressLint("NewApi")
	public int CompMsg(List<ScanResult> list) {
		int index = 0;
		Date now = new Date();
		long lnow = now.getTime();
		int i = 0;
		int ilenindex = 0;
		bRet[index++] = 0x45;
		bRet[index++] = 0x4c;
		bRet[index++] = 0x50;
		bRet[index++] = 0x0;
		bRet[index++] = 0;
		bRet[index++] = 0x02;
		bRet[index++] = 0;
		bRet[index++] = 1;
		bRet[index++] = (byte) (s_seq >> 8);
		bRet[index++] = (byte) (s_seq & 0xff);
		s_seq++;
		// Low 32 bits of the current time in milliseconds, most significant byte first.
		bRet[index++] = (byte) ((lnow >> 24)&0xff);
		bRet[index++] = (byte) ((lnow >> 16)&0xff);
		bRet[index++] = (byte) ((lnow >> 8)&0xff);
		bRet[index++] = (byte) (lnow&0xff);
		
		// two bytes reserved for the payload length, filled in at the end
		ilenindex = index;
		index += 2;
			for( i = 0;i<6;i++){
			// Expects a MAC such as "aa:bb:cc:dd:ee:ff": characters 0 and 1, 3 and 4, up to 15 and
			// 16, each parsed as one hex byte.
			String str = m_strMacAddr.substring(i * 3, i * 3 + 2);
			bRet[index++] = (byte) Integer.parseInt(str, 16);
		}
		bRet[index++] = 3;
		bRet[index++] = (byte) 0xe8;
		bRet[index++] = 0;
		bRet[index++] = m_bPowerLevel;
		bRet[index++] = 1;
		bRet[index++] = 0;
		bRet[index++] = 0;
		bRet[index++] = 3;
		bRet[index++] = (byte) (m_sScanCh >> 8 &0xff);
		bRet[index++] = (byte) (m_sScanCh &0xff);
		m_lScanAps.clear();
		int icount = list.size();
		// The cap counts scanned results, not distinct entries, so at most 60 entries are written
		// and the message never exceeds 32 + 60 × 16 = 992 bytes of the 4096-byte buffer.
		if(icount > 60){
			icount = 60;
		}
		// one entry per distinct access point: BSSID, signal level, flags, timestamp
		for(i = 0;i<icount;i++){
			ScanResult sr = list.get(i);
			if(m_lScanAps.contains(sr.BSSID)){
				continue;
			}else{
				m_lScanAps.add(sr.BSSID);
			}
			for(int j = 0;j<6;j++){
				String str = sr.BSSID.substring(j * 3, j * 3 + 2);
				bRet[index++] = (byte) Integer.parseInt(str, 16);
			}
			// Signal level as a 16-bit two's complement value; -67 becomes 0xFF 0xBD.
			bRet[index++] = (byte) (sr.level >> 8&0xff);
			bRet[index++] = (byte) (sr.level &0xff);
			
			bRet[index++] = 0;
			bRet[index++] = 0;
			bRet[index++] = 0;
			bRet[index++] = 1;
			
			bRet[index++] = (byte) ((lnow >> 24)&0xff);
			bRet[index++] = (byte) ((lnow >> 16)&0xff);
			bRet[index++] = (byte) ((lnow >> 8)&0xff);
			bRet[index++] = (byte) (lnow&0xff);
		}
		// Counts everything after the length field. Two distinct access points give index 32 + 2 ×
		// 16 = 64 and a length of 48.
		int len = index - 16;
		bRet[ilenindex++] = (byte) (len >> 8 &0xff);
		bRet[ilenindex++] = (byte) (len &0xff);
		return index;
	}

	public void GetAPInfo() {
		WifiManager wm = (WifiManager)m_Activity.getSystemService(Service.WIFI_SERVICE);
		// Turns Wi-Fi on if needed and requests a scan; the results arrive later through the
		// receiver registered in AddWifiScan.
		wm.setWifiEnabled(true);
		wm.startScan();
		
	}
}
