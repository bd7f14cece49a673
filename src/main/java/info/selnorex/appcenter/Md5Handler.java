/*
 * Computes a file's MD5 by streaming it through MessageDigest in 8 KB chunks, then writing each
 * digest byte as lowercase hex.
 */
package info.selnorex.appcenter;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class Md5Handler {

	// The file's MD5 in hex, or "" when it can't be read
	public String md5Calc(File file) {
		try (InputStream in = new FileInputStream(file)) {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				digest.update(buffer, 0, count);
			}
			StringBuilder hex = new StringBuilder();
			for (byte b : digest.digest()) {
				// %02x prints two digits even for negative bytes, so a success gives 32
				// characters.
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
