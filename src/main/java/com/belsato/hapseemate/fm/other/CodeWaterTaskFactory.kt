/*
 * Function object that builds a new keyboard-hiding Runnable for its CodeWater on each call.
 */
package com.belsato.hapseemate.fm.other

class CodeWaterTaskFactory(val water: RegisterFM.CodeWater) : () -> Runnable {
    override fun invoke(): Runnable {
        return CodeWaterHideKeyboardRunnable(this)
    }
}
