/*
 * Captures GsonResultBean<String> at runtime so Gson can parse results whose payload is a string.
 */
package com.belsato.hapseemate.fm.camera

import com.belsato.own.md.old.GsonResultBean
import com.google.gson.reflect.TypeToken

class ChangePwdResultTypeToken : TypeToken<GsonResultBean<String>>(){

}
