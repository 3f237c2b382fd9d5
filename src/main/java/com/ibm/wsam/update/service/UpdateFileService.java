package com.ibm.wsam.update.service;

import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.installer.UpdateInstallerProperties;
import com.ibm.wsam.update.logging.Logger;
import com.ibm.wsam.update.pkg.AccessModeDefinition;
import com.ibm.wsam.update.pkg.FileAccessMode;
import com.ibm.wsam.update.utils.CopyStream;
import com.ibm.wsam.update.utils.OS400IOStream;
import com.installshield.util.FileAttributes;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.file.FileService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Stack;

/**
 * Moves product files between the product directory and the work areas under update/tmp:
 * backup/productRoot holds the originals and prepare/productRoot holds edited copies. Attribute
 * handling happens only when the InstallShield FileService is present.
 */
public class UpdateFileService {
	public final static String COPYRIGHT = "Licensed Materials - Property of Example Corp\n\n5697-J18\n\n(C) Copyright Example Corp. 2004, 2009 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n";
	public final static String ID = "@(#)12   1.9.1.7   itcam.installer/update/java/com/ibm/wsam/update/service/UpdateFileService.java, am_installer, itcam_wr_7103, 20120828FP3IF3 5/24/10 13:59:22";
	public static final String MAINT = "@(#) 193844, 207462";

	// update directory under product directory
	private static final String UPDATE_DIR = "update";
	// temporary file directory
	private static final String TMP_DIR = UPDATE_DIR + File.separator + "tmp";
	// temporary backup directory
	private static final String BACKUP_DIR = TMP_DIR + File.separator + "backup";
	// temporary backup directory for product files
	private static final String BACKUP_PRODUCT_DIR = BACKUP_DIR + File.separator + "productRoot";
	// temporary backup directory for actions
	private static final String BACKUP_ACTIONS_DIR = BACKUP_DIR + File.separator + "actions";


	// temporary directory for prepared files
	private static final String PREPARE_DIR = TMP_DIR + File.separator + "prepare";
	// temporary directory for prepared product files
	private static final String PREPARE_PRODUCT_DIR = PREPARE_DIR + File.separator + "productRoot";
	// update directory for backup copies of package files
	private static final String BACKUPS_PKG_DIR = UPDATE_DIR + File.separator + "backup71";

	// class name logger for messages produced from this class
	private static final Logger logger = Logger.get(UpdateFileService.class);

	// path to product directory
	private String productDir;

	// InstallShield FileService for reading and setting file attributes
	private FileService fileService;

	// file service attributes
	// file owner used for new files
	private String defaultFileUser;
	// file group used for new files
	private String defaultFileGroup;
	
	private AccessModeDefinition accessMode = new AccessModeDefinition(); 
	
	/**
	 * This holds paths relative to the product directory, exactly as passed to
	 * prepareFileForUpdate.
	 */
	private Set preparedFiles = new HashSet();

	/**
	 * Constructor
	 * 
	 * @param updateContext
	 *            update context providing the product directory
	 * @throws UpdateException
	 */
	public UpdateFileService(UpdateContext updateContext) throws UpdateException {
		this.productDir = updateContext.getProductDir();
		
		// Without InstallShield, fileService and the default owner and group stay null. Every
		// attribute step is then skipped.
		if (updateContext.isInstallShieldUsed()) {
			try {
				fileService = (FileService) updateContext.getWizardAction().getService("fileService");

				ProductEnvironment env = updateContext.getProductEnvironment();
				String appServer = env.getRequiredProperty("APPSERVER");
				String etcDir = ""; 
				
				// These APPSERVER values take the defaults from itcamdc/etc, and all other values
				// use etc. The owner and group of that directory become the defaults for new files
				// and directories.
				if (appServer.equals("j2e"))
					etcDir = getProductDir() + File.separator + "itcamdc" 
					+ File.separator + "etc";
				else if (appServer.equals("j2se") 
						|| appServer.equals("jboss") || appServer.equals("tomcat") 
						|| appServer.equals("wls") || appServer.equals("netweaver") 
						|| appServer.equals("oracle") || appServer.equals("wasce") 
						|| appServer.equals("sjsas")) {
					etcDir = getProductDir() + File.separator + "itcamdc"
					+ File.separator + "etc";			
				}
				else
					etcDir = getProductDir() + File.separator + "etc";
				
				defaultFileUser = fileService.getFileOwner(etcDir);
				defaultFileGroup = fileService.getFileOwnerGroup(etcDir);

				String prodName = UpdateInstallerProperties.getInstance().getUpdateInstaller().getProductName();
				// A directory whose owner or group cannot be read stops construction, so new files
				// never get a null owner or group.
				if (defaultFileUser == null) {
					String errTxt = MessageFormat.format("Default {1} file owner: {0}", new Object[] { defaultFileUser, prodName });
					throw new UpdateException("InstallShield FileService error: {0}", errTxt);
				}
				if (defaultFileGroup == null) {
					String errTxt = MessageFormat.format("Default {1} file group: {0}", new Object[] { defaultFileGroup, prodName });
					throw new UpdateException("InstallShield FileService error: {0}", errTxt);
				}
				logger.info("Default {1} file owner: {0}", defaultFileUser, prodName);
				logger.info("Default {1} file group: {0}", defaultFileGroup, prodName);
				
			} catch (ServiceException e) {
				throw new UpdateException("InstallShield FileService error: {0}", e);
			}
		}
	}

	/**
	 * Copy files from the prepare product directory to the product directory
	 *  
	 * @param files		list of files to copy (relative file pathes)
	 * @throws UpdateException 
	 */
	public void installFiles(Collection files) throws UpdateException {
		// Missing sources fail the install only after every other file has been copied. Files
		// already copied stay in place.
		CopyResult result = copyFiles(getTmpProductPrepareDir(), getProductDir(), files, "Updating file {0}");
		if (result.notFoundFiles.size() != 0) {
			throw new UpdateException("Failed to install files");
		}
	}

	/**
	 * Backup files in the product directory to the backup directory
	 * 
	 * @param files		list of files to backup (relative file pathes)
	 * @return result copying status
	 * @throws UpdateException
	 */
	public CopyResult backupFiles(Collection files) throws UpdateException {
		// Missing product files are reported in the result rather than thrown, so the caller
		// decides what they mean.
		return copyFiles(getProductDir(), getTmpProductBackupDir(), files, "Backing up file {0}");
	}
	
	/**
	 * Restore the product files from the backup directory
	 *  
	 * @param files		list of files to restore (relative file pathes)
	 * @throws UpdateException 
	 */
	public void restoreFiles(Collection files) throws UpdateException {
		CopyResult result = copyFiles(getTmpProductBackupDir(), getProductDir(), files, "Restoring file {0}");
		if (result.notFoundFiles.size() != 0) {
			throw new UpdateException("Failed to restore files");
		}
	}
	
	/**
	 * Returns path to product directory where prepared files are stored
	 *
	 *  @return path to product directory where prepared files are stored
	 */
	public String getPrepareProductDir() {
		return getProductDir()
			+ File.separator + PREPARE_PRODUCT_DIR;
	}
	
	/**
	 * Returns path to product directory
	 * 
	 * @return path to product directory
	 */
	public String getProductDir() {
		return productDir;
	}

	/**
	 * Returns path to the update directory under the product directory
	 * 
	 * @return path to the update directory under the product directory
	 */
	public String getUpdateDir() {
		return productDir + File.separator + UPDATE_DIR;
	}

	/**
	 * Copy a file from the source path to the target path. if target path is
	 * under the product directory then new file attributes are the same as in an
	 * existing file.
	 * 
	 * @param sourceFile
	 *            path to source file
	 * @param targetFile
	 *            path to target file
	 * @throws UpdateException
	 */
	public void copyFile(String sourceFile, String targetFile) throws UpdateException {
		// create target file directories
		File tfile = new File(targetFile);
		createDirWithDefaultAttributes(tfile.getParent());

		// if Installshield FileService exists and the target file is under the
		// product directory then get old file attributes
		boolean applyFileAttrs = (fileService != null) && !targetFile.startsWith(getTmpDir());
		FileInfo fileInfo = null;
		if (applyFileAttrs) {
			if (tfile.exists()) {
				fileInfo = getFileInfo(tfile);

				// remove existing file for nonWindows platforms
				if (!OsUtils.isWindows()) {
					tfile.delete();
					if (tfile.exists())
						throw new UpdateException("Failed to delete file {0}", tfile);
				}

			} else {
				// set default file attributes for new file
				fileInfo = new FileInfo();
				fileInfo.owner = defaultFileUser;
				fileInfo.group = defaultFileGroup;
				// This relies on the target being below the product directory. For example,
				// product "/opt/p" and target "/opt/p/etc/a.xml" give "etc/a.xml", which is then
				// looked up in the access mode definition.
				String path = tfile.getPath().substring(getProductDir().length() + 1);
				fileInfo.accessMode = accessMode.getFileMode(path);
			}
		}

		// This runs after the old owner, group and mode have been captured, because getFileInfo
		// reads the existing file and would fail once it is gone.
		new File(targetFile).delete();

		InputStream is = null;
		OutputStream os = null;

		try {
			if (!OsUtils.isOS400()) {
				is = new FileInputStream(sourceFile);
				os = new FileOutputStream(targetFile);
			} else {
				// The source's CCSID is passed to the new file so the target keeps the same coded
				// character set tag.
				int ccsid = OS400IOStream.getFileCCSID(sourceFile);
				is = OS400IOStream.newInputStream(sourceFile);
				os = OS400IOStream.newOutputStream(targetFile, ccsid);
			}

			CopyStream.copy(is, os);

			// Closing inside the try reports close errors on the output as a copy failure. The
			// second close in finally ignores its errors.
			os.close();
			is.close();
		} catch (Exception e) {
			throw new UpdateException("Failed to copy file {0} to file {1}: {2}", sourceFile, targetFile, e);
		} finally {
			try {
				if (is != null) is.close();
				if (os != null) os.close();
			} catch (IOException e) {
			}
		}

		// This only happens when attributes apply, either copied from the replaced file or taken
		// from the defaults for a new file.
		if (fileInfo != null) {
			setFileInfo(tfile, fileInfo);
		}
	}

	/**
	 * Returns default file owner. the default file owner is the owner of the etc 
	 * directory of product directory.
	 * 
	 * @return default file owner
	 */
	public String getDefaultFileOwner() {
		return defaultFileUser;
	}

	/**
	 * Returns default file group. the default file group is the group of the etc
	 * directory of product directory.
	 * 
	 * @return default file group
	 */
	public String getDefaultFileGroup() {
		return defaultFileGroup;
	}

	/**
	 * Set owner and group for a file
	 * 
	 * @param path		file path
	 * @param owner		file owner
	 * @param group		file group
	 * @throws UpdateException 
	 */
	public void setFileOwnerAndGroup(String path, String owner, String group) throws UpdateException {
		if (fileService == null)
			return;

		try {
			// set file owner
			if (!fileService.getFileOwner(path).equals(owner)) {
				logger.info("Setting file owner {0} for file {1}", owner, path);
				fileService.setFileOwner(path, owner);
			}
		} catch (ServiceException e) {
			throw new UpdateException("Failed to set attributes for the file {0}: {1}", path, e);
		}

		try {
			// set file group
			if (!fileService.getFileOwnerGroup(path).equals(group)) {
				logger.info("Setting file group {0} for file {1}", group, path);
				fileService.setFileOwnerGroup(path, group);
			}
		} catch (ServiceException e) {
		}
	}

	/**
	 * Copy file attributes from an existing file to a new file
	 * 
	 * @param sourceFile
	 *            path to source file
	 * @param targetFile
	 *            path to target file
	 * @throws UpdateException
	 */
	public void copyFileAttributes(String sourceFile, String targetFile) throws UpdateException {
		if (fileService != null) {
			FileInfo fi = getFileInfo(new File(sourceFile));
			setFileInfo(new File(targetFile), fi);
		}
	}

	/**
	 * Set file attributes
	 * 
	 * @param tfile
	 *            file
	 * @param fileInfo
	 *            source to copy file attributes
	 * @throws UpdateException
	 */
	private void setFileInfo(File tfile, FileInfo fileInfo) throws UpdateException {
		String path = tfile.getPath();

		try {
			// set file owner
			if (!fileService.getFileOwner(path).equals(fileInfo.owner)) {
				logger.info("Setting file owner {0} for file {1}", fileInfo.owner, path);
				fileService.setFileOwner(path, fileInfo.owner);
			}

			// set file group
			if (!fileService.getFileOwnerGroup(path).equals(fileInfo.group)) {
				logger.info("Setting file group {0} for file {1}", fileInfo.group, path);
				fileService.setFileOwnerGroup(path, fileInfo.group);
			}

			// change permissions for a file on nonWindows OS only
			if (OsUtils.isWindows()) {
				return;
			}

			FileAttributes attrs = fileService.getFileAttributes(path);
			// This clears the nine permission bits and keeps the other attribute bits. For mode
			// 0754, owner rwx gives 0x7, group r-x gives 0x8|0x20 and others r gives 0x40, for a
			// total of 0x6F.
			int attrsVal = attrs.getAttributes() & ~0777;

			int accessMode = fileInfo.accessMode.getAttributes();

			// map unix permission bits to FileAttributes bits
			if ((accessMode & 0400) != 0)
				attrsVal |= 0x1;
			if ((accessMode & 0200) != 0)
				attrsVal |= 0x2;
			if ((accessMode & 0100) != 0)
				attrsVal |= 0x4;

			if ((accessMode & 040) != 0)
				attrsVal |= 0x8;
			if ((accessMode & 020) != 0)
				attrsVal |= 0x10;
			if ((accessMode & 010) != 0)
				attrsVal |= 0x20;

			if ((accessMode & 04) != 0)
				attrsVal |= 0x40;
			if ((accessMode & 02) != 0)
				attrsVal |= 0x80;
			if ((accessMode & 01) != 0)
				attrsVal |= 0x100;

			attrs.setAttributes(attrsVal);

			fileService.setFileAttributes(path, attrs);
		} catch (ServiceException e) {
			throw new UpdateException("Failed to set attributes for the file {0}: {1}", path, e);
		}
	}

	/**
	 * Returns file attributes
	 * 
	 * @param tfile
	 *            file
	 * @return file attributes
	 * @throws UpdateException
	 */
	private FileInfo getFileInfo(File tfile) throws UpdateException {
		FileInfo fileInfo = new FileInfo();
		try {
			String filePath = tfile.getPath();
			fileInfo.owner = fileService.getFileOwner(filePath);
			fileInfo.group = fileService.getFileOwnerGroup(filePath);

			// copy permissions of a file on nonWindows OS only
			if (OsUtils.isWindows())
				return fileInfo;

			FileAttributes attrs = fileService.getFileAttributes(filePath);

			// This is the inverse of the mapping in setFileInfo: bit 0x1 becomes 0400, and so on
			// down to 0x100, which becomes 01. So 0x6F reads back as 0754.
			int attrsVal = attrs.getAttributes();

			int accessMode = 0;

			// map FileAttributes bits to unix permission bits
			if ((attrsVal & 0x1) != 0)
				accessMode |= 0400;
			if ((attrsVal & 0x2) != 0)
				accessMode |= 0200;
			if ((attrsVal & 0x4) != 0)
				accessMode |= 0100;

			if ((attrsVal & 0x8) != 0)
				accessMode |= 040;
			if ((attrsVal & 0x10) != 0)
				accessMode |= 020;
			if ((attrsVal & 0x20) != 0)
				accessMode |= 010;

			if ((attrsVal & 0x40) != 0)
				accessMode |= 04;
			if ((attrsVal & 0x80) != 0)
				accessMode |= 02;
			if ((attrsVal & 0x100) != 0)
				accessMode |= 01;

			fileInfo.accessMode = new FileAccessMode(accessMode);
			return fileInfo;
		} catch (ServiceException e) {
			throw new UpdateException("Failed to get attributes for the file {0}: {1}", tfile, e);
		}
	}

	/**
	 * Delete list of files in the product directory
	 * 
	 * @param dir
	 *            directory where files to remove
	 * @param files
	 *            list of files and directories to remove
	 * @throws UpdateException
	 *             failed to delete file
	 */
	public void removeFiles(String dir, Collection files) throws UpdateException {
		Iterator iter = files.iterator();

		while (iter.hasNext()) {
			String fileName = (String) iter.next();

			File file = new File(dir, fileName);

			// delete file
			if (file.isFile()) {
				logger.info("Deleting file {0}", fileName);
				file.delete();
			}

			// delete directory
			else if (file.isDirectory()) {
				logger.info("Deleting directory {0}", fileName);
				removeDirTree(file.getAbsolutePath());
			}

			// Names that are neither a file nor a directory, such as missing paths, pass silently.
			// Any path still present after deletion is an error.
			if (file.exists()) {
				throw new UpdateException("Failed to delete file {0}", file);
			}
		}
	}

	/**
	 * Remove directory with all its content
	 * 
	 * @param dir
	 *            path to directory to delete
	 * @throws UpdateException
	 */
	public void removeDirTree(String dir) throws UpdateException {
		File dirFile = new File(dir);
		if (!dirFile.exists())
			return;

		removeDirContent(dirFile);
		// Deletion failure is detected by checking existence afterwards, since File.delete only
		// returns a flag.
		dirFile.delete();

		if (dirFile.exists())
			throw new UpdateException("Failed to delete directory {0}", dirFile);
	}

	/**
	 * Delete a directory content
	 * 
	 * @param dirFile
	 *            directory to remove content
	 * @throws UpdateException
	 */
	public void removeDirContent(File dirFile) throws UpdateException {
		// listFiles returns null for a non-directory or on an I/O error, and that case is treated
		// as empty.
		File[] files = dirFile.listFiles();
		if (files == null)
			return;

		for (int i = 0; i < files.length; i++) {
			File file = files[i];
			if (file.isDirectory()) {
				// Subdirectory content is removed first, because a directory must be empty before
				// it can be deleted.
				removeDirContent(file);
			}
			file.delete();

			if (file.exists())
				throw new UpdateException("Failed to delete file {0}", file);
		}
	}

	/**
	 * Returns path to the temporary directory under product directory
	 * 
	 * @return path to the directory under product directory
	 */
	public String getTmpDir() {
		return productDir + File.separator + TMP_DIR;
	}

	/**
	 * Returns path to the temporary directory under product directory
	 * for prepared files
	 * 
	 * @return path to the directory under product directory
	 */
	public String getTmpPrepareDir() {
		return productDir + File.separator + PREPARE_DIR;
	}
	/**
	 * Returns path to the temporary product update directory 
	 * for prepared files
	 * 
	 * @return path to the directory under product directory
	 */
	public String getTmpProductPrepareDir() {
		return productDir + File.separator + PREPARE_PRODUCT_DIR;
	}
	
	/**
	 * Returns path to the backup directory under product directory
	 * 
	 * @return path to the directory under product directory
	 */
	public String getTmpBackupDir() {
		return productDir + File.separator + BACKUP_DIR;
	}
	
	/**
	 * Returns path to the backup directory for product files
	 * 
	 * @return path to the directory under product directory
	 */
	public String getTmpProductBackupDir() {
		return productDir + File.separator + BACKUP_PRODUCT_DIR;
	}

	/**
	 * Returns path to the backup actions update directory 
	 * 
	 * @return path to the directory under product directory
	 */
	public String getTmpBackupActionsDir() {
		return productDir + File.separator + BACKUP_ACTIONS_DIR;
	}
	/**
	 * Create diretory including all missed parent directories
	 * 
	 * @param dirToCreate
	 *            path to directory to create
	 * @throws UpdateException
	 *            failed to create directory
	 */
	public static void createDir(String dirToCreate) throws UpdateException {
		File dir = new File(dirToCreate);
		// Unlike createDirWithDefaultAttributes, this sets no owner or group. Success is judged by
		// the result being a directory, so an existing directory is fine.
		dir.mkdirs();

		if (!dir.isDirectory())
			throw new UpdateException("Failed to create directory {0}", dir);
	}

	/**
	 * Create diretory including all missed parent directories with default file attributes.
	 * 
	 * @param dirToCreate	path to directory to create
	 * @throws UpdateException failed to create directory
	 */
	public void createDirWithDefaultAttributes(String dirToCreate) throws UpdateException {
		File dir = new File(dirToCreate);
		Stack dirs = new Stack();
		// This walks up to the nearest existing ancestor. The stack makes parents get created
		// before children, and only the newly created directories get the default owner and group.
		while (!dir.isDirectory()) {
			dirs.push(dir);
			dir = dir.getParentFile();
		}

		while (!dirs.empty()) {
			File dirTC = (File) dirs.pop();

			// mkdir also returns false if the directory appeared in the meantime, which aborts the
			// copy.
			if (!dirTC.mkdir())
				throw new UpdateException("Failed to create directory {0}", dirToCreate);

			// The owner and group go onto each created directory right away, so nested new
			// directories all get them.
			setFileOwnerAndGroup(dirTC.getAbsolutePath(), getDefaultFileOwner(), getDefaultFileGroup());
		}
	}

	/**
	 * Returns path to the backup package directory
	 * 
	 * @return path to the directory under product directory
	 */
	public String getBackupPackagesDir() {
		return productDir + File.separator + BACKUPS_PKG_DIR;
	}

	/**
	 * Copy collection of files from source path to destination path
	 * @param srcDir		source path
	 * @param targetDir		destination path
	 * @param files			list of files to copy (relative file pathes)
	 * @param msg			message to log while copying file
	 * @return				copy result
	 * @throws UpdateException
	 */
	private CopyResult copyFiles(String srcDir, String targetDir, Collection files, String msg) throws UpdateException {
		CopyResult result = new CopyResult();
		Iterator iter = files.iterator();
		while (iter.hasNext()) {
			String filename = (String) iter.next();
			String srcFile = srcDir + File.separator + filename;
			String targetFile = targetDir + File.separator + filename;
			logger.info(msg, filename);
			File file = new File(srcFile);
			// A directory entry only creates the target directory, without default owner or group
			// and without its contents. It is recorded in neither result list.
			if (file.isFile()) {
				copyFile(srcFile, targetFile);
				result.copiedFiles.add(filename);
			} else if (file.isDirectory()) {
				createDir(targetFile);
			} else
				result.notFoundFiles.add(filename);
		}
		return result;
	}

	/**
	 * Extract a resource file from resource bundle as file
	 * 
	 * @param clazz
	 *            class with resource
	 * @param resource
	 *            path to resource file
	 * @param targetFile
	 *            target path for the resource file
	 * @throws UpdateException
	 */
	public void extractResource(Class clazz, String resource, String targetFile) throws UpdateException {
		// The parent of targetFile must already exist, and no owner, group or mode is applied to
		// the extracted file.
		InputStream is = clazz.getResourceAsStream(resource);
		if (is == null)
			throw new UpdateException("Can''t find resource {0}", resource);
		FileOutputStream os = null;
		try {
			os = new FileOutputStream(targetFile);
			CopyStream.copy(is, os);
			os.close();
			is.close();
		} catch (Exception e) {
			throw new UpdateException("Failed to save resource {0} as file {1}", resource, targetFile, e);
		} finally {
			try {
				is.close();
				if (os != null) os.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Checks if the required disk space is available for the partition where installation
	 * occurs.
	 * 
	 * @param diskSpaceRequired	disk space required in bytes
	 * @throws UpdateException if not enough disk space available
	 */
	public void checkFreeSpace(long diskSpaceRequired) throws UpdateException {
		if (fileService != null) {
			try {
				// The partition is the one that contains the product directory.
				String partition = fileService.getPartitionName(getProductDir(), fileService.getPartitionNames());
				long available = fileService.getPartitionFreeSpace(partition);

				logger.info("Disk space required {0}, disk space available {1}", 
						String.valueOf(diskSpaceRequired), String.valueOf(available));

				// The comparison is in bytes, while the message shows integer KB. For example,
				// 1536 bytes shows as 1KB.
				if (available < diskSpaceRequired)
					throw new UpdateException("Not enough free space is available on the target partition, required {0}KB available {1}KB", 
							new Long(diskSpaceRequired / 1024), new Long(available / 1024));

			} catch (ServiceException e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * Returns real canonical path to a given file. Canonical path is a full system-specific
	 * path without transitions and shortcuts.
	 *  
	 * @param file  file 
	 * @return canonical file path
	 * @throws UpdateException
	 */
	public String getCanonicalPath(String file) throws UpdateException {
		try {
			return new File(file).getCanonicalPath();
		} catch (IOException e) {
			throw new UpdateException("Failed to get canonical path for file \''{0}\'': {1}", file, e);
		}
	}
	
	/**
	 * Prepare a product file for updating in the prepare product dir, 
	 * backup the file before updating 
	 * @param file	product file to prepare for updating
	 * @return		prepared file
	 * @throws UpdateException
	 */
	public String prepareFileForUpdate(String file) throws UpdateException {
		String prepareDir = getTmpProductPrepareDir();
		File prepareFile = new File(prepareDir + File.separator + file);

		// Only the first request for a file copies it. Later calls return the existing prepared
		// copy, so earlier edits survive and the backup stays the product original. The backup is
		// written before the prepared copy.
		if (!prepareFile.exists()) {
			File productFile = new File(getProductDir() + File.separator + file);
			// If the product file is absent nothing is copied, and the returned path does not
			// exist yet.
			if (productFile.exists()) {
				copyFile(productFile.toString(), getTmpProductBackupDir() + File.separator + file);
				copyFile(productFile.toString(), prepareFile.toString());
			}
		}

		// Every requested path is recorded, whether or not a product file existed.
		preparedFiles.add(file);
		return prepareFile.toString();
	}
	
	/**
	 * This returns the live set, not a copy.
	 */
	public Set getPreparedFiles() {
		return preparedFiles;
	}

	/**
	 * Structure to hold file attributes.
	 */
	private static class FileInfo {
		String owner;
		String group;
		FileAccessMode accessMode;
	}

	/**
	 * copiedFiles lists only regular files that were copied, and notFoundFiles lists names whose
	 * source was neither a file nor a directory.
	 */
	public static class CopyResult {
		public Collection copiedFiles = new ArrayList();
		public Collection notFoundFiles = new ArrayList();
	}
}
