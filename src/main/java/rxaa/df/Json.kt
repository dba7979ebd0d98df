/*
 * Turns objects into JSON text by string concatenation, and fills existing objects from org.json
 * trees through reflection. objToJson handles strings, boxed numbers and booleans, maps and lists,
 * and otherwise recurses over the non-final, non-static declared fields. jsonToObj parses the text
 * into a JSONObject and then chooses a conversion for each eligible field by its declared type.
 * List fields go through the JSONArray overload, which uses the list's generic element class, and
 * other object fields recurse into a nested JSONObject. Target objects are changed in place and
 * also returned.
 */
package rxaa.df

import java.lang.reflect.Modifier
import java.lang.reflect.ParameterizedType
import org.json.JSONArray
import org.json.JSONObject

object Json {

    /**
     * Wraps obj.toString() in quotes and escapes tab, newline, carriage return, quote and
     * backslash, so a"b becomes "a\"b" with its surrounding quotes.
     */
    private fun jsonString(obj: Any, encodeHZ: Boolean = false): String {
        var ret = "\""
        for (s in obj.toString()) {
            when (s) {
                '\t' ->
                    ret += "\\t"
                '\n' ->
                    ret += "\\n"
                '\r' ->
                    ret += "\\r"
                '"' -> {
                    ret += "\\"
                    ret += s
                }
                '\\' -> {
                    ret += "\\"
                    ret += s
                }
                else -> {
                    if (encodeHZ && (s <= 0.toChar() || s >= 255.toChar()))
                        ret += String.format("\\u%04x", s.toInt())
                    else
                        ret += s
                }
            }
        }
        return "$ret\""
    }

    @JvmStatic
    fun objToJson(obj: Any, encodeHZ: Boolean = false): String {

        var result = ""
        val clas: Class<*> = obj.javaClass

        if (clas == String::class.java) {
            result = jsonString(obj, encodeHZ)
            return result
        }
        // obj is always boxed here, so only the wrapper classes can match; the value is written in
        // its toString form, so a Double 3 becomes 3.0.
        if (clas == Int::class.javaObjectType ||
                clas == Int::class.javaPrimitiveType ||
                clas == Long::class.javaObjectType ||
                clas == Long::class.javaPrimitiveType ||
                clas == Double::class.javaObjectType ||
                clas == Double::class.javaPrimitiveType ||
                clas == Boolean::class.javaObjectType ||
                clas == Boolean::class.javaPrimitiveType
        ) {
            result = "" + obj
            return result
        }

        if (obj is Map<*, *>) {
            result += "{ "
            // Keys are concatenated without escaping; each value is converted recursively.
            for ((key, valu) in (obj as Map<String, Any>)) {
                result += "\"" + key + "\":" + objToJson(valu, encodeHZ)
                result += ","
            }
            // Drops the trailing comma: map a→1 gives { "a":1}. For an empty map it drops the
            // space after the brace instead, giving {}.
            result = result.substring(0, result.length - 1)
            result += "}"
        } else if (obj is List<*>) {
            result += "[ "
            for (item in (obj as MutableList<Any>)) {
                result += objToJson(item, encodeHZ)
                result += ","
            }
            // Same trimming as for maps: [1,2] gives [ 1,2], and an empty list gives [].
            result = result.substring(0, result.length - 1)
            result += "]"
        } else {
            result += "{ "
            /*反射找出实例变量的值*/
            var fieldIndex = -1
            // Only fields declared by the runtime class are read, not inherited ones; Kotlin val
            // properties compile to final fields and are therefore skipped.
            for (field in clas.declaredFields) {
                if (Modifier.isFinal(field.modifiers) || Modifier.isStatic(field.modifiers))
                    continue
                // Needed so that private backing fields can be read.
                field.isAccessible = true
                fieldIndex++
                result += "\"" + field.name + "\":"
                result += field.get(obj)?.let { objToJson(it, encodeHZ) } ?: "null"
                result += ","
            }
            // An object with no eligible fields ends up as {}.
            result = result.substring(0, result.length - 1)
            result += "}"
        }
        return result
    }

    @JvmStatic
    fun <T : Any> jsonToObj(json: String, obj: T): T {
        // The JSONObject constructor throws JSONException on malformed text.
        val j = JSONObject(json)
        return jsonToObj(j, obj)
    }

    private fun <T> jsonToObj(json: JSONArray, obj: Map<String, T>, clas: Class<out Any>): Map<String, T> {
        return obj
    }

    @JvmStatic
    fun <T> jsonToObj(json: JSONArray?, obj: MutableList<T>, clas: Class<out Any>?): MutableList<T> {

        // A null array or a null element class leaves the list unchanged.
        if (json == null|| clas == null)
            return obj
        for (i in 0..(json.length()-1)) {
            // Scalar elements use opt* defaults, so a missing or unconvertible entry becomes "",
            // 0, 0L, 0.0 or false instead of throwing.
            if (clas == String::class.java) {
                obj.add(json.optString(i,"") as T)
            }else if (clas == Int::class.javaObjectType || clas == Int::class.javaPrimitiveType) {
                obj.add( json.optInt(i,0) as T)
            }else if (clas == Long::class.javaObjectType || clas == Long::class.javaPrimitiveType) {
                obj.add( json.optLong(i,0) as T)
            }else if (clas == Double::class.javaObjectType || clas == Double::class.javaPrimitiveType) {
                obj.add( json.optDouble(i, 0.0) as T)
            }else if (clas == Boolean::class.javaObjectType || clas == Boolean::class.javaPrimitiveType) {
                obj.add(json.optBoolean(i,false) as T)
            } else {
                // Any other element must be a JSONObject, or getJSONObject throws; a fresh
                // instance is built with the no-argument constructor and filled recursively.
                val subJson = json.getJSONObject(i)

                obj.add(jsonToObj(subJson, clas.newInstance()) as T)
            }

        }
        return obj
    }

    @JvmStatic
    fun <T : Any> jsonToObj(json: JSONObject?, obj: T): T {

        // With no JSON, the object is returned as it is.
        if (json == null)
            return obj
        val c: Class<out Any> = obj.javaClass

        /*反射找出实例变量的值*/
        var fieldIndex = -1
        for (field in c.declaredFields) {
            if (Modifier.isFinal(field.modifiers) || Modifier.isStatic(field.modifiers))
                continue
            field.isAccessible = true
            fieldIndex++

            if (field.getAnnotation(JSONIgnore::class.java) != null)
                continue

            val type = field.type

            if (type == String::class.java) {
                // Any present value is stringified, so 5 becomes "5", and org.json's NULL marker
                // becomes the text null; an absent key leaves the field unchanged.
                val r = json.opt(field.name)
                if (r != null)
                    field.set(obj, "" + r)
            } else if (type == Int::class.javaObjectType || type == Int::class.javaPrimitiveType) {
                // An absent key keeps the current value. Numbers are truncated, so 2.9 gives 2,
                // and the string "2.9" is parsed as a double and then gives 2. An empty string is
                // ignored, while non-numeric text throws NumberFormatException.
                val r = json.opt(field.name) ?: continue
                if (r is Int) {
                    field.set(obj, r.toInt())
                } else if (r is Number) {
                    field.set(obj, r.toInt())
                } else if (r is String && r.isNotEmpty()) {
                    field.set(obj, r.toDouble().toInt())
                }

            } else if (type == Long::class.javaObjectType || type == Long::class.javaPrimitiveType) {
                // Same rules as for Int, truncating to Long.
                val r = json.opt(field.name) ?: continue
                if (r is Long) {
                    field.set(obj, r.toLong())
                } else if (r is Number) {
                    field.set(obj, r.toLong())
                } else if (r is String && r.isNotEmpty()) {
                    field.set(obj, r.toDouble().toLong())
                }
            } else if (type == Double::class.javaObjectType || type == Double::class.javaPrimitiveType) {
                // Same rules again, with no truncation.
                val r = json.opt(field.name) ?: continue
                if (r is Double) {
                    field.set(obj, r.toDouble())
                } else if (r is Number) {
                    field.set(obj, r.toDouble())
                } else if (r is String && r.isNotEmpty()) {
                    field.set(obj, r.toDouble())
                }
            } else if (type == HashMap::class.java) {
                // map fields are not filled
            } else if (type == Boolean::class.javaObjectType
                ||type == Boolean::class.javaPrimitiveType) {
                // String.toBoolean yields true only for "true", ignoring case; a Number is
                // compared to the Int 0 by equality.
                val r = json.opt(field.name) ?: continue
                if (r is Boolean) {
                    field.set(obj, r)
                } else if (r is Number) {
                    field.set(obj, r!=0)
                } else if (r is String && r.isNotEmpty()) {
                    field.set(obj, r.toBoolean())
                }
            }else  if (type ==  ArrayList::class.java
                ||type ==  List::class.java) {

                // The element class is the field's first type argument.
                val generic =field.genericType

                if (generic is ParameterizedType) {
                    val cur = field.get(obj)
                    // An existing ArrayList is reused and appended to; any other list, or null, is
                    // copied into a new ArrayList that is stored back into the field.
                    val list = cur as? ArrayList<Any?> ?: ArrayList<Any?>((cur as List<Any?>?).orEmpty()).apply { field.set(obj,this) }
                    // getJSONArray throws if the key is missing or is not an array.
                    jsonToObj(json.getJSONArray(field.name),
                        list as ArrayList<Any?>,
                        generic.actualTypeArguments[0] as Class<*>
                    )
                }
            } else {
                // Every type not matched above lands here. An existing nested object is reused,
                // otherwise one is created with the no-argument constructor and assigned.
                val subObj = field.get(obj) ?: field.type.newInstance().apply { field.set(obj,this) }
                // getJSONObject throws when the key is absent, so such fields must be present in
                // the JSON.
                val subJson = json.getJSONObject(field.name)
                jsonToObj(subJson,subObj)
            }
        }

        return obj
    }

}
