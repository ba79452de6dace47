/*
 * Static helpers for files on Android external storage. They write strings, streams and bitmaps
 * under the storage root, prepare directories under its download folder, measure free and total
 * space in KB, delete directory trees, hash files with MD5, recompress images to JPEG and grab a
 * frame from a video. Most write paths build an absolute path from
 * Environment.getExternalStorageDirectory() plus a relative path from the caller. Failures are
 * logged and reported by returning null or false rather than by throwing. createApkFile stores the
 * paths it prepares in the static fields updateDir and updateFile, which keep them until the next
 * call.
 */
package com.tencent.zb.utils;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.StatFs;

import mediakit.file.type.image.ImageTypeChecker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

@SuppressLint("NewApi")
public class FileUtil {

	/**
	 * Only imgCompress logs with this tag; the other methods pass the literal "FileUtil".
	 */
	public static String TAG = "FileUtil";

	/**
	 * Passes an empty encoding, which makes the write use the platform default charset.
	 */
	public static File writeToSDCardFile(String path, String name, String content, boolean append) {
		return writeToSDCardFile(path, name, content, "", append);
	}

	/**
	 * Returns the File even when the write failed, because exceptions are only logged; it returns
	 * null only when createDir returns false, and createDir always returns true.
	 */
	public static File writeToSDCardFile(String path, String name, String content, String encoding,
			boolean append) {
		File file = null;
		OutputStream os = null;
		try {
			if (!createDir(path)) {
				return null;
			}

			// createDir prepares download/<path>, but the target is <root>/<path>/<name>, so the
			// mkdirs on the parent below is what creates the directory that is written to.
			file = new File(Environment.getExternalStorageDirectory() + File.separator + path + File.separator + name);
			file.getParentFile().mkdirs();
			os = new FileOutputStream(file, append);
			// An empty encoding selects getBytes() with the default charset; any other value is a
			// charset name, and an unknown name throws UnsupportedEncodingException, an
			// IOException caught below.
			if (encoding.equals("")) {
				os.write(content.getBytes());
			} else {
				os.write(content.getBytes(encoding));
			}
			os.flush();
		} catch (IOException e) {
			Log.e("FileUtil", "writeToSDCardFile:" + e.getMessage());
		} finally {
			try {
				if (os != null) {
					os.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return file;
	}

	/**
	 * Copies input to <root>/<path>/<name> in chunks of bufferd bytes and overwrites any existing
	 * file; the input stream stays open for the caller to close, and the File is returned even if
	 * copying failed partway.
	 */
	public File writeToSDCardFromInput(String path, String name, InputStream input) {
		OutputStream output = null;
		File file = null;
		try {
			if (!createDir(path)) {
				return null;
			}
			file = new File(Environment.getExternalStorageDirectory() + File.separator + path + File.separator + name);
			file.getParentFile().mkdirs();
			output = new FileOutputStream(file);
			byte buffer[] = new byte[bufferd];
			int temp;
			// read returns -1 at end of stream, and only the first temp bytes of each chunk are
			// valid.
			while ((temp = input.read(buffer)) != -1) {
				output.write(buffer, 0, temp);
			}
			output.flush();
		} catch (Exception e) {
			Log.e("FileUtil", e.getMessage() + "");
			e.printStackTrace();
		} finally {
			try {
				if (output != null)
					output.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return file;
	}

	/**
	 * Writes the bitmap as JPEG at quality 100 and replaces the file's contents; on any exception
	 * it closes the stream and returns false.
	 */
	public static boolean writeFileFromBitmap(File file, Bitmap bitmap) {
		OutputStream os = null;
		try {
			os = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
			os.flush();
			os.close();
			return true;
		} catch (Exception e) {
			Log.e("FileUtil", "writeFileFromInput" + e.getMessage());
			e.printStackTrace();
			if (os != null) {
				try {
					os.close();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
			return false;
		}
	}

	/**
	 * Any exception while building or checking the path, such as one from a null name, yields
	 * false.
	 */
	public static boolean isFileExist(String fileName) {
		try {
			File file = new File(fileName);
			return file.exists();
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * When storage is mounted, creates download/<fileName>.apk as an empty file if it is absent
	 * and stores the folder and file in updateDir and updateFile. Returns true even when storage
	 * is unmounted, and then creates nothing and leaves the statics as they were; returns false
	 * only if createNewFile throws.
	 */
	public static boolean createApkFile(String fileName) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			updateDir = new File(Environment.getExternalStorageDirectory() + File.separator + "download");
			updateFile = new File(updateDir + File.separator + fileName + ".apk");
			if (!updateDir.exists()) {
				updateDir.mkdirs();
			}
			if (!updateFile.exists()) {
				try {
					updateFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
					return false;
				}
			}
		}
		return true;
	}

	public static boolean isSdcardAvailable() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Creates download/<paths> under the storage root when storage is mounted; the result is true
	 * in every case, including unmounted storage and failed mkdirs.
	 */
	public static boolean createDir(String paths) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			File fileDir = new File(Environment.getExternalStorageDirectory() + File.separator + "download");
			File fileEntry = new File(fileDir + File.separator + paths);
			if (!fileDir.exists()) {
				fileDir.mkdirs();
			}
			if (!fileEntry.exists()) {
				fileEntry.mkdirs();
			}
		}
		return true;
	}

	/**
	 * Available blocks times block size, divided by 1024; blockSize is long, so the product cannot
	 * overflow int, e.g. 1,000,000 blocks of 4096 bytes give 4,000,000 KB.
	 */
	public static long getSDAvalibleSizeKB() {
		StatFs fs = new StatFs(Environment.getExternalStorageDirectory().getPath());
		long blockSize = fs.getBlockSize();
		return fs.getAvailableBlocks() * blockSize / 1024L;
	}

	/**
	 * Same calculation as the free size, applied to the total block count.
	 */
	public static long getSDAllSizeKB() {
		StatFs fs = new StatFs(Environment.getExternalStorageDirectory().getPath());
		long blockSize = fs.getBlockSize();
		return fs.getBlockCount() * blockSize / 1024L;
	}

	/**
	 * Deletes depth first, removing children before their parent, because File.delete removes only
	 * an empty directory; failed deletes are ignored.
	 */
	public static void deleteDirectory(File dirpath) {
		if (dirpath.isDirectory()) {
			File[] files = dirpath.listFiles();
			for (int i = 0; i < files.length; i++)
				deleteDirectory(files[i]);
		}
		dirpath.delete();
	}

	/**
	 * True only if the path existed and was deleted; a missing file gives false.
	 */
	public static boolean deleteFile(String path) {
		try {
			File file = new File(path);
			if (file.exists()) {
				return file.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Streams the file through MD5 in 1024-byte chunks; returns null for directories, missing
	 * paths or any read or digest error.
	 */
	public static String getFileMD5(File file) {

		if (!file.isFile()) {
			return null;
		}
		MessageDigest digest = null;
		FileInputStream fInStrm = null;
		byte[] buffer = new byte[1024];
		int len;
		try {
			digest = MessageDigest.getInstance("MD5");
			fInStrm = new FileInputStream(file);
			while ((len = fInStrm.read(buffer, 0, 1024)) != -1) {
				digest.update(buffer, 0, len);
			}
			fInStrm.close();
		} catch (Exception e) {
			e.printStackTrace();
			if (fInStrm != null) {
				try {
					fInStrm.close();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
			return null;
		}
		// Signum 1 makes the digest bytes read as a non-negative number before the hex conversion,
		// and the hex is padded to 32 digits so leading zeros stay.
		BigInteger bigInt = new BigInteger(1, digest.digest());
		return String.format("%032x", bigInt);
	}

	/**
	 * Returns the text after the last '/', e.g. "a/b/app.apk" gives "app.apk"; split drops
	 * trailing empty strings, so "a/b/" gives "b".
	 */
	public static String getUrlLastString(String url) {
		String[] ss = url.split("/");
		return ss[ss.length - 1];
	}

	/**
	 * Decodes src fully into a Bitmap, re-encodes it in memory as JPEG at the given quality (0 to
	 * 100) and writes the bytes over dest. It returns without output for a null src, a file the
	 * checker rejects as an image, or a file that cannot be decoded.
	 */
	public static void imgCompress(String src, String dest, int quaity) {
		if (null == src) {
			return;
		}

		if (!ImageTypeChecker.isImageFile(src)) {
			return;
		}

		File file = new File(src);

		Bitmap bm = null;
		InputStream fis = null;
		try {
			fis = new FileInputStream(file);
			bm = BitmapFactory.decodeStream(fis);
		} catch (Exception e) {
			Log.e(TAG, "decodeStream error:" + e);
		}

		// Both a failed open and a failed decode end here, so the stream is closed now because the
		// cleanup at the end is skipped.
		if (null == bm) {
			Log.d(TAG, "file bitmap null:" + src);
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					Log.d(TAG, "inputStream close error");
				}
			}
			return;
		}

		ByteArrayOutputStream baos = null;

		try {
			baos = new ByteArrayOutputStream();
			bm.compress(Bitmap.CompressFormat.JPEG, quaity, baos);
		} finally {
			if (baos != null) {
				try {
					baos.close();
				} catch (IOException e) {
					Log.d(TAG, "compress IOException");
					e.printStackTrace();
				}
			}
		}

		// Reading after close works because closing a ByteArrayOutputStream leaves its buffer
		// intact.
		byte[] bitmapBytes = baos.toByteArray();

		try {
			File f = new File(dest);
			// createNewFile throws if the parent directory is missing; the catch below handles
			// that, and dest is left unwritten.
			if (!f.exists()) {
				f.createNewFile();
			}
			FileOutputStream stream = new FileOutputStream(dest);
			try {
				stream.write(bitmapBytes);
			} finally {
				stream.close();
			}
			Log.d(TAG, "after compress:" + f.length());
		} catch (Exception e) {
			Log.e(TAG, "create img tmp file error!");
			e.printStackTrace();
		}

		Log.d(TAG, "file bitmap send:" + src);

		// Frees the bitmap's pixel memory and closes the source stream, which stayed open through
		// the compress and write steps.
		try {
			bm.recycle();
			fis.close();
		} catch (IOException e) {
			Log.d(TAG, "inputStream close error");
			e.printStackTrace();
		}

	}

	public static File updateDir;
	public static File updateFile;
	/**
	 * Chunk size in bytes for writeToSDCardFromInput.
	 */
	public static int bufferd = 1024;

	/**
	 * Returns a representative frame chosen by MediaMetadataRetriever, or null if the path cannot
	 * be opened or no frame is found; the finally block releases the retriever on every path.
	 */
	public static Bitmap getVideoThumbnail(String filePath) {
		Bitmap bitmap = null;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(filePath);
			bitmap = retriever.getFrameAtTime();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		} finally {
			try {
				retriever.release();
			} catch (RuntimeException | IOException e) {
				e.printStackTrace();
			}
		}

		return bitmap;
	}

}
