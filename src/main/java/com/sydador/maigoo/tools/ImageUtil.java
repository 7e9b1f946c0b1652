/*
 * Decodes bitmaps at reduced resolution and saves bitmaps as JPEG files on external storage. Both
 * decode methods work in two passes. The first reads only the image bounds, then
 * calculateInSampleSize picks a power-of-two sample size from them, and the second pass decodes
 * with it. saveBmpToSd creates the target folder when needed and returns false whenever nothing
 * was written.
 */
package com.sydador.maigoo.tools;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片工具类：按需要的尺寸采样解码，保存到SD卡
 */
public class ImageUtil {

	/** 图片保存目录 */
	public static final String IMAGE_DIR = "/maigoo/";

	public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// With inJustDecodeBounds set, the decode returns no bitmap but fills outWidth and
		// outHeight.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		// This must be reset, or the second decode would also return no bitmap.
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, resId, options);
	}

	/**
	 * 采样率：2的幂，采样后宽高仍不小于要求的宽高
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		// Example: a 2000x1500 image requested at 400x300. 1000x750 and 500x375 both fit, but
		// 250x187 does not, so the result is 4. If bounds are -1 from an unreadable file, the loop
		// never runs and 1 is returned.
		while (options.outWidth / (inSampleSize * 2) >= reqWidth
				&& options.outHeight / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}

	/**
	 * 保存图片到SD卡的 /maigoo/name；overwrite为false时已有的文件保留不变
	 */
	public static boolean saveBmpToSd(Bitmap bitmap, String name, boolean overwrite) {
		if (bitmap == null) {
			return false;
		}
		try {
			File dir = new File(Environment.getExternalStorageDirectory() + IMAGE_DIR);
			if (!dir.exists()) {
				// The result of mkdirs is not checked. A failure shows up when the stream is
				// opened and is caught below.
				dir.mkdirs();
			}
			File file = new File(dir, name);
			// false therefore means either the file already existed or writing failed.
			if (file.exists() && !overwrite) {
				return false;
			}
			FileOutputStream out = new FileOutputStream(file);
			// Always JPEG at quality 90, whatever extension the name has.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			out.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
