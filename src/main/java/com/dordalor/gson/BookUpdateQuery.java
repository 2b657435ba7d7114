/*
 * Request body listing book id and updated_at pairs under "books"; setBooks appends to the list
 * rather than replacing it, so repeated calls accumulate entries.
 */
package com.dordalor.gson;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class BookUpdateQuery {
	@Expose
	@SerializedName("books")
	private ArrayList<clsUpdateBook> books						= new ArrayList<clsUpdateBook>();
	
	public void setBooks(ArrayList<clsUpdateBook> bookarr)
	{
		books.addAll(bookarr);
	}
	
	static public class clsUpdateBook
	{
		@Expose
	    @SerializedName("book_id")
		private String book_id;
		
		@Expose
	    @SerializedName("updated_at")
		private String updated_at;	
		
		public void setBookId(String bookId)
		{
			book_id = bookId;
		}
		
		public void setUpdatedAt(String date)
		{
			updated_at = date;
		}
	}
}
