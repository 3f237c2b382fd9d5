/*
 * In prepareInstall, extracts the removeEmptyAmHome.py script bundled with the class into the
 * update's temporary prepare directory. In install, it passes that script to Ms.runJacl with no
 * arguments, but only when the product environment's INSTALL_VE property is "true".
 */
package com.ibm.wsam.update.action.javaaction.custom.removeEmptyAmHome;

import com.ibm.wsam.update.action.bean.ActionBean;
import com.ibm.wsam.update.action.javaaction.custom.utils.Ms;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.service.UpdateFileService;

import java.io.File;
import java.util.ArrayList;

public class Action extends ActionBean {
    
    private static final String SCRIPT_INSTALL_NAME = "removeEmptyAmHome.py";
    
    /**
     * Full path of the extracted script, set by prepareInstall; install relies on it being set
     * first.
     */
    private String jaclFile;

    public void uninstall() throws UpdateException {
    }

    public void rollbackInstall() throws UpdateException {
    }

    public void rollbackUninstall() throws UpdateException {
    }
    
    public void install() throws UpdateException {
        
        // Are we installing VE?
        String installVe = getActionContext().getUpdateContext().getProductEnvironment().getProperty("INSTALL_VE", "");
        // The comparison ignores case; an absent property defaults to the empty string, so the
        // install step then does nothing.
        if (!"true".equalsIgnoreCase(installVe)) {
            return;
        }
        
        Ms.runJacl(getActionContext(), jaclFile, new ArrayList());
    }

    public void prepareInstall() throws UpdateException {
        UpdateFileService fs = getActionContext().getUpdateContext().getFileService();
        
        String prepareDirSp = fs.getTmpPrepareDir() + File.separator;
        
        jaclFile = prepareDirSp + SCRIPT_INSTALL_NAME;
        
        // Copies the resource named by SCRIPT_INSTALL_NAME, looked up relative to this class, to
        // the path in jaclFile.
        fs.extractResource(getClass(), SCRIPT_INSTALL_NAME, jaclFile);
    }

    public void prepareUninstall() throws UpdateException {
    }
}
