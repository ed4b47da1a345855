/*
 * Wraps files under external storage in a headered format and unwraps them again. A wrapped file
 * is named by formatName, which keeps the directory and replaces the name with its MD5 hex plus
 * ".dat". Its layout is the 7-byte ENCRYPTION_HEADER, a 4-byte type tag (0 Record, 1 Reminder), a
 * 4-byte length N, N bytes from the object's toByte(), then the payload. checkStatusFile
 * classifies a path, and encryptionFile uses that result to drive addHeader for every database
 * row; deleteHeader and deleteShareHeader skip the header and invert the payload back. openFile,
 * traverseFile and getTotalFile walk directory trees to convert loose files and rebuild database
 * rows from headers.
 */
package com.sollevex.common.util;

import android.content.Context;
import android.os.Environment;

import com.sollevex.common.dao.imp.RecordDao;
import com.sollevex.common.dao.imp.RemindDao;
import com.sollevex.common.dao.interf.IRecordDao;
import com.sollevex.common.dao.interf.IRemindDao;
import com.sollevex.common.domain.Record;
import com.sollevex.common.domain.Reminder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Status codes returned by checkStatusFile: ENCRYPTION_ON means an unwrapped file exists at the
 * given path, ENCRYPTION_YES that its .dat form starts with the marker, ENCRYPTION_HALF that the
 * .dat form exists without it, and ENCRYPTION_NOT that neither exists; ENCRYPTION_ON and
 * ENCRYPTION_YES also serve as the iTag argument of addHeader.
 */
public class Encryption {
	/**
	 * 加密标志头
	 */
	public final static String ENCRYPTION_HEADER = "jushang";
	/**
	 * 加密标志头长度
	 */
	public final static int ENCRYPTION_HEADER_LENGTH = 39;
	/**
	 * 标志该文件为需加密文件
	 */
	public final static int ENCRYPTION_ON = 0;
	/**
	 * 已经加密过的文件
	 */
	public final static int ENCRYPTION_YES = 1;
	/**
	 * 半截文件
	 */
	public final static int ENCRYPTION_HALF = 2;
	/**
	 * 不存在当前文件
	 */
	public final static int ENCRYPTION_NOT = 3;
	/**
	 * byte缓冲区大小
	 */
	public static final int BUFFER_NUMBER = 1024 * 8;

	/**
	 * 开放解密文件接口
	 * 
	 * @param strFileName
	 * @param context
	 * @return boolean
	 * @throws Exception
	 */
	public static boolean decryptionData(String strFileName, Context context)
			throws Exception {
		// Each row found for this path, Record first and then Reminder, goes through addHeader
		// with ENCRYPTION_ON, which writes the inverted payload under the path's .dat name and
		// deletes the plain file; a path with no row in either table is left untouched and true is
		// still returned.
		RecordDao recDao = new RecordDao(context);
		Record record = recDao.selectByFileName(strFileName);
		if (record != null) {
			addHeader(record, ENCRYPTION_ON);
		}

		RemindDao rmDao = new RemindDao(context);
		Reminder remind = rmDao.selectByFileName(strFileName);
		if (remind != null) {
			addHeader(remind, ENCRYPTION_ON);
		}

		return true;
	}

	/**
	 * 判断SDCard下是不是存在Voice360的文件夹
	 * 
	 * @return boolean
	 */
	public static boolean checkFileIsExist() {

		// Only the existence of the path is tested, not whether it is a directory or holds any
		// files.
		String strFilePath = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/Voice360/";
		File objFile = new File(strFilePath);
		if (!objFile.exists()) {
			return false;
		}
		return true;
	}

	/**
	 * 递归删除文件夹以及文件
	 * 
	 * @param f
	 * @return void
	 */
	public static void delete(File f) {
		// A file is removed at once; a directory is emptied depth-first before its own delete,
		// since File.delete on a non-empty directory fails.
		if (f.isFile()) { // 文件
			f.delete();
			return;
		}
		if (f.isDirectory()) { // 文件夹
			File[] subFiles = f.listFiles();
			// listFiles returns null when the directory cannot be read; then only the directory's
			// own delete is attempted.
			if (subFiles == null || subFiles.length == 0) {
				f.delete();
			} else {
				for (int i = 0; i < subFiles.length; i++) {
					delete(subFiles[i]); // 递归删除
				}
				f.delete();
			}
		}
	}

	/**
	 * (解)加密分享数据：去掉加密头后写入分享文件夹
	 * 
	 * @param context
	 * @param strFilePath
	 * @return 分享文件的路径，失败时为null
	 */
	public static String encryptionShareData(Context context, String strFilePath) {
		// The share copy is built from the wrapped .dat counterpart given by formatName, so null
		// is returned when the path is null or that .dat file is missing.
		if (strFilePath == null) {
			return null;
		}
		File originalFile = new File(formatName(strFilePath));
		if (!originalFile.exists()) {
			return null;
		}

		// 先删除分享文件夹再重新创建
		String shareDirPath = Environment.getExternalStorageDirectory()
				+ "/Voice360Share";
		// The share folder holds one file at a time: any earlier folder and everything in it is
		// removed before it is recreated.
		File shareDir = new File(shareDirPath);
		if (shareDir.exists()) {
			delete(shareDir);
		}
		shareDir.mkdir();

		// 创建分享文件
		File toFile = new File(shareDirPath
				+ strFilePath.substring(strFilePath.lastIndexOf("/")));
		// The share file keeps the plain last path segment: for "/sdcard/rec/a.amr" it becomes
		// "<external storage>/Voice360Share/a.amr", not the hashed name. An IOException is logged
		// and null is returned.
		try {
			if (!toFile.exists()) {
				toFile.createNewFile();
			}
			return deleteShareHeader(originalFile, toFile);
		} catch (IOException e) {
			LogManager.printStackTrace(e);
		}
		return null;
	}

	/**
	 * 创建分享文件
	 * 
	 * @param originalFile
	 * @param toFile
	 * @return 分享文件的路径
	 * @throws IOException
	 */
	public static String deleteShareHeader(File originalFile, File toFile)
			throws IOException {
		RandomAccessFile accessOriginalFile = null;
		RandomAccessFile accessToFile = null;
		accessOriginalFile = new RandomAccessFile(originalFile, "rw");
		accessToFile = new RandomAccessFile(toFile, "rw");
		accessOriginalFile.seek(0);
		// 读取加密标志头
		byte[] byteHeader = new byte[7];
		// The marker is read only to move past it and is not compared, so the source must already
		// be a wrapped file.
		accessOriginalFile.read(byteHeader, 0, byteHeader.length);
		// Skips the 4-byte type tag, which is not needed to extract the payload.
		accessOriginalFile.readInt();
		// headerLength is the N written by addHeader; with N = 100 the payload begins at offset 7
		// + 4 + 4 + 100 = 115.
		int headerLength = accessOriginalFile.readInt();
		byte[] bytesHeader = new byte[headerLength];
		accessOriginalFile.read(bytesHeader, 0, bytesHeader.length);
		// 写入数据
		int readLenth = 0;
		byte[] bytesBuffer = new byte[BUFFER_NUMBER];
		while ((readLenth = accessOriginalFile.read(bytesBuffer)) > 0) {
			for (int i = 0; i < readLenth; i++) {
				// XOR with 0xffffffff flips all eight bits of each byte, because the compound
				// assignment narrows back to byte; for example, 0x12 becomes 0xED. Applying it
				// twice restores the input, so one routine both inverts and restores.
				bytesBuffer[i] ^= 0xffffffff;
			}
			accessToFile.write(bytesBuffer, 0, readLenth);
		}
		// 关闭文件流
		accessOriginalFile.close();
		accessToFile.close();

		return toFile.getAbsolutePath();
	}

	/**
	 * (解)加密数据
	 * 
	 * @param strFilePath
	 * @return boolean
	 */
	public static boolean encryptionData(String strFilePath) {
		// Reads the hashed .dat counterpart of the given path and writes its header-stripped,
		// re-inverted payload to the plain path itself.
		if (strFilePath == null) {
			return false;
		}
		File originalFile = new File(formatName(strFilePath));
		if (!originalFile.exists()) {
			return false;
		}
		File toFile = new File(strFilePath);
		try {
			// An IOException is logged and does not change the result; false comes only from the
			// two checks above.
			deleteHeader(originalFile, toFile);
		} catch (IOException e) {
			LogManager.printStackTrace(e);
		}
		return true;
	}

	/**
	 * 删除文件数据
	 * 
	 * @param strFilePath
	 * @return boolean
	 */
	public static boolean deleteData(String strFilePath) {
		// Deletes the path exactly as given; true means the file existed when it was checked.
		if (strFilePath == null) {
			return false;
		}
		File objFile = new File(strFilePath);
		if (objFile.exists()) {
			objFile.delete();
		} else {
			return false;
		}
		return true;
	}

	/**
	 * 删除加密保存的文件
	 * 
	 * @param strFilePath
	 * @return boolean
	 */
	public static boolean deleteDecryptionData(String strFilePath) {
		// Like deleteData, but it targets the hashed .dat name from formatName, so it removes the
		// wrapped copy rather than the plain file.
		if (strFilePath == null) {
			return false;
		}
		File objFile = new File(formatName(strFilePath));
		if (objFile.exists()) {
			objFile.delete();
		} else {
			return false;
		}
		return true;
	}

	/**
	 * 加密文件
	 * 
	 * @param oldfile
	 * @param newfile
	 * @return 全部写入新文件时为true
	 */
	public static boolean decryptionOrencryptionData(File oldfile, File newfile) {
		// Makes an inverted copy with no header; returns true only after the whole source has been
		// written, and false when oldfile is missing or opening, reading or writing throws.
		if (oldfile.exists()) { // 文件存在时
			try {
				FileInputStream inputStream = new FileInputStream(oldfile); // 读入原文件
				FileOutputStream outputStream = new FileOutputStream(newfile);
				int readLenth = 0;
				byte[] bytesBuffer = new byte[BUFFER_NUMBER];
				while ((readLenth = inputStream.read(bytesBuffer)) > 0) {
					// 加密写入解密文件（异或操作，逐位取反）
					for (int i = 0; i < readLenth; i++) {
						bytesBuffer[i] ^= 0xffffffff;
					}
					outputStream.write(bytesBuffer, 0, readLenth);
				}
				inputStream.close();
				outputStream.close();
				return true;
			} catch (FileNotFoundException e) {
				LogManager.printStackTrace(e);
			} catch (IOException e) {
				LogManager.printStackTrace(e);
			}

		}
		return false;
	}

	/**
	 * 将当前目录下的文件进行加密/解密
	 * 
	 * @param strFilePath
	 * @return boolean
	 */
	public static boolean openFile(String strFilePath) {
		// Walks the tree depth-first and converts each loose file that is neither a .dat file nor
		// already has a .dat counterpart; a missing or unlistable directory returns at once, and
		// true is returned on every path.
		File objFile = new File(strFilePath);
		String strOldFilePath;
		if (!objFile.exists()) {
			return true;
		}
		// 获取该目录下的所有文件
		File[] objaFiles = objFile.listFiles();
		if (objaFiles == null) {
			return true;
		}
		// 遍历目录下的文件
		for (File file : objaFiles) {
			if (file.isDirectory()) {
				// 是文件夹则继续遍历
				strOldFilePath = file.getPath();
				openFile(strOldFilePath);
			} else if (file.isFile()) {
				// 是文件則解密文件名以及路径
				if (!checkFile(file.getPath())
						&& !isExistFile(file.getPath())) {
					// isExistFile runs only for non-.dat files because && short-circuits. It may
					// itself rename an extensionless file to its .dat name and return true, in
					// which case this inversion is skipped.
					decryptionOldData(file.getPath());
				}
			}
		}
		return true;
	}

	/**
	 * 判断文件是否已经被加密过
	 * 
	 * @param strFilePath
	 * @return boolean
	 */
	public static boolean isExistFile(String strFilePath) {
		// 判断是不是不存在此文件的格式信息
		String strFormat = "";

		// A path with no dot anywhere is treated as ".amr": "/sdcard/rec/a" is checked as
		// formatName("/sdcard/rec/a.amr"). If that .dat is missing while the file exists, the file
		// is renamed to it unchanged, with no inversion and no header, and reported as handled.
		if (strFilePath.lastIndexOf(".") < 0) {
			strFormat = ".amr";
			File objOldFile = new File(formatName(strFilePath + strFormat));
			File objFile = new File(strFilePath);

			if (!objOldFile.exists() && objFile.exists()) {
				objFile.renameTo(objOldFile);
				return true;
			}
		}

		// strFormat is empty when the path had a dot and ".amr" when it had none, matching the
		// name hashed above; the result is whether that .dat form exists.
		File objFormatFile = new File(formatName(strFilePath + strFormat));
		if (objFormatFile.exists()) {
			return true;
		}
		return false;
	}

	/**
	 * 解密升级之前的老录音数据
	 * 
	 * @param strOldFilePath
	 * @return boolean
	 */
	public static boolean decryptionOldData(String strOldFilePath) {
		// 获取旧文件
		File oldfile = new File(strOldFilePath);
		// 解密旧文件，失败时保留旧文件
		if (!decryptionOrencryptionData(oldfile, new File(
				formatName(strOldFilePath)))) {
			// Reached when the inverted copy into the hashed .dat name did not finish; the source
			// file is kept, so it is deleted only after a complete copy.
			return false;
		}
		// 删除旧文件
		oldfile.delete();
		return true;
	}

	/**
	 * 遍历升级之前的逻辑文件并解密以及修改原数据库
	 * 
	 * @param strOldFilePath
	 * @param context
	 * @return boolean
	 */
	public static boolean traverseFile(String strOldFilePath, Context context) {
		// Walks the tree depth-first, and each file whose parent directory is not named "Voice360"
		// is inspected; if it carries the marker, its database row is recreated via
		// storeDataforType. The status strings passed along are "0" before the check, "1" plus a
		// position for a wrapped file, and "2" otherwise.
		File objFile = new File(strOldFilePath);
		if (!objFile.exists()) {
			return true;
		}
		// 获取该目录下的所有文件
		File[] objaFiles = objFile.listFiles();
		// 遍历目录下的文件
		for (File file : objaFiles) {
			if (file.isDirectory()) {
				// 是文件夹则继续遍历
				String strOldFilePathTrue = file.getPath();
				traverseFile(strOldFilePathTrue, context);
			} else if (file.isFile()) {

				// The parent's last path segment is compared: "/sdcard/Voice360/a.dat" is skipped,
				// but "/sdcard/Voice360/memo/a.dat" is processed.
				String statusDir = file.getParent().substring(
						file.getParent().lastIndexOf("/") + 1);
				if (!statusDir.equals("Voice360")) {
					// 是文件則解密文件名以及路径
					String strValue = "0";
					String strPosition = "0";
					sendRestoreInitViewReceiver(file.getPath(), context,
							strValue, strPosition);

					// 判断文件是否已经解密
					try {
						// For a listed non-.dat file checkStatusFile returns ENCRYPTION_ON,
						// because the file exists, so only .dat files that start with the marker
						// reach storeDataforType.
						if (checkStatusFile(file.getPath()) == ENCRYPTION_YES) {
							// 文件已经被加密过，存储数据信息
							strPosition = storeDataforType(file, context);
							strValue = "1";
							sendRestoreInitViewReceiver(file.getPath(),
									context, strValue, strPosition);
						} else {
							// 文件没有被加密
							strValue = "2";
							sendRestoreInitViewReceiver(file.getPath(),
									context, strValue, strPosition);
						}
					} catch (IOException e) {
						// A failure on one file is logged and the walk goes on with the next file.
						LogManager.printStackTrace(e);
					} catch (Exception e) {
						LogManager.printStackTrace(e);
					}
				}

			}
		}
		return true;
	}

	/**
	 * 获取将要解密的文件的总个数
	 * 
	 * @param strUpdateFilePath
	 * @return int 总文件个数
	 */
	public static int getTotalFile(String strUpdateFilePath) {
		// Counts the same files traverseFile visits: every regular file in the tree except those
		// whose parent directory is named "Voice360". A missing path gives 0; a root "Voice360"
		// holding "a.dat" plus a folder "memo" with two files gives 2.
		int iTotal = 0;
		File objFile = new File(strUpdateFilePath);
		if (!objFile.exists()) {
			return iTotal;
		}
		// 获取该目录下的所有文件
		File[] objaFiles = objFile.listFiles();
		// 遍历目录下的文件
		for (File file : objaFiles) {
			if (file.isDirectory()) {
				// 是文件夹则继续遍历
				String strOldFilePathTrue = file.getPath();
				iTotal = iTotal + getTotalFile(strOldFilePathTrue);
			} else if (file.isFile()) {
				// 是文件則文件数加1
				String statusDir = file.getParent().substring(
						file.getParent().lastIndexOf("/") + 1);
				if (!statusDir.equals("Voice360")) {
					iTotal++;
				}

			}
		}
		return iTotal;
	}

	/**
	 * 解析旧文件路径（不发送广播）
	 * 
	 * @param strOldFilePath
	 * @param context
	 * @param strStatus
	 * @param strPosition
	 *            void
	 */
	public static void sendRestoreInitViewReceiver(String strOldFilePath,
			Context context, String strStatus, String strPosition) {
		String strupdateFilePath = null;
		// Splits a path into the type directory, an 8-digit directory, the name, and its last four
		// characters. "/x/Voice360/memo/12345678/abc.amr" gives group 1 "memo", group 2
		// "12345678", group 3 "abc" and group 4 ".amr".
		Pattern pattern = Pattern.compile(".*/(.*)/(\\d{8})/(.*)?(.{4})");
		Matcher matcher = pattern.matcher(strOldFilePath);
		boolean b = matcher.matches();
		String strFileType = null;
		String strStoreTime = null;
		String strSuffix = null;
		String strPrefix = null;
		if (b) {
			strFileType = matcher.group(1);
			strStoreTime = matcher.group(2);
			strPrefix = matcher.group(3);
			strSuffix = matcher.group(4);
		}
		// A type directory other than "Voice360" is nested under "sdcard/Voice360"; a "Voice360"
		// match or no match at all takes the second form.
		if (strFileType != null && !strFileType.equals("Voice360")) {
			strupdateFilePath = "sdcard/Voice360" + "/" + strFileType + "/"
					+ strStoreTime + "/";
		} else {
			strupdateFilePath = "sdcard/" + strFileType + "/" + strStoreTime
					+ "/";
		}
		String strName = strPrefix + strSuffix;
		if (strName != null && strName.length() > 10) {
			strName.substring(10);
		}
	}

	/**
	 * 加密文件以及数据库
	 * 
	 * @param context
	 * @throws Exception
	 */
	public static void encryptionFile(Context context) throws Exception {
		// 对录音数据库文件的加密
		RecordDao recDao = new RecordDao(context);
		// Brings every Record row, then every Reminder row, to the wrapped state. A plain file
		// (ENCRYPTION_ON) is wrapped with an inverted payload, and a .dat without the marker
		// (ENCRYPTION_HALF) gets the header prepended with its payload copied as is. Wrapped or
		// missing files are left alone.
		List<Record> records = recDao.selectAll();
		for (Record record : records) {
			int flag = checkStatusFile(record.getFilePath());

			switch (flag) {
			case ENCRYPTION_ON:
				// 文件存在于原录音文件名中，解密并删除之前文件
				decryptionData(record.getFilePath(), context);
				// If the plain file is still present after decryptionData, it is removed here, so
				// only the .dat form remains.
				File oldFile = new File(record.getFilePath());
				if (oldFile.exists()) {
					oldFile.delete();
				}
				break;
			case ENCRYPTION_HALF:
				// ENCRYPTION_YES makes addHeader rewrite the existing .dat file through a
				// temporary name, putting the header in front and keeping the payload bytes
				// unchanged.
				addHeader(record, ENCRYPTION_YES);
				break;
			case ENCRYPTION_YES:
				break;
			default:
				break;
			}
		}

		// 对提醒数据库文件的加密
		RemindDao rmDao = new RemindDao(context);
		// Same dispatch for Reminder rows; their headers carry type tag 1 instead of 0.
		List<Reminder> reminders = rmDao.seleteAll();
		for (Reminder reminder : reminders) {
			int flag = checkStatusFile(reminder.getFilePath());
			switch (flag) {
			case ENCRYPTION_ON:
				// 文件存在于原录音文件名中，解密并删除之前文件
				decryptionData(reminder.getFilePath(), context);
				File oldFile = new File(reminder.getFilePath());
				if (oldFile.exists()) {
					oldFile.delete();
				}
				break;
			case ENCRYPTION_HALF:
				addHeader(reminder, ENCRYPTION_YES);
				break;
			case ENCRYPTION_YES:
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 文件添加文件头
	 * 
	 * @param objObject
	 * @param iTag
	 * @throws Exception
	 */
	public static void addHeader(Object objObject, int iTag) throws Exception {
		// With ENCRYPTION_ON the source is the object's plain path, its payload is inverted, and
		// the result lands at formatName of that path. With any other iTag the source is already
		// the .dat name, its payload is copied unchanged, and the result replaces it. objObject
		// must be a Record or Reminder; otherwise the path stays null and new File throws
		// NullPointerException.
		String strOriginalFilePath = null;
		if (objObject instanceof Record) {
			// 加密Record文件名的md5值
			if (iTag != ENCRYPTION_ON) {
				String strFormatName = formatName(((Record) objObject)
						.getFilePath());
				strOriginalFilePath = strFormatName;
			} else {
				strOriginalFilePath = ((Record) objObject).getFilePath();
			}
		} else if (objObject instanceof Reminder) {

			// 加密Reminder文件名的md5值
			if (iTag != ENCRYPTION_ON) {
				String strFormatName = formatName(((Reminder) objObject)
						.getFilePath());

				strOriginalFilePath = strFormatName;
			} else {
				strOriginalFilePath = ((Reminder) objObject).getFilePath();
			}
		}
		// 创建原始文件
		File originalFile = new File(strOriginalFilePath);

		// The source path must contain a dot, since the text before the last dot names the
		// temporary output: "/sdcard/rec/a.amr" writes to "/sdcard/rec/a" and "/dir/<md5>.dat"
		// writes to "/dir/<md5>". Without a dot, substring(0, -1) throws
		// StringIndexOutOfBoundsException.
		int iCommonType = strOriginalFilePath.lastIndexOf(".");
		// 去掉后缀名作为临时文件
		String strToFile = strOriginalFilePath.substring(0, iCommonType);
		File toFile = new File(strToFile);
		// 想要加加密或解密的文件
		RandomAccessFile accessOriginalFile = null;
		// 加密或解密后的文件
		RandomAccessFile accessToFile = null;
		accessOriginalFile = new RandomAccessFile(originalFile, "rw");
		accessToFile = new RandomAccessFile(toFile, "rw");
		// The output starts with the 7 ASCII bytes of ENCRYPTION_HEADER, since writeBytes keeps
		// the low byte of each char, followed by the type tag as a 4-byte big-endian int.
		accessToFile.seek(0);
		// 加密头信息写入新文件
		accessToFile.writeBytes(ENCRYPTION_HEADER);
		if (objObject instanceof Record) {
			// temp为0，说明是Record文件
			accessToFile.writeInt(0);
		} else if (objObject instanceof Reminder) {
			// temp为1，说明是Reminder文件
			accessToFile.writeInt(1);
		}

		List<byte[]> listBytes = null;
		if (objObject instanceof Record) {
			listBytes = ((Record) objObject).toByte();
		} else if (objObject instanceof Reminder) {
			listBytes = ((Reminder) objObject).toByte();
		}
		// N is the summed length of all arrays from toByte(), written before the arrays so readers
		// can skip or read exactly N bytes; arrays of 10 and 20 bytes give N = 30 and a payload at
		// offset 7 + 4 + 4 + 30 = 45.
		int iHeaderlenth = 0;

		// 记录头部转成数组字节的长度记录
		for (byte[] bs : listBytes) {
			iHeaderlenth = iHeaderlenth + bs.length;
		}
		// 写入头部信息大小
		accessToFile.writeInt(iHeaderlenth);
		// 写入头部信息
		for (byte[] bs : listBytes) {
			accessToFile.write(bs);
		}

		accessOriginalFile.seek(0);
		int readLenth = 0;
		byte[] bytesBuffer = new byte[BUFFER_NUMBER];
		// 读取原始文件写入新文件
		while ((readLenth = accessOriginalFile.read(bytesBuffer)) > 0) {
			// 加密写入（异或操作，逐位取反）
			if (iTag == ENCRYPTION_ON) {
				for (int i = 0; i < readLenth; i++) {
					bytesBuffer[i] ^= 0xffffffff;
				}
			}
			accessToFile.write(bytesBuffer, 0, readLenth);
		}
		accessToFile.close();
		accessOriginalFile.close();
		// 删除原文件
		originalFile.delete();

		// The source has already been deleted here, so a failed renameTo leaves the data only
		// under the extensionless temporary name.
		if (iTag == ENCRYPTION_ON) {
			// 重命名文件
			if (objObject instanceof Record) {
				toFile.renameTo(new File(formatName(((Record) objObject)
						.getFilePath())));
			} else if (objObject instanceof Reminder) {
				toFile.renameTo(new File(formatName(((Reminder) objObject)
						.getFilePath())));
			}

		} else {
			// For tags other than ENCRYPTION_ON the temporary file takes back the deleted .dat
			// name, so the path is unchanged and only the header is new.
			toFile.renameTo(originalFile);
		}
	}

	/**
	 * 去掉文件头
	 * 
	 * @param originalFile
	 *            原文件
	 * @param toFile
	 *            去头并解密后的文件
	 * @return File
	 * @throws IOException
	 */
	public static File deleteHeader(File originalFile, File toFile)
			throws IOException {
		// Performs the same extraction as deleteShareHeader, but returns the File; toFile is
		// positioned at 0 and written from the start.
		RandomAccessFile accessOriginalFile = null;
		RandomAccessFile accessToFile = null;
		accessOriginalFile = new RandomAccessFile(originalFile, "rw");
		accessToFile = new RandomAccessFile(toFile, "rw");
		accessOriginalFile.seek(0);
		// 读取加密标志头
		byte[] byteHeader = new byte[7];
		accessOriginalFile.read(byteHeader, 0, byteHeader.length);
		// 存储文件类型的字节
		accessOriginalFile.readInt();
		// 读取头部信息大小
		int headerLength = accessOriginalFile.readInt();
		byte[] bytesHeader = new byte[headerLength];
		accessOriginalFile.read(bytesHeader, 0, bytesHeader.length);
		accessToFile.seek(0);
		// 写入数据
		int readLenth = 0;
		byte[] bytesBuffer = new byte[BUFFER_NUMBER];
		while ((readLenth = accessOriginalFile.read(bytesBuffer)) > 0) {
			for (int i = 0; i < readLenth; i++) {
				bytesBuffer[i] ^= 0xffffffff;
			}
			accessToFile.write(bytesBuffer, 0, readLenth);
		}
		// 关闭文件流
		accessOriginalFile.close();
		accessToFile.close();
		return toFile;
	}

	/**
	 * 检验文件的加密状态
	 * 
	 * @param strFilePath
	 * @return int
	 * @throws IOException
	 */
	public static int checkStatusFile(String strFilePath) throws IOException {
		// For a non-.dat path, an existing plain file returns ENCRYPTION_ON before the .dat form
		// is looked at; otherwise the .dat form, or the given .dat path, has its first 7 bytes
		// compared with the marker. If "a.amr" is missing but formatName("a.amr") exists and
		// starts with the marker, the result is ENCRYPTION_YES.
		int iStatus = ENCRYPTION_NOT;
		File objFile;
		if (!checkFile(strFilePath)) {
			File objCheckFile = new File(strFilePath);
			if (objCheckFile.exists()) {
				// 此文件不是加密文件，直接返回0
				return ENCRYPTION_ON;
			}
			objFile = new File(formatName(strFilePath));
		} else {
			objFile = new File(strFilePath);
		}
		if (objFile.exists()) {
			byte[] byteHeader = new byte[7];
			RandomAccessFile accessOriginalFile = null;
			accessOriginalFile = new RandomAccessFile(objFile, "rw");
			accessOriginalFile.seek(0);
			// 读取文件标志头
			accessOriginalFile.read(byteHeader, 0, byteHeader.length);
			accessOriginalFile.close();
			// 比较文件头
			String strHeader = new String(byteHeader);
			if (strHeader.equals(ENCRYPTION_HEADER)) {
				iStatus = ENCRYPTION_YES;
			} else {
				iStatus = ENCRYPTION_HALF;
			}

		} else if (objFile != null && !objFile.exists()) {
			iStatus = ENCRYPTION_NOT;
		}
		return iStatus;
	}

	/**
	 * 存取数据库数据
	 * 
	 * @param randomFile
	 * @param context
	 * @return String
	 * @throws Exception
	 */
	public static String storeDataforType(File randomFile, Context context)
			throws Exception {
		// Rebuilds a Record (tag 0) or Reminder (tag 1) from the N header bytes and adds it unless
		// a row with that file path exists. The returned position is "0" for a reminder; for a
		// record it is "1" for type 0 or any unlisted type, "2" for types 1 and 2, and "3" for
		// type 3. Any other tag gives "1"; tag 0 with record type 2 returns "2".
		String strPosition = "1";
		byte[] byteHeader = new byte[7];
		RandomAccessFile accessOriginalFile = null;
		accessOriginalFile = new RandomAccessFile(randomFile, "rw");
		accessOriginalFile.seek(0);
		// 读取文件标志头
		accessOriginalFile.read(byteHeader, 0, byteHeader.length);
		// 读取文件类型信息
		int fileType = accessOriginalFile.readInt();

		// 头信息大小
		int iHeaderSize = accessOriginalFile.readInt();
		// 读取头信息
		byte[] byteHeaderData = new byte[iHeaderSize];
		accessOriginalFile.read(byteHeaderData, 0, byteHeaderData.length);

		accessOriginalFile.close();
		if (fileType == 0) {
			// 返回对象为Record
			IRecordDao recDao = new RecordDao(context);
			Record objRecord = new Record(byteHeaderData);
			Record dbRecord = recDao.selectByFileName(objRecord.getFilePath());
			if (dbRecord == null) {
				recDao.add(objRecord);
			}
			int type = objRecord.getType();
			switch (type) {
			case 0:
				strPosition = "1";
				break;
			case 1:
			case 2:
				strPosition = "2";
				break;
			case 3:
				strPosition = "3";
				break;
			default:
				break;
			}
		} else if (fileType == 1) {
			// 返回对象为Reminder
			IRemindDao rmDao = new RemindDao(context);
			// 组装为Reminder对象
			Reminder objReminder = new Reminder(byteHeaderData);
			Reminder dbReMind = rmDao.selectByFileName(objReminder
					.getFilePath());
			if (dbReMind == null) {
				rmDao.add(objReminder);
			}
			strPosition = "0";
		}
		return strPosition;
	}

	/**
	 * 判断文件是否为.dat加密文件
	 * 
	 * @param strFilePath
	 * @return boolean
	 */
	public static boolean checkFile(String strFilePath) {
		// 先将文件的后缀名截取出来
		String strFormart = strFilePath.substring(
				strFilePath.lastIndexOf(".") + 1, strFilePath.length());
		// The text after the last dot is compared with "dat"; a path without a dot is compared
		// whole, so "/x/a.dat" is true and "/x/a.amr" false.
		if (strFormart.equals("dat")) {
			return true;
		}
		return false;
	}

	/**
	 * 修改录音录音文件名称
	 * 
	 * @param strOldName
	 * @return 文件名称
	 */
	public static String formatName(String strOldName) {
		// Keeps everything up to and including the last "/" and replaces the rest with getMD5 of
		// its bytes in the platform charset plus ".dat", so "/sdcard/rec/a.amr" becomes
		// "/sdcard/rec/" + getMD5("a.amr") + ".dat"; a path without "/" is hashed whole.
		String strResultName = "";
		String strTrueName = strOldName.substring(
				strOldName.lastIndexOf("/") + 1, strOldName.length());
		strResultName = strOldName.substring(0,
				strOldName.lastIndexOf("/") + 1)
				+ getMD5(strTrueName.getBytes()) + ".dat";
		return strResultName;
	}

	// 根据md5算法生成后的文件名称
	public static String getMD5(byte[] strTrueName) {
		// Each of the 16 digest bytes becomes two lowercase hex digits, high nibble first. The
		// byte is sign-extended before >>> 4, so & 0xf is needed: 0xA7 gives index 0xA and then 7,
		// that is "a7". Null is returned only when MD5 is unavailable.
		final char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8',
				'9', 'a', 'b', 'c', 'd', 'e', 'f' };
		char result[] = null;
		try {
			MessageDigest instance = MessageDigest.getInstance("MD5");
			instance.update(strTrueName);

			byte[] md5 = instance.digest();
			result = new char[32];
			int k = 0;
			for (int i = 0; i < 16; i++) {
				byte byte0 = md5[i];
				result[k++] = hexDigits[byte0 >>> 4 & 0xf];
				result[k++] = hexDigits[byte0 & 0xf];
			}
		} catch (NoSuchAlgorithmException e) {

			e.printStackTrace();
		}
		if (result == null) {
			return null;
		}
		String s = new String(result);
		return s;
	}
}
