/*
 * Checks a file's content against an expected MD5 hex digest. The File overload streams the file
 * through MessageDigest and compares the result via ApiUtils.toHex. The path overload only rejects
 * a null path before delegating.
 */
package com.telmetor.bnf.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class FileMD5Verify {

	/** The file's MD5 equals the given hex digest (case ignored); false when it can't be read. */
	public static boolean md5sum(File file, String md5) {
		if (file == null || md5 == null || !file.isFile()) {
			return false;
		}
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			InputStream in = new FileInputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int n;
				// The file is read in 8 KB chunks, so the whole file is never held in memory.
				while ((n = in.read(buffer)) != -1) {
					digest.update(buffer, 0, n);
				}
			} finally {
				in.close();
			}
			// toHex gives lower-case hex; the expected digest is trimmed and compared ignoring
			// case, so an upper-case digest with a trailing newline still matches.
			return ApiUtils.toHex(digest.digest()).equalsIgnoreCase(md5.trim());
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean md5sum(String path, String md5) {
		return path != null && md5sum(new File(path), md5);
	}
}
