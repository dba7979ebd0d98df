/*
 * Parses message text into a typed payload chosen by the numeric type code. Each getter converts
 * the text only when the type matches its own code and otherwise returns null without parsing, so
 * a caller can try all getters and use whichever is non-null.
 */
package com.df.apis

import com.df.global.Sys
import com.belnetia.model.MapTxt
import com.belnetia.model.MsgAttach
import com.belnetia.model.MsgPic
import com.belnetia.teamin.bean.SoundDataServer
import com.belnetia.teamin.json.bean.MsgUrlData

object MsgContent {
    fun getContentUrl(text: String, type: Long): MsgUrlData? {
        if (type == 3.toLong()) return Sys.convertToObject(text, MsgUrlData::class.java)
        else return null
    }

    fun getContentMap(text: String, type: Long): MapTxt? {
        if (type == 5.toLong()) return Sys.convertToObject(text, MapTxt::class.java)
        else return null
    }

    fun getContentPic(text: String, type: Long, file_id: String): MsgPic? {
        var pic: MsgPic? = null
        // For type 1, a failed parse still yields an empty MsgPic, so the result is never null.
        if (type == 1.toLong()) {
            pic = Sys.convertToObject(text, MsgPic::class.java)
            if (pic == null) {
                pic = MsgPic()
            }
            // file_id fills pic_id only when it is blank; an id already in the text is kept.
            if (Sys.isEmpty(pic.pic_id)) pic.pic_id = file_id
        }
        return pic
    }


    fun getAttach(text: String, type: Long): MsgAttach? {
        var at: MsgAttach? = null
        // Unlike the picture case, a failed parse here is returned as is.
        if (type == 6.toLong()) {
            at = Sys.convertToObject(text, MsgAttach::class.java)
        }
        return at
    }

    fun getContentSound(text: String, type: Long): SoundDataServer? {
        var at: SoundDataServer? = null
        if (type == 2.toLong()) {
            at = Sys.convertToObject(text, SoundDataServer::class.java)
        }
        return at
    }
}
