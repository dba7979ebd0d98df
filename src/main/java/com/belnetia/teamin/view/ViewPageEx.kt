/*
 * Pages and their select functions sit in two parallel lists indexed by position, and the built-in
 * adapter shows the pages' views directly. Swipes drive the radio check and the indicator, and
 * radio checks drive currentItem back. The index != currentItem test keeps the two from feeding
 * each other. setRadio may come before or after pages are added, since moveSlide works out the
 * indicator width from the current page count each time.
 */
package com.belnetia.teamin.view

import android.content.Context
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup

import java.util.ArrayList

import rxaa.df.ViewEx

/**
 * A pager of ViewEx pages kept in step with a RadioGroup (one button a page, in order) and a
 * sliding indicator under it. Each page brings a function that runs whenever the page is selected,
 * the first page's once it is added.
 */
class ViewPageEx : ViewPager {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    private val pages = ArrayList<ViewEx>()
    /**
     * Parallel to pages: entry i runs when page i is selected, so addView grows both lists
     * together.
     */
    private val onSelects = ArrayList<() -> Unit>()
    private var radio: RadioGroup? = null
    private var slide: View? = null

    init {
        adapter = object : PagerAdapter() {
            override fun getCount() = pages.size

            // Pages are their own keys: instantiateItem returns the view itself, so an identity
            // test is enough.
            override fun isViewFromObject(view: View, obj: Any) = view === obj

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val v = pages[position].view
                container.addView(v)
                return v
            }

            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                container.removeView(obj as View)
            }
        }
        addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageScrolled(position: Int, offset: Float, offsetPixels: Int) {
                // During a swipe the position is fractional, e.g. 1.5 halfway from page 1 to page
                // 2, so the indicator follows the finger.
                moveSlide(position + offset)
            }

            override fun onPageSelected(position: Int) {
                val group = radio
                // Skips the check when there are more pages than buttons.
                if (group != null && position < group.childCount)
                    group.check(group.getChildAt(position).id)
                doSelect()
            }
        })
    }

    fun setRadio(radioGroup: RadioGroup, viewSlide: View): ViewPageEx {
        radio = radioGroup
        slide = viewSlide
        radioGroup.setOnCheckedChangeListener { group, checkedId ->
            val index = group.indexOfChild(group.findViewById(checkedId))
            // Ignores ids not in the group (index -1) and buttons beyond the page count. Also
            // skips the page already shown, so the check made in onPageSelected does not set
            // currentItem again.
            if (index >= 0 && index < pages.size && index != currentItem)
                currentItem = index
        }
        // Posted so the group has been laid out; before layout its width is 0 and moveSlide would
        // return early.
        radioGroup.post { moveSlide(currentItem.toFloat()) }
        return this
    }

    fun addView(page: ViewEx, onSelect: () -> Unit): ViewPageEx {
        pages.add(page)
        onSelects.add(onSelect)
        adapter?.notifyDataSetChanged()
        if (pages.size == 1)
            // Only the first page triggers this, because the pager starts on page 0 without a
            // selection event. Posting it lets the adapter update settle first.
            post { doSelect() }
        return this
    }

    /**
     * Runs the current page's function again.
     */
    fun doSelect() {
        // Guards against currentItem past the registered functions, e.g. before any page is added.
        if (currentItem < onSelects.size)
            onSelects[currentItem]()
    }

    private fun moveSlide(position: Float) {
        val group = radio ?: return
        val v = slide ?: return
        if (pages.size == 0 || group.width == 0)
            return
        // The indicator is one button's share of the group: a 300-pixel group with 3 pages gives
        // 100, and at position 1.5 translationX becomes 150.
        val w = group.width / pages.size
        val lp = v.layoutParams
        // Layout params are reassigned only when the width changes, not on every scroll frame.
        if (lp != null && lp.width != w) {
            lp.width = w
            v.layoutParams = lp
        }
        v.translationX = position * w
    }
}
