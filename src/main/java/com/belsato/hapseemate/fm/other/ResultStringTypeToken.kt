/*
 * Captures GsonResultBean<String> as a runtime type for Gson deserialization.
 */
package com.belsato.hapseemate.fm.other

import com.belsato.own.md.old.GsonResultBean
import com.google.gson.reflect.TypeToken

class ResultStringTypeToken : TypeToken<GsonResultBean<String>>()
