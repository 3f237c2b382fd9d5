/*
 * Opens an update package archive, reads its serialized Updates definition from the update.def
 * entry, and answers questions about it: its version and header, whether it carries a DC
 * installer, and which files sit under its files directory. After the caller passes the installed
 * product state to createPrunedUpdatesList, getPrunedUpdatesList returns the ordered updates still
 * to install.
 */
package com.ibm.wsam.update.pkg;

import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.service.ProductVersion;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class UpdatePackage extends ZipPackage
{
    public static final String INSTALLER_DC_PATH = "dc/Installer-DC";
    public static final String INSTALLER_MS_PATH = "ms/Installer-MS";
    public static final String FILES_DIR = "files";
    public static final String ACTIONS_DIR = "actions";
    public static final String UPDATE_XML = "update.xml"; 

    //------------------------------------------------------------------------

    public UpdatePackage(String packageZipPathName) throws UpdateException
    {
        // An empty root means every entry name is used as is, with no prefix.
        super(packageZipPathName, "");
        // Must run before any accessor below, since they all dereference updates. If it fails, the
        // constructor throws and no package object exists.
        readUpdateDef();
        // A package counts as a DC update only when this exact bom entry exists in the archive.
        this.isDcUpdate = containsFile(INSTALLER_DC_PATH + "/etc/bom.dc");
    }

    //------------------------------------------------------------------------

    private void readUpdateDef() throws UpdateException
    {
        ObjectInputStream is = null;
        try {
            is = 
                new ObjectInputStream(openFile("update.def"));
            updates = (Updates)is.readObject();
        } catch (Exception e) {
            // Any failure is wrapped in one UpdateException: a missing entry, a class that cannot
            // be loaded, or an object that is not an Updates.
            throw new UpdateException("Can't read update.def: {0}", e);
        } finally {
            try {
                // Close errors are ignored so they cannot replace the result or the original
                // exception.
                if (is != null) is.close();
            } catch (IOException e) {
            }
        }
    }
    
    //------------------------------------------------------------------------
    
    public boolean isDcUpdate()
    {
        return this.isDcUpdate;
    }
    //------------------------------------------------------------------------

    public UpdateVersion getUpdateVersion()
    {
        return updates.getHeader().getUpdateVersion();
    }

    //------------------------------------------------------------------------

    public UpdateHeaderDefinition getUpdateHeader()
    {
        return updates.getHeader();
    }

    //------------------------------------------------------------------------
    
    public void createPrunedUpdatesList(ProductVersion pvi, boolean forced) 
        throws UpdateException
    {
        ArrayList installedPrereqFixes = pvi.getFixes();
        UpdateVersion fixpackVersion = pvi.getFixpackVersion();
        
        ArrayList installedVersions = new ArrayList();
        // Installed fixes and the installed fixpack form one list. The pruning treats both alike
        // and removes from the install list every update that each of them already covers.
        installedVersions.addAll(installedPrereqFixes);
        installedVersions.add(fixpackVersion);
        
        prunedUpdatesList = updates.pruneUpdatesList(installedVersions, forced);
    }
    
    //------------------------------------------------------------------------

    public List getPrunedUpdatesList()
    {
        // Null until createPrunedUpdatesList has run.
        return prunedUpdatesList;
    }
    
    //------------------------------------------------------------------------
     
    public Collection getFileList()
    {
        // Names come back relative to files/, so nested entries keep their subpaths.
        return listDirectory(FILES_DIR);
    }

    //------------------------------------------------------------------------
    // Private stuff
    //------------------------------------------------------------------------

    private Updates updates;
    private boolean isDcUpdate;
    private List prunedUpdatesList; 
}
