/*
 * Runs as an Anko async block that picks the recorded clips covering the chosen window and posts
 * one download request for them. The window starts at the dialog's now and lasts duration minutes.
 * Clips are scanned in list order. The dialog is dismissed on success, and a warning is shown on
 * the UI thread when nothing matches.
 */
package com.belsato.hapseemate.ui.dialog

import com.belsato.hapseemate.ui.other.fragmentation.event.EventBusBox
import com.belsato.own.app.Opera
import com.belsato.own.box.IoCtrl
import com.belsato.own.box.LogBox
import com.belsato.own.md.net.CloudTsBean
import com.tutk.IOTC.AVIOCTRLDEFs
import org.jetbrains.anko.AnkoAsyncContext

internal class DownloadTask(private val owner: CloudDownloadNewDialog.CloudDownloadView)
    : ((AnkoAsyncContext<CloudDownloadNewDialog.CloudDownloadView>) -> Unit) {
    override fun invoke(p1: AnkoAsyncContext<CloudDownloadNewDialog.CloudDownloadView>) {
        // Here duration is in minutes and secindex in seconds, so a duration of 3 gives a
        // 180-second window.
        val videoTime = owner.owner.duration * 60
        val start = owner.owner.now
        val end = start + videoTime
        val collect = ArrayList<AVIOCTRLDEFs.SAvEvent>()
        val tsCollect = ArrayList<CloudTsBean>()
        var index = -1
        var allTime = -1
        owner.owner.collect.forEachIndexed { i, sAvEvent ->
            if (index == -1) {
                // The first clip is taken if it straddles the start or lies wholly inside the
                // window.
                if ((sAvEvent.secindex < start) && (sAvEvent.secindex + sAvEvent.duration > start)) {
                    allTime = sAvEvent.duration
                    collect.add(sAvEvent)
                    // The entry of tsList at the same index is read, so tsList must be at least as
                    // long as the clip list and kept parallel to it.
                    tsCollect.add(owner.owner.tsList[i])
                    index = i
                } else if ((sAvEvent.secindex >= start) && (sAvEvent.secindex + sAvEvent.duration <= end)) {
                    allTime = sAvEvent.duration
                    collect.add(sAvEvent)
                    tsCollect.add(owner.owner.tsList[i])
                    index = i
                }
            } else if (allTime < videoTime) {
                allTime += sAvEvent.duration
                collect.add(sAvEvent)
                tsCollect.add(owner.owner.tsList[i])
            }
        }
        if (collect.size > 0) {
            LogBox.v("-----下载,size is > 0")
            EventBusBox.getDefault(owner.owner.ac).post(
                    Opera.RealCloudDownloadNewDialog(tsCollect[0].ts, "$videoTime",
                            "_CLOUD${owner.owner.duration}_${owner.owner.zeroTime + collect[0].secindex * 1000L}.ts"))
            owner.owner.ac.runOnUiThread {
                owner.owner.dismiss()
            }
        } else {
            owner.owner.ac.runOnUiThread {
                IoCtrl.showMesg(owner.owner.ac, owner.owner.ac.getString(
                        com.belsato.hapseemate.R.string.dl_cloud_download_warn,))
            }
        }
    }
}
