/*
 * Writes the contents of a directory recursively into a zip file, placing every entry under
 * zipRoot plus "/". zipDirectory creates the zipper, zip opens the output stream and starts the
 * walk, and close runs in a finally block. An IOException from any of these is wrapped into
 * UpdateException. For example, with zipRoot "pkg" and a directory holding a/b.txt, the entries
 * are "pkg/a/" and "pkg/a/b.txt"; the walked directory itself gets no entry.
 */
package com.ibm.wsam.update.pkg;

import com.ibm.wsam.update.exception.UpdateException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class DirectoryZipper {
	/**
	 * Set by zip and stays null if opening the output file fails, which is why close checks it.
	 */
	private ZipOutputStream zo;
	private String zipRoot;
	
	/**
	 * Creates zipper.
	 * 
	 * @param zipRoot - root folder in zip file
	 */
	DirectoryZipper(String zipRoot) {
		this.zipRoot = zipRoot;
	}
	
	/**
	 * Static method to zip the specified directory into zip file.
	 */
	public static void zipDirectory(String zipFile,String dirName,String zipRoot) throws UpdateException {
		DirectoryZipper zipper = new DirectoryZipper(zipRoot);
		try {
			// The inner finally closes the stream even when zipping fails; an IOException from
			// close is wrapped the same way.
			try {
				zipper.zip(zipFile,dirName);
			} finally {
				zipper.close();
			}
		} catch (IOException e) {
			throw new UpdateException("Failed to zip directory {0} into file {1}: {2}",dirName,zipFile,e);
		}
	}

	private void zip(String zipFile,String dirName) throws IOException {
		zo = new ZipOutputStream(new FileOutputStream(zipFile));
		File dir = new File(dirName).getAbsoluteFile();
		// The walk starts with an empty prefix, so top-level names sit directly under zipRoot.
		zipDirFiles(dir,"");
	}

	private void zipDirFiles(File dir, String dirName) throws IOException {
		// listFiles returns null for a path that is not a readable directory, and such a directory
		// is skipped; the File API does not fix the order of the entries.
		File[] files = dir.listFiles();
		if(files != null ) {
			for(int i = 0; i < files.length; i++) {
				File file = files[i];
				String fileName = dirName + file.getName();
				if(file.isDirectory()) {
					zipDir(file, fileName);
				} else {
					zipFile(file, fileName);
				}
			}
		}
	}

	private void zipFile(File file,String fileName) throws IOException {
		// putNextEntry also closes any entry still open before starting this one; the content is
		// then copied in 8192-byte chunks.
		ZipEntry ze = new ZipEntry(zipRoot+"/"+fileName);
		zo.putNextEntry(ze);
		byte[] buff = new byte[8192];
		FileInputStream fi = null;
		try {
			fi = new FileInputStream(file);
			int readLen;
			while((readLen = fi.read(buff))!=-1) {
				zo.write(buff, 0, readLen);
			}
		} finally {
			if(fi!=null) {
				fi.close();
			}
		}
	}

	private void zipDir(File file, String fileName) throws IOException {
		// The trailing slash marks a directory entry. The entry is closed at once with no data,
		// and the same prefix is used for the children.
		fileName = fileName+"/";
		ZipEntry ze = new ZipEntry(zipRoot+"/"+fileName);
		zo.putNextEntry(ze);
		zo.closeEntry();
		zipDirFiles(file, fileName);
	}
	
	/**
	 * Closes underlying zip file.
	 */
	private void close() throws IOException {
		if(zo != null) {
			zo.close();
		}
	}

}
