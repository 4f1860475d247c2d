/*
 * Writes raw byte chunks to one file through a buffered stream. Calls must come in order: init
 * opens the file, white appends each chunk, and close flushes and releases the streams. One
 * instance serves one file at a time, because init overwrites the stream fields.
 */
package com.lib.icare.mp4;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileTool{
    private File file;
    private FileOutputStream outputStream;
    private BufferedOutputStream bufferedOutputStream;


    public void init(String filePath){
        try {
            file = new File(filePath);
            // Any existing file is deleted first, so the append-mode stream below starts from an
            // empty file instead of extending old data.
            if(file.exists()){
                file.delete();
            }
            outputStream = new FileOutputStream(file, true);
            bufferedOutputStream = new  BufferedOutputStream(outputStream); //使用合并缓冲区 流
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public void white(byte[] cache){

        // A null chunk is skipped silently rather than written.
        if(cache == null){
            return;
        }

        try {
            bufferedOutputStream.write(cache);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void close(){
        if(bufferedOutputStream != null){
            try {
                // Closing the buffered stream flushes pending bytes into outputStream and closes
                // it too, so the second close below is harmless.
                bufferedOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if(outputStream != null){
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        file = null;
    }
}
