/*
 * Captures GsonResultBean<UserInfo> as a runtime type so Gson can build UserInfo results.
 */
package com.belsato.hapseemate.fm.other

import com.belsato.own.md.old.GsonResultBean
import com.belsato.own.md.old.UserInfo
import com.google.gson.reflect.TypeToken

class ResultUserInfoTypeToken : TypeToken<GsonResultBean<UserInfo>>()
