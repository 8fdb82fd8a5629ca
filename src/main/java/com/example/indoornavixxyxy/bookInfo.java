/*
 * Package-visible fields for one book record, read directly by the search result list.
 */
package com.example.indoornavixxyxy;

public class bookInfo {
	String bookname;
	String author;
	String barcode;
	String callid;
	String _status;
	String frameid;
	String _position;
}
