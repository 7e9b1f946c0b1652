/*
 * Gives each installation a lasting identifier: the first call writes a random UUID into a file in
 * the app's files directory, and later calls return the text read back from it and cached in sID.
 */
package com.sydador.maigoo.version;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.UUID;

/**
 * 安装标识：第一次使用时生成一个UUID保存在文件中，之后每次读回同一个
 */
public class Installation {

	private static final String INSTALLATION = "INSTALLATION";

	private static String sID = null;

	public synchronized static String id(Context context) {
		File file = new File(context.getFilesDir(), INSTALLATION);
		try {
			// A deleted file is recreated even after caching, so a new UUID replaces the cached
			// one.
			if (sID == null || !file.exists()) {
				if (!file.exists()) {
					FileOutputStream out = new FileOutputStream(file);
					out.write(UUID.randomUUID().toString().getBytes());
					out.close();
				}
				RandomAccessFile f = new RandomAccessFile(file, "r");
				byte[] bytes = new byte[(int) f.length()];
				f.readFully(bytes);
				f.close();
				sID = new String(bytes);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return sID;
	}
}
