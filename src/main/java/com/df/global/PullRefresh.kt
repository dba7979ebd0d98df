/*
 * A RelativeLayout that wraps one or more content children, of which at least one is an
 * AdapterView or ScrollView, and adds an inflated header above and a footer below them.
 * onInterceptTouchEvent claims a vertical drag only when that scrollable child is at its top or
 * bottom. onTouchEvent then slides the header or footer, along with all content children, at half
 * the finger distance. On release it either parks the indicator in view, marks it REFRESHING and
 * calls the listener, or animates it back out of sight. onMeasure records the start positions once
 * the height is known and runs any moves queued before then. Callers end a refresh with
 * RefreshHeaderComplete or RefreshFooterComplete.
 */
package com.df.global

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import java.util.ArrayList

import com.belnetia.teamin.R

import rxaa.df.animator
import rxaa.df.df
import rxaa.df.gone
import rxaa.df.show

class PullRefresh : RelativeLayout {

    internal val refreshStr = "释放刷新"
    internal val refreshingStr = "加载中......"


    /**
     * Duration passed to every animator call in setHeaderY and setFooterY.
     */
    val animTime = 150L


    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * Moves requested before footerStartY is set are queued here; onMeasure runs them once, in
     * order, and then drops the list.
     */
    private var initList: ArrayList<() -> Unit>? = null

    private var disableFooter = false
    /**
     * Only onTouchEvent consults this flag; isRefreshViewScroll still records a pull-down
     * direction when it is set.
     */
    private var disableHeater = false

    fun disableFooter(): PullRefresh {
        disableFooter = true
        return this
    }

    fun disableHeader(): PullRefresh {
        disableHeater = true
        return this
    }

    enum class PullState {
        /**
         * 下拉状态
         */
        PULL_TO_REFRESH,
        /**
         * 释放刷新状态
         */
        RELEASE_TO_REFRESH,
        /**
         * 正在刷新状态
         */
        REFRESHING,
        /**
         * 上拉状态
         */
        PULL_UP_STATE,
        /**
         * 下拉状态
         */
        PULL_DOWN_STATE,
        /**
         * 不上拉也不下拉状态
         */
        PULL_NOT_STATE
    }

    private var mHeaderState = PullState.PULL_TO_REFRESH
    private var mFooterState = PullState.PULL_TO_REFRESH
    /**
     * Direction of the current drag. Only isRefreshViewScroll sets it, and onTouchEvent reads it
     * to choose between the header and the footer.
     */
    private var mPullState = PullState.PULL_NOT_STATE

    /**
     * The content children and, at the same indices, their resting y values; viewStartY holds
     * placeholders until onMeasure fills in real positions.
     */
    private val viewList = ArrayList<View>()
    private var viewStartY = ArrayList<Float>()

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Header and footer must be added before initContentAdapterView, which treats the last two
        // children as these indicators.
        addHeaderView()
        addFooterView()
        initContentAdapterView()
    }

    private var mLastMotionX: Int = 0
    private var mLastMotionY: Int = 0

    /**
     * Uses raw screen coordinates, so moving the content does not shift the reference point.
     * mLastMotionY is not updated on MOVE here, so each delta is measured from the DOWN point
     * until the gesture is claimed.
     */
    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        var intercept = false
        val y = e.rawY.toInt()
        val x = e.rawX.toInt()

        when (e.action) {
            MotionEvent.ACTION_DOWN -> {
                mLastMotionY = y
                mLastMotionX = x
            }
            MotionEvent.ACTION_MOVE -> {
                val deltaY = y - mLastMotionY
                val deltaX = x - mLastMotionX
                // Drags under 3dp are ignored. Example: a 2dp drift gives false, and the child
                // keeps the event.
                if (Math.abs(df.px2dp(deltaY)) < 3) {
                    return false
                }
                // A horizontal drift over 8dp leaves the gesture to the child, so sideways swipes
                // are never turned into pulls.
                if(Math.abs(df.px2dp(deltaX)) > 8){
                    return false
                }
                if (isRefreshViewScroll(deltaY)) {
                    intercept = true
                }
            }
        }
        return intercept
    }


    override fun onTouchEvent(event: MotionEvent): Boolean {
        val y = event.rawY.toInt()


        when (event.action) {
            MotionEvent.ACTION_MOVE -> {
                val deltaY = y - mLastMotionY
                if (!disableHeater && mPullState == PullState.PULL_DOWN_STATE) {
                    headerPrepareToRefresh(deltaY)
                } else if (!disableFooter && mPullState == PullState.PULL_UP_STATE) {
                    footerPrepareToRefresh(deltaY)
                }
                mLastMotionY = y
            }
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                if (!disableHeater && mPullState == PullState.PULL_DOWN_STATE) {
                    // The header has reached headerStartY only when it is fully revealed. Anything
                    // short of that counts as a cancelled pull.
                    if (mHeaderView!!.y >= headerStartY) {
                        headerRefreshing()
                    } else {
                        hideHeader()
                    }
                } else if (!disableFooter && mPullState == PullState.PULL_UP_STATE) {
                    // The footer moves upward to appear, so the threshold test is reversed: it
                    // must reach footerStartY or go above it.
                    if (mFooterView!!.y <= footerStartY) {
                        footerRefreshing()
                    } else {
                        hideFooter()
                    }
                }
            }
        }
        return super.onTouchEvent(event)
    }


    /**
     * Moves the header and content by half the finger delta. Upward moves stop once the header is
     * back at its hidden position (headerStartY minus its height). The check runs before the move,
     * so the last step can pass that point by up to half a delta.
     */
    private fun addHeaderY(deltaY: Int) {


        if (deltaY < 0 && mPullState == PullState.PULL_DOWN_STATE) {
            if (mHeaderView!!.y <= headerStartY - mHeaderViewHeight) {
                return
            }
        }
        // Every content child moves by the same amount, so the content stays directly under the
        // header.
        mHeaderView!!.y += deltaY * (0.5).toFloat()
        viewList.forEach { view ->
            view.y += deltaY * (0.5).toFloat()
        }

    }


    /**
     * Mirror of addHeaderY. Downward moves stop once the footer is back at its hidden position
     * below the bottom edge.
     */
    private fun addFooterY(deltaY: Int) {
        if (deltaY > 0 && mPullState == PullState.PULL_UP_STATE) {
            if (mFooterView!!.y >= footerStartY + mFooterViewHeight) {
                return
            }
        }
        mFooterView!!.y += deltaY * (0.5).toFloat()
        viewList.forEach { view ->
            view.y += deltaY * (0.5).toFloat()
        }

    }

    private fun headerPrepareToRefresh(deltaY: Int) {

        addHeaderY(deltaY)

        // The label is set only on entering RELEASE_TO_REFRESH. Below the threshold the pull label
        // is set again on every move.
        if (mHeaderView!!.y >= headerStartY && mHeaderState != PullState.RELEASE_TO_REFRESH) {

            mHeaderText!!.text = refreshStr
            mHeaderState = PullState.RELEASE_TO_REFRESH
        } else if (mHeaderView!!.y < headerStartY) {

            mHeaderState = PullState.PULL_TO_REFRESH
            mHeaderText!!.text = "下拉刷新"
        }
    }

    private fun footerPrepareToRefresh(deltaY: Int) {
        addFooterY(deltaY)
        if (mFooterView!!.y <= footerStartY && mFooterState != PullState.RELEASE_TO_REFRESH) {
            mFooterText!!.text = refreshStr
            mFooterState = PullState.RELEASE_TO_REFRESH

        } else if (mFooterView!!.y > footerStartY) {
            mFooterState = PullState.PULL_TO_REFRESH
            mFooterText!!.text = "上拉刷新"
        }
    }

    /**
     * This is public, so it can start a refresh without any touch. Before measurement the move is
     * queued, but the state and the listener call happen at once. A throwing listener is logged,
     * and the state stays REFRESHING.
     */
    fun headerRefreshing() {
        setHeaderY(headerStartY)
        mHeaderState = PullState.REFRESHING
        mHeaderText!!.text = refreshingStr
        if (mOnHeaderRefreshListener != null) {
            try {
                mOnHeaderRefreshListener!!(this)
            } catch (e: Throwable) {
                df.logException(e)
            }

        }
    }

    fun footerRefreshing() {
        setFooterY(footerStartY)
        mFooterState = PullState.REFRESHING
        mFooterText!!.text = refreshingStr
        if (mOnFooterRefreshListener != null) {
            try {
                mOnFooterRefreshListener!!(this)
            } catch (e: Throwable) {
                df.logException(e)
            }

        }
    }

    /**
     * 下拉刷新完成
     */
    fun RefreshHeaderComplete() {
        // Has no effect unless a refresh is in progress. While the state stays REFRESHING,
        // isRefreshViewScroll refuses every new pull.
        if (mHeaderState == PullState.REFRESHING) {
            mHeaderState = PullState.PULL_TO_REFRESH
            hideHeader()
        }
    }

    fun RefreshFooterComplete() {
        if (mFooterState == PullState.REFRESHING) {
            mFooterState = PullState.PULL_TO_REFRESH
            hideFooter()
        }
    }


    private fun hideHeader() {
        // The header's hidden position is one header height above its laid-out top, the same place
        // onMeasure puts it.
        setHeaderY(headerStartY - mHeaderViewHeight)
    }

    private fun hideFooter() {
        // The footer's hidden position is footerStartY plus its height, which is exactly the
        // bottom edge of this layout.
        setFooterY(footerStartY + mFooterViewHeight)
    }

    /**
     * 加载指示器是否需要显示
     * @return
     */
    fun isHeaderRefresh(): Boolean {
        return mHeaderState == PullState.REFRESHING
    }

    /**
     * 加载指示器是否需要显示
     * @return
     */
    fun isFooterRefresh(): Boolean {
        return mFooterState == PullState.REFRESHING
    }

    private fun initListAdd(func: () -> Unit) {
        if (initList == null)
            initList = ArrayList()
        initList!!.add(func)
    }

    /**
     * footerStartY doubles as the "measured" flag for both sides. headerStartY is the header's
     * laid-out y, which can legitimately be 0.
     */
    private fun setHeaderY(y: Int, onOk: () -> Unit = {}) {


        // 尚未完成测量时, 推迟到onMeasure中执行
        if (footerStartY == 0) {
            initListAdd {
                setHeaderY(y, onOk)
            }
            return
        }


        // Offset from the hidden header position. Example: headerStartY 0, height 60, target 0
        // gives offset -60, so the content sits 60px lower. A target of -60 gives offset 0, which
        // returns the content to its start.
        val offset = headerStartY - mHeaderViewHeight - y
        viewList.forEachIndexed { index, view ->
            view.animator {
                this.y(viewStartY[index] - offset, animTime)
            }
        }
        mHeaderView?.animator {
            this.y(y.toFloat(), animTime) {
                onOk()
            }
        }

    }

    private fun setFooterY(y: Int, onOk: () -> Unit = {}) {

        // 尚未完成测量时, 推迟到onMeasure中执行
        if (footerStartY == 0) {
            initListAdd {
                setFooterY(y, onOk)
            }
            return
        }

        // Example: layout height 800 and footer height 60 give footerStartY 740. A target of 740
        // gives offset 60, so the content rises 60px. A target of 800 gives offset 0.
        val offset = footerStartY + mFooterViewHeight - y;
        viewList.forEachIndexed { index, view ->
            view.animator {
                this.y(viewStartY[index] - offset, animTime)
            }
        }
        mFooterView?.animator {
            this.y(y.toFloat(), animTime) {
                onOk()
            }
        }
    }

    private var mOnHeaderRefreshListener: ((PullRefresh) -> Unit)? = null

    private var mOnFooterRefreshListener: ((PullRefresh) -> Unit)? = null

    fun setOnHeaderRefreshListener(headerRefreshListener: ((PullRefresh) -> Unit)): PullRefresh {
        this.mOnHeaderRefreshListener = headerRefreshListener
        return this
    }

    fun setOnFooterRefreshListener(footerRefreshListener: ((PullRefresh) -> Unit)): PullRefresh {
        this.mOnFooterRefreshListener = footerRefreshListener
        return this
    }


    /**
     * 是否可以上拉或下拉
     * @param deltaY
     * *
     * @return
     */
    private fun isRefreshViewScroll(deltaY: Int): Boolean {
        // No new pull can begin while either side is refreshing.
        if (mHeaderState == PullState.REFRESHING || mFooterState == PullState.REFRESHING) {
            return false
        }

        //对于ListView和GridView
        if (mAdapterView != null) {
            // 子view(ListView or GridView)滑动到最顶端
            if (deltaY > 0) {
                // An AdapterView with no children counts as being at the top, so an empty list can
                // still be pulled down.
                val child = mAdapterView!!.getChildAt(0)
                if (child == null) {
                    mPullState = PullState.PULL_DOWN_STATE
                    return true
                }
                if (mAdapterView!!.firstVisiblePosition == 0 && child.top == 0) {
                    mPullState = PullState.PULL_DOWN_STATE
                    return true
                }
                val top = child.top
                val paddingTop = mAdapterView!!.paddingTop
                // An 8px tolerance around paddingTop still counts the first item as being at the
                // top when the list has top padding.
                if ((mAdapterView!!.firstVisiblePosition == 0 && Math.abs(top - paddingTop) <= 8)) {
                    mPullState = PullState.PULL_DOWN_STATE
                    return true
                }

            } else if (deltaY < 0) {
                if (disableFooter) {
                    return false
                }
                // An AdapterView with no children counts as being at the bottom as well.
                val lastChild = mAdapterView!!.getChildAt(mAdapterView!!.childCount - 1)
                if (lastChild == null) {
                    mPullState = PullState.PULL_UP_STATE
                    return true
                }
                // 最后一个子view全部显示时为true
                if (lastChild.bottom <= getHeight() && mAdapterView!!.lastVisiblePosition == mAdapterView!!.count - 1) {
                    mPullState = PullState.PULL_UP_STATE
                    return true
                }
            }
        }
        //对于ScrollView
        if (mScrollView != null) {
            // 子scroll view
            val child = mScrollView!!.getChildAt(0)
            if (deltaY > 0 && mScrollView!!.scrollY == 0) {
                mPullState = PullState.PULL_DOWN_STATE
                return true
            } else if (deltaY < 0 && child.measuredHeight <= getHeight() + mScrollView!!.scrollY) {
                mPullState = PullState.PULL_UP_STATE
                return true
            }
        }
        return false
    }

    private fun initContentAdapterView() {

        val count = childCount
        // The header and footer are already children by this point, so fewer than three children
        // means there is no content.
        if (count < 3) {
            throw IllegalArgumentException("PullRefreshl里至少需要包含一个View!")
        }


        // The loop covers every child except the last two. If there are several matches, the last
        // AdapterView or ScrollView found is the one used.
        for (i in 0..count - 3) {
            val view = getChildAt(i)
            viewList.add(view)
            viewStartY.add(0f)
            if (view is AdapterView<*>) {
                mAdapterView = view
            }
            if (view is ScrollView) {
                mScrollView = view
            }
        }

        if (mAdapterView == null && mScrollView == null) {
            throw IllegalArgumentException("至少要包含一个 AdapterView 或 ScrollView!")
        }
    }

    // 下拉刷新
    private var mHeaderView: View? = null
    private var mHeaderText: TextView? = null
    private var mHeaderViewHeight: Int = 0

    /**
     * The header is measured by hand so its height is known before layout, and it is added as gone
     * until onMeasure places it off-screen.
     */
    private fun addHeaderView() {

        // 下拉指示器
        mHeaderView = LayoutInflater.from(getContext()).inflate(R.layout.refresh_header, this, false)
        mHeaderText = mHeaderView!!.findViewById<TextView>(R.id.pull_to_load_text)
        mHeaderView!!.gone
        measureView(mHeaderView as View)
        mHeaderViewHeight = mHeaderView!!.measuredHeight
        val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mHeaderViewHeight)
        addView(mHeaderView, params)
    }

    private var mFooterView: View? = null
    private var mFooterText: TextView? = null
    private var mFooterViewHeight: Int = 0

    private var mScrollView: ScrollView? = null
    private var mAdapterView: AdapterView<*>? = null

    private var footerStartY = 0
    private var headerStartY = 0

    // 上拉加载更多
    private fun addFooterView() {

        mFooterView = LayoutInflater.from(getContext()).inflate(R.layout.refresh_footer, this, false)
        mFooterView!!.gone
        mFooterText = mFooterView!!.findViewById<TextView>(R.id.pull_to_load_text)
        measureView(mFooterView as View)
        mFooterViewHeight = mFooterView!!.measuredHeight
        val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mFooterViewHeight)
        addView(mFooterView, params)

    }

    /**
     * Runs its setup once, on the first measure pass where height, taken from an earlier layout,
     * is above 0. Example: height 800, header and footer 60, header y 0 gives headerStartY 0,
     * footerStartY 740, header y -60 and footer y 800.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {


        if (mFooterView != null && height > 0 && footerStartY == 0) {
            headerStartY = mHeaderView!!.y.toInt()
            footerStartY = headerStartY + height - mFooterViewHeight
            mHeaderView!!.y -= mHeaderViewHeight

            mFooterView!!.y = (headerStartY + height).toFloat()


            mFooterView!!.show
            mHeaderView!!.show


            // Start positions are recorded before the queued moves run, because setHeaderY and
            // setFooterY compute their targets from viewStartY.
            for (i in 0..childCount - 3) {
                viewStartY[i] = getChildAt(i).y
            }

            initList?.apply {
                forEach {
                    it.invoke()
                }
                clear()
            }
            initList = null

        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    /**
     * A positive layout height is measured exactly; otherwise an unspecified height lets the view
     * report its natural size.
     */
    private fun measureView(child: View) {
        var p = child.layoutParams
        if (p == null) {
            p = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        val childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width)
        val lpHeight = p.height
        var childHeightSpec: Int
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY)
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        }
        child.measure(childWidthSpec, childHeightSpec)
    }
}
