/*
 * Records how far each action has got as empty marker files on disk, and reads them back to decide
 * whether a rollback has anything to undo. markPerforming writes the in-progress marker before an
 * action's work starts, and markPerformed swaps it for the finished marker afterwards.
 * getActionState turns whichever marker exists into a STATE_ constant. needToPerformRollback
 * compares that state with the current action code. Codes 2 and 5 count as the install side and
 * codes 3 and 4 as the uninstall side, so a code 4 rollback of an install is itself marked as
 * uninstalling.
 */
package com.ibm.wsam.update.action;

import com.ibm.wsam.update.logging.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ActionStateChecker {
    private static Logger logger = Logger.get( ActionStateChecker.class );
    
    /**
     * States returned by getActionState; STATE_NONE means no marker file was found for the action
     * id.
     */
    public final static int STATE_NONE   = 0;
    public final static int STATE_INSTALLING = 1;
    public final static int STATE_INSTALLED = 2;
    public final static int STATE_UNINSTALLING = 3;
    public final static int STATE_UNINSTALLED = 4;
    
    /**
     * Called before the action body runs; creates the installing marker for codes 2 and 5 or the
     * uninstalling marker for 3 and 4, then deletes the other three markers; any other code
     * touches no file.
     */
    public static void markPerforming( PerformerContext cxt ){
        int action = cxt.getUpdateContext().getAction();
        int actionId = cxt.getActionInfo().getActionId();
        String actionDir = cxt.getActionDir();

        switch( action ){
        case 2:
        case 5:
            // The new marker is created before the old ones are deleted, so a stop in between can
            // leave two markers, and getActionState's priority then decides which one wins.
            createFile( getInstallingFileName( actionId, actionDir ) );
            deleteFile( getUninstallingFileName( actionId, actionDir ) );
            deleteFile( getInstalledFileName( actionId, actionDir ) );
            deleteFile( getUninstalledFileName( actionId, actionDir ) );
            break;
        case 3:
        case 4:
            createFile( getUninstallingFileName( actionId, actionDir ) );
            deleteFile( getInstallingFileName( actionId, actionDir ) );
            deleteFile( getInstalledFileName( actionId, actionDir ) );
            deleteFile( getUninstalledFileName( actionId, actionDir ) );
            break;
        }
    }
    
    /**
     * Called after the body completes, and also after a rollback; it replaces any in-progress
     * marker with installed (codes 2 and 5) or uninstalled (codes 3 and 4), so a finished install
     * rollback (code 4) leaves the uninstalled marker.
     */
    public static void markPerformed( PerformerContext cxt ){
        int action = cxt.getUpdateContext().getAction();
        int actionId = cxt.getActionInfo().getActionId();
        String actionDir = cxt.getActionDir();

        switch( action ){
        case 2:
        case 5:
            createFile( getInstalledFileName( actionId, actionDir ) );
            deleteFile( getInstallingFileName( actionId, actionDir ) );
            deleteFile( getUninstalledFileName( actionId, actionDir ) );
            deleteFile( getUninstallingFileName( actionId, actionDir ) );
            break;
        case 3:
        case 4:
            createFile( getUninstalledFileName( actionId, actionDir ) );
            deleteFile( getUninstallingFileName( actionId, actionDir ) );
            deleteFile( getInstalledFileName( actionId, actionDir ) );
            deleteFile( getInstallingFileName( actionId, actionDir ) );
            break;
        }
    }

    /**
     * Non-transactional form: an interrupted, in-progress state also counts as needing rollback.
     */
    public static boolean needToPerformRollback( PerformerContext cxt ){
        return needToPerformRollback( cxt, false );
    }

    /**
     * Only codes 4 and 5 can return true. For example, code 4 with only action.7.installing on
     * disk gives STATE_INSTALLING, which is true when isTransaction is false and false when it is
     * true.
     */
    public static boolean needToPerformRollback( PerformerContext cxt, boolean isTransaction ){
        boolean res = false;
        int action = cxt.getUpdateContext().getAction();
        int actionId = cxt.getActionInfo().getActionId();
        String actionDir = cxt.getActionDir();

        switch( action ){
        case 4:
            res = getActionState( actionId, actionDir )==STATE_INSTALLED;
            if( !res && !isTransaction ){
                // if the action installation is interrupted
                res = getActionState( actionId, actionDir )==STATE_INSTALLING;
            }
            break;
        case 5:
            res = getActionState( actionId, actionDir )==STATE_UNINSTALLED;
            if( !res && !isTransaction ){
                // if the action uninstallation is interrupted
                res = getActionState( actionId, actionDir )==STATE_UNINSTALLING;
            }
            break;
        }
        return res;
    }

    /**
     * Checks finished markers before in-progress ones and returns the first match, so a stray
     * installed marker hides an installing marker.
     */
    public static int getActionState( int actionId, String actionDir ){
        int state=STATE_NONE;
        if( isFileExist( getInstalledFileName( actionId, actionDir ) ) ){
            state = STATE_INSTALLED;
        }
        else if( isFileExist( getUninstalledFileName( actionId, actionDir )  ) ){
            state = STATE_UNINSTALLED;
        }
        else if( isFileExist( getInstallingFileName( actionId, actionDir ) ) ){
            state = STATE_INSTALLING;
        }
        else if( isFileExist( getUninstallingFileName( actionId, actionDir ) ) ){
            state = STATE_UNINSTALLING;
        }
        return state;
    }
    
    /**
     * Makes the parent directories first so FileOutputStream can create the empty file; an
     * IOException is only logged, so the caller carries on without the marker.
     */
    private static void createFile( String name ){
        new File( new File( name ).getParent() ).mkdirs();
        try {
            new FileOutputStream( name ).close();
        }
        catch( IOException ex ){
            logger.error( "Error creating a mark file {0}.", new String[] { name }, ex );
        }
    }
    
    /**
     * Whether the delete succeeded is not checked, so deleting a marker that does not exist is
     * harmless.
     */
    private static void deleteFile( String name ){
        new File( name ).delete();
    }

    /**
     * Uses isFile, so a directory with the marker name does not count as a marker.
     */
    private static boolean isFileExist( String name ){
        return new File( name ).isFile();
    }
    
    /**
     * Markers sit in an "actions" directory beside the action directory, keyed only by id; for
     * example actionDir /b/1.0/myAction with id 7 gives /b/1.0/actions/action.7.
     */
    private static String getBaseFileName( int actionId, String actionDir ){
        return new StringBuffer()                           // get the parent directory first, then get actions dir
        .append( new File( actionDir ).getParent() )
        .append( File.separator )
        .append( "actions" )
        .append( File.separator )
        .append( "action." )
        .append( actionId )
        .toString();
    }
    
    /**
     * Each of the four name builders adds its own state suffix to the base name, for example
     * action.7.installed.
     */
    private static String getInstalledFileName( int actionId, String actionDir ){
        return new StringBuffer()
        .append( getBaseFileName( actionId, actionDir ) )
        .append( ".installed" )
        .toString();
    }

    private static String getUninstalledFileName( int actionId, String actionDir ){
        return new StringBuffer()
        .append( getBaseFileName( actionId, actionDir ) )
        .append( ".uninstalled" )
        .toString();
    }

    private static String getInstallingFileName( int actionId, String actionDir ){
        return new StringBuffer()
        .append( getBaseFileName( actionId, actionDir ) )
        .append( ".installing" )
        .toString();
    }

    private static String getUninstallingFileName( int actionId, String actionDir ){
        return new StringBuffer()
        .append( getBaseFileName( actionId, actionDir ) )
        .append( ".uninstalling" )
        .toString();
    }
}
