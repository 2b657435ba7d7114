package com.dalrorel.books;

interface IMusicControlService {
    void setFileSize(String filesize);
    void stop();
    void setFileName(String name);
    void setCompleted(boolean status);
    void play();
    void setLinkURL(String url);
    void seekTo(int position);
    boolean pause();
    int getBookId();
    String getBookType();
    boolean IsCorrectFile();
    boolean IsCompleted();
    int getTransSize();
    String getDLStatus();
}
