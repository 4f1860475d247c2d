/*
 * Shows a full-screen modal dialog that downloads each URL in results into one file at path,
 * converts that file natively into a sibling .mp4, and reports the outcome on the event bus. The
 * outer class's init builds the dialog and calls show(), so constructing it starts the download at
 * once. show() then hands off to the inner view's onDownLoadTs, which runs the transfer off the UI
 * thread. The inner view holds the state shared by the worker and the close button: the runError
 * and checkError flags, the open channels and the Future. Results arrive as
 * Opera.RealCloudDownloadRunningDialog(true/false), and a cancel also posts Opera.SaveResult(1).
 */
package com.belsato.hapseemate.ui.dialog

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.os.Build
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.belsato.hapseemate.R
import com.belsato.hapseemate.ui.other.fragmentation.event.EventBusBox
import com.belsato.own.app.JNI
import com.belsato.own.app.Opera
import com.belsato.own.box.LogBox
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.nio.ByteBuffer
import java.nio.channels.Channels
import java.nio.channels.ReadableByteChannel
import java.nio.channels.WritableByteChannel
import java.util.concurrent.Future
import org.jetbrains.anko.dimen
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * 描述：云端视频下载提示框
 */
class CloudDownloadRunningDialog(val ac: Activity,
                                 val path: String,
                                 val results: ArrayList<String>) : DialogInterface.OnKeyListener {
    private val contentView: CloudDownloadRunningView
    private val dialog: AlertDialog

    /**
     * The window is set to a transparent, padding-free, match-parent size before the first show,
     * so the inflated layout fills the screen.
     */
    init {
        val builder = AlertDialog.Builder(ac, R.style.ThemeDialogCustom1)
        builder.setOnKeyListener(this)
        builder.setCancelable(false)
        contentView = CloudDownloadRunningView(ac)
        builder.setView(contentView)
        dialog = builder.create()
        val window = dialog.window
        if (null != window) {
            val decorView = window.decorView
            decorView.setBackgroundColor(Color.TRANSPARENT)
            decorView.setPadding(0, 0, 0, 0)
            val lp = window.attributes
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT
            window.attributes = lp
        }
        show()
    }

    /**
     * Returning true for a back-key press consumes it. Together with setCancelable(false), this
     * means the dialog can only close through dismiss().
     */
    override fun onKey(dialogInterface: DialogInterface, i: Int, keyEvent: KeyEvent): Boolean {
        return keyEvent.action == KeyEvent.ACTION_DOWN && keyEvent.keyCode == KeyEvent.KEYCODE_BACK
    }

    /**
     * If dialog.show() throws, it falls back to hide(), and only if that also throws makes the
     * dialog cancelable. The download starts in every one of these cases.
     */
    fun show() {
        try {
            dialog.show()
        } catch (e: Exception) {
            try {
                dialog.hide()
            } catch (e: Exception) {
                dialog.setCancelable(true)
            }
        }
        contentView.onDownLoadTs()
    }

    fun dismiss() {
        try {
            if (dialog.isShowing) {
                dialog.dismiss()
            }
        } catch (e: Exception) {
            try {
                dialog.hide()
            } catch (e: Exception) {
                dialog.setCancelable(true)
            }
        }
    }

    inner class CloudDownloadRunningView(context: Context) : RelativeLayout(context) {
        /**
         * The fly image's largest left margin, reached at 100 percent.
         */
        private val length: Int = ac.dimen(R.dimen.dl_cloud_download_fly)
        private val targetParams: ViewGroup.MarginLayoutParams
        private lateinit var running: Future<Unit>
        var checkClick = false
        var checkError = false
        /**
         * Drops the last three characters of path and appends ".mp4", so "/x/v.ts" becomes
         * "/x/v.mp4". A path shorter than three characters makes substring throw.
         */
        val targetPath: String = path.substring(0, path.length - 3) + ".mp4"
        /**
         * Set only by the close button. The worker checks it before each URL, and onFinish checks
         * it to skip normal reporting.
         */
        var runError = false //执行过程的错误
        /**
         * Both channels are fields so the close handler can close them while the worker is still
         * using them.
         */
        var read: ReadableByteChannel? = null
        var write: WritableByteChannel? = null

        init {
            LayoutInflater.from(context).inflate(R.layout.dl_cloud_download_running, this)
            targetParams = findViewById<ImageView>(R.id.dlCloudDownloadRunningFly).layoutParams as ViewGroup.MarginLayoutParams
            // checkClick blocks a repeat click while the handler runs. Below SDK 23 it only sets
            // runError, so the worker stops at the next URL or, if conversion already started,
            // reports normally.
            findViewById<TextView>(R.id.dlCloudDownloadRunningClose).setOnClickListener {
                if (!checkClick) {
                    checkClick = true
                    if (Build.VERSION.SDK_INT < 23) {
                        runError = true
                    } else {
                        try {
                            try {
                                runError = true
                                // cancel(true) interrupts the worker thread, and any exception it
                                // throws goes to the catch block, which dismisses and reports
                                // failure once under checkError.
                                running.cancel(true)
                                LogBox.v("-----取消下载文件,path>$path,targetpath>$targetPath")
                            } catch (e: Exception) {
                                e.printStackTrace()
                                if (!checkError) {
                                    checkError = true
                                    dismiss()
                                    EventBusBox.getDefault(ac).post(Opera.RealCloudDownloadRunningDialog(false))
                                }
                            }
                        } finally {
                            checkClick = false
                            try {
                                LogBox.v("-----删除文件。")
                                val file = File(path)
                                if (file.exists()) {
                                    file.delete()
                                }
                                val file2 = File(targetPath)
                                if (file2.exists()) {
                                    file2.delete()
                                }
                                write?.close()
                                read?.close()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            dismiss()
                            EventBusBox.getDefault(ac).post(Opera.SaveResult(1))
                            EventBusBox.getDefault(ac).post(Opera.RealCloudDownloadRunningDialog(false))
                            checkClick = false
                        }
                    }
                }
            }
        }

        /**
         * Must be called on the UI thread. For example, percent 50 with length 200 sets leftMargin
         * to 100, moving the image halfway.
         */
        fun onProgress(percent: Int) {
            findViewById<ProgressBar>(R.id.dlCloudDownloadRunningProgress).progress = percent
            findViewById<TextView>(R.id.dlCloudDownloadRunningText).text = "$percent%"
            findViewById<ImageView>(R.id.dlCloudDownloadRunningFly).layoutParams = targetParams.apply { leftMargin = length * percent / 100 }
            postInvalidateOnAnimation()
        }

        fun onDownLoadTs() {
            // Anko's doAsync takes the exception handler first and the task second. The returned
            // Future is kept so the close button can cancel it.
            running = doAsync({
                // checkError makes this failure cleanup (close channels, delete both files,
                // dismiss, post false) run at most once.
                if (!checkError) {
                    checkError = true
                    try {
                        write?.close()
                        read?.close()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    try {
                        val file = File(path)
                        if (file.exists()) {
                            file.delete()
                        }
                        val file2 = File(targetPath)
                        if (file2.exists()) {
                            file2.delete()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    dismiss()
                    EventBusBox.getDefault(ac).post(Opera.RealCloudDownloadRunningDialog(false))
                }
            }, {
                try {
                    var index = 0
                    val all = results.size
                    // One 4096-byte buffer is reused for every URL. flip() prepares it for writing
                    // out and clear() resets it for the next read.
                    val buffer = ByteBuffer.allocate(4096)
                    // A single output channel stays open across all URLs, so the response bodies
                    // are concatenated into path in list order.
                    write = Channels.newChannel(FileOutputStream(File(path)))
                    results.forEach {
                        // Throwing here is what lets a cancel reach the exception handler and skip
                        // the conversion.
                        if (runError) throw Exception()
                        val url = URL(it)
                        val httpUrlConnection = url.openConnection() as HttpURLConnection
                        //设置连接网络超时时间
                        httpUrlConnection.connectTimeout = 4000
                        //设置获取数据超时时间
                        httpUrlConnection.readTimeout = 2000
                        //默认就是get方式
                        httpUrlConnection.requestMethod = "GET"
                        //设置请求报文头
                        httpUrlConnection.setRequestProperty("Charset", "utf-8")
                        //连接网络
                        httpUrlConnection.connect()
                        //获取响应码
                        val responseCode = httpUrlConnection.responseCode
                        LogBox.v("---responseCode:$responseCode")
                        // A non-200 response is skipped without writing or advancing index, so the
                        // bar can stay below 100 until onFinish sets it.
                        if (responseCode == 200) {
                            //获取响应输入流
                            read = Channels.newChannel(httpUrlConnection.inputStream)
                            while (read!!.read(buffer) != -1) {
                                //切换读取模式
                                buffer.flip()
                                //向file通道写入数据
                                write!!.write(buffer)
                                //清空缓冲区数据
                                buffer.clear()
                            }
                            read!!.close()
                            // index counts only written URLs, so 3 of 4 done gives 3 * 100 / 4 =
                            // 75.
                            index++
                            uiThread {
                                onProgress(index * 100 / all)
                            }
                        }
                        httpUrlConnection.disconnect()
                    }
                    write!!.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                    // Rethrowing sends control to the doAsync exception handler, so runTs2Mp4 is
                    // never reached after a failed download.
                    throw e
                }
                // The native call converts path into targetPath and reports through onFinish. The
                // code is only logged, and success is judged solely by whether targetPath exists
                // afterwards.
                JNI.jni.runTs2Mp4(path, targetPath, object : JNI.Ts2Mp4Listener {
                    override fun onFinish(code: Int) {
                        LogBox.v("-----合成mp4 code：>$code")
                        // After a cancel on SDK 23+, the close handler has already dismissed the
                        // dialog and posted the results, so this branch only deletes the files and
                        // returns.
                        if (runError && Build.VERSION.SDK_INT >= 23) {
                            File(path).delete()
                            File(targetPath).delete()
                            return
                        }
                        checkClick = false
                        val file = File(path)
                        LogBox.v("-----下载path>$path")
                        if (file.exists()) {
                            LogBox.v("-----下载path,file is exist")
                            // The intermediate file at path is removed after conversion, leaving
                            // only targetPath.
                            file.delete()
                        } else {
                            LogBox.v("-----下载path,file is not exist")
                        }
                        // Progress is forced to 100 and the dialog dismissed on the UI thread. The
                        // event below is posted from the current thread without waiting for this
                        // block.
                        uiThread {
                            onProgress(100)
                            dismiss()
                        }
                        val file2 = File(targetPath)
                        LogBox.v("-----下载targetPath>$targetPath")
                        if (file2.exists()) {
                            EventBusBox.getDefault(ac).post(Opera.RealCloudDownloadRunningDialog(true))
                        } else {
                            EventBusBox.getDefault(ac).post(Opera.RealCloudDownloadRunningDialog(false))
                        }
                    }
                })
            })

        }
    }
}
