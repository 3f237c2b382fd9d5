package com.ibm.wsam.update.controller;

import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.service.MessageService;
import com.ibm.wsam.update.service.OsUtils;

import java.util.HashMap;

/**
 * Parses the arguments in one pass. A later action flag replaces an earlier action and its input
 * file, and -installOptions may come before or after the action.
 */
class CommandLine {
	static final int ACTION_HELP = 0;
	static final int ACTION_LIST_INSTALLED_UPDATES = 1;
	static final int ACTION_SILENT = 2;
	static final int ACTION_PREPARE_INSTALL = 3;
	static final int ACTION_INSTALL = 4;
	static final int ACTION_PREPARE_UNINSTALL = 5;
	static final int ACTION_UNINSTALL = 6;
	static final int ACTION_ROLLBACK = 7;
	static final int ACTION_CLEAN_PREPARED = 8;
	static final int ACTION_VERSION = 9; 
	private int action;
	private String inputFile;
	private int nextArg;
	private String[] args;
	private String optFileName;
	private boolean optFileSpecified = false;
	
	private static final HashMap actionNameToNumber = new HashMap();
	private static final HashMap updateActionNameToNumber;
	
	static {
	putActionToMap("-?", ACTION_HELP);
	putActionToMap("-h", ACTION_HELP);
	putActionToMap("-install", ACTION_INSTALL);
	putActionToMap("-prepareInstall", ACTION_PREPARE_INSTALL);
	putActionToMap("-uninstall", ACTION_UNINSTALL);
	putActionToMap("-prepareUninstall", ACTION_PREPARE_UNINSTALL);
	putActionToMap("-cleanPrepared", ACTION_CLEAN_PREPARED);
	putActionToMap("-rollback", ACTION_ROLLBACK);
	putActionToMap("-displayInstalledUpdates", ACTION_LIST_INSTALLED_UPDATES);
	putActionToMap("-version", ACTION_VERSION);
	
	updateActionNameToNumber = new HashMap();
	}

    /**
     * Constructs command line object
     * @param args command line arguments
     * @throws UpdateException in case of wrong command line
     */
	CommandLine(String[] args)  throws UpdateException {
	    boolean actionGot = false;
		this.args = args;
		// do-while runs at least once, so an empty argument array fails in getNextArg with the
		// syntax error.
		do {
			String arg = getNextArg();
			Object actionNumber = actionNameToNumber.get(arg);
			if( actionNumber != null ) {
				action = ((Integer)actionNumber).intValue();
				actionGot = true;
				// Help takes no input file, so getInputFile stays null for it.
				switch(action) {
				case ACTION_HELP:
					break;
				default:
					// Any argument after a non-help action is taken as the input file, even one
					// starting with a dash.
					if(nextArg == args.length) {
						inputFile = "silentUpdate.properties";
					} else {
						inputFile = getNextArg();
					}
				}
			} else if( arg.equals("-installOptions") ) {
				// -installOptions must be followed by a file name; as the last argument it is a
				// syntax error.
				if(nextArg != args.length) {
					optFileName = getNextArg();
					optFileSpecified = true;
				} else {
					throwWrongCmdLine();
				}	
			} else {
				throwWrongCmdLine();
			}
		}
		while( nextArg < args.length );

		// -installOptions alone is rejected; one action flag is always required.
		if(!actionGot) {
			throwWrongCmdLine();
		}
	}
	
	private void throwWrongCmdLine()  throws UpdateException {
		throw new UpdateException("Command line syntax is wrong");
	}
		
	private static void putSubActionToMap(String name, int num) {
		updateActionNameToNumber.put(name, new Integer(num));
	}
	
	private static void putActionToMap(String name, int num) {
		actionNameToNumber.put(name, new Integer(num));
	}

    /**
     * Returns next command line parameter
     * @return next command line parameter
     * @throws UpdateException if no more parameters on the command line
     */
	private String getNextArg()  throws UpdateException {
		// Checked before the post-increment so a missing argument gives the syntax error, not an
		// index exception.
		if(args.length <= nextArg)
			throwWrongCmdLine();
		return args[nextArg++];
	}

    /**
     * Returns command contained in command line
     * @return command contained in command line (one of the ACTION_-exported from this class)
     */
	int getAction() {
		return action;
	}

    /**
     * Returns input file name, the default one if none is given, or <code>null</code> for the help action
     * @return input file name
     */
	String getInputFile() {
		return inputFile;
	}

    /**
     * Tells if installation options file specified in command line
     * @return <code>true</code> if installation options file specified in command line
     */
	boolean isInsOptFileSpecified() {
		return optFileSpecified ;
	}

    /**
     * Returns the installation options file name
     * @return installation options file name
     */
	String getInsOptFileName() {
		return optFileName;
	}
	
	static String getHelp() {
		// Fills {0} in the usage text: silentUpdate.bat on Windows, silentUpdate.sh elsewhere.
		String extention = OsUtils.isWindows() ? "bat" : "sh";
		return MessageService.getMessage(
			"Command line syntax:\n" +
			" silentUpdate.{0} action [update.properties]\n" +
			" update.properties - input properties file, silentUpdate.properties by default\n" +
			" action is one of the following:\n" +
			"   -?\n" +
			"   -h\n" +
			"   -prepareInstall\n" +
			"   -install\n" +
			"   -prepareUninstall\n" +
			"   -uninstall\n" +
			"   -cleanPrepared\n" +
			"   -rollback\n" +
			"   -displayInstalledUpdates\n" +
			"   -version", extention);
	}
}
