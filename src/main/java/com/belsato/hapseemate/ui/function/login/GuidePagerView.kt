/*
 * Runs a four-page onboarding pager whose last page leads into login. The constructor inflates the
 * layout and hides the finish button. onData then builds four PagerView pages, a four-dot
 * indicator, an adapter over those fixed instances and a page listener. Changes in scroll state
 * are posted on the activity's event bus as Opera.LoginPlaying. Reaching the fourth page reveals
 * the button that records the guide as seen, posts Opera.LoginGuide and hides this view.
 */
package com.belsato.hapseemate.ui.function.login

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.belsato.hapseemate.R
import com.belsato.hapseemate.ac.LoginAC
import com.belsato.hapseemate.ui.other.BaseAC
import com.belsato.hapseemate.ui.other.fragmentation.event.EventBusBox
import com.belsato.own.app.Opera
import com.belsato.own.box.PreferBox
import com.belsato.own.box.tool.gone
import com.belsato.own.box.tool.visible

class GuidePagerView: ConstraintLayout {

    @SuppressLint("InflateParams")
    constructor(context: Context, attrs: AttributeSet):super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.md_guide_pager, this)
        var layoutParams= ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT,
            ConstraintLayout.LayoutParams.MATCH_PARENT)
        setLayoutParams(layoutParams)
        // The button stays hidden until onPageSelected reports the last page.
        findViewById<View>(R.id.gogogo).visibility= View.GONE
    }

    @SuppressLint("ClickableViewAccessibility")
    fun onData(ac: BaseAC){
        visible(this)
        // Dot order matches page index: dot 0 goes with page 0, up to dot 3 with page 3.
        var dots= ArrayList<View>()
        dots.add(findViewById<View>(R.id.mdGuidePagerDotOne))
        dots.add(findViewById<View>(R.id.mdGuidePagerDotTwo))
        dots.add(findViewById<View>(R.id.mdGuidePagerDotThree))
        dots.add(findViewById<View>(R.id.mdGuidePagerDotFour))
        var pagers= ArrayList<PagerView>()
        var pagerOne= PagerView(context)
        pagerOne.onData(true, 1)
        pagers.add(pagerOne)
        var pagTwo= PagerView(context)
        pagTwo.onData(true, 2)
        pagers.add(pagTwo)
        var pagThr= PagerView(context)
        pagThr.onData(true, 3)
        pagers.add(pagThr)
        var pagerFour= PagerView(context)
        // With the default arguments (single false), this page is the login page rather than a
        // picture page.
        pagerFour.onData()
        pagers.add(pagerFour)
        // The adapter adds and removes the same four prebuilt views, so each page keeps its state
        // across swipes. isViewFromObject compares by identity because instantiateItem returns the
        // view itself.
        findViewById<ViewPager>(R.id.mdGuidePager).adapter = object : PagerAdapter() {
            override fun getCount(): Int {
                return pagers.size
            }

            override fun isViewFromObject(arg0: View, arg1: Any): Boolean {
                return arg0 === arg1
            }

            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                container.removeView(pagers[position])
            }

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                container.addView(pagers[position])
                return pagers[position]
            }
        }
        findViewById<ViewPager>(R.id.mdGuidePager).addOnPageChangeListener(object: ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {
                // Dragging posts true and settling posts false; SCROLL_STATE_IDLE posts nothing.
                if (state== ViewPager.SCROLL_STATE_DRAGGING){
                    EventBusBox.getDefault(ac as Activity).post(
                        Opera.LoginPlaying(true)
                    )
                }else if (state== ViewPager.SCROLL_STATE_SETTLING){
                    EventBusBox.getDefault(ac as Activity).post(
                        Opera.LoginPlaying(false)
                    )
                }
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                for ((index, value) in dots.withIndex()){
                    // For position 1, the second dot turns red and dots 0, 2 and 3 turn gray.
                    value.setBackgroundResource(
                        if (position== index) {
                            R.drawable.yuan_xing_red
                        }else{
                            R.drawable.yuan_xing_gray
                        })
                }
                // 3 is the index of the last page in pagers.
                if (position== 3){
                    findViewById<View>(R.id.gogogo).visibility= View.VISIBLE
                    // setOnClickListener replaces any earlier listener, so selecting page 3
                    // several times still leaves a single handler.
                    findViewById<View>(R.id.gogogo).setOnClickListener{
                        PreferBox.putString("isfirstopenloginsplash", "1")
                        EventBusBox.getDefault(ac as Activity).post(Opera.LoginGuide())
                        // The pager and then the whole guide view are hidden, which leaves
                        // whatever sits behind this view on screen.
                        gone(findViewById<ViewPager>(R.id.mdGuidePager))
                        gone(this@GuidePagerView)
                        LoginAC.isShowGuide= false
                    }
                }
            }

        })
    }

}
