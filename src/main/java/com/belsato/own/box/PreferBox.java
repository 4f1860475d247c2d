/*
 * Static helpers that read and write Android SharedPreferences files opened in MODE_PRIVATE. Each
 * typed put/get has a chain of overloads: leaving out the file name uses "comm", and leaving out
 * the context uses App.now(). Every chain ends in the version that takes a Context. Writes call
 * commit(), so they run synchronously and report success as a boolean. The bulk delete and save
 * helpers only touch "comm". They queue all their edits on one Editor and commit once. The class
 * keeps no state of its own; the preference files are the only shared state.
 */
package com.belsato.own.box;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.belsato.own.app.App;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PreferBox {

	/**
	 * getString(key) returns null for a missing key, so callers must check for null before using
	 * the result.
	 */
	public static final String DEF_STRING = null;
	/**
	 * Because -1 is also a storable value, getInt(key) cannot tell a stored -1 apart from a
	 * missing key; pass an explicit default when that matters.
	 */
	public static final int DEF_INT = -1;
    public static final float DEF_FLOAT = -1f;
	public static final long DEF_LONG = -1;
	/**
	 * getBoolean(key) returns false for a missing key, the same as a stored false.
	 */
	public static final boolean DEF_BOOLEAN = false;

	
	public static boolean putString(String key, String value) {
		return putString("comm", key, value);
	}
	public static boolean putString(String file, String key, String value) {
		return putString(App.now(), file, key, value);
	}
	/**
	 * commit() writes to disk on the calling thread and returns false if the write failed. A null
	 * value is treated by SharedPreferences as a removal of the key.
	 */
	public static boolean putString(Context context, String file, String key, String value) {
		SharedPreferences pref = context.getSharedPreferences(file, Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putString(key, value);
		return editor.commit();
	}
	
	public static String getString(String key) {
		return getString(key, DEF_STRING);
	}
	public static String getString(String key, String def) {
		return getString("comm", key, def);
	}
	public static String getString(String file, String key, String def) {
		return getString(App.now(), file, key, def);
	}
	/**
	 * A missing key yields def. If the key holds a value of a different type, SharedPreferences
	 * throws ClassCastException instead of returning def.
	 */
	public static String getString(Context context, String file, String key, String def) {
		SharedPreferences pref = context.getSharedPreferences(file, Context.MODE_PRIVATE);
		return pref.getString(key, def);
	}
	
	public static boolean putInt(String key, int value) {
		return putInt("comm", key, value);
	}
	public static boolean putInt(String file, String key, int value) {
		return putInt(App.now(), file, key, value);
	}
	public static boolean putInt(Context context, String file, String key, int value) {
		SharedPreferences pref = context.getSharedPreferences(file, Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putInt(key, value);
		return editor.commit();
	}
	
	public static int getInt(String key) {
		return getInt(key, DEF_INT);
	}
	public static int getInt(String key, int def) {
		return getInt("comm", key, def);
	}
	public static int getInt(String file, String key, int def) {
		return getInt(App.now(), file, key, def);
	}
	/**
	 * An int read on a key stored as a long or a string throws ClassCastException instead of
	 * falling back to def.
	 */
	public static int getInt(Context context, String file, String key, int def) {
		SharedPreferences pref = context.getSharedPreferences(file, Context.MODE_PRIVATE);
		return pref.getInt(key, def);
	}
	
	public static boolean putLong(String key, long value) {
		return putLong("comm", key, value);
	}
	public static boolean putLong(String file, String key, long value) {
		return putLong(App.now(), file, key, value);
	}
	public static boolean putLong(Context context, String file, String key, long value) {
		SharedPreferences pref = context.getSharedPreferences(file, Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putLong(key, value);
		return editor.commit();
	}
	
	public static long getLong(String key) {
		return getLong(key, DEF_LONG);
	}
	public static long getLong(String key, long def) {
		return getLong("comm", key, def);
	}
	public static long getLong(String file, String key, long def) {
		return getLong(App.now(), file, key, def);
	}
	/**
	 * Values stored through putInt are not readable here. A key written as an int must be read as
	 * an int, or the type mismatch throws.
	 */
	public static long getLong(Context context, String file, String key, long def) {
		SharedPreferences pref = context.getSharedPreferences(file, Context.MODE_PRIVATE);
		return pref.getLong(key, def);
	}


    public static boolean putFloat(String key, float value) {
        return putFloat("comm", key, value);
    }
    public static boolean putFloat(String file, String key, float value) {
        return putFloat(App.now(), file, key, value);
    }
    public static boolean putFloat(Context context, String file, String key, float value) {
        SharedPreferences pref = context.getSharedPreferences(file, Context.MODE_PRIVATE);
        Editor editor = pref.edit();
        editor.putFloat(key, value);
        return editor.commit();
    }

    public static float getFloat(String key) {
        return getFloat(key, DEF_FLOAT);
    }
    public static float getFloat(String key, float def) {
        return getFloat("comm", key, def);
    }
    public static float getFloat(String file, String key, float def) {
        return getFloat(App.now(), file, key, def);
    }
    /**
     * A missing key returns def, which is -1f when the call comes through getFloat(key).
     */
    public static float getFloat(Context context, String file, String key, float def) {
        SharedPreferences pref = context.getSharedPreferences(file, Context.MODE_PRIVATE);
        return pref.getFloat(key, def);
    }
	
	public static boolean putBoolean(String key, boolean value) {
		return putBoolean("comm", key, value);
	}
	public static boolean putBoolean(String file, String key, boolean value) {
		return putBoolean(App.now(), file, key, value);
	}
	public static boolean putBoolean(Context context, String file, String key, boolean value) {
		SharedPreferences pref = context.getSharedPreferences(file, Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putBoolean(key, value);
		return editor.commit();
	}
	
	public static boolean getBoolean(String key) {
		return getBoolean(key, DEF_BOOLEAN);
	}
	public static boolean getBoolean(String key, boolean def) {
		return getBoolean("comm", key, def);
	}
	public static boolean getBoolean(String file, String key, boolean def) {
		return getBoolean(App.now(), file, key, def);
	}
	/**
	 * A missing key returns def, which is false when the call comes through getBoolean(key).
	 */
	public static boolean getBoolean(Context context, String file, String key, boolean def) {
		SharedPreferences pref = context.getSharedPreferences(file, Context.MODE_PRIVATE);
		return pref.getBoolean(key, def);
	}
	
	public static void clean() {
		clean(App.now(), "comm");
	}
	public static void clean(String file) {
		clean(App.now(), file);
	}
	/**
	 * clear() empties every key in the named file, not only the ones this class wrote. The commit
	 * result is ignored, so a failed write goes unnoticed.
	 */
	public static void clean(Context context, String file) {
		SharedPreferences pref = context.getSharedPreferences(file, Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.clear();
		editor.commit();
	}

	/**
	 * Null entries are skipped. Every removal goes through one commit, so the file is rewritten
	 * once. For example, ["a", null, "b"] removes a and b in a single write. An empty list still
	 * commits with no changes.
	 */
	public static void deleteallcloudcacheForString(Context context, ArrayList<String> delids) {
		SharedPreferences pref = context.getSharedPreferences("comm", Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		for (String deviceid : delids) {
			if (deviceid != null) {
				editor.remove(deviceid);
			}
		}
		editor.commit();
	}

	/**
	 * Works the same way as the cloud cache delete above. It skips nulls and commits all removals
	 * at once on "comm".
	 */
	public static void predeleteallcloudcacheForString(Context context, ArrayList<String> pipeids) {
		SharedPreferences pref = context.getSharedPreferences("comm", Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		for (String pipeid : pipeids) {
			if (pipeid != null) {
				editor.remove(pipeid);
			}
		}
		editor.commit();
	}

	/**
	 * Each non-null key is written as a String, replacing a value of any type stored before. An
	 * entry whose value is null removes that key instead of storing null.
	 */
	public static void savealluserinfoForString(Context context, Map<String, String> userids) {
		SharedPreferences pref = context.getSharedPreferences("comm", Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		for (String userid : userids.keySet()) {
			if (userid != null) {
				editor.putString(userid, userids.get(userid));
			}
		}
		editor.commit();
	}

	public static void deleteValueForString(Context context, String userid) {
		SharedPreferences pref = context.getSharedPreferences("comm", Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.remove(userid);
		editor.commit();
	}
	/**
	 * remove() does not check the stored type, so this behaves exactly like deleteValueForString.
	 */
	public static void deleteValueForInt(Context context, String userid) {
		SharedPreferences pref = context.getSharedPreferences("comm", Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.remove(userid);
		editor.commit();
	}
	/**
	 * Besides the listed ids, "token" and "user_id" are always removed in the same commit, even
	 * when the list is empty.
	 */
	public static void deleteallValueForString(Context context, ArrayList<String> userids) {
		SharedPreferences pref = context.getSharedPreferences("comm", Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		for (String userid : userids) {
			if (userid != null) {
				editor.remove(userid);
			}
		}
		editor.remove("token");
		editor.remove("user_id");
		editor.commit();
	}
	/**
	 * The for-each loop walks a snapshot of the CopyOnWriteArrayList. Adds or removes from other
	 * threads during the loop neither throw nor show up in this pass.
	 */
	public static void deleteallValueForString(Context context, CopyOnWriteArrayList<String> userids) {
		SharedPreferences pref = context.getSharedPreferences("comm", Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		for (String userid : userids) {
			if (userid != null) {
				editor.remove(userid);
			}
		}
		editor.remove("token");
		editor.remove("user_id");
		editor.commit();
	}
}
