/*
 * Runnable that hides the soft keyboard by passing the CodeWater fragment's activity and view to
 * KeyBoardBox.onHide.
 */
package com.belsato.hapseemate.fm.other

import com.belsato.own.box.KeyBoardBox

class CodeWaterHideKeyboardRunnable constructor(private val task: CodeWaterTaskFactory) : Runnable {
    override fun run() {
        KeyBoardBox.onHide(task.water.fm.get_mActivity(), task.water.view)
    }
}
