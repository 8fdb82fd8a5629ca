/*
 * Fetches the position of this device's tag from an HTTP server and reduces it to "map|x|y".
 * SetEPEIP must run first: it builds the query URL on port 8550 from the server address and the
 * MAC fixed at construction, and its three-argument form also replaces the credentials.
 * GetTagPosInfo performs the authenticated GET through GetResponseXML and cuts the values out of
 * the reply by plain string search.
 */
package com.example.indoornavixxyxy.Ekahau;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpGetMsg {

	String m_strURL = "";
	String m_strMac = "";
	String m_strUser = "admin";
	String m_strPassword = "admin";
	
	public HttpGetMsg(String strmac) {
		m_strMac = strmac;
	}

	public void SetEPEIP(String strEPE, String user, String password) {
		m_strURL = "http://"+strEPE+":8550/epe/pos/taglist?fields=posgood&mac="+m_strMac;
		m_strUser = user;
		m_strPassword = password;
	}

	/**
	 * Keeps the current credentials; only the URL is rebuilt.
	 */
	public void SetEPEIP(String strEPE) {
		m_strURL = "http://"+strEPE+":8550/epe/pos/taglist?fields=posgood&mac="+m_strMac;
	}

	public String GetTagPosInfo(){
		String ret = null;
		try {
			ret = GetResponseXML(m_strURL, m_strUser, m_strPassword);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		// A tag that is not located yet has no position in the reply.
		if(ret != null && ret.indexOf("</posx>") < 0){
			return null;
		}
		if(ret != null){
			int index1 = 0,index2 ;
			String str = null;
			String strMap = null;
			// Takes the text between the first opening and closing tag. For example,
			// <posx>120</posx><posy>45</posy><posmapname>floor1</posmapname> yields
			// "floor1|120|45". A non-integer coordinate makes parseInt throw, and that exception
			// leaves this method.
			index1 = ret.indexOf("<posx>");
			index1 = index1 + "<posx>".length();
			index2 = ret.indexOf("</posx>");
			str = ret.substring(index1, index2);
			int x = Integer.parseInt(str);
			
			index1 = ret.indexOf("<posy>");
			index1 = index1 + "<posy>".length();
			index2 = ret.indexOf("</posy>");
			str = ret.substring(index1, index2);
			int y = Integer.parseInt(str);
			
			index1 = ret.indexOf("<posmapname>");
			index1 = index1 + "<posmapname>".length();
			index2 = ret.indexOf("</posmapname>");
			str = ret.substring(index1, index2);
			strMap = str;
			ret = String.format("%s|%d|%d", strMap, x,y);
		}
		
		return ret;
	}
	
	
	public static String GetResponseXML(String urlStr,String username,String password) 
			throws ClientProtocolException, IOException{   
			    
			    URL url = new URL(urlStr);   										
			    UsernamePasswordCredentials upc = new UsernamePasswordCredentials(username, password);  
			    String strHost = url.getHost();
			    int iPort = url.getPort();
			    // Credentials are scoped to the URL's host and explicit port, so they are offered
			    // only to that server.
			    AuthScope as = new AuthScope(strHost, iPort);
			    BasicCredentialsProvider bcp = new BasicCredentialsProvider();   
			    bcp.setCredentials(as, upc);   
			    DefaultHttpClient client = new DefaultHttpClient();   
			    client.setCredentialsProvider(bcp); 
			    HttpGet hg = new HttpGet(urlStr);
			    try {
			    // Any status other than 200 returns null. A 200 body is read line by line and
			    // joined without line breaks.
			    HttpResponse hr = client.execute(hg);   
			    if(hr.getStatusLine().getStatusCode() == 200){   
			      StringBuilder builder = new StringBuilder();   
			      BufferedReader reader = new BufferedReader(new InputStreamReader(hr.getEntity().getContent()));   
			      for(String s = reader.readLine();s != null;s = reader.readLine()){   
				  builder.append(s);    
				}   
				reader.close();
				return builder.toString();   
			    } 
			    return null; 
			    } finally {
			    	// Runs on every exit, including a return or a thrown exception, and releases
			    	// the client's connections.
			    	client.getConnectionManager().shutdown();
			    }
			}  
}
