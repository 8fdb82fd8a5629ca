/*
 * Checks whether the license key saved in the app's shared preferences matches a ten-hex-digit
 * code derived from the device's Wi-Fi MAC address; it only reads state and stores nothing.
 */
package com.example.indoornavixxyxy;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class LicenseAct {
	private MainActivity m_Activity;
	
	public LicenseAct(MainActivity act)
	{
		m_Activity = act;
	}
	
	private String GetMacAddr() {
		WifiManager wifi = (WifiManager)m_Activity.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}
  
	public boolean CheckLicense() {
	  boolean bRet = false;
	  SharedPreferences sp = m_Activity.getSharedPreferences("MySP", 0);
	  String strLicense = sp.getString("LicenseKey", "");
	  
	  String strMac = GetMacAddr();
	  // Lowercases the address and turns colons into dashes so it splits into six hex byte
	  // strings; fewer than six parts makes the parsing loop below throw.
	  String[] m_pstr = strMac.toLowerCase().replace(":", "-").split("-");
	      
	  int pia[] = new int[6];
	  for (int i=0; i<6; i++)
	    pia[i] = Integer.parseInt(m_pstr[i], 16);
	  int piresult[] = new int[5];
	      
	  piresult[0] = (pia[0]>>1)+(pia[1]>>2)-(pia[4]>>8)+(pia[5]>>2);
	  piresult[1] = (pia[5]>>6)+(pia[3]>>3)-(pia[2]>>7)+(pia[1]>>1);
	  piresult[2] = (pia[4]>>2)+(pia[4]>>3)-(pia[3]>>5)+(pia[1]>>1);
	  piresult[3] = (pia[2]>>6)+(pia[2]>>4)-(pia[1]>>6)+(pia[4]>>3);
	  piresult[4] = (pia[2]>>5)+(pia[4]>>4)-(pia[1]>>3)+(pia[1]>>2);
	     
	  // Only the last two hex digits of each of the five results are kept, so the expected key is
	  // always ten characters long.
	  String ret = "";
	  for (int i=0; i<5; i++) {
	    String str = Integer.toHexString(piresult[i]);
	    if (str.length()<2)
	      str +="0";
	    ret += str.substring(str.length()-2);
	  }
	
	  if (strLicense.equals(ret)) {
	    bRet = true;
	  }
	
	  return bRet;
	}
}
