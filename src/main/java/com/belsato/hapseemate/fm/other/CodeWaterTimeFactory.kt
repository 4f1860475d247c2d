/*
 * Singleton function object that returns a new Handler, bound to the calling thread's Looper, on
 * each call.
 */
package com.belsato.hapseemate.fm.other

import android.os.Handler

object CodeWaterTimeFactory:() -> Handler {
    override fun invoke(): Handler {
        return Handler()
    }
}
