package com.sollario.parent.util;

import android.app.DownloadManager;
import android.database.Cursor;

/**
 * Reads a download's progress and status from the system DownloadManager.
 */
public class DownloadManagerPro {

	private final DownloadManager downloadManager;

	public DownloadManagerPro(DownloadManager downloadManager) {
		this.downloadManager = downloadManager;
	}

	/**
	 * {bytes downloaded so far, total bytes, status}; -1, -1, 0 for what the manager doesn't
	 * know (total is -1 until the size is known).
	 */
	public int[] getBytesAndStatus(long downloadId) {
		int[] bytesAndStatus = new int[] { -1, -1, 0 };
		Cursor cursor = null;
		try {
			cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
			if (cursor != null && cursor.moveToFirst()) {
				bytesAndStatus[0] = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
				bytesAndStatus[1] = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
				bytesAndStatus[2] = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return bytesAndStatus;
	}

	/** The download's DownloadManager.STATUS_* value; -1 if the manager doesn't know the id. */
	public int getStatusById(long downloadId) {
		int status = -1;
		Cursor cursor = null;
		try {
			cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
			if (cursor != null && cursor.moveToFirst()) {
				status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return status;
	}
}
