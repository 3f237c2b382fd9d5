/* Stand-in for InstallShield MultiPlatform's ProductTree: only the members this project calls,
   with add() for the installer runtime to build it. */
package com.installshield.product;

import com.installshield.product.actions.UninstallerArchive;
import com.installshield.product.actions.UninstallerJVMResolution;
import com.installshield.product.actions.UninstallerLauncher;
import com.installshield.util.FileUtils;

import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

/** The beans of one product, as the installer runtime builds them. */
public class ProductTree {
    private final ProductBean root;
    private final Hashtable children = new Hashtable();
    private final Hashtable parents = new Hashtable();
    private final UninstallerArchive uninstallerArchive;
    private final UninstallerJVMResolution uninstallerJVMResolution;
    private final UninstallerLauncher uninstallerLauncher;

    public ProductTree(ProductBean root, UninstallerArchive archive, UninstallerJVMResolution jvmResolution,
            UninstallerLauncher launcher) {
        this.root = root;
        uninstallerArchive = archive;
        uninstallerJVMResolution = jvmResolution;
        uninstallerLauncher = launcher;
        parents.put(archive, root);
    }

    public void add(ProductBean parent, ProductBean child) {
        Vector list = (Vector) children.get(parent);
        if (list == null) {
            children.put(parent, list = new Vector());
        }
        list.addElement(child);
        parents.put(child, parent);
    }

    public ProductBean getRoot() {
        return root;
    }

    public int getChildCount(ProductBean bean) {
        Vector list = (Vector) children.get(bean);
        return list == null ? 0 : list.size();
    }

    public ProductBean getChild(ProductBean bean, int index) {
        return (ProductBean) ((Vector) children.get(bean)).elementAt(index);
    }

    /** The bean's location resolved against its parents' locations. */
    public String getInstallLocation(ProductBean bean) {
        String location = bean.getInstallLocation();
        ProductBean parent = (ProductBean) parents.get(bean);
        if (parent == null || (location != null && new File(location).isAbsolute())) {
            return location;
        }
        String parentLocation = getInstallLocation(parent);
        return location == null ? parentLocation : FileUtils.createFileName(parentLocation, location);
    }

    public UninstallerArchive getUninstallerArchive() {
        return uninstallerArchive;
    }

    public UninstallerJVMResolution getUninstallerJVMResolution() {
        return uninstallerJVMResolution;
    }

    public UninstallerLauncher getUninstallerLauncher() {
        return uninstallerLauncher;
    }
}
