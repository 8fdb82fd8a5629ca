/*
 * Shows the book list held in sockSearch.s_lbook as a styled list and returns the tapped book to
 * its caller. Each bookInfo becomes a map of labelled display strings, bound to the booklist
 * layout through a SimpleAdapter subclass that shades on-loan rows grey. Tapping a row sends that
 * book's raw fields back with result code 20 and finishes. If the shared list is null, no adapter
 * is set and nothing is shown.
 */
package com.example.indoornavixxyxy;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class searchresult extends ListActivity {
	 ListView mListView = null;  
	 public List<bookInfo>  m_listbooks;
	 ArrayList<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
	@Override  
	protected void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);
	      
		// Rows are built in list order, so a position in the view is the same index in
		// m_listbooks.
		m_listbooks = sockSearch.s_lbook;
	      
	    if (m_listbooks != null)
	    {
	    	 mListView = this.getListView();  
	    	 
	    	 mListView.setBackgroundColor(Color.WHITE);
	         mListView.setDivider(new ColorDrawable(Color.rgb(0, 127, 255)));  
	         mListView.setDividerHeight(2);  

	         int length = m_listbooks.size();
	     	for(int i = 0; i < length; ++i){
	   		 Map<String, Object> item = new HashMap<String, Object>();
	   		 bookInfo info = m_listbooks.get(i);
	   		 // Rows are numbered from 1, so the first book shows as " 1:" followed by its name.
	   		 item.put("bookname", " "+(i+1)+":"+info.bookname);
	   		 item.put("author", "  作者:"+info.author);
	   		 item.put("barcode", "  条码:"+info.barcode);
	   		 item.put("callid", "  索书号:"+info.callid);
	   		 item.put("frameid", "  架位号:"+info.frameid);
	   		 // Status code "2" is shown as on loan and any other value as in the library; a null
	   		 // status throws here.
	   		 if (info._status.equals("2"))
	   		 item.put("status", "  状态:外借");
	   		 else item.put("status", "  状态:在馆");
	   		 mData.add(item);
	   	  }  
	     	 
	     	MyCustomAdapter adapter = new MyCustomAdapter(this,  
	                mData, R.layout.booklist, new String[] { "bookname", "author","barcode", "callid", 
			     		"frameid", "status" }, new int[] { R.id.bookname, R.id.author,R.id.barcode,  
			                R.id.callid, R.id.frameid,  
			                R.id.status });

	        setListAdapter(adapter); 
	        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view,
						int position, long id) {
					bookInfo pinfo = m_listbooks.get(position);
					Intent i = new Intent(searchresult.this, MainActivity.class);
					Bundle b = new Bundle();
				  b.putString("bookname", pinfo.bookname);
				  b.putString("author", pinfo.author);
				  b.putString("barcode", pinfo.barcode);
				  b.putString("callid", pinfo.callid);
				  b.putString("frameid", pinfo.frameid);
				  // The raw status code and position are returned, not the display labels.
				  b.putString("status", pinfo._status);
					b.putString("location", pinfo._position);
					i.putExtras(b);
					setResult(20, i);
			    
					finish();
				}
			});
	    }
	}
	
	private class MyCustomAdapter extends SimpleAdapter {  
	    public MyCustomAdapter(Context context,  
	            ArrayList<Map<String, Object>> mData, int resource,  
	            String[] from, int[] to) {  
	        super(context, mData, resource, from, to);  
	    }
	    
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {  
	        // Passing null instead of convertView builds a fresh row every time, so a grey
	        // background set for an on-loan row never stays on a reused row for an in-library
	        // book.
	        View view = super.getView(position, null, parent);
	        TextView vv = (TextView) view.findViewById(R.id.status);
	        // grey out books that are on loan
	        if (vv.getText().toString().endsWith("外借")) {
	        	view.setBackgroundColor(Color.LTGRAY);
	        }
	          
	        return view;  
	    }  
	}
}
