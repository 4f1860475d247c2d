/*
 * Each call builds a Runnable that passes water's activity and view to KeyBoardBox.onHide when it
 * runs.
 */
package com.belsato.hapseemate.fm.other

import com.belsato.own.box.KeyBoardBox

internal class TwiceWaterTask(private val water: KeyFM.TwiceWater) : () -> Runnable {
    override fun invoke(): Runnable = Runnable {
        KeyBoardBox.onHide(water.fm.get_mActivity(), water.view)
    }
}
