/*
 * Loads a run mode and three scale factors into static fields when it is constructed. Without
 * s_bLic set, it reads the bundled asset copy. With it set, it first tries a file on external
 * storage and falls back to the asset if that read fails, and s_bCfgType records whether the
 * external file was used. Both readers expect four key:value lines in the order run mode, then the
 * three scales.
 */
package com.example.indoornavixxyxy;

import android.content.res.Resources;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ScaleConfig {
	public static boolean s_bLic = false;
	public static boolean s_bCfgType = false;
	public static int s_iRunMode = 1;
	public static float[] s_fScale = null;
	
	public Resources res;
	
	public ScaleConfig(Resources resource)
	{
		res = resource;
		// A new array replaces the shared one on each construction, so any reference held to the
		// old array stops seeing updates.
		s_fScale = new float[3];
	
		if (!s_bLic) {
			ReadConfig1();
	    } else {
	    	s_bCfgType = ReadConfig();
	    	if (!s_bCfgType)
	    		ReadConfig1();
	    }
	}
  
	private boolean ReadConfig(){
		try {
			String strfile = Environment.getExternalStorageDirectory().getPath() + "/hkcguide/scalesetting.dat";
			File file=new File(strfile);
			BufferedReader sr = new BufferedReader(new FileReader(file)); 
			if (sr!=null) {
				String[] strar = sr.readLine().split(":");
				// Each line uses only its second colon-separated field; a missing colon or a
				// non-numeric value throws an unchecked exception that the IOException handler
				// does not catch.
				s_iRunMode = Integer.parseInt(strar[1]);
				strar = sr.readLine().split(":");
				s_fScale[0] = Float.parseFloat(strar[1]);
				strar = sr.readLine().split(":");
				s_fScale[1] = Float.parseFloat(strar[1]);
				strar = sr.readLine().split(":");
				s_fScale[2] = Float.parseFloat(strar[1]);
				sr.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	private boolean ReadConfig1(){
		try {
			InputStream is = res.getAssets().open("scalesetting.dat");	  
			if (is!=null) {
				InputStreamReader reader = new InputStreamReader(is, "utf-8"); 
			    BufferedReader sr = new BufferedReader(reader); 
			    String[] strar = sr.readLine().split(":");
				s_iRunMode = Integer.parseInt(strar[1]);
				strar = sr.readLine().split(":");
				s_fScale[0] = Float.parseFloat(strar[1]);
				strar = sr.readLine().split(":");
				s_fScale[1] = Float.parseFloat(strar[1]);
				strar = sr.readLine().split(":");
				s_fScale[2] = Float.parseFloat(strar[1]);
				sr.close();
				reader.close();
			}
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
}
