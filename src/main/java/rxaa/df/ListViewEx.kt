/*
 * Connects a ListView to the data list through a BaseAdapter whose rows come from the function
 * given to setShowItem, which must be set before the first row is drawn. add and clear call update
 * so the list redraws; direct edits of data need an explicit update(). The click handlers convert
 * the ListView position, which counts header views, into an index of data.
 */
package rxaa.df

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ListView

/** A ListView over an in-memory list, its rows made by setShowItem. */
open class ListViewEx<T>(val context: Context, val listView: ListView) {
    val data = ArrayList<T>()
    private var showItem: ((index: Int, view: View?) -> View?)? = null

    private val adapter = object : BaseAdapter() {
        override fun getCount() = data.size
        override fun getItem(position: Int): Any? = data[position]
        override fun getItemId(position: Int) = position.toLong()
        // An unset showItem or a null row from it throws here; convertView is the recycled row for
        // the function to reuse.
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View =
            showItem!!(position, convertView)!!
    }

    init {
        listView.adapter = adapter
    }

    fun setShowItem(func: (index: Int, view: View?) -> View?) {
        showItem = func
    }

    fun setOnItemClick(func: (index: Int, view: View) -> Unit) {
        listView.setOnItemClickListener { _, view, position, _ ->
            val index = position - listView.headerViewsCount
            // With one header, position 0 gives index -1 and is ignored, and position 3 gives
            // index 2; footer positions past the end are ignored too.
            if (index >= 0 && index < data.size) {
                try {
                    func(index, view)
                } catch (e: Throwable) {
                    df.logException(e)
                }
            }
        }
    }

    fun setOnItemLongClick(func: (index: Int, view: View) -> Boolean) {
        listView.setOnItemLongClickListener { _, view, position, _ ->
            val index = position - listView.headerViewsCount
            if (index >= 0 && index < data.size) {
                try {
                    func(index, view)
                } catch (e: Throwable) {
                    df.logException(e)
                    // A thrown error counts as not consumed, so the ListView continues with its
                    // usual long-press handling.
                    false
                }
            } else false
        }
    }

    operator fun get(index: Int): T = data[index]

    val size: Int
        get() = data.size

    fun size(): Int = data.size

    /**
     * Throws on an empty list, because index -1 is out of range.
     */
    val last: T
        get() = data[data.size - 1]

    fun clear() {
        data.clear()
        update()
    }

    /** Appends list (null adds nothing); with toFirst the list scrolls to the first added row. */
    fun add(list: List<T>?, toFirst: Boolean = false) = add(data.size, list, toFirst)

    fun add(index: Int, list: List<T>?, toFirst: Boolean = false) {
        // Inserts before the row at index, so index data.size appends.
        if (list != null) data.addAll(index, list)
        update()
        if (toFirst && list != null && list.isNotEmpty())
            // setSelection takes a ListView position, so the header count is added to the data
            // index.
            listView.setSelection(listView.headerViewsCount + index)
    }

    fun update() {
        adapter.notifyDataSetChanged()
    }

    fun addHeader(v: ViewEx): ListViewEx<T> {
        // On older platform versions ListView only accepts a header while no adapter is set, so
        // the adapter is detached around addHeaderView and then set again.
        listView.adapter = null
        listView.addHeaderView(v.view)
        listView.adapter = adapter
        return this
    }
}
