/*
 * Holds one favorite book's values in plain fields that are read and written only through matching
 * getters and setters, with no checks or conversions. Either constructor may be used. The empty
 * one leaves every field at its Java default: null for the id and the text fields, 0 for the
 * numbers. The full one takes all thirteen values in field order. Dates, hash and paths stay as
 * the text they were given.
 */
package com.dordalor.database;

/**
 * Database row for one favorite book, mirrored column by column with clsBook through
 * ECDBFactory. The id is the row key; a new row gets it on insert.
 */
public class DBFavorite {

    /**
     * Boxed Long, unlike the int fields, so a row that has no key yet holds null here.
     */
    private Long id;
    private int book_id;
    private String book_name;
    private String book_description;
    /**
     * Plain int, so a size that was never given reads as 0 rather than null, and the largest size
     * it can hold is Integer.MAX_VALUE.
     */
    private int file_size;
    private String thumbnail;
    /**
     * Both timestamps are kept as the text given; nothing here parses them or checks their format.
     */
    private String created_at;
    private String updated_at;
    private String download_url;
    private String file_type;
    private String hash;
    private String file;
    private int tag_id;

    public DBFavorite() {
    }

    /**
     * Arguments follow the field order exactly. Ints and Strings are mixed, so swapping two String
     * arguments still compiles; keep callers in this order.
     */
    public DBFavorite(Long id, int book_id, String book_name, String book_description, int file_size, String thumbnail, String created_at, String updated_at, String download_url, String file_type, String hash, String file, int tag_id) {
        this.id = id;
        this.book_id = book_id;
        this.book_name = book_name;
        this.book_description = book_description;
        this.file_size = file_size;
        this.thumbnail = thumbnail;
        this.created_at = created_at;
        this.updated_at = updated_at;
        this.download_url = download_url;
        this.file_type = file_type;
        this.hash = hash;
        this.file = file;
        this.tag_id = tag_id;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getBook_id() {
        return this.book_id;
    }

    public void setBook_id(int book_id) {
        this.book_id = book_id;
    }

    public String getBook_name() {
        return this.book_name;
    }

    public void setBook_name(String book_name) {
        this.book_name = book_name;
    }

    public String getBook_description() {
        return this.book_description;
    }

    public void setBook_description(String book_description) {
        this.book_description = book_description;
    }

    public int getFile_size() {
        return this.file_size;
    }

    public void setFile_size(int file_size) {
        this.file_size = file_size;
    }

    public String getThumbnail() {
        return this.thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getCreated_at() {
        return this.created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getUpdated_at() {
        return this.updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public String getDownload_url() {
        return this.download_url;
    }

    public void setDownload_url(String download_url) {
        this.download_url = download_url;
    }

    public String getFile_type() {
        return this.file_type;
    }

    public void setFile_type(String file_type) {
        this.file_type = file_type;
    }

    public String getHash() {
        return this.hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getFile() {
        return this.file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    /**
     * An int like book_id, so a tag that was never set reads as 0.
     */
    public int getTag_id() {
        return this.tag_id;
    }

    public void setTag_id(int tag_id) {
        this.tag_id = tag_id;
    }
}
