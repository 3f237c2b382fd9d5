/*
 * Migrates selected settings from files under a source directory into matching files under a
 * destination directory, driven by a Properties table of alias-prefixed keys. migrateProperties
 * first copies custom/ctg.filters and then walks the table. For each .mask key it gathers the
 * sibling .maskTrg, .include, .exclude and .encoding values into a PropertyMigrator2, loads it
 * from the source and migrates into the destination. For the custom/toolkit_custom.properties mask
 * it attaches CustomToolkitHandler, which rewrites XML file paths held in a fixed set of
 * properties.
 */
package com.ibm.wsam.update.controller.dc.migrate;

import com.ibm.wsam.update.action.migrateprops.IPropertiesHandler;
import com.ibm.wsam.update.action.migrateprops.PropertiesFile;
import com.ibm.wsam.update.action.migrateprops.Property;
import com.ibm.wsam.update.action.migrateprops.PropertyMigrator2;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;
import com.ibm.wsam.update.utils.FileUtils;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

public class PropertiesMigrator {

    private static final String MASK_SUFFIX = ".mask";
    private static final String ENCODING_SUFFIX = ".encoding";
    private static final String MASK_TRG_SUFFIX = ".maskTrg";
    private static final String INCLUDE_SUFFIX = ".include";
    private static final String EXCLUDE_SUFFIX = ".exclude";

    private static final Logger logger = Logger.get(PropertiesMigrator.class);

    /**
     * The ctg.filters copy runs before any table group. Groups are then visited in Hashtable
     * iteration order, not the order in which they were added, so no group can rely on another
     * having run first.
     */
    public static void migrateProperties(String dstDir, String srcDir, Properties migrateProperties) throws UpdateException {
        //Copy the custom/ctg.filters file from the old runtime to the new one.
        migrateCtgFilter(dstDir, srcDir);

        Set keySet = migrateProperties.keySet();
        for (Iterator i = keySet.iterator(); i.hasNext();) {
            String key = (String) i.next();
            int index = key.indexOf(MASK_SUFFIX);
            // The .maskTrg check is needed because indexOf also finds .mask inside .maskTrg. For
            // file1.maskTrg it returns 5, and that key would otherwise be processed as a second
            // group. Keys such as file1.include contain no .mask and are skipped.
            if (index == -1 || key.endsWith(MASK_TRG_SUFFIX)) {
                continue;
            }
            String mask = migrateProperties.getProperty(key);
            // For file3.mask the index is 5, so the alias is file3 and the sibling keys are looked
            // up as file3.maskTrg, file3.include and so on.
            String alias = key.substring(0, index);
            String maskTrg = migrateProperties.getProperty(alias + MASK_TRG_SUFFIX);
            // With no explicit .maskTrg, the fallback reads the mask value itself, which always
            // equals mask, so maskTrg ends up null. Only an explicit .maskTrg entry yields a
            // non-null target.
            if (maskTrg == null) {
                maskTrg = migrateProperties.getProperty(key);
                if (maskTrg.equals(mask)) {
                    maskTrg = null;
                }
            }
            String include = migrateProperties.getProperty(alias + INCLUDE_SUFFIX);
            String exclude = migrateProperties.getProperty(alias + EXCLUDE_SUFFIX);
            String encoding = migrateProperties.getProperty(alias + ENCODING_SUFFIX);
            // A missing include or exclude becomes an empty string, while a missing encoding stays
            // null.
            PropertyMigrator2 propertyMigrator = new PropertyMigrator2(mask, maskTrg, include == null ? "" : include, exclude == null ? "" : exclude, encoding);
            propertyMigrator.load(srcDir);

            // An exact string match on the mask. The handler is attached after load and before
            // migrate, so it is in place for the migration step.
            if (mask.equals("custom/toolkit_custom.properties")) {
                propertyMigrator.setHandler(new CustomToolkitHandler());
            }
    
            propertyMigrator.migrate(dstDir);
        }

    }

    /**
     * A failed copy is printed to standard error and swallowed, so migrateProperties goes on with
     * the table even when the filter file cannot be copied.
     */
    private static void migrateCtgFilter(String newRuntime, String oldRuntime)
    {
        File oldFile = new File(oldRuntime, "custom/ctg.filters");
        try {
            File newFile = new File(newRuntime, "custom/ctg.filters");
            FileUtils.copy(oldFile, newFile);
        } catch (UpdateException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Joins dir and file with the platform separator, then turns every backslash into a slash; on
     * Windows, C:\dc\custom and a.xml give C:/dc/custom/a.xml.
     */
    static String constructPath(String dir, String file) {
        return new File(dir, file).getPath().replace('\\', '/');
    }

    /**
     * Only properties whose names are in propsToHandle get path handling; for every other property
     * handle returns true without changes.
     */
    private static class CustomToolkitHandler implements IPropertiesHandler
    {
        private Set propsToHandle;

        public CustomToolkitHandler() {
            propsToHandle = new HashSet();
            propsToHandle.add("am.camtoolkit.gpe.customxml.L3");
            propsToHandle.add("am.camtoolkit.gpe.customxml.leak");
            propsToHandle.add("am.camtoolkit.gpe.customxml.lock");
            propsToHandle.add("am.camtoolkit.gpe.customxml.custom");
            propsToHandle.add("am.camtoolkit.jmxe.custom");

        }

        /**
         * Compares the path in prop with the path propFile holds under the same name. If neither
         * file exists, it returns false. If only propFile's file exists, or both exist with equal
         * XML content, prop takes propFile's path. Otherwise prop's file is copied beside propFile
         * under a name not yet taken, and prop points at the copy. A failed compare or copy is
         * logged and returns false.
         */
        public boolean handle(PropertiesFile propFile, Property prop) {
            if (propsToHandle.contains(prop.getName())) {
                String xmlFile61 = prop.getValue();
                String xmlFile71 = propFile.getValueByName(prop.getName());
                boolean is71exist = new File(xmlFile71).isFile();
                boolean is61exist = new File(xmlFile61).isFile();
                if(!is61exist && !is71exist){
                    // neither 61 exists nor 71, that's fine, just skip
                    return false;
                }else if(!is61exist){
                    //only 71 exists, that's fine, just keep the original value
                    prop.setValue(xmlFile71);
                    return true;
                }else{
                    // 61 exists, now check is there an 71 exist whose content is the same with 61
                    // if so, save back to original one
                    // otherwise, migrate 61 to 71 using another name
                    try{
                        if(is71exist && FileUtils.compareXmlFiles(xmlFile61, xmlFile71)){
                            prop.setValue(xmlFile71);
                        }else{
                            // The copy goes into the directory of propFile's file and keeps the
                            // original file name, unless createUniqueName has to add a suffix.
                            String targetDir = new File(propFile.getFileName()).getParent();
                            String oldName = new File(xmlFile61).getName();
                            String newValue = createUniqueName(constructPath(targetDir, oldName));
                            FileUtils.copy(xmlFile61, newValue);
                            prop.setValue(newValue);
                        }
                    }catch(UpdateException e){
                        logger.error(e.getMessage(), e);
                        return false;
                    }
                }
            }
            return true;
        }

        /**
         * Appends .1, .2 and so on until no file of that name exists. If a.xml and a.xml.1 exist,
         * the loop tests a.xml, then a.xml.1, and returns a.xml.2.
         */
        public String createUniqueName(String fileName) {
            String sfx = "";
            int n = 1;
            while (new File(fileName + sfx).exists()) {
                sfx = "." + n++;
            }
            return fileName + sfx;
        }
    }
}
