/*
 * Fetches an image from the backend on a background thread and stores it on external storage.
 * downloadPoster builds the URL through InitApp.backendUrl, issues a GET, reads the whole body
 * with readBytes and hands the bytes to saveImage. saveImage writes them to
 * Pictures/sci99/poster.png and then posts a message with what set to 1 to the handler. Every
 * download uses the same file name, so each one replaces the previous poster. Failures are
 * printed, not rethrown, so the caller only learns of success through the handler.
 */
package com.meltalia.news.huagong.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Downloads a poster and saves it to the pictures folder
 */
public class PosterDownloader{
	private Context context;
	/**
	 * Receives the success message from the download thread; its own looper decides which thread
	 * handles it.
	 */
	private Handler handler;

	public PosterDownloader(){}

	public PosterDownloader(FragmentActivity activity, Handler handler){
		this.context = activity;
		this.handler = handler;
	}


	/**
	 * Writes only when external storage is MEDIA_MOUNTED; in any other state it returns with no
	 * file and no message.
	 */
	public void saveImage(String name, byte[] imgPath) throws Exception {
		String state = Environment.getExternalStorageState();
		if(state.equals(Environment.MEDIA_MOUNTED)){

			File storage = Environment.getExternalStorageDirectory();
			String path = storage+"/Pictures/sci99";
			File parentFile = new File(path);
			if (!parentFile.exists()) {
				parentFile.mkdirs();
			}
			File targetFile = new File(path,name);
			// createNewFile just returns false for an existing file, and the stream below
			// truncates it, so the old poster is overwritten.
			targetFile.createNewFile();
			FileOutputStream fos = new FileOutputStream(targetFile);
			try {
				fos.write(imgPath);
			} finally {
				// Closing in finally releases the file even if the write fails; the message below
				// is then skipped because the exception propagates.
				fos.close();
			}
			Message msg = new Message();
			msg.what = 1;
			handler.sendMessage(msg);
			Logger.error("tag", "成功");
		}
	}
	public void downloadPoster(final String url){

		new Thread(){
			@Override  
			public void run() {
				HttpURLConnection conn = null;
				InputStream in = null;
				try {
					URL urlUrl = new URL(com.meltalia.news.huagong.InitApp.backendUrl(url));
					conn = (HttpURLConnection) urlUrl.openConnection();
					conn.setDoInput(true);
					conn.setDoOutput(false);
					conn.setRequestMethod("GET");
					// Gives up connecting after 3000 ms; the IOException lands in the catch below.
					conn.setConnectTimeout(3000);
					conn.setUseCaches(true);
					conn.connect();

					// getInputStream throws IOException for error statuses, so only a successful
					// body reaches saveImage.
					Logger.error("tag", "run: " + conn.getResponseCode());
					in = conn.getInputStream();
					byte[] imgByte = readBytes(in);
					saveImage("poster.png", imgByte);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// readBytes already closes the stream on success; this covers failures that
					// happen before or during reading.
					if (in != null) {
						try {
							in.close();
						} catch (IOException ignored) {
						}
					}
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}.start();
	}
	public Bitmap decodeBitmap(InputStream in){
		Bitmap decodeStream = BitmapFactory.decodeStream(in);

		return decodeStream;
	}

	/**
	 * Copies in 512-byte chunks until read returns -1, e.g. 1300 bytes arrive as 512, 512 and 276,
	 * then closes the input stream.
	 */
	public byte[] readBytes(InputStream in) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[512];
		int len = 0;
		while ((len = in.read(buffer)) != -1) {
			baos.write(buffer, 0, len);
		}
		in.close();
		baos.close();
		return baos.toByteArray();
	}
}
