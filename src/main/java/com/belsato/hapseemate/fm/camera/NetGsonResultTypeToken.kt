/*
 * Gson type token for GsonResultBean<Map<String, String>>, the same type the AddHost tokens
 * capture.
 */
package com.belsato.hapseemate.fm.camera

import com.belsato.own.md.old.GsonResultBean
import com.google.gson.reflect.TypeToken

class NetGsonResultTypeToken : TypeToken<GsonResultBean<Map<String, String>>>(){

}
