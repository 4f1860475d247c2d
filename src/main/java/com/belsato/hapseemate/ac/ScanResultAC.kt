/*
 * Shows a scanned QR code: it reads the "code" extra from the launching intent, sets the title and
 * back action, and puts the text into the result field only when it is non-empty.
 */
package com.belsato.hapseemate.ac

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.belsato.hapseemate.R
import kotlinx.android.synthetic.main.ac_scanresult.*

class ScanResultAC : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ac_scanresult)
        var code: String? = ""
        if (intent != null) {
            code = intent.getStringExtra("code")
        }
        acScanResultTitle.onData(R.string.qr_code)
        acScanResultTitle.onBack(this@ScanResultAC)
        if (code != null && code != "")
        {
            acScanResultText.setText(code)
        }
    }
}
