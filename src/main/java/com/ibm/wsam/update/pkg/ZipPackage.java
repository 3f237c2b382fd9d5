/*
 * Wraps a zip archive in which every entry name is taken relative to an optional root folder. It
 * reads entries as streams or text, lists the files under a folder, checks whether an entry
 * exists, and extracts single files, chosen files or whole folders to disk. Extraction creates the
 * target's parent folders first; on OS/400, a file can be written through a text encoding instead
 * of being copied byte for byte. The archive stays open from construction until close is called,
 * and every read goes through openFile, which adds the root prefix.
 */
package com.ibm.wsam.update.pkg;

import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;
import com.ibm.wsam.update.service.OsUtils;
import com.ibm.wsam.update.service.UpdateFileService;
import com.ibm.wsam.update.utils.CopyStream;
import com.ibm.wsam.update.utils.OS400FileWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipPackage
{
    private static final Logger logger = Logger.get(ZipPackage.class);
    public static final String UPDATE_FILES_DIR = "updateFiles";
    public static final String RUN_SCRIPT_DIR = "runScript";

    //------------------------------------------------------------------------

    protected ZipPackage(String pathName, String root) throws UpdateException
    {
        try {
            this.zipFile = new ZipFile(pathName);
            // The root gains a trailing slash so it can be put straight in front of entry names;
            // root "pkg" turns "update.def" into "pkg/update.def". An empty root yields an empty
            // prefix.
            this.rootSp = root.length() == 0 ? "" : root + "/";
        } catch (IOException e) {
            throw new UpdateException("Failed to open package {0}: {1}",
                pathName, e);
        }
    }

    //------------------------------------------------------------------------

    public String getFileName()
    {
        return zipFile.getName();
    }

    //------------------------------------------------------------------------

    public InputStream openFile(String fileName) throws UpdateException
    {
        // getInputStream looks the entry up by name, so a fresh ZipEntry carrying only the name is
        // enough. The caller owns the returned stream and must close it.
        ZipEntry ze = new ZipEntry(rootSp + fileName);
        try {
            InputStream is = zipFile.getInputStream(ze);
            // A null stream means the archive has no entry with that name, and this is reported as
            // a missing entry rather than an I/O failure.
            if (is == null)
                throw new UpdateException("Failed to find entry {0} in the package {1}", 
                    ze.getName(), getFileName());
            return is;
        } catch (IOException e) {
            throw new UpdateException(
                "Failed to open entry {0} in the package {1}: {2}",
                ze.getName(), getFileName(), e);
        }
    }

    //------------------------------------------------------------------------

    public Collection listDirectory(String dir)
    {
        ArrayList files = new ArrayList();
        // Entries are matched by name prefix, so files in nested folders are listed too; under dir
        // "files", the entry "files/a/b.txt" yields "a/b.txt". Folder entries themselves are
        // skipped.
        String fullDirName = rootSp + dir + "/";
        for (Enumeration e = zipFile.entries(); e.hasMoreElements(); ) {
            ZipEntry ze = (ZipEntry)e.nextElement();
            if (ze.isDirectory()) {
                continue;
            }
            String zeName = ze.getName();
            if (zeName.startsWith(fullDirName)) {
                String shortName = zeName.substring(fullDirName.length());
                files.add(shortName);
            }
        }
        return files;
    }

    //------------------------------------------------------------------------
    
    public void extractFile(String sourceFilename, String targetFilename) 
        throws UpdateException
    {
        logger.debug("Extracting file {0} to {1}", sourceFilename, targetFilename);

        InputStream is = openFile(sourceFilename);
        // The target's parent folder is created before the output file is opened.
        File targetDir = new File(targetFilename).getParentFile();
        UpdateFileService.createDir(targetDir.getAbsolutePath());
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(targetFilename);
            CopyStream.copy(is, os);
            os.close();
            is.close();
        } catch (Exception e) {
            throw new UpdateException("Failed to open file {0}: {1}", 
                targetFilename, e);
        } finally {
            // The streams are closed here too, so they are released whether the copy succeeded or
            // failed; errors from closing are ignored.
            try {
                is.close();
                if (os != null) os.close();
            } catch (IOException e) {
            }
        }
    }

    //------------------------------------------------------------------------
    
    public void extractFile (String sourceFilename, String targetFilename, String encoding) 
                throws UpdateException
    {
        // The plain byte copy is used unless the platform is OS/400 and a non-blank encoding is
        // given.
        if (encoding == null || encoding.trim().length() == 0 || !OsUtils.isOS400())
        {
            extractFile(sourceFilename, targetFilename);
        }

        else
        {   // This is a special treatment of encoded files at OS/400
            logger.debug("Extracting file {0} to {1}, enc: {2}", 
                sourceFilename, targetFilename, encoding);

            // The entry is first decoded into a String, then written out in the requested
            // encoding.
            String content = loadTextFile(sourceFilename);
            File targetDir = new File(targetFilename).getParentFile();
            UpdateFileService.createDir(targetDir.getAbsolutePath());
            try {
                OS400FileWriter.writeToFile(targetFilename, content, encoding);
            } catch (IOException e) {
                throw new UpdateException("Failed to write file {0}: {1}", 
                    targetFilename, e);
            }
        }
    }
    
    //------------------------------------------------------------------------
    
    public String loadTextFile(String fileName) throws UpdateException
    {
        String text = null;
        InputStreamReader reader = null;
        try {
            InputStream fin = openFile(fileName);
            // No charset is given, so the reader decodes with the platform default charset.
            reader = new InputStreamReader(fin);
            StringBuffer sb = new StringBuffer();
            char[] buf = new char[4096];
            // Reads chunks of up to 4096 characters until read returns -1.
            for (int n; (n = reader.read(buf)) != -1;) {
                sb.append(buf, 0, n);
            }
            text = sb.toString();
        } catch (IOException e) {
            throw new UpdateException("Failed to open file {0}: {1}", 
                fileName, e);
        } finally {
            if (reader != null) try {
                reader.close();
            } catch (IOException e) {
                // A failure to close is also raised, and it replaces any exception already thrown
                // from the try block.
                throw new UpdateException("Failed to close file {0}: {1}", 
                    fileName, e);
            }
        }
        return text;
    }

    //------------------------------------------------------------------------
        
    public static void create(String targetZip, String sourceDir, String subDir) 
        throws UpdateException
    {
        // Hands archive creation to DirectoryZipper with the same three arguments.
        DirectoryZipper.zipDirectory(targetZip, sourceDir, subDir);
    }

    //------------------------------------------------------------------------
    
    // Copy the given files from srcDir to targetDir

    public void extractFiles(String targetDir, 
                             String srcDir, 
                             Collection files, 
                             UpdateFileService fs) throws UpdateException
    {
        HashSet dirs = new HashSet();
     
        // srcDir gains a trailing slash only when it is non-empty, so an empty srcDir reads names
        // straight from the root.
        if (srcDir.length() != 0) {
            srcDir += "/";
        }
        for (Iterator iter = files.iterator(); iter.hasNext(); ) { 
            String filename = (String) iter.next();
            String fullTargetName = targetDir + File.separator + filename;

            // Check whether the filename is a directory
            ZipEntry entry = zipFile.getEntry(rootSp + srcDir + filename + "/");
            // A name counts as a folder only when the archive has a folder entry of that name with
            // a trailing slash; otherwise it is treated as a file.
            boolean isDir = entry != null && entry.isDirectory();
            File file = new File(fullTargetName);
            // For a folder, the folder itself is created; for a file, its parent is. For example,
            // "lib/a.jar" under "/opt/x" creates "/opt/x/lib".
            String dir = isDir ? file.getPath() : file.getParent(); 
     
            // Create directory if it wasn't created yet
            if (!dirs.contains(dir)) { 
                // The set records folders already created, so each is passed to
                // createDirWithDefaultAttributes once per call.
                dirs.add(dir); 
                fs.createDirWithDefaultAttributes(dir);
            } 
            // Copy file
            if (!isDir) {
                extractFile(srcDir + filename, fullTargetName);
            }
        }
    }
    
    //------------------------------------------------------------------------

    public void extractDir(String srcDir, String targetDir) 
        throws UpdateException
    {
        logger.debug("Extracting dir from {0} to {1}", srcDir, targetDir);
        // Only file entries whose names begin with the root, srcDir and a slash are extracted;
        // folders appear on disk as their files are written.
        String fullDirName = rootSp + srcDir + "/";
        for (Enumeration e = zipFile.entries(); e.hasMoreElements(); ) {
            ZipEntry ze = (ZipEntry)e.nextElement();
            logger.debug("Entry {0}", ze.getName());
            if (ze.isDirectory()) {
                continue;
            }
            String zeName = ze.getName();
            if (!zeName.startsWith(fullDirName)) {
                 continue;
            }
            logger.debug("Entry {0} matched", ze.getName());
            // The root is stripped because extractFile adds it back through openFile. With root ""
            // and srcDir "actions", "actions/sub/run.sh" goes to targetDir/sub/run.sh.
            String noRootName = zeName.substring(rootSp.length());
            String srcRelativeName = zeName.substring(fullDirName.length());
            // Runs before the entry is written, so an entry whose relative name climbs out of
            // targetDir stops the extraction at that entry with an exception.
            checkInDir(targetDir, srcRelativeName);
            extractFile(noRootName, targetDir + File.separator + srcRelativeName);
        }
    }

    //------------------------------------------------------------------------

    // Refuses a file name that leads out of the directory it is given in

    public static void checkInDir(String dir, String fileName) throws UpdateException
    {
        try {
            // Both paths are made canonical so that ".." segments are resolved before comparing.
            // The trailing separator refuses a name that resolves to the folder itself, or to a
            // sibling such as "dir2" next to "dir".
            if (!new File(dir, fileName).getCanonicalPath().startsWith(
                    new File(dir).getCanonicalPath() + File.separator))
                throw new UpdateException("File {0} leads out of directory {1}", fileName, dir);
        } catch (IOException e) {
            throw new UpdateException("Failed to open file {0}: {1}", fileName, e);
        }
    }
    
    //------------------------------------------------------------------------
    
    public boolean containsFile(String fileName) 
    {
        // The root prefix is added, so callers pass names relative to the root.
        return zipFile.getEntry(rootSp + fileName) != null;
    }

    //------------------------------------------------------------------------
    
    public void close() throws UpdateException
    {
        try {
            // Once closed, the archive cannot be read again through this object.
            zipFile.close();
        } catch (IOException e) {
            throw new UpdateException("Failed to close package {0}: {1}", 
                getFileName(), e);
        }
    }
   
    //------------------------------------------------------------------------
      
    private ZipFile zipFile;
    private String rootSp; 
}
