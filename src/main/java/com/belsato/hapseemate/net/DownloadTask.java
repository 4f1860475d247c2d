package com.belsato.hapseemate.net;

import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file on its own thread. While it runs it sends message progressWhat with the
 * percentage in arg1; when done, message doneWhat with the File in obj. A failed download
 * deletes what it wrote and sends nothing more.
 */
public class DownloadTask extends Thread {

    private final String url;
    private final String path;
    private final Handler handler;
    private final int progressWhat;
    private final int doneWhat;

    public DownloadTask(String url, String path, Handler handler, int progressWhat, int doneWhat) {
        this.url = url;
        this.path = path;
        this.handler = handler;
        this.progressWhat = progressWhat;
        this.doneWhat = doneWhat;
    }

    @Override
    public void run() {
        File file = new File(path);
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(HttpTask.address(url)).openConnection();
            conn.setConnectTimeout(8000);
            conn.setReadTimeout(8000);
            int total = conn.getContentLength();
            try (InputStream in = conn.getInputStream(); FileOutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int done = 0;
                int len;
                while ((len = in.read(buffer)) != -1 && !isInterrupted()) {
                    out.write(buffer, 0, len);
                    done += len;
                    if (total > 0) {
                        handler.sendMessage(handler.obtainMessage(progressWhat, (int) ((long) done * 100 / total), 0));
                    }
                }
            }
            if (isInterrupted()) {
                file.delete();
                return;
            }
            handler.sendMessage(handler.obtainMessage(doneWhat, file));
        } catch (Exception e) {
            file.delete();
        }
    }
}
