/*
 * Shows a paged list of NewsBean messages with pull-to-refresh, load-more, filtering by device
 * did, and an edit mode for deleting messages one at a time or in bulk. A refresh or page request
 * goes out through QueryNewsNet with the shared page, time and selectDid values, and the request
 * ends when onQueryNewsComplete is called. The news list is shared by reference with newsAdapter,
 * so every change to it is followed by a notify call. EventBus subscribers, registered in onCreate
 * and unregistered in onDestroy, run on the main thread and drive selection counts, inserts,
 * filtering and deletes. During selection, each item's isCheckOrVisi is 1 when chosen and 0 when
 * not; leaving edit mode resets all items to -1.
 */
package com.belsato.hapseemate.fm.news

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.chanven.lib.cptr.PtrDefaultHandler
import com.chanven.lib.cptr.PtrFrameLayout
import com.chanven.lib.cptr.PtrUIHandler
import com.chanven.lib.cptr.indicator.PtrIndicator
import com.belsato.hapseemate.R
import com.belsato.hapseemate.ui.adapter.old.NewssAdapter
import com.belsato.hapseemate.ui.dialog.SureDialog
import com.belsato.hapseemate.ui.dialog.TopDialogFragment
import com.belsato.hapseemate.ui.other.BaseFM
import com.belsato.hapseemate.ui.other.BaseRecycler
import com.belsato.hapseemate.ui.other.Decoration
import com.belsato.hapseemate.ui.other.fragmentation.event.EventBusBox
import com.belsato.own.app.OWN
import com.belsato.own.app.Opera
import com.belsato.own.box.IoCtrl
import com.belsato.own.box.LogBox
import com.belsato.own.box.RunningBox
import com.belsato.own.box.StatusBarUtil
import com.belsato.own.box.tool.gone
import com.belsato.own.box.tool.visible
import com.belsato.own.md.old.NewsBean
import com.belsato.own.net.CleanMessageNet
import com.belsato.own.net.QueryNewsNet
import kotlinx.android.synthetic.main.fm_news.*
import kotlinx.android.synthetic.main.fm_news.view.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class NewsFM : BaseFM(), BaseRecycler.OnMoreListener {
    /**
     * Built on first access, which happens in onViewCreated, and holds the same news list instance
     * that the rest of the fragment mutates.
     */
    val newsAdapter by lazy {
        NewssAdapter(get_mActivity(), news, lifecycle)
    }

    /**
     * 是否刷新
     */
    private var isRefreshing: Boolean = false


    /**
     * 是否编辑模式
     */
    private var isEdiet: Boolean = false

    /**
     * 是否选择
     */
    private var select: Boolean = false

    //列表界面 点击消息大图 返回小图列表 不用刷新列表
    private var imgLargen = false


    //页数
    var page: Int = 1

    /**
     * 筛选的设备did
     */
    private var selectDid: String = ""

    /**
     * 多个删除ids
     */
    private var delectIds = ""

    /**
     * Captured once per refresh and reused by every later loadMore, so all pages of one listing
     * share the same time value.
     */
    var time: String = ""

    var news = ArrayList<NewsBean>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration lives in onCreate/onDestroy rather than the view callbacks, so events can
        // arrive while the view is gone; handlers therefore use ?. on the views.
        EventBusBox.getDefault(get_mActivity()).register(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fm_news, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.fmNewsSelect.setOnClickListener {
            onShowTopDialog()
        }

        view.fmNewsAction.setOnClickListener {
            onAction()
        }

        view.fmNewsAll.setOnClickListener {
            onSelectAll()
        }

        view.fmNewsDone.setOnClickListener {
            onDone()
        }

        view.fmNewsDeleteLayout.setOnClickListener {
            onDelete()
        }

        view.fmNewsRecycler.adapter = newsAdapter
        view.fmNewsRecycler.addItemDecoration(Decoration(get_mActivity(), 0))
        view.fmNewsRecycler.layoutManager = LinearLayoutManager(get_mActivity())


        view.pcfRefresh.let { PtrLayout ->
            PtrLayout.setPullToRefresh(true)
        }

        // In edit mode the pull is finished straight away so the indicator does not stay open
        // without a request behind it.
        view.pcfRefresh.ptrHandler = object : PtrDefaultHandler() {
            override fun onRefreshBegin(frame: PtrFrameLayout) {
                LogBox.v("---onRefreshBegin   isEdiet:" + isEdiet)
                //此时 编辑界面不调用下拉刷新
                if (!isEdiet) {
                    isRefreshing = true
                    onNewsData()
                } else {
                    view.pcfRefresh.refreshComplete()
                }
            }
        }
        view.pcfRefresh?.addPtrUIHandler(object : PtrUIHandler {
            override fun onUIReset(frame: PtrFrameLayout?) {
            }

            override fun onUIRefreshPrepare(frame: PtrFrameLayout?) {
            }

            override fun onUIRefreshBegin(frame: PtrFrameLayout?) {
            }

            override fun onUIRefreshComplete(frame: PtrFrameLayout?) {
            }

            override fun onUIPositionChange(
                frame: PtrFrameLayout?,
                isUnderTouch: Boolean,
                status: Byte,
                ptrIndicator: PtrIndicator?
            ) {
            }
        })

        // If a pull-started refresh is still flagged when the view is built, the new layout is
        // told to complete.
        view.pcfRefresh?.let { PtrLayout ->
            if (isRefreshing) {
                PtrLayout.refreshComplete()
            }
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        EventBusBox.getDefault(get_mActivity()).unregister(this)
        super.onDestroy()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        LogBox.v("-----News onSupportVisible")

        StatusBarUtil.setDrawable(get_mActivity(), R.drawable.shape_camera_other_top)
        StatusBarUtil.setLightMode(get_mActivity())

        // Posts MainBg(1) to listeners outside this fragment each time the fragment becomes
        // visible.
        EventBusBox.getDefault(get_mActivity()).post(Opera.MainBg(1))

        //从大图返回时不刷新列表
        if (!imgLargen) {
            fmNewsRecycler?.smoothScrollToPosition(0)
            pcfRefresh?.autoRefresh()
        }

        // The flag is cleared so the next time the fragment becomes visible it refreshes again.
        if (imgLargen) {
            imgLargen = false
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNewsFM(event: Opera.MainNews) {
        onEmpty()
    }

    //有新消息插入到列表顶部
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNewsFM(event: Opera.NewsAdd) {
        // Only notifies position 0; the new item must already be at index 0 of news when this
        // event arrives.
        newsAdapter.notifyItemInserted(0)
        fmNewsEmptyLayout?.gone()
        fmNewsRecycler?.visible()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNewsFM(event: Opera.NewsSelect) {
        // For example, with 3 items flagged 1 the hint shows fm_news_select formatted with 3; with
        // none it shows fm_news_empty.
        val collect = onNewsCollect()
        if (collect > 0) {
            fmNewsHint?.text = String.format(getString(R.string.fm_news_select), collect)
        } else {
            fmNewsHint?.text = getString(R.string.fm_news_empty)
        }
    }

    /**
     * 删除消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNewsFM(event: Opera.NewsDelete) {
        // Selected ids are gathered on a background thread. The list removal and view updates run
        // in uiThread, and the network call is made from the background block.
        RunningBox.show(get_mActivity())
        doAsync {
            val real = ArrayList<NewsBean>(news.size)
            delectIds = ""
            news.forEachIndexed { index, c ->
                if (c.isCheckOrVisi == 1) {
                    // A comma follows every id except the list's last element. With ids 5, 7, 9
                    // and only 5 and 7 selected, this builds "5,7,".
                    delectIds = if (index != news.size - 1) {
                        delectIds + c.id + ","
                    } else {
                        delectIds + c.id
                    }
                    real.add(c)
                }
            }
            real.trimToSize()

            uiThread {
                news.removeAll(real)
                newsAdapter.notifyDataSetChanged()
                if (news.isEmpty()) {
                    fmNewsEmptyLayout?.visible()
                    fmNewsRecycler?.gone()
                } else {
                    fmNewsEmptyLayout?.gone()
                    fmNewsRecycler?.visible()
                    fmNewsRecycler?.smoothScrollToPosition(0)
                }
            }

            // Strips that trailing comma, so "5,7," becomes "5,7".
            if (delectIds.endsWith(",")) {
                delectIds = delectIds.substring(0, delectIds.length - 1)
            }
            LogBox.v("---删除的ids：" + delectIds)
            CleanMessageNet(delectIds, CleanMessageEvent(this@NewsFM))
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNewsFM(event: Opera.NewsSelectBydid) {
        // Stores the filter and triggers autoRefresh, which reaches onNewsData with the new did
        // and page 1.
        selectDid = event.dids
        LogBox.v("---接收到筛选did：" + selectDid)
        fmNewsRecycler?.smoothScrollToPosition(0)
        pcfRefresh?.autoRefresh()
    }

    /**
     * 删除消息By 单个id
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNewsFM(event: Opera.NewsDeletebByid) {
        RunningBox.show(get_mActivity())
        doAsync {
            val real = ArrayList<NewsBean>(news.size)
            // Every item whose id equals event.ids exactly is removed, and the same string is sent
            // to CleanMessageNet.
            delectIds = event.ids
            news.forEachIndexed { _, c ->
                if (c.id == delectIds) {
                    real.add(c)
                }
            }
            real.trimToSize()

            uiThread {
                news.removeAll(real)
                newsAdapter.notifyDataSetChanged()
                if (news.isEmpty()) {
                    fmNewsEmptyLayout?.visible()
                    fmNewsRecycler?.gone()
                } else {
                    fmNewsEmptyLayout?.gone()
                    fmNewsRecycler?.visible()
                    fmNewsRecycler?.smoothScrollToPosition(0)
                }
            }

            LogBox.v("---删除的ids：" + delectIds)
            CleanMessageNet(delectIds, CleanMessageEvent(this@NewsFM))
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNewsImgLargen(event: Opera.NewsImgLargen) {
        imgLargen = event.yes
    }

    /**
     * Redraws the whole list, then either shows the empty layout or shows the list scrolled to the
     * top.
     */
    private fun onEmpty() {
        newsAdapter.notifyDataSetChanged()
        if (news.isEmpty()) {
            fmNewsEmptyLayout?.visible()
            fmNewsRecycler?.gone()
        } else {
            fmNewsEmptyLayout?.gone()
            fmNewsRecycler?.visible()
            fmNewsRecycler?.smoothScrollToPosition(0)
        }
    }

    /**
     * Enters edit mode: it detaches load-more, disables pull-to-refresh, swaps the header controls
     * and posts MainBottom(false) to listeners.
     */
    private fun onAction() {
        //没有消息情况下 不允许进入编辑状态
        if (news.size == 0) return
        isEdiet = true
        fmNewsRecycler?.moreListener = null
        fmNewsText?.gone()
        fmNewsSelect?.gone()
        fmNewsAction?.gone()
        fmNewsAll?.visible()
        fmNewsDone?.visible()
        fmNewsHint?.visible()
        fmNewsDeleteLayout?.visible()
        pcfRefresh?.setPullToRefresh(false)

        EventBusBox.getDefault(get_mActivity()).post(Opera.MainBottom(false))

        if (news.isEmpty()) {
            //消息为空情况下，全选按钮不可用
            fmNewsAll?.alpha = 0.5f
            fmNewsAll?.isClickable = false
        } else {
            fmNewsAll?.alpha = 1f
            fmNewsAll?.isClickable = true
            // Resets every item to 0 (not selected) before the redraw.
            onNewsFlag(0)
            onEmpty()
        }
    }

    private fun onSelectAll() {
        // The first tap sets all items to 1 and shows the count; the second resets them to 0.
        if (select) {
            onNewsFlag(0)
            fmNewsHint?.text = getString(R.string.fm_news_empty)
            onEmpty()
            select = false
        } else {
            onNewsFlag(1)
            fmNewsHint?.text = String.format(getString(R.string.fm_news_select), onNewsCollect())
            onEmpty()
            select = true
        }
    }

    /**
     * Leaves edit mode: it reattaches this fragment as the load-more listener, sets all items to
     * -1, re-enables pull-to-refresh and posts MainBottom(true).
     */
    fun onDone() {
        isEdiet = false
        fmNewsRecycler?.moreListener = this
        select = false
        onNewsFlag(-1)
        onEmpty()

        fmNewsText?.visible()
        fmNewsHint?.text = getString(R.string.fm_news_empty)
        fmNewsAction?.visible()
        fmNewsSelect?.visible()
        fmNewsAll?.gone()
        fmNewsDone?.gone()
        fmNewsHint?.gone()
        fmNewsDeleteLayout?.gone()
        pcfRefresh?.setPullToRefresh(true)

        EventBusBox.getDefault(get_mActivity()).post(Opera.MainBottom(true))
    }

    /**
     * top 弹出窗
     */

    private fun onShowTopDialog() {
        //弹窗选择设备 至少有一台绑定的设备
        if (OWN.own().cameras.size == 0) return
        // Opened only when OWN.own().cameras holds at least one entry.
        TopDialogFragment().show(get_mActivity().fragmentManager, "TopDialogFragment")
    }

    /**
     * 自动刷新
     */
    private fun onNewsData() {
        LogBox.v("---消息请求")
        // Page 1 and a fresh time mark the start of a new listing. String.format with no arguments
        // returns the millisecond string unchanged.
        page = 1
        time = String.format(System.currentTimeMillis().toString())
        LogBox.v("---消息请求,time:" + time)
        // Passes true in the QueryNewsEvent, where loadMore passes false.
        QueryNewsNet(
            page,
            time,
            selectDid,
            QueryNewsEvent(this, true)
        )
    }

    /**
     * 选择的消息 条数
     */


    private fun onNewsCollect(): Int {
        // Counts the items whose flag is 1; for an empty list it returns 0.
        var select = 0
        news?.forEach { c ->
            if (c.isCheckOrVisi == 1) {
                select++
            }
        }
        return select
    }

    /**
     * 是否选择
     */

    private fun onNewsFlag(flag: Int) {
        // Writes the same flag to every item: -1, 0 or 1 as used above.
        if (news?.isEmpty() == false) {
            news?.forEach { c ->
                c.isCheckOrVisi = flag
            }
        }
    }

    /**
     * 删除消息
     */

    private fun onDelete() {
        // The confirmation dialog is built only when at least one item is selected, and it carries
        // an Opera.NewsDelete event, the type handled by the bulk-delete subscriber.
        if (onNewsCollect() > 0) {
            SureDialog(
                get_mActivity(),
                0,
                R.string.host_delete_file,
                0,
                0,
                Opera.NewsDelete()
            )
        } else {
            IoCtrl.showMesg(get_mActivity(), getString(R.string.album_no_select_news))
        }
    }

    /**
     * 加载更多
     */

    override fun loadMore() {
        // The page is incremented at once, but the request waits 500 ms. If the view is gone by
        // then, no request is posted, yet the page count stays advanced.
        page++
        view?.postDelayed(
            {
                QueryNewsNet(
                    page,
                    time,
                    selectDid,
                    QueryNewsEvent(
                        this,
                        false
                    )
                )
            }, 500
        )

    }

    /**
     * Ends a pull-started refresh, shows or hides the empty layout based on news, and calls
     * onFinish on the recycler.
     */
    fun onQueryNewsComplete() {
        pcfRefresh?.let { PtrLayout ->
            if (isRefreshing) {
                isRefreshing = false
                PtrLayout?.refreshComplete()
            }
        }
        if (news?.isEmpty() == false) {
            fmNewsEmptyLayout?.gone()
        } else {
            fmNewsEmptyLayout?.visible()
        }
        fmNewsRecycler?.onFinish()
    }


    companion object {

        /**
         * Attaches the given bundle, which is empty by default, as the fragment's arguments.
         */
        fun newInstance(bundle: Bundle = Bundle()): NewsFM {

            val fragment = NewsFM()
            fragment.arguments = bundle

            return fragment
        }
    }
}
