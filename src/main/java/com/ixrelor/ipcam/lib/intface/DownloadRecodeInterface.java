package com.ixrelor.ipcam.lib.intface;

public interface DownloadRecodeInterface {
    /**
     * type 0: the file is complete; 1: the download failed.
     */
    void onDownloadEnd(int type, String fileName);

    void onDownloading(int size);

    void onDownloadSaving();
}
