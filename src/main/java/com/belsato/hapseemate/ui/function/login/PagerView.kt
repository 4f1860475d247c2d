/*
 * Renders one guide page in one of two modes chosen by onData. A picture page shows an image
 * chosen by page number and app language. A login page hides the picture and shows top and bottom
 * panels and a login text. onMove animates those two panels apart and fades them as they move.
 */
package com.belsato.hapseemate.ui.function.login

import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.belsato.hapseemate.R
import com.belsato.own.box.LanguageBox
import com.belsato.own.box.tool.gone
import com.belsato.own.box.tool.visible

@SuppressLint("InflateParams")
class PagerView: ConstraintLayout{

    constructor(context: Context):super(context) {
        LayoutInflater.from(context).inflate(R.layout.md_pager, this)
        layoutParams = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            ConstraintLayout.LayoutParams.MATCH_PARENT)
    }

    /**
     * The defaults select login mode; GuidePagerView passes true with counts 1 to 3 for the
     * picture pages.
     */
    fun onData(single: Boolean = false, count: Int = 1){
        if (single){
            when(count){
                2-> findViewById<ImageView>(R.id.mdPagerPic).setImageResource(
                    if (LanguageBox.isChina())
                        R.mipmap.md_pager_two
                    else
                        R.mipmap.md_pager_two_en)
                3-> findViewById<ImageView>(R.id.mdPagerPic).setImageResource(
                    if (LanguageBox.isChina())
                        R.mipmap.md_pager_three
                    else
                        R.mipmap.md_pager_three_en)
                else-> {
                    // This branch covers count 1 and any other value. In Chinese, the image from
                    // the layout is kept; otherwise, the English first image is set.
                    if (!LanguageBox.isChina()){
                        findViewById<ImageView>(R.id.mdPagerPic).setImageResource(
                            R.mipmap.md_pager_one_en)
                    }
                }
            }
        }else{
            gone(findViewById<ImageView>(R.id.mdPagerPic))
            // The background is set from R.color.translate once the picture is gone.
            findViewById<ConstraintLayout>(R.id.mdPagerLayout).setBackgroundResource(R.color.translate)
            visible(findViewById<FrameLayout>(R.id.mdPagerTopLayout))
            visible(findViewById<FrameLayout>(R.id.mdPagerBottomLayout))
            visible(findViewById<TextView>(R.id.text_login))
        }
    }

    fun onMove(listener: AnimatorListenerAdapter){
        // The top panel goes from alpha 1 to 0.5 while it moves up 1000 pixels; the bottom panel
        // does the same while moving down.
        val animatorA= ObjectAnimator.ofFloat(findViewById<FrameLayout>(R.id.mdPagerTopLayout), "alpha", 1f, 0.5f)
        val animatorB= ObjectAnimator.ofFloat(findViewById<FrameLayout>(R.id.mdPagerTopLayout), "translationY", 0f, -1000f)
        val animatorC= ObjectAnimator.ofFloat(findViewById<FrameLayout>(R.id.mdPagerBottomLayout), "alpha", 1f, 0.5f)
        val animatorD= ObjectAnimator.ofFloat(findViewById<FrameLayout>(R.id.mdPagerBottomLayout), "translationY", 0f, 1000f)

        val animatorSetA= AnimatorSet()
        animatorSetA.play(animatorA).with(animatorB)
        // The listener is attached only to the top set. Both sets share a 2000 ms duration and a
        // 500 ms delay, so its end callback fires about 2.5 s after the call, when the bottom set
        // finishes too.
        animatorSetA.addListener(listener)
        val animatorSetB= AnimatorSet()
        animatorSetB.play(animatorC).with(animatorD)

        animatorSetA.duration= 2000
        animatorSetA.startDelay= 500
        animatorSetB.duration= 2000
        animatorSetB.startDelay= 500
        // Both sets are started in the same call, so the two panels move in step.
        animatorSetA.start()
        animatorSetB.start()
    }

}
