package com.belsato.hapseemate.util;

/**
 * The name the older registration screen gives the checks of SharedPrefs.
 */
public class CheckUtil extends SharedPrefs {
}
