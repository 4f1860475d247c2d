/*
 * Shows banner images in a paging banner view. Each page loads its image path with Glide. A tap
 * opens BannerWebAC with the banner's url and title, but only when the banner has a url.
 */
package com.belsato.hapseemate.ui.adapter

import android.content.Intent
import android.text.TextUtils
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.belsato.hapseemate.R
import com.belsato.hapseemate.ac.BannerWebAC
import com.belsato.own.md.db.Banner
import com.zhpan.bannerview.BaseBannerAdapter
import com.zhpan.bannerview.BaseViewHolder

class BannerAdapter : BaseBannerAdapter<Banner>() {

    override fun bindData(
        holder: BaseViewHolder<Banner>?,
        data: Banner?,
        position: Int,
        pageSize: Int
    ) {
        val imgView: ImageView = holder!!.findViewById(R.id.banner_image)
        // A null banner leaves the page unbound, with no image load and no click handler.
        data?.let {
            if (!TextUtils.isEmpty(data.imgPath)) {
                Glide.with(imgView).load(data.imgPath).into(imgView)
            }
            imgView.setOnClickListener {
                // The url is checked when the tap happens, not when the page is bound, so a banner
                // without a url ignores taps.
                if (!TextUtils.isEmpty(data.url)) {
                    val intent = Intent(holder.itemView.context, BannerWebAC::class.java)
                    intent.putExtra("loadurl", data.url)
                    intent.putExtra("loadtitle", data.title)
                    holder.itemView.context.startActivity(intent)
                }
            }
        }
    }

    override fun getLayoutId(viewType: Int): Int {
        return R.layout.item_me_banner
    }
}
