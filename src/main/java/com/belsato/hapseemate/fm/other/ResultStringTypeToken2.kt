/*
 * Captures the same GsonResultBean<String> runtime type as ResultStringTypeToken, for Gson.
 */
package com.belsato.hapseemate.fm.other

import com.belsato.own.md.old.GsonResultBean
import com.google.gson.reflect.TypeToken

class ResultStringTypeToken2 : TypeToken<GsonResultBean<String>>()
