/*
 * Persisted form of an error log entry, holding a nullable time stamp plus type and message
 * strings. ECDBFactory copies these fields to and from Issue when issues are stored and loaded.
 */
package com.dalrorel.database;

public class DBIssue {

    private Long time_stamp;
    private String issue_type;
    private String issue_message;

    public DBIssue(){

    }

    public String getIssue_message() {
        return this.issue_message;
    }

    public void setIssue_message(String issue_message) {
        this.issue_message = issue_message;
    }

    public String getIssue_type() {
        return this.issue_type;
    }

    public void setIssue_type(String issue_type) {
        this.issue_type = issue_type;
    }

    public Long getTime_stamp() {
        return this.time_stamp;
    }

    public void setTime_stamp(Long time_stamp) {
        this.time_stamp = time_stamp;
    }

    /**
     * Fills all three fields at once. The empty constructor leaves them null until the setters
     * run.
     */
    public DBIssue(Long time_stamp, String issue_type, String issue_message) {
        this.time_stamp = time_stamp;
        this.issue_type = issue_type;
        this.issue_message = issue_message;
    }
}
