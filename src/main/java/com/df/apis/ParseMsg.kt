/*
 * Expands message text by resolving backtick-delimited member references to member names and hands
 * the finished string to res. Each reference pauses the scan. The lookup callback resumes it by
 * calling parseMsg again with the position after the closing symbol and the text built so far, so
 * res is invoked once, by the last call. If a callback never fires, res is never invoked.
 */
package com.df.apis

import com.df.global.Func1
import com.belnetia.teamin.bean.MemberDataCache

object ParseMsg {
    val symbol = '`'

    // A doubled symbol stands for the symbol itself; text between two symbols holding two
    // comma-separated fields is replaced by the name of the member whose id is the second field.
    fun parseMsg(str: String, start: Int = 0, ret: String = "", res: (String) -> Unit) {
        var retStr = ret
        var i = start
        while (i < str.length) {
            val s = str[i]
            if (s == symbol) {
                i++
                if (i < str.length) {
                    if (str[i] != symbol) {
                        var strParse = ""
                        while (i < str.length) {
                            val s1 = str[i]
                            if (s1 == symbol) {
                                i++
                                break;
                            }
                            strParse += s1
                            i++
                        }
                        val sps = strParse.split(",")
                        // A token that doesn't split into exactly two fields, including an
                        // unclosed one, is dropped; continue skips the i++ because i already
                        // points past the closing symbol.
                        if (sps.size == 2) {
                            val uid = sps[1]
                            // For example, with "a`x,7`b" index points at 'b', so the resumed call
                            // appends the member's name and then "b".
                            val index = i
                            MemberDataCache.getMemberById(uid, Func1 {
                                retStr += it.name
                                parseMsg(str, index, retStr, res)
                            })
                            return
                        }
                        continue
                    } else {
                        retStr += symbol
                    }
                } else {
                    break;
                }
            } else {
                retStr += s
            }
            i++
        }
        res.invoke(retStr)
    }
}
