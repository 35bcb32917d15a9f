/*
 * Decodes a Base64 string and writes the bytes to a named file in a directory, creating the
 * directory first when it is missing. Returns true only after both the write and the close
 * complete. Any IOException, including a missing file, yields false; other exceptions, such as
 * those from decoding, propagate.
 */
package com.meltalia.news.huagong.util;

import android.util.Base64;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class Base64FileWriter {
	public static boolean saveBase64ToFile(String base64,String path,String fileName){
		String FILENAME = fileName;
		boolean result = false;
		try {
			File file = new File(path);  
			if  (!file.exists()  && !file.isDirectory())      
			{         
			    file.mkdirs();
			}
			File myCaptureFile = new File(path, FILENAME);  
			
			byte[]  bt=Base64.decode(base64, Base64.DEFAULT);
			
			myCaptureFile.createNewFile();
			
			FileOutputStream outStream = new FileOutputStream(myCaptureFile);  

            try {
                outStream.write(bt);  
            } finally {
                outStream.close();  
            }
            result = true;
		} catch (FileNotFoundException e) {
			
		} catch (IOException e) {
			
		}
		return result;
	}
}
