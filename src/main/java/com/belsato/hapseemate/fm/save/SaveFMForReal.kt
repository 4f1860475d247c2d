/*
 * Shows saved photos and videos in a two-page pager and scans local storage on worker threads into
 * the shared companion lists photos and videos. It also runs a select-and-delete mode over those
 * lists. Scans start from onPermission when the fragment becomes visible, after a permission
 * grant, or on a SaveResult event, and each scan posts SaveRefresh so the pages redraw. Each
 * item's isCheckOrVisi holds the selection state: -1 outside selection mode, 0 unselected and 1
 * selected. onAction enters the mode, onSelectAll and SaveSelect update the count hint, onDelete
 * hands a delete event to a confirm dialog, and onDone restores the normal layout. Photos are
 * grouped by formatted time into PhotoMate buckets, while videos stay a flat list, and both are
 * sorted newest first.
 */
package com.belsato.hapseemate.fm.save

import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.app.ActivityCompat
import androidx.viewpager.widget.ViewPager
import com.belsato.hapseemate.R
import com.belsato.hapseemate.ui.adapter.SavePageAdapter
import com.belsato.hapseemate.ui.dialog.SureDialog
import com.belsato.hapseemate.ui.other.BaseFM
import com.belsato.hapseemate.ui.other.BasePager
import com.belsato.hapseemate.ui.other.fragmentation.event.EventBusBox
import androidx.fragment.app.Fragment
import com.belsato.own.app.Opera
import com.belsato.own.box.DateUtils
import com.belsato.own.box.IoCtrl
import com.belsato.own.box.LogBox
import com.belsato.own.box.PreferBox
import com.belsato.own.box.RunningBox
import com.belsato.own.box.StatusBarUtil
import com.belsato.own.box.Util
import com.belsato.own.box.tool.gone
import com.belsato.own.box.tool.visible
import com.belsato.own.md.mate.PhotoMate
import com.belsato.own.md.mate.VideoMate
import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Collections
import java.util.Comparator
import java.util.Date
import java.util.Locale
import java.util.Vector
import kotlinx.android.synthetic.main.fm_save.view.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.setTextSizeDimen
import org.jetbrains.anko.uiThread

/**
 * Pager fragment listing the locally saved photos and videos.
 */
class SaveFMForReal : BaseFM(), ViewPager.OnPageChangeListener {

    /**
     * Built on first access, which happens when onViewCreated assigns the adapter, so arguments
     * are already set by then; the adapter below shares this same array.
     */
    private val fms: Array<BaseFM> by lazy { createFms() }

    /**
     * The two pages, photos (index 0) then videos (index 1), as in SaveFM; each gets this
     * fragment's arguments (DID, FROM).
     */
    private fun createFms(): Array<BaseFM> {
        val bundle = arguments ?: Bundle()
        return arrayOf(SavePhotoFMForReal.newInstance(bundle), SaveVideoFMForReal.newInstance(bundle))
    }
    /**
     * Uses childFragmentManager so the two pages belong to this fragment; it is first created when
     * onViewCreated sets it on the pager.
     */
    private val adapter: SavePageAdapter by lazy { SavePageAdapter(childFragmentManager, fms) }

    /**
     * Set once a runtime request has been sent, and never cleared; after that onPermission does
     * nothing, so later visibility changes do not start a scan from there.
     */
    private var hasRequestPermission = false
    /**
     * Set by the first onDone call and never cleared, so onDestroyView calls onDone itself only
     * when it has not run before.
     */
    private var disposing: Boolean = false
    /**
     * Device filter from the "DID" argument; when it is non-empty, only folders whose name
     * contains it are scanned.
     */
    private var did: String? = null
    private var from: String? = null
    /**
     * Whether select-all has flagged every item on the current page; it flips on each press and
     * onDone sets it back to false.
     */
    private var select = false

    /**
     * Flipped by every onPhotoData call to pick that call's delay.
     */
    var search = false

 /**
  * Both delays are in milliseconds and mutable, so changing them alters the alternation described
  * on onPhotoData.
  */
 var oneTime = 0
 var twoTime = 800

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registered before any view exists so scan, select and delete events reach this fragment;
        // paired with the unregister in onDestroyView.
        EventBusBox.getDefault(_mActivity).register(this)

        // arguments!! throws when no Bundle was set, and the cast throws when a value is not a
        // String; the catch leaves did null, and because DID is read first, a failure there leaves
        // from unread too.
        try {
            did = arguments!!.get("DID") as String?
            from = arguments!!.get("FROM") as String?
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fm_save, container, false)

    override fun onViewCreated(
            view: View, savedInstanceState: Bundle?
    ) {
        view.apply {
            // Assigning the lazy adapter here builds it, which in turn builds fms with this
            // fragment's arguments.
            fmSavePager.adapter = adapter
            fmSavePager.addOnPageChangeListener(this@SaveFMForReal)

            // Setting currentItem also fires onPageSelected when the page actually changes; the
            // direct onPhoto or onVideo call covers a tap on the tab already shown.
            fmSavePhoto.setOnClickListener { fmSavePager.currentItem = 0;onPhoto() }
            fmSaveVideo.setOnClickListener { fmSavePager.currentItem = 1;onVideo() }
            fmSaveAction.setOnClickListener { onAction() }
            fmSaveAll.setOnClickListener { onSelectAll() }
            fmSaveDone.setOnClickListener { onDone() }
            fmSaveDeleteLayout.setOnClickListener { onDelete() }
            // Finishes the hosting activity instead of popping this fragment.
            back_go.setOnClickListener { _mActivity.finish() }
            back_go.visible()
        }
    }

    override fun onSupportVisible() {
        super.onSupportVisible()

        LogBox.v("-----Save onSupportVisible")

        // The status bar styling and the MainBg(2) post are repeated every time the fragment
        // becomes visible.
        StatusBarUtil.setDrawable(_mActivity, R.drawable.shape_camera_other_top)
        StatusBarUtil.setLightMode(_mActivity)
        EventBusBox.getDefault(_mActivity).post(Opera.MainBg(2))

        // Scanning starts here rather than in onViewCreated, so it waits until the fragment is
        // visible and storage permission is settled.
        onPermission()
    }

    override fun onDestroyView() {

        // Leaves selection mode so items are reset to -1 and MainBottom(true) is posted before the
        // view goes; skipped once onDone has already run.
        if (!disposing) {
            onDone()
        }

        // Done before super.onDestroyView, while view can still be read.
        view?.findViewById<BasePager>(R.id.fmSavePager)?.removeOnPageChangeListener(this)

        EventBusBox.getDefault(_mActivity).unregister(this)

        super.onDestroyView()
    }

    override fun onPageScrolled(
            position: Int, positionOffset: Float, positionOffsetPixels: Int
    ) {//nothing to do
    }

    /**
     * Runs for swipes and for code that changes currentItem; any position other than 0 is treated
     * as the video page.
     */
    override fun onPageSelected(position: Int) {
        if (position == 0) onPhoto()
        else onVideo()
    }

    override fun onPageScrollStateChanged(state: Int) {//nothing to do
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSaveFM(event: Opera.SaveResult) {
        // Page 0 rescans photos; any other page value rescans videos.
        if (event.page == 0) onPhotoData()
        else onVideoData()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSaveFM(event: Opera.SaveDeletePhoto) {
        // The busy indicator is dismissed on the UI thread once the list is rebuilt, which happens
        // before the files are deleted.
        RunningBox.show(_mActivity)
        doAsync {
            // arrays gathers the selected items to delete from disk; datas becomes the group list
            // without them.
            val arrays = ArrayList<VideoMate>()
            val datas = ArrayList<PhotoMate>(photos.size)
            photos.forEach {
                val index = ArrayList<VideoMate>()
                // Each item goes to delete or keep by isCheckOrVisi == 1, and a group that keeps
                // nothing is dropped. Example: a group with all 3 photos selected adds nothing to
                // datas, while a group with 1 of 3 selected gets a new PhotoMate holding the other
                // 2.
                it.mates.forEach { video ->
                    if (video.isCheckOrVisi == 1)
                        arrays.add(video)
                    else index.add(video)
                }
                if (index.isNotEmpty()) {
                    // A new PhotoMate is made instead of editing the old one, so its mates list
                    // holds only the kept items.
                    val bean = PhotoMate()
                    bean.time = it.time
                    bean.mates = index
                    datas.add(bean)
                }
            }
            // Swapped in before onDone is queued on the UI thread, so the SaveRefresh that onDone
            // posts shows the trimmed list.
            photos.clear()
            photos.addAll(datas)
            // Also empties the companion photos list of SaveFM.
            SaveFM.photos.clear()
            // onDone resets every remaining photo to -1 and leaves selection mode.
            uiThread {
                RunningBox.dismiss()
                onDone()
            }
            //本地相册数据全部完毕
            arrays.forEach {
                val resp = it.path
                val file = File(resp)
                if (file.exists())
                    file.delete()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSaveFM(event: Opera.SaveDeleteVideo) {
        RunningBox.show(_mActivity)
        doAsync {
            // Videos are a flat list, so the selected items are just collected and then removed
            // with removeAll.
            val arrays = ArrayList<VideoMate>(videos.size)
            videos.forEach {
                if (it.isCheckOrVisi == 1) {
                    arrays.add(it)
                }
            }
            videos.removeAll(arrays)
            // Unlike the photo handler, onDone runs before the busy indicator is dismissed; both
            // run on the UI thread.
            uiThread {
                onDone()
                RunningBox.dismiss()
            }
            // Cleared on the worker thread after the UI update is queued.
            SaveFM.videos.clear()
            //本地相册数据全部完毕
            arrays.forEach {
                val resp = it.path
                val file = File(resp)
                if (file.exists())
                    file.delete()

                // Formats the item's time with every space removed, so date and time run together
                // to form the key suffix.
                val str = SimpleDateFormat("yyyy-MM-dd  HH:mm:ss", Locale.CHINA).format(
                        Date(it.time)
                ).replace(" ", "")
                // A hostType of "-1" means onVideoFilterFile found no type part; otherwise
                // hostType goes between "video_download" and the time string, and "0" is stored
                // under that key.
                if (it.hostType != "-1")
                    PreferBox.putString("video_download" + it.hostType + str, "0")
                else PreferBox.putString("video_download" + str, "0")
            }
        }
    }

    /*
     * Highlight the photo tab
     */
    private fun onPhoto() {
        // The shown tab gets its underline and the title text size; the other tab loses its line
        // and gets the body size.
        view?.fmSavePhotoLine?.visible()
        view?.fmSaveVideoLine?.gone()
        view?.fmSavePhoto?.setTextSizeDimen(R.dimen.text_title)
        view?.fmSaveVideo?.setTextSizeDimen(R.dimen.text_body)
    }

    /*
     * Highlight the video tab
     */
    private fun onVideo() {
        // Mirror of onPhoto for the video tab.
        view?.fmSavePhotoLine?.gone()
        view?.fmSaveVideoLine?.visible()
        view?.fmSavePhoto?.setTextSizeDimen(R.dimen.text_body)
        view?.fmSaveVideo?.setTextSizeDimen(R.dimen.text_title)
    }

    /*
     * Prepare to delete, not within scrolling
     */
    private fun onAction() {
        // Stops pager swiping so the page stays fixed while items are selected.
        view?.fmSavePager?.onNoScroll(true)
        // Hides both tabs, their lines and the back button, and shows the selection controls.
        view?.fmSavePhoto?.gone();view?.fmSavePhotoLine?.gone()
        view?.fmSaveVideo?.gone();view?.fmSaveVideoLine?.gone()

        view?.fmSaveAction?.gone()
        view?.fmSaveAll?.visible()
        view?.fmSaveDone?.visible()
        view?.fmSaveHint?.visible()
        view?.fmSaveDeleteLayout?.visible()
        view?.back_go?.gone()
        EventBusBox.getDefault(_mActivity).post(Opera.MainBottom(false))

        // A null view falls through to else and is handled as the video page.
        when (view?.fmSavePager?.currentItem) {
            0 -> {
                // With items present, every item is set to 0 (selectable, unselected) and the page
                // redraws; with none, select-all is dimmed to half alpha and made unclickable, and
                // no flags change.
                if (photos.isNotEmpty()) {
                    view?.fmSaveAll?.alpha = 1F
                    view?.fmSaveAll?.isClickable = true
                    onPhotoFlag(0)
                    EventBusBox.getDefault(_mActivity).post(Opera.SaveRefresh(0))
                } else {
                    view?.fmSaveAll?.alpha = 0.5F
                    view?.fmSaveAll?.isClickable = false
                }
            }
            else -> {
                if (videos.isNotEmpty()) {
                    view?.fmSaveAll?.alpha = 1F
                    view?.fmSaveAll?.isClickable = true
                    onVideoFlag(0)
                    EventBusBox.getDefault(_mActivity).post(Opera.SaveRefresh(1))
                } else {
                    view?.fmSaveAll?.alpha = 0.5F
                    view?.fmSaveAll?.isClickable = false
                }
            }
        }

    }

    /*
     * Select all or Cancel all
     */
    private fun onSelectAll() {
        // Flags every item on the current page only, with 1 when select is false and 0 when it is
        // true. The hint then shows the count. Example: groups of 3 and 4 photos give
        // onPhotoCollect() = 7 after selecting all.
        when (view?.fmSavePager?.currentItem) {
            0 -> if (select) {
                onPhotoFlag(0)
                view?.fmSaveHint?.text = getString(R.string.fm_save_empty)
                EventBusBox.getDefault(_mActivity).post(Opera.SaveRefresh(0))
                select = false
            } else {
                onPhotoFlag(1)
                view?.fmSaveHint?.text =
                        String.format(getString(R.string.fm_save_photo_select), onPhotoCollect())
                EventBusBox.getDefault(_mActivity).post(Opera.SaveRefresh(0))
                select = true
            }
            else -> if (select) {
                onVideoFlag(0)
                view?.fmSaveHint?.text = getString(R.string.fm_save_empty)
                EventBusBox.getDefault(_mActivity).post(Opera.SaveRefresh(1))
                select = false
            } else {
                onVideoFlag(1)
                view?.fmSaveHint?.text =
                        String.format(getString(R.string.fm_save_video_select), onVideoCollect())
                EventBusBox.getDefault(_mActivity).post(Opera.SaveRefresh(1))
                select = true
            }
        }
    }

    /**
     * Post event, to set the quantity of the selected state of photos
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSaveFM(event: Opera.SaveSelect) {
        // Recounts by scanning all items, so the hint is right no matter which item changed; a
        // count of 0 shows the empty hint text.
        if (event.page == 0) {
            val photo = onPhotoCollect()
            if (photo > 0)
                view?.fmSaveHint?.text = String.format(getString(R.string.fm_save_photo_select), photo)
            else view?.fmSaveHint?.text = getString(R.string.fm_save_empty)
        } else {
            val video = onVideoCollect()
            if (video > 0)
                view?.fmSaveHint?.text = String.format(getString(R.string.fm_save_video_select), video)
            else view?.fmSaveHint?.text = getString(R.string.fm_save_empty)
        }
    }

    /*
	 * Scroll property
	 * Select property
	 * Text prompt
	 * Registered button
	 * Select all button
	 * Delete and Cancel button
	 * Post event, restore the original selection
	 */
    fun onDone() {
        // Records that onDone has run, which stops onDestroyView from calling it again.
        disposing = true
        select = false
        // Turns pager swiping back on.
        view?.fmSavePager?.onNoScroll(false)

        // Only the current page's items are set to -1; the other page keeps its flags.
        when (view?.fmSavePager?.currentItem) {
            0 -> {
                view?.fmSavePhotoLine?.visible();view?.fmSaveVideoLine?.gone()
                onPhotoFlag(-1)
                EventBusBox.getDefault(_mActivity).post(Opera.SaveRefresh(0))
            }
            else -> {
                view?.fmSavePhotoLine?.gone();view?.fmSaveVideoLine?.visible()
                onVideoFlag(-1)
                EventBusBox.getDefault(_mActivity).post(Opera.SaveRefresh(1))
            }
        }
        view?.fmSavePhoto?.visible();view?.fmSaveVideo?.visible()

        // The hint text is reset before it is hidden, so it starts empty on the next onAction.
        view?.fmSaveHint?.text = getString(R.string.fm_save_empty)
        view?.fmSaveAction?.visible()
        view?.fmSaveAll?.gone()
        view?.fmSaveDone?.gone()
        view?.fmSaveHint?.gone()
        view?.fmSaveDeleteLayout?.gone()
        view?.back_go?.visible()

        // Undoes the MainBottom(false) posted by onAction.
        EventBusBox.getDefault(_mActivity).post(Opera.MainBottom(true))
    }

    /*
     * Press the delete button
     */
    private fun onDelete() {
        // Counts selected items first. SureDialog is created with SaveDeletePhoto or
        // SaveDeleteVideo only when at least one item is selected; otherwise a message is shown.
        when (view?.fmSavePager?.currentItem) {
            0 -> {
                val count = onPhotoCollect()
                if (count > 0)
	                SureDialog(_mActivity, 0, R.string.host_delete_file, 0, 0, Opera.SaveDeletePhoto())
                else IoCtrl.showMesg(_mActivity, getString(R.string.album_no_select_photo))
            }
            else -> {
                val count = onVideoCollect()
                if (count > 0)
	                SureDialog(_mActivity, 0, R.string.host_delete_file, 0, 0, Opera.SaveDeleteVideo())
                else IoCtrl.showMesg(_mActivity, getString(R.string.album_no_select_video))
            }
        }
    }

    /**
     * Runs on the main thread for SaveResult events; the wait happens on the worker before the
     * scan starts. Calls alternate: with search false it waits twoTime (800 ms) and sets search to
     * true; the next call waits oneTime (0 ms) and sets it back.
     */
    @Synchronized
    private fun onPhotoData() {
        val wait: Long
       // @Synchronized covers only this toggle and the doAsync call; the scan itself runs later on
       // the worker thread.
       if (search) {
            search = !search
            wait = oneTime.toLong()
        } else {
            search = !search
            wait = twoTime.toLong()
        }

        // The sleep happens on the worker, so the main thread is not held during the delay.
        doAsync {
            Thread.sleep(wait)
            // Holding the photos lock across the clear and the rebuild keeps overlapping
            // onPhotoData scans from mixing their groups.
            synchronized(photos) {
                if (photos.size > 0) photos.clear()
                val photoPath = Util.getPhoneRootPath(_mActivity)
                // With no root path, a message is shown and the list stays empty, but
                // SaveRefresh(0) is still posted below.
                if (photoPath == null)
                    IoCtrl.showMesg(_mActivity, getText(R.string.insert_sdcare).toString())
                else {
                    val pictures = getPictures(photoPath)
                    if (pictures != null && !pictures.isEmpty()) {  // 搜索到图片 情况处理
                        // Sorting newest first before grouping means groups are created newest
                        // first and each group's photos stay newest first.
                        Collections.sort(pictures, SaveComparator())
                        pictures.forEach {
                            // The grouping key is the string from DateUtils.ConverToString; photos
                            // whose strings match share one PhotoMate, found by a linear scan of
                            // the existing groups.
                            val time = DateUtils.ConverToString(Date(it.time))
                            var bean: PhotoMate? = null
                            photos.forEach { md ->
                                if (md.time == time) {
                                    bean = md
                                    // return@forEach ends only the current lambda call, not the
                                    // loop; each time string gets exactly one group, so the match
                                    // found stays the same.
                                    return@forEach
                                }
                            }
                            if (bean != null) {
                                //时间段是一样的把照片加在其后
                                bean!!.mates.add(it)
                            } else {
                                //时间段不一样了,再加入一个时间段
                                bean = PhotoMate()
                                bean!!.time = time
                                bean!!.mates = ArrayList(1)
                                bean!!.mates.add(it)
                                photos.add(bean!!)
                            }
                        }
                    }
                }
                // Posted inside the lock after the rebuild, even when nothing was found, so the
                // page always redraws.
                EventBusBox.getDefault(_mActivity).post(Opera.SaveRefresh(0))
            }
        }
    }

    /**
     * Lists the Util.getPhoneRootPath root and, on SDK versions above P, also the
     * getPhoneRootPathforblowP root, adding both into one list; returns null only when the first
     * root cannot be listed.
     */
    private fun getPictures(path: String): ArrayList<VideoMate>? {
        val dirFile = File(path)
        val pictures = dirFile.listFiles() ?: return null
        val info = ArrayList<VideoMate>()
        onPhotoFilterFile(info, pictures)
        //新增android blowP 权限外部存储权限处理兼容
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            // Any exception from the second root is swallowed, keeping what the first root gave.
            try {
                val photoPath = Util.getPhoneRootPathforblowP()
                if (photoPath != null) {
                    if (photoPath.isNotEmpty()) {
                        val photos = File(photoPath).listFiles()
                        if (photos != null && photos.size != 0) {
                            onPhotoFilterFile(info, photos)
                        }
                    }
                }


            } catch (e: Exception) {

            }
        }
        return info
    }

    /**
     * Opens only subfolders whose path passes isDidName and, when did is set, whose name contains
     * did; a folder with no readable image subfolder is skipped by the continue.
     */
    private fun onPhotoFilterFile(info: ArrayList<VideoMate>, pictures: Array<File>) {
        for (file in pictures) {
            if (file.isDirectory) {
                val filePath = file.toString()
                if (isDidName(filePath)) {
                    if (!TextUtils.isEmpty(did)) {
                        if (!file.name.contains(did!!)) {
                            continue
                        }
                    }

                    val files = File(file.path + "/image/").listFiles() ?: continue
                    for (item in files) {
                        // 处理只需要处理png文件
                        if (item.isFile && item.path.endsWith(".png")) {
                            // 去除snapshot.png以及含ke_的文件
                            if (!item.name.contains("ke_") && !item.path.endsWith("snapshot.png")) {
                                // Names take the form <camName>_<time>.png, with the time read
                                // from after the last underscore up to ".png". Example:
                                // "cam1_12345.png" gives camName "cam1" and time 12345. A
                                // non-numeric time makes toLong throw NumberFormatException.
                                val getTime = item.name.substring(
                                        item.name.lastIndexOf("_") + 1, item.name.indexOf(".png")
                                )
                                val getName = item.name.substring(0, item.name.lastIndexOf("_"))
                                val camMate = VideoMate()
                                camMate.camName = getName
                                camMate.name = item.name
                                camMate.path = item.path
                                camMate.time = getTime.toLong()
                                // -1 marks the item as being outside selection mode.
                                camMate.isCheckOrVisi = -1
                                info.add(camMate)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Counts items flagged 1 across every date group.
     */
    private fun onPhotoCollect(): Int {
        var count = 0
        for (group in photos) {
            for (child in group.mates) {
                if (child.isCheckOrVisi == 1) {
                    count++
                }
            }
        }
        return count
    }

    /**
     * Writes one flag to every photo in every group; callers pass -1, 0 or 1.
     */
    private fun onPhotoFlag(flag: Int) {
        for (group in photos) {
            for (child in group.mates) {
                child.isCheckOrVisi = flag
            }
        }
    }

    /**
     * Unlike onPhotoData, there is no delay and no lock; the list is cleared and refilled on the
     * worker thread.
     */
    private fun onVideoData() {
        doAsync {
            if (videos.size > 0) videos.clear()
            //查找本地相册视频信息
            val videoPath = Util.getPhoneRootPath(_mActivity)
            if (videoPath == null)
                IoCtrl.showMesg(_mActivity, getString(R.string.insert_sdcare))
            else {
                val list = getVideos(videoPath)
                if (list != null && !list.isEmpty()) {
                    Collections.sort(list, SaveComparator())
                    videos.addAll(list)
                }
            }
            // The first refresh shows the list before any thumbnails exist.
            EventBusBox.getDefault(_mActivity).post(Opera.SaveRefresh(1))
            // refresh after every few generated thumbnails
            var count = 0
            for (video in videos)
                if (video.mode==0){
                    video.bitmap = Util.getVideoThumbnail(video.path)
                    if (++count > 5) {
                        EventBusBox.getDefault(_mActivity).post(Opera.SaveRefresh(1))
                        count = 0
                    }
                }
            EventBusBox.getDefault(_mActivity).post(Opera.SaveRefresh(1))
        }
    }

    /**
     * Same two-root scan as getPictures, but over video subfolders.
     */
    private fun getVideos(path: String): ArrayList<VideoMate>? {
        val dirFile = File(path)
        val videos = dirFile.listFiles() ?: return null
        val info = ArrayList<VideoMate>()
        onVideoFilterFile(info, videos)
        //新增android blowP 权限外部存储权限处理兼容
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            try {
                val photoPath = Util.getPhoneRootPathforblowP()
                if (photoPath != null) {
                    if (photoPath.isNotEmpty()) {
                        // This local videos shadows the companion list; it holds the files of the
                        // second root.
                        val videos = File(photoPath).listFiles()
                        if (videos != null && videos.size != 0) {
                            onVideoFilterFile(info, videos)
                        }
                    }
                }


            } catch (e: Exception) {

            }
        }
        return info
    }

    /**
     * Reads each matching device folder's video subfolder and keeps .mp4 files whose names lack
     * "ke_".
     */
    private fun onVideoFilterFile(info: ArrayList<VideoMate>, videos: Array<File>) {
        for (file in videos) {
            if (file.isDirectory) {
                val filePath = file.toString()
                if (isDidName(filePath)) {

                    if (!TextUtils.isEmpty(did)) {
                        if (!file.name.contains(did!!)) {
                            continue
                        }
                    }
                    val files = File(file.path + "/video/").listFiles() ?: continue
                    for (item in files) {
                        if (item.isFile && !item.name.contains("ke_")
                                && item.path.endsWith(".mp4")) {
                            // A path containing "_CLOUD" gives mode 1, with the name taken before
                            // "_CLOUD" and the time after the last underscore. Example:
                            // "camA_CLOUD_500.mp4" gives name "camA" and time 500. These get no
                            // thumbnail and keep the default hostType and type.
                            if (item.path.contains("_CLOUD")) {
                                val getTime = item.name.substring(
                                        item.name.lastIndexOf("_") + 1, item.name.indexOf(".mp4")
                                )
                                if (item.name.lastIndexOf("_") >= 0) {
                                    val getName = item.name.substring(0, item.name.indexOf("_CLOUD"))
                                    val camMate = VideoMate()
                                    camMate.name = getName
                                    camMate.path = item.path
                                    camMate.camName = getName

                                    camMate.time = getTime.toLong()
                                    camMate.isCheckOrVisi = -1
                                    camMate.mode = 1
                                    info.add(camMate)
                                }
                            } else {
                                // Other files give mode 0, with the name before the last
                                // underscore. When the path has "TF_", the name ends at the last
                                // "TF_"; with "type" also present, it ends at the last "type", and
                                // hostType is the text between "type" and "TF_". Example:
                                // "camBtype3TF_700.mp4" gives name "camB", hostType "3", time 700.
                                val getTime = item.name.substring(
                                        item.name.lastIndexOf("_") + 1, item.name.indexOf(".mp4")
                                )
                                if (item.name.lastIndexOf("_") >= 0) {
                                    var getName = item.name.substring(0, item.name.lastIndexOf("_"))
                                    var typemode = "-1"

                                    if (item.path.contains("TF_") && item.path.contains("type")) {
                                        getName = item.name.substring(0, item.name.lastIndexOf("type"))
                                        typemode =
                                                item.name.substring(item.name.lastIndexOf("type") + 4, item.name.lastIndexOf("TF_"))
                                    } else if (item.path.contains("TF_")) {
                                        getName = item.name.substring(0, item.name.lastIndexOf("TF_"))
                                    }
                                    val camMate = VideoMate()
                                    camMate.name = getName
                                    camMate.path = item.path
                                    camMate.camName = getName
                                    camMate.time = getTime.toLong()
                                    camMate.hostType = typemode
                                    camMate.isCheckOrVisi = -1
                                    camMate.mode = 0
                                    // type is 1 when the path contains "KEEP" or "BFEP", and 0
                                    // otherwise.
                                    camMate.type = if (item.path.contains("KEEP")) {
                                        1
                                    } else if (item.path.contains("BFEP")) {
                                        1
                                    } else {
                                        0
                                    }
                                    info.add(camMate)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Flat count of videos flagged 1.
     */
    private fun onVideoCollect(): Int {
        var count = 0
        for (child in videos) {
            if (child.isCheckOrVisi == 1) {
                count++
            }
        }
        return count
    }

    /**
     * The size check only skips the loop when the list is empty.
     */
    private fun onVideoFlag(flag: Int) {
        if (videos.size > 0) {
            for (child in videos) {
                child.isCheckOrVisi = flag
            }
        }
    }

    /**
     * Does nothing once a request has been sent. It checks READ_MEDIA_IMAGES on SDK 33 and above
     * and WRITE_EXTERNAL_STORAGE below that. A missing permission sends a request and leaves
     * scanning to onRequestPermissionsResult; otherwise each list is scanned only when empty, so
     * returning to the page does not rescan.
     */
    private fun onPermission() {
        if (!hasRequestPermission) {
            var perms_list: MutableList<String> = ArrayList()
            var permissions_all: MutableList<String> = ArrayList()
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
                if (addPermission(permissions_all, android.Manifest.permission.READ_MEDIA_IMAGES))
                    perms_list.add("write External Storage")
            }
           else{
                if (addPermission(permissions_all, android.Manifest.permission.WRITE_EXTERNAL_STORAGE))
                    perms_list.add("write External Storage")
            }
            if (permissions_all.isNotEmpty() && permissions_all.size > 0) {
                // Request code 203 is the one onRequestPermissionsResult checks for.
                ActivityCompat.requestPermissions(_mActivity, permissions_all.toTypedArray(), 203)
                hasRequestPermission = true
            } else {
                if (photos == null || (photos.size < 1)) onPhotoData()
                if (videos == null || (videos.size < 1)) onVideoData()
            }
        }
    }


    /**
     * Add permissions, list, while collecting is the result of this permission
     */
    private fun addPermission(permissionsList: MutableList<String>, permission: String): Boolean {
        // Adds the permission and returns true when it is not yet granted, so the caller gets both
        // the list and whether anything was added.
        if (ActivityCompat.checkSelfPermission(_mActivity, permission)
                != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission)// If you have not been authorized, add to an array and then request the array in one go
            return true
        }
        return false
    }

    override fun onRequestPermissionsResult(
            requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        // Only grantResults[0] decides, and the scans run once per entry in permissions; the
        // single permission requested here gives one pair of scans.
        for (permission in permissions) {
            // Results for any other request code are ignored.
            if (requestCode == 203 && (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                LogBox.v("----相册也申请了媒体权限")
                onPhotoData()
                onVideoData()
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Matches when any listed prefix appears anywhere in the full path, parent folders included,
     * not only in the folder's own name.
     */
    private fun isDidName(filePath: String): Boolean {
        return ((filePath.contains("EWLK-")) || (filePath.contains("MATE-")) ||
                (filePath.contains("AIOT-")) || (filePath.contains("ZSYAS-")) ||
                (filePath.contains("KEEP-")) || (filePath.contains("MNET-")) ||
                (filePath.contains("BFEP-")) ||
                (filePath.contains("CFET-")) || (filePath.contains("CFETA-")) ||
                (filePath.contains("CFETC-")) || (filePath.contains("CFETD-")) ||
                (filePath.contains("CFMT-")) || (filePath.contains("CFMTC-")) ||
                (filePath.contains("CFCD-")) || (filePath.contains("CFCDC-")) ||
                (filePath.contains("NFET-")) || (filePath.contains("NFETC-")) ||
                (filePath.contains("BFEPA-")) || (filePath.contains("BFEPC-"))||
                (filePath.contains("BFEPD-")) || (filePath.contains("BFEPB-"))||
                (filePath.contains("CFETB-"))
                )
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onSaveFM(event: Opera.MainSave) {
    }

    /**
     * Sorts both the scanned photo files and the scanned video list before they are stored.
     */
    class SaveComparator : Comparator<VideoMate> {

        /**
         * Sorts newest first: a larger time comes before a smaller one. Equal times compare as 0.
         */
        override fun compare(lhs: VideoMate, rhs: VideoMate): Int = rhs.time.compareTo(lhs.time)

    }

    companion object {

        /**
         * Holds the latest instance made by newInstance; being lateinit, reading it before any
         * newInstance call throws.
         */
        lateinit var fragmentn: Fragment

        // Aggregate local album information
        val photos:
                Vector<PhotoMate> by lazy { Vector<PhotoMate>() }

        /**
         * Both lists live in the companion, so they outlive any single fragment instance;
         * newInstance empties them and the scans refill them.
         */
        val videos:
                Vector<VideoMate> by lazy { Vector<VideoMate>() }

        /**
         * Clearing both shared lists drops data from an earlier instance and makes onPermission's
         * empty-list check start a fresh scan.
         */
        fun newInstance(args: Bundle = Bundle()): SaveFMForReal = SaveFMForReal().apply {
            arguments = args
            fragmentn = this
            photos.clear()
            videos.clear()

        }

        @JvmStatic
        fun getPhotoList(position: Int): PhotoMate? {
            // Returns null when position is at or past the end of photos.
            return if (photos.size > 0 && photos.size > position) {
                photos[position]
            } else null
        }

        @JvmStatic
        fun getVideoListSize(): Int {
            return videos.size
        }

        @JvmStatic
        fun getVideoBean(postion: Int): VideoMate? {
            // The range check returns null for both negative and too-large positions.
            return if (postion in 0 until videos.size) {
                videos[postion]
            } else null
        }
    }

}
