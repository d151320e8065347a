/*
 * Keeps strings in a private preferences file named SFun; setVar writes synchronously with commit,
 * so a later getVar sees the value, even through a new SFun instance.
 */
package com.mireza.rccontrol;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stores string values by name in the app's preferences, so they last across restarts; a name
 * never set reads as "".
 */
public class SFun {

	private SharedPreferences prefs;

	public SFun(Context context) {
		prefs = context.getSharedPreferences("SFun", Context.MODE_PRIVATE);
	}

	public String getVar(String name) {
		return prefs.getString(name, "");
	}

	public void setVar(String name, String value) {
		prefs.edit().putString(name, value).commit();
	}
}
