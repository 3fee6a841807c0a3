package com.sollario.parent.photoselect.utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Packs the picked pictures into one zip for upload.
 */
public class ZipControl {

	/**
	 * Writes every file of files into a new zip at zipPath (replacing it), each entry named after
	 * its file, with the given archive comment. A name met twice gets its index put in front.
	 */
	public static void writeByApacheZipOutputStream(List<String> files, String zipPath, String comment)
			throws IOException {
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipPath));
		try {
			out.setComment(comment);
			Set<String> names = new HashSet<String>();
			byte[] buffer = new byte[8192];
			for (int i = 0; i < files.size(); i++) {
				File file = new File(files.get(i));
				String name = file.getName();
				if (!names.add(name)) {
					name = i + "_" + name;
					names.add(name);
				}
				out.putNextEntry(new ZipEntry(name));
				InputStream in = new BufferedInputStream(new FileInputStream(file));
				try {
					int read;
					while ((read = in.read(buffer)) != -1) {
						out.write(buffer, 0, read);
					}
				} finally {
					in.close();
				}
				out.closeEntry();
			}
		} finally {
			out.close();
		}
	}
}
