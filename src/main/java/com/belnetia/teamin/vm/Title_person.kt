/*
 * Builds a title bar from a caller-supplied view or the default title_person layout, showing the
 * given title and hiding the right-hand text. The back button closes the hosting activity, and the
 * menu button opens the PopListMenu as a drop-down beneath itself.
 */
package com.belnetia.teamin.vm

import android.content.Context
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import com.belnetia.teamin.R
import rxaa.df.ActivityEx
import rxaa.df.ViewEx
import rxaa.df.gone
import rxaa.df.hide
import rxaa.df.onClick

class Title_person(context: Context, title : String, val menu : PopListMenu?, view : View?=null) : ViewEx(context) {

    val icon_back by bind { find<ImageButton>(R.id.icon_back).render {  }
        .onClick  { icon_backClick()}}

    val title by bind { find<TextView>(R.id.title).render {
        text=title
    } }

    // Hide the menu button when there is no menu or it has no entries
    val ib_listl by bind { find<ImageButton>(R.id.ib_listl).render {
        if(menu ==null || menu.size<1) hide
    }
        .onClick  { ib_listlClick()} }


    val textRight by bind { find<TextView>(R.id.textRight).render {
        gone
    } }


    init {
        if(view!=null)
            // The content has to be set before renderAll, because the bound finds look up views
            // inside it.
            setContentView(view)
        else
            setContentView(R.layout.title_person)
        renderAll()
    }

    /**
     * Does nothing when the context is not an ActivityEx.
     */
    fun icon_backClick(){
        (context as? ActivityEx)?.finish()
    }

    fun ib_listlClick(){
        menu?.showAsDropDown(ib_listl)
    }


}
