/*
 * Main screen subclass whose back press sends the whole task to the background.
 */
package com.belsato.hapseemate.ac

import com.belsato.own.box.LogBox

class MainBaseAC:MainAC() {
    private var isExit = false

    override fun onCreate() {
        super.onCreate()
    }

    override fun onBackPressed() {
        LogBox.v("----gp MainAC onBackPressed")
        // Moves the task back instead of finishing, so the activity stays alive.
        moveTaskToBack(true)
    }
}
