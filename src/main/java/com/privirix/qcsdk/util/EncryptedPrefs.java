/*
 * Stores string values in SharedPreferences, with the key passed through EncryptUtil.getMD5 and
 * the value through EncryptUtil.desEncrypt, and reverses both on read. A single shared instance is
 * used, and setContext must be called before getValue or putValue.
 */
package com.privirix.qcsdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

public class EncryptedPrefs {
    /**
     * Null until setContext is called. While it is null, both accessors throw inside their try, so
     * getValue returns null and putValue writes nothing.
     */
    private Context context = null;

    private static EncryptedPrefs instance = null;

    public static EncryptedPrefs getInstance(){
        if(instance == null){
            instance = new EncryptedPrefs();
        }
        return instance;
    }
    private JSONObject config = null;

    public String getValue(String key){
        String value = null;
        try{
            String mykey = EncryptUtil.getMD5(key);
            // The transformed key names both the preferences file and the entry inside it, so each
            // key gets its own file.
            SharedPreferences sp = context.getSharedPreferences(mykey, Context.MODE_PRIVATE);
            value = sp.getString(mykey,null);

            if(value != null){
                value = EncryptUtil.desDecrypt(value,"YOUR_KEY");
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        return value;
    }

    public void setContext(Context context){
        this.context = context;
    }

    public void putValue(String key, String value){
        try {
            String mykey = EncryptUtil.getMD5(key);
            SharedPreferences sp = context.getSharedPreferences(mykey, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            // A null value deletes the entry instead of storing it, and commit writes
            // synchronously.
            if(value == null)
                editor.remove(mykey);
            else
                editor.putString(mykey, EncryptUtil.desEncrypt(value,"YOUR_KEY"));
            editor.commit();

        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
