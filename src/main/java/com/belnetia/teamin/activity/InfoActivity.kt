/*
 * Shows an approval explanation screen, rendering the HTML text in infoStr into a text view below
 * a title bar that carries a popup menu. The layout is set before renderAll so the bound views can
 * find their ids.
 */
package com.belnetia.teamin.activity

import android.text.Html
import android.view.Window
import android.widget.TextView
import com.belnetia.teamin.R
import com.belnetia.teamin.vm.PopListMenu
import com.belnetia.teamin.vm.Title_person
import rxaa.df.ActivityEx

class InfoActivity : ActivityEx() {
    var infoStr by getStringExtra()

    override fun onCreateEx() {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_info)
        renderAll()
    }


    override fun onPreDraw() {
    }

    val popMenu by bind { PopListMenu(context).hideDot() }

    val title_bar by bind {
        Title_person(context,"审批说明",popMenu, find(R.id.title_bar))
    }

    val textViewInfo by bind {
        render(find<TextView>(R.id.textViewInfo)){
            // A null infoStr falls back to an empty string, so the view shows blank text.
            text= Html.fromHtml(infoStr?:"")
        }
    }



    override fun onResumeEx() {
    }

    override fun onPauseEx() {
    }

    override fun onDestoryEx() {
    }
}
