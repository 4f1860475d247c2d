/*
 * Captures the same map-result type as AddHostResultTypeToken, for Gson deserialization.
 */
package com.belsato.hapseemate.fm.camera

import com.belsato.own.md.old.GsonResultBean
import com.google.gson.reflect.TypeToken

class AddHostResultTypeToken2 : TypeToken<GsonResultBean<Map<String, String>>>(){

}
