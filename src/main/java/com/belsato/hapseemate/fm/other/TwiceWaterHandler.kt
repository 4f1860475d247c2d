/*
 * Each call returns a fresh Handler tied to the calling thread's Looper.
 */
package com.belsato.hapseemate.fm.other

import android.os.Handler

internal object TwiceWaterHandler : () -> Handler {
    override fun invoke(): Handler = Handler()
}
