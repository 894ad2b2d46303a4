/*
 * Deletes a file or a whole directory tree by path, returning false when the path does not exist
 * or any deletion fails. deleteDirectory recurses depth first, emptying each subfolder before
 * deleting the folder itself.
 */
package com.baidu.platformsdk.account.util;

import java.io.File;

/**
 * 文件工具类
 *
 */
public class FileUtils {

	/**
	 * 删除路径所关联的文件或路径
	 * @param filePath：文件或路径的路径名称
	 */
	public static boolean deletePath(String filePath) {
		File file = new File(filePath);

		// A missing path returns false rather than counting as already deleted.
		if (!file.exists()) {
			return false;
		} else {
			if (file.isFile())
				return deleteFile(filePath);
			else
				return deleteDirectory(filePath);
		}
	}

	/**
	 * 删除文件
	 * @param filePath：文件路径
	 */
	public static boolean deleteFile(String filePath) {
		File file = new File(filePath);
		// Returns false for a directory, which deleteDirectory handles instead.
		if (file.exists() && file.isFile()) {
			return file.delete();
		}

		return false;
	}

	/**
	 * 删除制定路径下的文件夹以及文件
	 * @param filePath：文件路径
	 */
	public static boolean deleteDirectory(String filePath) {
		boolean flag = false;
		// 如果dir不以文件分隔符结尾，自动添加文件分隔符
		if (!filePath.endsWith(File.separator)) {
			filePath = filePath + File.separator;
		}
		File dirFile = new File(filePath);
		if (!dirFile.exists() || !dirFile.isDirectory()) {
			return false;
		}
		// Starts true, so an empty directory goes straight to its own deletion.
		flag = true;
		File[] files = dirFile.listFiles();
		// 遍历删除文件夹下的所有文件(包括子目录)
		for (int i = 0; i < files.length; i++) {
			if (files[i].isFile()) {
				// 删除子文件
				flag = deleteFile(files[i].getAbsolutePath());
				// The first failure stops the walk. The remaining entries and this directory are
				// left in place, and false is returned.
				if (!flag) {
					break;
				}
			} else if (files[i].isDirectory()) {
				// 删除子目录
				flag = deleteDirectory(files[i].getAbsolutePath());
				if (!flag) {
					break;
				}
			}
		}
		if (!flag) {
			return false;
		}
		// 删除当前空目录
		return dirFile.delete();

	}
}
