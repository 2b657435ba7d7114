/*
 * Gson model of a book list response: a top-level "data" array of clsBook entries, each field
 * mapped to its JSON key. getData never returns null, and clsBook also carries local fields set
 * through setters, such as the update flag and tag copied by BookDownload's converters.
 */
package com.dordalor.gson;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class BookListJson {

	@Expose
    @SerializedName("data")
	private ArrayList<clsBook> data;
	
	public ArrayList<clsBook> getData()
	{
		// With no "data" key a new empty list is returned on each call, so items added to it are
		// not kept.
		if( data != null )
			return data;
		return new ArrayList<BookListJson.clsBook>();
	}
	
	public static class clsBook
	{
		@Expose
	    @SerializedName("bookNumber")
		private String bookNumber 							= "";
		
		@Expose
	    @SerializedName("bookName")
		private String bookName 							= "";
		
		@Expose
	    @SerializedName("bookDescription")
		private String bookDescription 						= "";
		
		@Expose
	    @SerializedName("thumbnail")
		private String thumbnail 							= "";
		
		/**
		 * Read by the dialog as a byte count and scaled to KB or MB.
		 */
		@Expose
	    @SerializedName("size")
		private int size;
		
		@Expose
	    @SerializedName("file")
		private String file 								= "";
		
		/**
		 * Has no "" default, so it is null when the JSON lacks "hash", unlike most string fields
		 * here.
		 */
		@Expose
	    @SerializedName("hash")
		private String hash;
		
		@Expose
	    @SerializedName("created_at")
		private String created_at							= "";
		
		@Expose
	    @SerializedName("updated_at")
		private String updated_at							= "";
		
		@Expose
	    @SerializedName("type")
		private String type									= "";
		
		/**
		 * Exposed as getBookId and setBookId, and used by the dialog to look up the local file and
		 * favorite record.
		 */
		@Expose
	    @SerializedName("id")
		private int id; 
			
		private boolean isNeedUpdate							= false;

		private int tag_id;
		private String tag_name								= "";
		
		public int getBookId()
		{
			return id;
		}
		
		public String getBookNumber()
		{
			return bookNumber;
		}
		
		public String getBookName()
		{
			return bookName;
		}
		
		public String getBookDescription()
		{
			return bookDescription;
		}
		
		public int getFileSize()
		{
			return size;
		}
		
		public String getThumbnail()
		{
			return thumbnail;
		}
		
		public String getCreatedAt()
		{
			return created_at;
		}
		
		public String getUpdated_at()
		{
			return updated_at;
		}
		
		public String getFileType()
		{
			return type;
		}
		
		public String getFileUrl()
		{
			return file;
		}
		
		public String getFileHash()
		{
			return hash;
		}
		
		public void setBookId(int id)
		{
			this.id = id;
		}
		
		public void setBookDescription(String description)
		{
			bookDescription = description;
		}
		
		public void setFileSize(int size)
		{
			this.size = size;
		}
		
		public void setFileType(String type)
		{
			this.type = type;
		}
		
		public void setThumbnail(String thumbnail)
		{
			this.thumbnail = thumbnail;
		}
		
		public void setCreatedAt(String createdate)
		{
			created_at = createdate;
		}
		
		public void setUpdatedAt(String updateDate)
		{
			updated_at = updateDate;
		}
		
		public void setFileUrl(String url)
		{
			file = url;
		}
		
		public void setFileHash(String hash)
		{
			this.hash = hash;
		}
		
		public void setBookName(String name)
		{
			this.bookName = name;
		}
		
		public void setTagId(int id)
		{
			tag_id = id;
		}
		
		public int getTagId()
		{
			return tag_id;
		}

		public void setTagName(String name)
		{
			tag_name = name;
		}
		
		public String getTagName()
		{
			return tag_name;
		}
		
		public void setIsNeedUpdate(boolean isNeedUpdate)
		{
			this.isNeedUpdate = isNeedUpdate;
		}
		
		public boolean getIsNeedUpdate()
		{
			return isNeedUpdate;
		}
	}
}
