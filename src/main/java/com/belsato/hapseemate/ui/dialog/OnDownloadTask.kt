/*
 * Runs as the body of an Anko async block and picks the cloud recording segments for a download
 * window that starts at dialog.now and lasts dialog.duration minutes. It scans dialog.collect for
 * the first event that overlaps the window start or lies inside the window. It then appends the
 * following events until their summed durations reach the window length. On a match it posts a
 * RealCloudDownloadNewDialog event with the first segment's ts and a file name, then dismisses the
 * dialog on the UI thread; otherwise it shows a warning on the UI thread.
 */
package com.belsato.hapseemate.ui.dialog

import com.belsato.hapseemate.R
import com.belsato.hapseemate.ui.dialog.CloudDownloadNewDialog.CloudDownloadView
import com.belsato.hapseemate.ui.other.fragmentation.event.EventBusBox
import com.belsato.own.app.Opera
import com.belsato.own.box.IoCtrl
import com.belsato.own.box.LogBox
import com.belsato.own.md.net.CloudTsBean
import com.tutk.IOTC.AVIOCTRLDEFs.SAvEvent

import org.jetbrains.anko.AnkoAsyncContext

internal class OnDownloadTask(private val dialog:CloudDownloadNewDialog):
    Function1<AnkoAsyncContext<CloudDownloadView>, Unit> {

    override fun invoke(asyncContext: AnkoAsyncContext<CloudDownloadView>) {
        // Converts minutes to seconds: a duration of 5 gives 300, so the window runs from now to
        // now+300.
        val duration = dialog.duration * 60
        val startTime = dialog.now
        val endTime = dialog.now + duration

        val collect = ArrayList<SAvEvent>()
        val tsList = ArrayList<Any>()
        var startPos = -1
        var lenght = -1
        dialog.collect.forEachIndexed { index, event ->
            if (startPos == -1) {
                // range matches an event that straddles the start: with start 1000, an event at
                // 990 lasting 20 qualifies. range2 matches an event wholly inside the window.
                val range = (event.secindex < startTime && event.secindex + event.duration > startTime)
                val range2 = (event.secindex >= startTime && event.secindex + event.duration <= endTime)
                if (range || range2) {
                    lenght = event.duration
                    collect.add(event)

                    // dialog.tsList is read with the same index as dialog.collect, so the two
                    // lists must stay parallel.
                    val ts = dialog.tsList.get(index)
                    tsList.add(ts)

                    startPos = index
                }
            } else {
                // The length is checked before adding, so the total can overrun. For example, with
                // 300 s requested and 120 s events, the lengths go 120, 240, 360, which takes
                // three events.
                if (lenght < duration) {
                    lenght += event.duration
                    collect.add(event)

                    val ts = dialog.tsList.get(index)
                    tsList.add(ts)
                }
            }
        }

        if (collect.size > 0) {
            LogBox.v("-----下载,size is > 0")
            val bean = (tsList[0] as CloudTsBean).ts
            EventBusBox.getDefault(dialog.ac).post(
                Opera.RealCloudDownloadNewDialog(
                    bean,
                    duration.toString(),
                    "_CLOUD${dialog.duration}_${dialog.zeroTime + collect[0].secindex * 1000L}.ts"
                )
            )
            // invoke runs off the main thread, so dismissing the dialog and showing the message
            // are posted to the UI thread.
            dialog.ac.runOnUiThread {
                dialog.dismiss()
            }
        } else {
            dialog.ac.runOnUiThread {
                IoCtrl.showMesg(dialog.ac, dialog.ac.getString(R.string.dl_cloud_download_warn))
            }
        }
    }

}
