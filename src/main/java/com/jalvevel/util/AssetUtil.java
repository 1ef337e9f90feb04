/*
 * Loads a file packed in the APK assets into a byte array, opening it through the current Unity
 * activity's asset manager and copying it in 1024-byte chunks.
 */
package com.jalvevel.util;

import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetUtil {

	/**
	 * Reads a whole file from the APK assets of the current Unity activity; null when it cannot be opened.
	 */
	public static byte[] LoadFile(String szName)
	{
		InputStream in = null;
		try {
			in = UnityPlayer.currentActivity.getAssets().open(szName);

		} catch (IOException e) {
			e.printStackTrace();
			// A missing asset returns null rather than throwing.
			return null;
		}
		return ReadTextBytes(in);
	}
	
    //读取数据到byte[]
    private static byte[] ReadTextBytes(InputStream textStream)
    {
    	ByteArrayOutputStream baos = null;
    	try{
	        // available() only sizes the first buffer; the loop still reads to end of stream, so a
	        // low estimate just makes the buffer grow.
	        int nSize = textStream.available();
	        baos = new ByteArrayOutputStream(nSize);
	        byte[] buffer = new byte[1024];
	        
	         int len = 0;
	          while((len=textStream.read(buffer)) != -1){
	         baos.write(buffer,0,len);
	          }
	          
	          baos.close();
	          textStream.close();
    	}catch(IOException e)
    	{
    		e.printStackTrace();
    	}
        return baos.toByteArray();
    }

}
