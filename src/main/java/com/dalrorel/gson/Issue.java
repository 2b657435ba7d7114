/*
 * Serializable error log entry with a type, a message and a time stamp. ECDBFactory converts it to
 * and from DBIssue for storage.
 */
package com.dalrorel.gson;

import java.io.Serializable;

public class Issue implements Serializable {

    private Long time_stamp ;
    private String issue_type ;
    private String issue_message ;

    public Issue() {}

    /**
     * Leaves the time stamp null until setTimeStamp is called.
     */
    public Issue(final String type, final String msg) {
        issue_type = type ;
        issue_message = msg ;
    }

    public Long getTimeStamp() {return time_stamp ;}
    public String getIssueType() {return issue_type ;}
    public String getIssueMessage() {return issue_message ;}

    public void setTimeStamp(final long timeStamp) {time_stamp = timeStamp ;}
    public void setIssueType(final String type) {issue_type = type ;}
    public void setIssueMessage(final String msg) {issue_message = msg ;}
}
