/*
 * Click handler that starts the download by delegating to the view's onDownload.
 */
package com.belsato.hapseemate.ui.dialog

import android.view.View

internal class DownloadButtonListener(private val owner: CloudDownloadNewDialog.CloudDownloadView) : View.OnClickListener {
    override fun onClick(v: View?) = owner.onDownload()
}
