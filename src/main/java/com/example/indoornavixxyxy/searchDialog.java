/*
 * Activity that collects book search criteria from four text fields. Once at least one field is
 * non-empty, it returns all four to its caller as extras with result code 21 and closes.
 */
package com.example.indoornavixxyxy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class searchDialog extends Activity{

	private Button searchButton;
	private EditText et_bookname,et_barcode,et_callid,et_author;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchdialog);
		
		searchButton = (Button)findViewById(R.id.button_search);
		et_bookname = (EditText)findViewById(R.id.editText_name);
		et_barcode = (EditText)findViewById(R.id.editText_barcode);
		et_callid = (EditText)findViewById(R.id.editText_callid);
		et_author = (EditText)findViewById(R.id.editText_author);
		
		searchButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				String name = et_bookname.getText().toString();
				String barcode = et_barcode.getText().toString();
				String callid = et_callid.getText().toString();
				String author = et_author.getText().toString();
				
				// This intent only carries data back through setResult; it is not used to start
				// MainActivity.
				Intent i = new Intent(searchDialog.this, MainActivity.class);
				Bundle b = new Bundle();
				// If all four fields are empty, the click does nothing and the screen stays open;
				// otherwise every field is sent, empty ones included, so the receiver always finds
				// all four keys.
				if (name.length()>0||barcode.length()>0||callid.length()>0||author.length()>0)
				{
					b.putString("bookname", name);
					b.putString("barcode", barcode);
					b.putString("callid", callid);
					b.putString("author", author);
					i.putExtras(b);
					setResult(21, i);
					finish();
				}
				
			}
		});
		
	}
}
