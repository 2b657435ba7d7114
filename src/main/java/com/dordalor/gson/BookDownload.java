/*
 * Serializable holder for one book's download record, with plain accessors and two static
 * converters that copy twelve fields to and from BookListJson.clsBook. downloadUrl is carried by
 * neither converter, so it stays "" on a converted record and is lost on the way back.
 */
package com.dordalor.gson;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BookDownload implements Serializable
{
	@Expose
    @SerializedName("book_id")
	private int book_id;
	/**
	 * Size in whatever unit the source book uses; the dialog treats the clsBook value as bytes.
	 */
	private int fileSize;
	private int tag_id;
	private String bookName 							= "";
	private String thumbnail 							= "";
	private String created_at 							= "";
	private String update_at 							= "";
	private String fileType 							= "";
	private String bookDescription						= "";
	private String downloadUrl 							= "";
	private String fileUrl								= "";
	private String fileHash 							= "";
	private boolean isNeedUpdate						= false;
	
	public BookDownload()
	{
		
	}
	
	public void setBookId(int bookId)
	{
		book_id = bookId;
	}
	
	public int getBookId()
	{
		return book_id;
	}
	
	public void setBookName(String name)
	{
		bookName = name;
	}
	
	public String getBookName()
	{
		return bookName;
	}
	
	public void setFileSize(int size)
	{
		fileSize = size;
	}
	
	public int getFileSize()
	{
		return fileSize;
	}
	
	public void setThumbnail(String url)
	{
		thumbnail = url;
	}
	
	public String getThumbnail()
	{
		return thumbnail;
	}
	
	public void setCreatedAt(String date)
	{
		created_at = date;
	}
	
	public String getCreateAt()
	{
		return created_at;
	}
	
	public void setUpdateAt(String date)
	{
		update_at = date;
	}
	
	public String getUpdateAt()
	{
		return update_at;
	}
	
	public void setFileType(String type)
	{
		fileType = type;
	}
	
	public String getFileType()
	{
		return fileType;
	}
	
	public String getBookDescription()
	{
		return bookDescription;
	}
	
	public void setBookDescription(String description)
	{
		bookDescription = description;
	}
	
	/**
	 * Unlike the other setters, returns the argument after storing it.
	 */
	public String setUrl(String url)
	{
		downloadUrl = url;
		return url;
	}
	
	public String getUrl()
	{
		return downloadUrl;
	}
	
	public void setFileUrl(String url)
	{
		fileUrl = url;
	}
	
	public String getFileHash()
	{
		return fileHash;
	}
	
	public void setFileHash(String hash)
	{
		fileHash = hash;
	}
	
	public void setIsNeedUpdate(boolean flag)
	{
		isNeedUpdate = flag;
	}
	
	public boolean getIsNeedUpdate()
	{
		return isNeedUpdate;
	}
	
	public String getFileUrl()
	{
		return fileUrl;
	}
	
	public int getTag_id() {
		return tag_id;
	}

	public void setTag_id(int tag_id) {
		this.tag_id = tag_id;
	}

	/**
	 * clsBook's bookNumber and tag_name keep their defaults; a null dl throws
	 * NullPointerException.
	 */
	public static com.dordalor.gson.BookListJson.clsBook downloadToBook(BookDownload dl)
	{
		com.dordalor.gson.BookListJson.clsBook book = new com.dordalor.gson.BookListJson.clsBook();
		book.setBookName(dl.getBookName());
		book.setBookId(dl.getBookId());
		book.setFileType(dl.getFileType());
		book.setBookDescription(dl.getBookDescription());
		book.setFileSize(dl.getFileSize());
		book.setThumbnail(dl.getThumbnail());
		book.setCreatedAt(dl.getCreateAt());
		book.setUpdatedAt(dl.getUpdateAt());
		book.setFileUrl(dl.getFileUrl());
		book.setFileHash(dl.getFileHash());	
		book.setIsNeedUpdate(dl.getIsNeedUpdate());
		book.setTagId(dl.getTag_id());
		return book;
	}
	
	/**
	 * bookNumber and tag_name are dropped here, so a round trip through BookDownload loses them.
	 */
	public static BookDownload bookToDownload(com.dordalor.gson.BookListJson.clsBook book)
	{
		BookDownload dl = new BookDownload();
		dl.setBookName(book.getBookName());
		dl.setBookId(book.getBookId());
		dl.setFileType(book.getFileType());
		dl.setBookDescription(book.getBookDescription());
		dl.setFileSize(book.getFileSize());
		dl.setThumbnail(book.getThumbnail());
		dl.setCreatedAt(book.getCreatedAt());
		dl.setUpdateAt(book.getUpdated_at());
		dl.setFileUrl(book.getFileUrl());
		dl.setFileHash(book.getFileHash());
		dl.setIsNeedUpdate(book.getIsNeedUpdate());
		dl.setTag_id(book.getTagId());
		return dl;
	}
	
}
