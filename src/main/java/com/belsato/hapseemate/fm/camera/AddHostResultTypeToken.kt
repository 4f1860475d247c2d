/*
 * Captures GsonResultBean<Map<String, String>> at runtime so Gson can deserialize it.
 */
package com.belsato.hapseemate.fm.camera

import com.belsato.own.md.old.GsonResultBean
import com.google.gson.reflect.TypeToken

class AddHostResultTypeToken : TypeToken<GsonResultBean<Map<String, String>>>(){

}
