package com.dorsabex;

/** The one-at-a-time download that ServiceDownload binds out. */
interface IDownload {
    void download();
    int getProgress();
    void setUrl(String url);
    void stopDownload();
    String getUrl();
    boolean getStatus();
    void setStatus(boolean status);
    void setTitle(String title);
    void setDesc(String desc);
    void setDate(String date);
}
