package com.belsato.hapseemate.util;

/**
 * The name the older camera settings give the stored values of SharedPrefs.
 */
public class PrefUtil extends SharedPrefs {
}
