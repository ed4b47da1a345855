package com.sollevex.restore.aidl;

import com.sollevex.restore.aidl.RestoreFile;

/**
 * RestoreFileService's progress, read by RestoreFileActivity: files and sizes (total, restored,
 * failed), the count announced at the start, and the list of handled files.
 */
interface IRestoreService {
	int getTotalFiles();
	int getTotalSize();
	int getRestoredFiles();
	int getRestoredSize();
	int getFailedFiles();
	int getFailedSize();
	int getTotalCount();
	boolean isFinished();
	boolean isAllRestored();
	List<RestoreFile> getFileList();
	void setActivityVisible(boolean visible);
}
