/*
 * Saves a bitmap to external storage, shows a head image from a path kept in preferences, and
 * turns a bitmap into Base64-encoded bytes.
 */
package com.zalnolia.todayprice.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Base64;
import android.widget.ImageView;

import com.zalnolia.todayprice.base.BaseApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

	/**
	 * Returns null when external storage is not mounted. The file name is plain concatenation, so
	 * filePath needs a trailing separator: "/x/dir/" gives "/x/dir/head.jpg". The name is returned
	 * even if opening the stream failed.
	 */
	public static String setPicToView(Bitmap mBitmap,String filePath) {
		String fileName = null;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File file = new File(filePath);
			file.mkdirs();// 创建文件夹
			fileName = filePath+"head.jpg";
			FileOutputStream fos = null;

			try {
				fos = new FileOutputStream(fileName);
				mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);// 把数据写入文件
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				if (fos != null) {
					try {
						fos.flush();
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return fileName;
	}

	/**
	 * bitmap is never read; the path comes from the preference stored under prefKey, and nothing is set
	 * when that preference is absent.
	 */
	public static void modifyHeadImg(ImageView imageView,Bitmap bitmap,String prefKey){
		String PIC_PATH = null;
		PIC_PATH = BaseApplication.getString(prefKey);
		if (PIC_PATH != null) {
			imageView.setImageBitmap(BitmapFactory.decodeFile(PIC_PATH));
		}
	}

	/**
	 * Compresses at quality 100, then Base64-encodes the result; Base64.DEFAULT wraps the output
	 * into lines. Returns null if flushing or closing throws.
	 */
	public static byte[] tranBitmapToByte(Bitmap bitmap){
		byte[] returnByte = null;
		try {
			ByteArrayOutputStream bos=new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG,100, bos);
			bos.flush();
			bos.close();
			// 压缩后的字节做 Base64 编码
			returnByte = Base64.encode(bos.toByteArray(), Base64.DEFAULT);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return returnByte;
	}

}
