/*
 * Gson model of a recursive category tree: "data" holds nodes that each carry an id, a string
 * parentid, a name and child nodes. getData and getChilds return empty lists instead of null, so a
 * walk can recurse without null checks. clsStructure is a request body holding only api_token.
 */
package com.dordalor.gson;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CategoryTreeJson 
{

	@Expose
    @SerializedName("data")
	private ArrayList<clsChildren> data;
	
	public ArrayList<clsChildren> getData()
	{
		if( data != null )
			return data;
		return new ArrayList<clsChildren>();
	}

	public static class clsChildren
	{

		@Expose
	    @SerializedName("id")
		private int id;
		
		@Expose
	    @SerializedName("parentid")
		private String parentid;	

		@Expose
	    @SerializedName("name")
		private String name;	
		
		@Expose
	    @SerializedName("children")
		private ArrayList<clsChildren> children;
		
		/**
		 * Returns the node's JSON "id", read as a tag id.
		 */
		public int getTagId()
		{
			return id;
		}

		public String getParentid() {
			return parentid;
		}

		public String getTagName()
		{
			return name;
		}
		
		public ArrayList<clsChildren> getChilds()
		{
			if( children != null )
				return children;
			return new ArrayList<clsChildren>();
		}
		
	}
	
	public static class clsStructure
	{
			
		@Expose
		@SerializedName("api_token")
		private String  api_token;
		
		public void setToken(String token)
		{
			api_token = token;
		}
	}
	
}
