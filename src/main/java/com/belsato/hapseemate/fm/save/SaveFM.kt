/*
 * Album screen that scans storage for camera PNG photos and MP4 videos, shows them on two pager
 * pages, and lets the user select and delete them. Each time the page becomes visible,
 * onPermission either requests media access or starts onPhotoData and onVideoData; these run in
 * the background and refill the shared companion vectors photos (grouped by date) and videos
 * (flat, newest first), then post SaveRefresh so the page redraws. A SaveResult event forces a
 * rescan of one page. Every item carries an isCheckOrVisi flag: it is -1 after loading and after
 * onDone, 0 after onAction enters selection mode, and 1 after select-all; items with flag 1 are
 * the ones counted and deleted. Page index 0 is photos and any other index is videos, for the
 * pager and for every event.
 */
package com.belsato.hapseemate.fm.save

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.app.ActivityCompat
import androidx.viewpager.widget.ViewPager
import com.belsato.hapseemate.R
import com.belsato.hapseemate.ui.adapter.SavePageAdapter
import com.belsato.hapseemate.ui.dialog.SureDialog
import com.belsato.hapseemate.ui.other.BaseFM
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
import kotlinx.android.synthetic.main.fm_save.view.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.textSizeDimen
import org.jetbrains.anko.uiThread
import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Collections
import java.util.Comparator
import java.util.Date
import java.util.Locale
import java.util.Vector

/**
 * Album module
 */
class SaveFM : BaseFM(), ViewPager.OnPageChangeListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBusBox.getDefault(_mActivity).register(this)
    }

    companion object {

        /**
         * Each entry is one date group: time holds the formatted date and mates holds the photo
         * files for it as VideoMate items. It is a Vector so single calls lock, because background
         * tasks clear and refill it while the static getters and other pages read it.
         */
        val photos: Vector<PhotoMate> by lazy { Vector<PhotoMate>() }

        /**
         * Flat list of video items, sorted by SaveComparator (newest first) when loaded.
         */
        val videos: Vector<VideoMate> by lazy { Vector<VideoMate>() }


        /**
         * Stores each new instance in fragmentn, so fragmentn always points at the most recently
         * created SaveFM.
         */
        fun newInstance(bundle: Bundle = Bundle()) = SaveFM().also {
            it.arguments = bundle
            fragmentn = it
        }

        /**
         * Returns the date group at position, or null when position is not below the list size.
         */
        @JvmStatic
        fun getPhotoList(position: Int): PhotoMate? {
            return if (photos.size > 0 && photos.size > position) {
                photos[position]
            } else null
        }

        @JvmStatic
        fun getVideoListSize(): Int {
            return videos.size
        }

        /**
         * Checks both bounds, so a negative index or one at or past the end gives null.
         */
        @JvmStatic
        fun getVideoBean(postion: Int): VideoMate? {
            if (postion >= 0 && postion < videos.size)
                return videos[postion]
            return null
        }

        /**
         * Set only by newInstance; as a lateinit, reading it before any newInstance call throws
         * UninitializedPropertyAccessException.
         */
        lateinit var fragmentn: Fragment
    }

    /**
     * Becomes true once a permission request is sent. After that, onPermission does nothing on
     * later visits, so loading after a grant depends on onRequestPermissionsResult.
     */
    private var hasRequestPermission = false
    private var disposing = false
    /**
     * Index 0 is the photo page and 1 the video page. These match the page numbers in the
     * SaveRefresh, SaveResult and SaveSelect events and the currentItem checks below.
     */
    private val fms: Array<BaseFM> by lazy {
        arrayOf<BaseFM>(SavePhotoFM(), SaveVideoFM())
    }

    private val adapter: SavePageAdapter by lazy {
        SavePageAdapter(childFragmentManager, fms)
    }

    /**
     * State of the select-all toggle on the current page; onDone clears it.
     */
    private var select: Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fm_save, container, false)
    }

    /**
     * The tab buttons move the pager and restyle the tabs at once. onPageSelected restyles again
     * for swipes, so both paths give the same look.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.fmSavePager.adapter = adapter
        view.fmSavePager.addOnPageChangeListener(this)
        view.fmSavePhoto.setOnClickListener {
            view.fmSavePager.setCurrentItem(0)
            onPhoto()
        }
        view.fmSaveVideo.setOnClickListener {
            view.fmSavePager.setCurrentItem(1)
            onVideo()
        }
        view.fmSaveAction.setOnClickListener {
            onAction()
        }
        view.fmSaveAll.setOnClickListener {
            onSelectAll()
        }
        view.fmSaveDone.setOnClickListener {
            onDone()
        }
        view.fmSaveDeleteLayout.setOnClickListener {
            onDelete()
        }
    }

    /**
     * Runs on every visit: sets the status bar style, posts MainBg(2), then checks permission,
     * which may start a scan.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        LogBox.v("-----Save onSupportVisible")
        StatusBarUtil.setDrawable(_mActivity, R.drawable.shape_camera_other_top)
        StatusBarUtil.setLightMode(_mActivity)
        EventBusBox.getDefault(_mActivity).post(Opera.MainBg(2))

        onPermission()
    }

    /**
     * Undoes the listener and bus registration made in onViewCreated and onCreate.
     */
    override fun onDestroyView() {
        view?.fmSavePager?.removeOnPageChangeListener(this)
        EventBusBox.getDefault(_mActivity).unregister(this)
        super.onDestroyView()
    }

    /**
     * page滚动导致同步页面
     */
    override fun onPageSelected(position: Int) {
        // Any position other than 0 is treated as the video page.
        if (position == 0) {
            onPhoto()
        } else {
            onVideo()
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onSaveFM(event: Opera.MainSave) {
    }


    /**
     * Rescans storage for the given page only: 0 reloads photos, and any other value reloads
     * videos.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSaveFM(event: Opera.SaveResult) {
        if (event.page == 0) {
            onPhotoData()
        } else {
            onVideoData()
        }
    }

    /**
     * Recounts flag-1 items on the given page and writes the count into the hint. A count of zero
     * shows the empty hint text instead of "0 selected".
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSaveFM(event: Opera.SaveSelect) {
        if (event.page == 0) {
            val count = onPhotoCollect()
            if (count > 0) {
                view?.fmSaveHint?.text = String.format(getString(R.string.fm_save_photo_select), count)
            } else {
                view?.fmSaveHint?.text = getString(R.string.fm_save_empty)
            }
        } else {
            val count = onVideoCollect()
            if (count > 0) {
                view?.fmSaveHint?.text = String.format(getString(R.string.fm_save_video_select), count)
            } else {
                view?.fmSaveHint?.text = getString(R.string.fm_save_empty)
            }
        }
    }


    /**
     * Runs after confirmation. A background task splits every group's mates into flagged (1) and
     * kept items, and builds a new PhotoMate with the same time for each group that keeps at least
     * one item. A group whose items were all flagged disappears. Example: group A has 3 photos
     * with 2 flagged, and group B has 1 flagged photo; the result is A with 1 photo, and B is
     * gone. The task then deletes the flagged files and replaces the contents of photos.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSaveFM(event: Opera.SaveDeletePhoto) {
        //图像进度条
        RunningBox.show(_mActivity)

        doAsync {
            // Photo files are held as VideoMate items, so the deletion list uses that type.
            val photos_for_deleted = ArrayList<VideoMate>()
            val photos_clone = ArrayList<PhotoMate>(photos.size)
            photos.forEach {
                val temp_sub = ArrayList<VideoMate>()
                it.mates.forEach {
                    if (it.isCheckOrVisi == 1) {
                        photos_for_deleted.add(it)
                    } else {
                        temp_sub.add(it)
                    }
                }
                if (temp_sub.isNotEmpty()) {
                    val photo = PhotoMate()
                    photo.time = it.time
                    photo.mates = temp_sub
                    photos_clone.add(photo)
                }
            }
            photos_for_deleted.forEach {
                val path = it.path
                val file = File(path)
                if (file.exists()) {
                    file.delete()
                }
            }

            // Replaces the contents in place rather than the reference, because other pages and
            // the static getters read this same Vector.
            photos.clear()
            photos.addAll(photos_clone)

            // Back on the main thread, hides the progress view and calls onDone, which resets
            // every flag to -1 and leaves selection mode.
            uiThread {
                RunningBox.dismiss()
                onDone()
            }
        }
    }

    /**
     * Removes flagged items from videos before switching back to the UI. onDone therefore runs and
     * the list redraws while the files are still being deleted on the background thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSaveFM(event: Opera.SaveDeleteVideo) {
        //图像进度条
        RunningBox.show(_mActivity)

        doAsync {
            val videos_for_deleted = ArrayList<VideoMate>(videos.size)
            videos.forEach {
                if (it.isCheckOrVisi == 1) {
                    videos_for_deleted.add(it)
                }
            }
            videos.removeAll(videos_for_deleted)
            uiThread {
                onDone()
                RunningBox.dismiss()
            }
            videos_for_deleted.forEach {
                val path = it.path
                val file = File(path)
                if (file.exists()) {
                    file.delete()
                }
                //clear the stored download mark of the deleted video
                val filename = SimpleDateFormat("yyyy-MM-dd  HH:mm:ss", Locale.CHINA).format(Date(it.time)).toString()
                    .replace(" ", "")
                // A hostType of "-1" is the default given by onVideoFilterFile when the file name
                // has no type part. In that case the key leaves the host type out.
                if (it.hostType != "-1") {
                    PreferBox.putString("video_download" + it.hostType + filename, "0")
                } else {
                    PreferBox.putString("video_download" + filename, "0")
                }
            }
        }
    }


    /**
     * Underlines the photo tab and gives it the title text size. onVideo does the same for the
     * video tab.
     */
    private fun onPhoto() {
        view?.fmSavePhotoLine?.visible()
        view?.fmSaveVideoLine?.gone()
        view?.fmSavePhoto?.textSizeDimen = R.dimen.text_title
        view?.fmSaveVideo?.textSizeDimen = R.dimen.text_body
    }


    private fun onVideo() {
        view?.fmSavePhotoLine?.gone()
        view?.fmSaveVideoLine?.visible()
        view?.fmSavePhoto?.textSizeDimen = R.dimen.text_body
        view?.fmSaveVideo?.textSizeDimen = R.dimen.text_title
    }

    /**
     * Enters selection mode. It passes true to the pager's onNoScroll (onDone passes false), swaps
     * the tabs for the select-all, done, hint and delete controls, and posts MainBottom(false).
     */
    private fun onAction() {
        view?.fmSavePager?.onNoScroll(true)

        view?.fmSavePhoto?.gone()
        view?.fmSavePhotoLine?.gone()
        view?.fmSaveVideo?.gone()
        view?.fmSaveVideoLine?.gone()
        view?.fmSaveAction?.gone()
        view?.fmSaveAll?.visible()
        view?.fmSaveDone?.visible()
        view?.fmSaveHint?.visible()
        view?.fmSaveDeleteLayout?.visible()
        //hide main bottom
        EventBusBox.getDefault(_mActivity).post(Opera.MainBottom(false))
        // Only the current page is prepared. If it has items, every flag is set to 0 and the page
        // is refreshed. If it is empty, select-all is dimmed to half alpha and made unclickable.
        if (view?.fmSavePager?.currentItem == 0) {
            if (photos.isNotEmpty()) {
                view?.fmSaveAll?.alpha = 1.0f
                view?.fmSaveAll?.isClickable = true
                onPhotoFlag(0)
                EventBusBox.getDefault(_mActivity).post(Opera.SaveRefresh(0))
            } else {
                view?.fmSaveAll?.alpha = 0.5f
                view?.fmSaveAll?.isClickable = false
            }
        } else {
            if (videos.isNotEmpty()) {
                view?.fmSaveAll?.alpha = 1.0f
                view?.fmSaveAll?.isClickable = true
                onVideoFlag(0)
                EventBusBox.getDefault(_mActivity).post(Opera.SaveRefresh(1))
            } else {
                view?.fmSaveAll?.alpha = 0.5f
                view?.fmSaveAll?.isClickable = false
            }
        }
    }

    /**
     * Toggles between all items at 0 with the empty hint, and all items at 1 with their count.
     * Example: two photo groups with 3 and 2 photos show a count of 5.
     */
    private fun onSelectAll() {
        if (view?.fmSavePager?.currentItem == 0) {
            if (select) {
                onPhotoFlag(0)
                view?.fmSaveHint?.text = getString(R.string.fm_save_empty)
                EventBusBox.getDefault(_mActivity).post(Opera.SaveRefresh(0))
                select = false
            } else {
                onPhotoFlag(1)
                view?.fmSaveHint?.text = String.format(getString(R.string.fm_save_photo_select), onPhotoCollect())
                EventBusBox.getDefault(_mActivity).post(Opera.SaveRefresh(0))
                select = true
            }
        } else {
            if (select) {
                onVideoFlag(0)
                view?.fmSaveHint?.text = getString(R.string.fm_save_empty)
                EventBusBox.getDefault(_mActivity).post(Opera.SaveRefresh(1))
                select = false
            } else {
                onVideoFlag(1)
                view?.fmSaveHint?.text = String.format(getString(R.string.fm_save_video_select), onVideoCollect())
                EventBusBox.getDefault(_mActivity).post(Opera.SaveRefresh(1))
                select = true
            }
        }
    }

    /**
     * Public because the delete handlers call it after removal. It resets the toggle, unlocks
     * paging, sets every flag on the current page to -1, refreshes that page, restores the tabs,
     * hides the selection controls and shows the main bottom bar again.
     */
    fun onDone() {
        select = false
        view?.fmSavePager?.onNoScroll(false)

        if (view?.fmSavePager?.currentItem == 0) {
            view?.fmSavePhotoLine?.visible()
            view?.fmSaveVideoLine?.gone()
            onPhotoFlag(-1)
            EventBusBox.getDefault(_mActivity).post(Opera.SaveRefresh(0))
        } else {
            view?.fmSavePhotoLine?.gone()
            view?.fmSaveVideoLine?.visible()
            onVideoFlag(-1)
            EventBusBox.getDefault(_mActivity).post(Opera.SaveRefresh(1))
        }
        view?.fmSavePhoto?.visible()
        view?.fmSaveVideo?.visible()
        view?.fmSaveHint?.text = getString(R.string.fm_save_empty)
        view?.fmSaveAction?.visible()
        view?.fmSaveAll?.gone()
        view?.fmSaveDone?.gone()
        view?.fmSaveHint?.gone()
        view?.fmSaveDeleteLayout?.gone()

        //show main bottom
        EventBusBox.getDefault(_mActivity).post(Opera.MainBottom(true))

    }

    /**
     * The confirmation dialog opens only when the current page has at least one flagged item. It
     * receives the delete event object whose handler in this class does the removal. With no
     * selection, a message is shown instead.
     */
    private fun onDelete() {
        if (view?.fmSavePager?.currentItem == 0) {
            if (onPhotoCollect() > 0) {
                SureDialog(_mActivity, 0, R.string.host_delete_file, 0, 0, Opera.SaveDeletePhoto())
            } else {
                IoCtrl.showMesg(_mActivity, getString(R.string.album_no_select_photo))
            }
        } else {
            if (onVideoCollect() > 0) {
                SureDialog(_mActivity, 0, R.string.host_delete_file, 0, 0, Opera.SaveDeleteVideo())
            } else {
                IoCtrl.showMesg(_mActivity, getString(R.string.album_no_select_video))
            }
        }
    }


    /**
     * The background scan clears photos first, so readers see an empty list until the regroup
     * finishes. SaveRefresh(0) is posted even when there is no root path or no files, so the page
     * redraws empty.
     */
    private fun onPhotoData() {
        doAsync {
            if (photos.size > 0) {
                photos.clear()
            }

            val rootPath = Util.getPhoneRootPath(_mActivity)
            if (rootPath == null) {
                IoCtrl.showMesg(_mActivity, getText(R.string.insert_sdcare).toString())
            } else {
                val temp = getPictures(rootPath)
                // Sorting newest first before grouping means groups are appended newest date
                // first, and items inside a group stay newest first. The time parsed from the file
                // name is used as epoch milliseconds by Date. Each item's group is found by a
                // linear search on the formatted date string.
                if (temp != null && temp.isNotEmpty()) {
                    //排序
                    Collections.sort(temp, SaveComparator())
                    //相机合集
                    temp.forEach {
                        //整合日期及数据
                        val mDate = DateUtils.ConverToString(Date(it.time))
                        val sub = photos.find {
                            it.time == mDate
                        }
                        if (sub != null) {
                            sub.mates.add(it)
                        } else {
                            val photo = PhotoMate()
                            photo.time = mDate
                            photo.mates = ArrayList(1)
                            photo.mates.add(it)
                            photos.add(photo)
                        }
                    }
                }
            }
            EventBusBox.getDefault(_mActivity).post(Opera.SaveRefresh(0))
        }
    }

    /**
     * Returns null only when the root directory cannot be listed. On SDK above 28 it also scans a
     * second root; any exception there is ignored, and results already found under the first root
     * are kept.
     */
    private fun getPictures(rootPath: String): ArrayList<VideoMate>? {
        val dir = File(rootPath)
        val files = dir.listFiles()
        if (files == null) {
            return null
        }
        val imagePaths = java.util.ArrayList<VideoMate>()
        onPhotoFilterFile(imagePaths, files)
        if (Build.VERSION.SDK_INT > 28) {
            try {
                val secondPath = Util.getPhoneRootPathforblowP()
                if (secondPath != null && secondPath.isNotEmpty()) {
                    val dirSecond = File(secondPath)
                    val filesSecond = dirSecond.listFiles()
                    if (filesSecond != null && filesSecond.isNotEmpty()) {
                        onPhotoFilterFile(imagePaths, filesSecond)
                    }
                }
            } catch (e: Exception) {
            }
        }


        return imagePaths
    }

    /**
     * Only directories whose full path contains one of the isDidName prefixes are used, and only
     * files directly inside their image/ subfolder. A file is kept if it ends in .png, its name
     * does not contain "ke_", and its path does not end in snapshot.png.
     */
    private fun onPhotoFilterFile(imagePaths: java.util.ArrayList<VideoMate>, files: Array<File>) {
        for (file in files) {
            if (file.isDirectory) {
                val name = file.toString()
                if (isDidName(name)) {
                    val dir = File(file.path + "/image/")
                    val files2 = dir.listFiles()
                    if (files2 != null) {
                        for (file2 in files2) {
                            if (file2.isFile) {
                                val path = file2.path
                                if (path.endsWith(".png") && !file2.name.contains("ke_") && !file2.path.endsWith("snapshot.png")) {
                                    // The name must have the form label_digits.png. Example:
                                    // "Front_12345.png" gives time 12345 and camera name "Front".
                                    // A name without "_" or with non-digits after the last "_"
                                    // throws here.
                                    val time = file2.name.substring(file2.name.lastIndexOf("_") + 1, file2.name.indexOf(".png"))
                                    val displayText = file2.name.substring(0, file2.name.lastIndexOf("_"))
                                    val videoMate = VideoMate()
                                    videoMate.setCamName(displayText)
                                    videoMate.setName(file2.name)
                                    videoMate.setPath(file2.path)
                                    videoMate.setTime(time.toLong())
                                    videoMate.setIsCheckOrVisi(-1)

                                    imagePaths.add(videoMate)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Counts flag-1 items across every date group.
     */
    private fun onPhotoCollect(): Int {
        var count = 0
        photos.forEach {
            it.mates.forEach {
                if (it.isCheckOrVisi == 1) {
                    count += 1
                }
            }
        }
        return count
    }

    /**
     * Sets the flag on every item in every group, whichever page is showing.
     */
    private fun onPhotoFlag(flag: Int) {
        photos.forEach {
            it.mates.forEach {
                it.isCheckOrVisi = flag
            }
        }
    }


    /**
     * Clears, rescans, sorts newest first and posts SaveRefresh(1), so the list appears before any
     * thumbnails. Then, for local videos only (mode 0), it loads a thumbnail for each one and
     * posts another refresh after every sixth, plus once at the end. Example: 13 local videos give
     * refreshes after the 6th and 12th thumbnails and one final refresh.
     */
    private fun onVideoData() {
        doAsync {
            if (videos.size > 0) {
                videos.clear()
            }
            val rootPath = Util.getPhoneRootPath(_mActivity)
            if (rootPath == null) {
                IoCtrl.showMesg(_mActivity, getString(R.string.insert_sdcare))
            } else {
                val temp = getVideos(rootPath)
                if (temp != null && temp.isNotEmpty()) {
                    //排序
                    Collections.sort(temp, SaveComparator())
                    videos.addAll(temp)
                }
            }
            EventBusBox.getDefault(_mActivity).post(Opera.SaveRefresh(1))

            var count = 0
            videos.forEach {
                if (it.mode == 0) {
                    it.bitmap = Util.getVideoThumbnail(it.path)
                    count += 1
                    if (count > 5) {
                        EventBusBox.getDefault(_mActivity).post(Opera.SaveRefresh(1))
                        count = 0
                    }
                }
            }
            EventBusBox.getDefault(_mActivity).post(Opera.SaveRefresh(1))
        }
    }

    /**
     * Same two-root scan as getPictures, applied to video files.
     */
    private fun getVideos(rootPath: String): ArrayList<VideoMate>? {
        val dir = File(rootPath)
        val files = dir.listFiles()
        if (files == null) {
            return null
        }
        val videoPaths = java.util.ArrayList<VideoMate>()
        onVideoFilterFile(videoPaths, files)
        //第二存储路径
        if (Build.VERSION.SDK_INT > 28) {
            try {
                val secondPath = Util.getPhoneRootPathforblowP()
                if (secondPath != null && secondPath.isNotEmpty()) {
                    val dirSecond = File(secondPath)
                    val filesSecond = dirSecond.listFiles()
                    if (filesSecond != null && filesSecond.isNotEmpty()) {
                        onVideoFilterFile(videoPaths, filesSecond)
                    }
                }
            } catch (e: Exception) {
            }
        }
        return videoPaths
    }

    /**
     * Scans the video/ subfolder of each matching directory for .mp4 files whose names do not
     * contain "ke_". Files whose path contains "_CLOUD" become mode 1 items named by the part
     * before "_CLOUD". All others become mode 0 items.
     */
    private fun onVideoFilterFile(videoPaths: java.util.ArrayList<VideoMate>, files: Array<File>) {
        for (file in files) {
            if (file.isDirectory) {
                val name = file.toString()
                if (isDidName(name)) {
                    val dir = File(file.path + "/video/")
                    val files2 = dir.listFiles()
                    if (files2 != null) {
                        for (file2 in files2) {
                            if (file2.isFile) {
                                if (!file2.name.contains("ke_") && file2.path.endsWith(".mp4")) {
                                    if (file2.path.contains("_CLOUD")) {
                                        val time = file2.name.substring(file2.name.lastIndexOf("_") + 1, file2.name.indexOf(".mp4"))
                                        if (file2.name.lastIndexOf("_") >= 0) {
                                            val name = file2.name.substring(0, file2.name.indexOf("_CLOUD"))
                                            val videoMate = VideoMate()
                                            videoMate.setName(name)
                                            videoMate.setPath(file2.path)
                                            videoMate.setCamName(name)
                                            videoMate.setTime(time.toLong())
                                            videoMate.setIsCheckOrVisi(-1)
                                            videoMate.setMode(1)

                                            videoPaths.add(videoMate)
                                        }
                                    } else {
                                        // Takes the time from between the last "_" and ".mp4". If
                                        // the name has no "_", the check on the next line skips
                                        // the file.
                                        val time = file2.name.substring(file2.name.lastIndexOf("_") + 1, file2.name.indexOf(".mp4"))
                                        if (file2.name.lastIndexOf("_") >= 0) {
                                            var name = file2.name.substring(0, file2.name.lastIndexOf("_"))
                                            var hostType = "-1"
                                            // Example: "Doortype2TF_123.mp4" gives name "Door",
                                            // hostType "2" (between "type" and the last "TF_") and
                                            // time 123. Without "type", the name ends before the
                                            // last "TF_", and hostType stays "-1".
                                            if (file2.path.contains("TF_") && file2.path.contains("type")) {
                                                name = file2.name.substring(0, file2.name.lastIndexOf("type"))
                                                hostType = file2.name.substring(file2.name.lastIndexOf("type") + 4, file2.name.lastIndexOf("TF_"))
                                            } else if (file2.path.contains("TF_")) {
                                                name = file2.name.substring(0, file2.name.lastIndexOf("TF_"))
                                            }
                                            val videoMate = VideoMate()
                                            videoMate.setName(name)
                                            videoMate.setPath(file2.path)
                                            videoMate.setCamName(name)
                                            videoMate.setTime(time.toLong())
                                            videoMate.setHostType(hostType)
                                            videoMate.setIsCheckOrVisi(-1)
                                            videoMate.setMode(0)
                                            // Type is 1 when the path contains KEEP or BFEP, and 0
                                            // otherwise.
                                            if (file2.path.contains("KEEP")) {
                                                videoMate.setType(1)
                                            } else if (file2.path.contains("BFEP")) {
                                                videoMate.setType(1)
                                            } else {
                                                videoMate.setType(0)
                                            }

                                            videoPaths.add(videoMate)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Counts flag-1 entries in videos.
     */
    private fun onVideoCollect(): Int {
        var count = 0
        videos.forEach {
            if (it.isCheckOrVisi == 1) {
                count += 1
            }
        }
        return count
    }

    /**
     * Sets the flag on every video.
     */
    private fun onVideoFlag(flag: Int) {
        if (videos.size > 0) {
            videos.forEach {
                it.isCheckOrVisi = flag
            }
        }
    }

    /**
     * Scroll progress is not used; only onPageSelected reacts to paging.
     */
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) = Unit

    override fun onPageScrollStateChanged(state: Int) = Unit


    /**
     * Checks READ_MEDIA_IMAGES on SDK 33 and above, and WRITE_EXTERNAL_STORAGE below that. If the
     * permission is missing, it is requested once with code 203. If it is granted, each list is
     * scanned only when it is empty, so later visits do not rescan; new files show up only through
     * SaveResult.
     */
    private fun onPermission() {
        if (!hasRequestPermission) {
            val permissions = ArrayList<String>()
            val permissionsList = ArrayList<String>()
            if (Build.VERSION.SDK_INT >= 33){
                if (addPermission(permissionsList, Manifest.permission.READ_MEDIA_IMAGES)) {
                    permissions.add("write External Storage")
                }
            }else{
                if (addPermission(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    permissions.add("write External Storage")
                }
            }

            if (permissionsList.isNotEmpty()) {
                val permissionStrings = permissionsList.toTypedArray()
                ActivityCompat.requestPermissions(_mActivity, permissionStrings, 203)
                hasRequestPermission = true
            } else {
                if (photos.size < 1)
                    onPhotoData()
                if (videos.size < 1)
                    onVideoData()
            }
        }
    }

    /**
     * 添加权限
     * @param permissionsList 被请求的权限列表
     * @param permission      请求的权限
     * @return true,没有该权限，false,已经拥有该权限
     */
    private fun addPermission(permissionsList: MutableList<String>, permission: String): Boolean {
        // Returns true and adds the permission to the list only when it is not yet granted.
        if (ActivityCompat.checkSelfPermission(_mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission)
            return true
        }
        return false
    }


    /**
     * Rescans both lists only for request code 203 when the first result is granted. The loop runs
     * once per requested permission, and onPermission requests just one.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        for (permission in permissions) {
            if (requestCode == 203
                && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
            ) {
                LogBox.v("----相册也申请了媒体权限")
                onPhotoData()
                onVideoData()
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Checked against the full path, so a match anywhere along the path counts. Names such as
     * "CFETA-" need their own entry because they do not contain "CFET-".
     */
    private fun isDidName(name: String): Boolean {
        return name.contains("EWLK-")
                || name.contains("MATE-")
                || name.contains("AIOT-")
                || name.contains("ZSYAS-")
                || name.contains("KEEP-")
                || name.contains("MNET-")
                || name.contains("BFEP-")
                || name.contains("CFET-")
                || name.contains("CFETA-")
                || name.contains("CFETC-")
                || name.contains("CFETD-")
                || name.contains("CFMT-")
                || name.contains("CFMTC-")
                || name.contains("CFCD-")
                || name.contains("CFCDC-")
                || name.contains("NFET-")
                || name.contains("NFETC-")
                || name.contains("BFEPA-")
                || name.contains("BFEPC-")
                || name.contains("BFEPD-")
                || name.contains("BFEPB-")
                || name.contains("CFETB-")
    }

    /**
     * Orders by time descending. Example: times 5 and 9 sort as 9, then 5.
     */
    class SaveComparator : Comparator<VideoMate> {
        override fun compare(lhs: VideoMate, rhs: VideoMate): Int {
            // Sorts newest first. Equal times compare as 0.
            return rhs.getTime().compareTo(lhs.getTime())
        }
    }

}
