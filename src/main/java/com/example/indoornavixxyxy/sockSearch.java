/*
 * Looks up books on a server over a TCP text protocol and leaves the matches in the static list
 * s_lbook. GetBookInfo sends one GBK-encoded, pipe-separated request to port 8899, gathers reply
 * lines until one ends with the end marker, and splits the result into bookInfo records. It
 * returns the record count, -1 for an unknown host, or -2 for any other I/O failure, including the
 * 20 s read timeout or a reply without the end marker. Each new search, and each call to
 * RemoveBookList, discards the previous results.
 */
package com.example.indoornavixxyxy;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public class sockSearch {
	static public List<bookInfo> s_lbook = null;
	String _bookname;
	String _author;
	String _barcode;
	String _callid;
	String _serverip;
	
	public sockSearch(String bookname, String barcode, String callid,
			String author, String serverip) {
		_serverip = serverip;
		_bookname = bookname;
		_author = author;
		_barcode = barcode;
		_callid = callid;
		s_lbook = null;
	}

	public int GetBookInfo() {
		RemoveBookList();
		try {
			Socket socket = new Socket(_serverip, 8899);
			socket.setSoTimeout(20000);
			DataInputStream dataIS = new DataInputStream(socket.getInputStream());
			InputStreamReader inSR = new InputStreamReader(dataIS, "GBK");
			BufferedReader br = new BufferedReader(inSR);
			
			DataOutputStream dataOS = new DataOutputStream(socket.getOutputStream());
			OutputStreamWriter outSW = new OutputStreamWriter(dataOS, "GBK");  
			BufferedWriter bw = new BufferedWriter(outSW);  
			// request: FFFF|1|barcode|callid|bookname|author|EEEE|
			String info = "FFFF|1|";
			info += _barcode;
			info += "|";
			info += _callid;
			info += "|";
			info += _bookname;
			info += "|";
			info += _author;
			info += "|";
			info += "EEEE|";
			bw.write(info);  
			bw.flush();
			String strmsg = "";
			// readLine drops line breaks, so the pieces are joined directly and the end marker
			// must close a line.
			while(true){
				String reply = br.readLine();
				if(reply != null){
					strmsg += reply;
					if(reply.endsWith("EEEE|")){
						break;
					}
				}else{
					// the server closed the connection before the end marker
					break;
				}
			}
			inSR.close();
			dataIS.close();
			dataOS.close();
			socket.close();
			if(!strmsg.endsWith("EEEE|")){
				return -2;
			}
			s_lbook = new ArrayList<bookInfo>();
			// reply holds records of seven fields each, after a two-field header
			String [] lbis = strmsg.split("\\|");
			int iwidth = 7;
			// String.split drops the trailing empty piece but keeps the end-marker piece. A reply
			// of two header fields, k records and the marker therefore splits into 7k + 3 pieces;
			// for example, 10 pieces give one record, read from indexes 2 through 8.
			int asize = lbis.length > 2 ? (lbis.length - 2) / iwidth : 0;
			for(int i = 0; i < asize; i++){
				bookInfo infobk = new bookInfo();
				infobk.barcode =lbis[i*iwidth+1+1];
				infobk.callid = lbis[i*iwidth+2+1];
				infobk.bookname = lbis[i*iwidth+3+1];
				infobk.author = lbis[i*iwidth+4+1];
				infobk.frameid = lbis[i*iwidth+5+1];
				infobk._status = lbis[i*iwidth+6+1];
				infobk._position = lbis[i*iwidth+7+1];
				s_lbook.add(infobk);
			}
			return s_lbook.size();
		} catch (UnknownHostException e) {
			e.printStackTrace();
			return -1;
		} catch (IOException e) {
			e.printStackTrace();
			return -2;
		}
	}
    
	/**
	 * Does nothing when the list is already null.
	 */
	public static void RemoveBookList() {
		if(s_lbook != null){
			s_lbook.clear();
			s_lbook = null;
		}
	}
}
