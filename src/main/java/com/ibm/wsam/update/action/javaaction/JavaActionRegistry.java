/*
 * Maps a fixed set of action names to their implementation classes. The static table of name and
 * class pairs is copied into a HashMap once, when the class is initialised. Afterwards
 * getActionClass and isDefined only read that map, and none of the shown methods change it.
 */
package com.ibm.wsam.update.action.javaaction;

import java.util.HashMap;

/**
 * Registry of Java actions.
 */
public class JavaActionRegistry {

    public static final String COPYRIGHT = 
          "Licensed Materials - Property of Example Corp" + "\n\n" +
          "5724-L62" + "\n\n" +
          "(C) Copyright Example Corp. 2010 All Rights Reserved." + "\n\n" +
          "US Government Users Restricted Rights - Use, duplication or" + "\n" +     
          "disclosure restricted by GSA ADP Schedule Contract with Example Corp." + "\n\n" +
          "@(#)36   1.4   itcam.installer/update/java/com/ibm/wsam/update/action/javaaction/JavaActionRegistry.java, itcam.installer-update, itcam_wr_7103, 20120828FP3IF3 6/17/10 21:24:41" + "\n\n";


    /** SCCS Identifier. */
    public static final String ID = "@(#)36   1.4   itcam.installer/update/java/com/ibm/wsam/update/action/javaaction/JavaActionRegistry.java, itcam.installer-update, itcam_wr_7103, 20120828FP3IF3 6/17/10 21:24:41";

    /** SCCS Maintenance Indicator. */
    public static final String MAINT = "@(#) ";

    /**
     * The Java Action name map. This is used for an internal action lookup.
     */
    private static Object actions[][] = {
        {"migrateProperties", com.ibm.wsam.update.action.migrateprops.Action.class},
        {"migrateDal", com.ibm.wsam.update.action.javaaction.custom.migratedal.Action.class},
        {"removeEmptyAmHome", com.ibm.wsam.update.action.javaaction.custom.removeEmptyAmHome.Action.class},
        {"addItcamdataToUninstall", com.ibm.wsam.update.action.javaaction.custom.addItcamdataToUninstall.Action.class},
        {"resetItcamfwasModified", com.ibm.wsam.update.action.javaaction.custom.resetItcamfwasModified.Action.class},
        {"appendProperties", com.ibm.wsam.update.action.javaaction.custom.appendprops.AppendPropsAction.class}
    };
    /**
     * Holds exactly the pairs of the actions table, with the name strings as keys.
     */
    private static HashMap actionMap = new HashMap();


    /** Fills the action map. */
    static {
        // Row 0 of each pair is the key and row 1 the class; a repeated name would keep the class
        // listed last.
        for (int i=0; i<actions.length; i++) {
            actionMap.put(actions[i][0], actions[i][1]);
        }
    }


    // registry interface
    /**
     * Get Java action class by name.
     */
    public static Class getActionClass(String actionName) {
        // Returns null for a name that is not registered; JavaActionDefinition.setName checks
        // isDefined before any lookup happens.
        return (Class) actionMap.get(actionName);
    }


    /**
     * True only for names listed in the actions table.
     */
    public static boolean isDefined(String name) {
        return actionMap.containsKey(name);
    }

}
