/*
 * Fills each banner page, inflated from item_msg_banner, by loading the page's string source into
 * its image view with Glide.
 */
package com.belsato.hapseemate.ui.adapter

import android.text.TextUtils
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.belsato.hapseemate.R
import com.zhpan.bannerview.BaseBannerAdapter
import com.zhpan.bannerview.BaseViewHolder

class MsgBannerAdapter : BaseBannerAdapter<String?>() {

    override fun bindData(holder: BaseViewHolder<String?>?, data: String?, position: Int, pageSize: Int) {

        // Throws if the holder is null or the layout has no banner_image view.
        val imageView: ImageView = holder?.findViewById(R.id.banner_image)!!
        // Null or empty data skips loading and leaves the view's current image untouched.
        if(data!=null && !TextUtils.isEmpty(data)) {
            Glide.with(imageView).load(data).into(imageView)
        }

    }

    override fun getLayoutId(viewType: Int): Int = R.layout.item_msg_banner

}
