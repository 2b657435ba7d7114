/*
 * Gson models for book search: the response gives a "result" string and a "data" list of tag
 * groups, each holding its books. clsSearch is the request body with api_token and book_name.
 */
package com.dordalor.gson;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class BookSearch {
	@Expose
	@SerializedName("result")
	private String result;
	
	@Expose
    @SerializedName("data")
	private ArrayList<clsBookSearch> data;
	
	public ArrayList<clsBookSearch> getData()
	{
		if( data != null )
			return data;
		return new ArrayList<clsBookSearch>();
	}
	
	public static class clsBookSearch
	{
		@Expose
	    @SerializedName("tag_id")
		private int tag_id;
		
		@Expose
	    @SerializedName("tag_name")
		private String tag_name;	
		
		@Expose
	    @SerializedName("books")
		private ArrayList<BookListJson.clsBook> books;

		public int getTagId() {
			return tag_id;
		}

		public String getTagName() {
			return tag_name;
		}

		/**
		 * Unlike getData, returns null when the JSON has no "books" key.
		 */
		public ArrayList<BookListJson.clsBook> getBooks() {
			return books;
		}
	}
	
	public static class clsSearch
	{
		@Expose
		@SerializedName("api_token")
		private String  api_token;
		
		@Expose
		@SerializedName("book_name")
		private String book_name;
		
		public void setBookName(String bookname)
		{
			book_name = bookname;
		}
		
		
		public void setToken(String token)
		{
			api_token = token;
		}
	}
	


}
