/*
 * Wraps one private SharedPreferences file, chosen by name, with string and int getters and
 * setters.
 */
package com.dalsalix.liuballs;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesHelper {

	Context mContext;
	SharedPreferences mSp;
	SharedPreferences.Editor mEditor;
	public SharedPreferencesHelper(Context c,String name) {
		mContext=c;
		mSp=mContext.getSharedPreferences(name, 
				Context.MODE_PRIVATE);
		mEditor=mSp.edit();
	}
	 public void putStr(String k, String v){
		 mEditor = mSp.edit();
		 mEditor.putString(k, v);
		 mEditor.commit();
	 }
	 public String getStr(String k, String defVal){
		 return mSp.getString(k, defVal);
	 }
	 public void putInt(String k, int v){
		 // Each put takes a fresh editor and commits synchronously, so the value is stored before
		 // the method returns.
		 mEditor = mSp.edit();
		 mEditor.putInt(k, v);
		 mEditor.commit();
	 }
	 public int getInt(String k,int defVal){
		 // Returns defVal when the key is absent.
		 return mSp.getInt(k, defVal);
	 }
}
