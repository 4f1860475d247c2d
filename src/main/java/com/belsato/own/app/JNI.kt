/*
 * Wraps an FFmpeg native library. The companion loads both libraries once, when the JNI class is
 * first initialised, and the lazy jni property is the only way to get an instance. Argument arrays
 * go through the private run overload to FFmpegCmd.run together with their length. runTs2Mp4
 * reports the return code to its listener synchronously, on the calling thread.
 */
package com.belsato.own.app

import android.util.Log
import com.belsato.own.md.mate.VideoInfo
import com.google.gson.Gson
import ffmpeg.FFmpegCmd
import java.util.ArrayList

class JNI private constructor() {

    companion object {

        val jni: JNI by lazy { JNI() }

        init {
            FFmpegCmd.loadLibrary("ffmpeg")
            FFmpegCmd.loadLibrary("ffmpeg-cmd")
        }

    }

    fun run(cmd: Array<String>): Int {
        return run(cmd.size, cmd)
    }

    fun run(cmd: ArrayList<String>): Int {
        // toArray fills the presized array, so the cast to Array<String> holds as long as the list
        // holds no nulls.
        val cmds = arrayOfNulls<String>(cmd.size)
        Log.d("FFmpegCmd", "run: $cmd")
        @Suppress("UNCHECKED_CAST")
        return run(cmd.size, cmd.toArray(cmds) as Array<String>)
    }


    /**
     * If retrieveInfo throws, an empty VideoInfo is returned instead; otherwise its JSON is parsed
     * with Gson.
     */
    fun getVideoInfo(path: String) : VideoInfo{

        var info: VideoInfo? = null

        var result: String? = null
        try {
            result = retrieveInfo(path)
        }catch (e: Exception) {
            e.printStackTrace()
        }
        if(result != null) {
            info = Gson().fromJson(result, VideoInfo::class.java)
        }else{
            info = VideoInfo()
        }
        return info!!
    }

    fun runTs2Mp4(tsPath: String, mp4Path: String, listener: Ts2Mp4Listener) {
        val cmd = ArrayList<String>()
        val exe = "ffmpeg"
        cmd.add(exe)
        // -y overwrites mp4Path. Streams are copied without re-encoding, and aac_adtstoasc
        // converts ADTS AAC audio for the MP4 container.
        cmd.add("-y")
        cmd.add("-i")
        cmd.add(tsPath)
        cmd.add("-c")
        cmd.add("copy")
        cmd.add("-bsf:a")
        cmd.add("aac_adtstoasc")
        cmd.add(mp4Path)

        val ret = run(cmd)
        listener.onFinish(ret)
    }



    private fun run(cmdLen: Int, cmd: Array<String>): Int = FFmpegCmd.run(cmdLen, cmd)

    /**
     * 是否结束
     */
    private external fun isFinish(): Boolean


    /**
     * ffmpeg -i files
     */
    private external fun retrieveInfo(input: String): String

    /**
     * 视频编辑产生进度的百分比
     */
    private external fun getProgress(): Int

    /**
     * 视频编辑产生的速度
     */
    private external fun getSpeed(): Double


    interface Ts2Mp4Listener {
        fun onFinish(code: Int)
    }

}
