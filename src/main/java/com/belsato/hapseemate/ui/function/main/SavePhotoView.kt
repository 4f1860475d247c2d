/*
 * Shows one group of saved photos: `onData` writes the group's time label and attaches an
 * `AlbumGVAdapter` over its items to the grid.
 */
package com.belsato.hapseemate.ui.function.main

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout

import com.belsato.hapseemate.R
import com.belsato.hapseemate.ui.adapter.old.AlbumGVAdapter
import com.belsato.hapseemate.ui.old.NoScrollGridView
import com.belsato.hapseemate.ui.other.BaseAC
import com.belsato.own.md.mate.PhotoMate

import kotlinx.android.synthetic.main.md_save_photo.view.*

@SuppressLint("ViewConstructor")
class SavePhotoView (context: Context): FrameLayout(context) {
    init {
        LayoutInflater.from(context).inflate(R.layout.md_save_photo,this)
    }
    // Only binds when `mates` has at least one item; otherwise the view keeps whatever a previous
    // bind left. `position` and `from` are passed to the adapter unchanged.
    fun onData(mate: PhotoMate, position: Int, ac: BaseAC, from: String?) {
        if (mate.mates!=null && mate.mates!!.size>0){
            mdSavePhotoTime!!.text=mate.time
            (mdSavePhotoGrid as NoScrollGridView)!!.adapter=
                AlbumGVAdapter(ac, mate.mates!!, position, from)
        }
    }
}
