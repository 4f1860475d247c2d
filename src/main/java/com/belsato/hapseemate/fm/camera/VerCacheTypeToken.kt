/*
 * Gson type token that captures LinkedList<VerGBean> at runtime, for parsing a list of VerGBean
 * entries.
 */
package com.belsato.hapseemate.fm.camera

import com.belsato.own.md.old.VerGBean
import com.google.gson.reflect.TypeToken
import java.util.LinkedList

class VerCacheTypeToken : TypeToken<LinkedList<VerGBean>>(){

}
