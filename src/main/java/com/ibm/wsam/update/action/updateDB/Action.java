/*
 * Runs a vendor-specific SQL script against the product database on install and uninstall. JDBC
 * settings come from bin/setenv.sh under the product directory, loaded as Properties. The stored
 * password is decrypted, and the driver name selects the DB2 or Oracle script. The connection
 * comes from a provider created through AlienLoader. The script then runs one line at a time. An
 * SQL error or warning whose code is in the script's already-applied list is suppressed and
 * recorded as a marker file in the action directory. Once that marker exists, uninstall and both
 * rollbacks do nothing. The input property updateDb set to false skips all database work.
 */
package com.ibm.wsam.update.action.updateDB;

import com.ibm.tivoli.security.AMCryptoManager;
import com.ibm.wsam.update.action.ActionStateChecker;
import com.ibm.wsam.update.action.bean.ActionBean;
import com.ibm.wsam.update.action.bean.ActionContext;
import com.ibm.wsam.update.action.bean.AlienLoader;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

public class Action extends ActionBean {

    private static final long serialVersionUID = -4101402019503437822L;

    /**
     * This class is instantiated by name through AlienLoader with a new ClassLoaderFactory, not
     * referenced directly.
     */
    private static final String CONNECTION_PROVIDER = "com.ibm.wsam.update.action.updateDB.alien.ConnectionProvider";
    
    /**
     * Used only by checkDbConnection. prepareInstall fails unless this query on ROLES succeeds.
     */
    private static final String CHECK_DB_SQL = "select ROLEID from ROLES";
    
    private static Logger logger = Logger.get(Action.class);
    
    private static String JDBC_LOGIN_PARAM = "JDBC_USER";
    private static String JDBC_PASSWORD_PARAM = "JDBC_PASSWORD";
    private static String JDBC_DRIVER_PARAM = "JDBC_DRIVER_NAME";
    private static String JDBC_URL_PARAM = "JDBC_DRIVER_URL";

    /**
     * Resolved against the product directory and read with Properties.load, so entries are taken
     * as key=value pairs.
     */
    private static String DATA_FILE_PATH = "bin"+File.separator+"setenv.sh";

    private Properties dataFile;

    /**
     * The flag is static and shared by every instance in the JVM, so the check runs once. It is
     * set only after a check succeeds, so a failed check is tried again next time.
     */
    private static boolean isDbConnectionChecked = false;
    
    private DbUser dbUser;

    private static int DB_TYPE_DB2 = 0;
    private static int DB_TYPE_ORACLE = 1;    
    private int dbType;
    private List sqlStatements;
    
    private SqlBase db2Sql;
    private SqlBase oracleSql;
    private SqlBase db2UninstallSql;
    private SqlBase oracleUninstallSql;
    /**
     * Chosen in updateDB. getAlreadyAppliedErrorCodes reads it, so already-applied matching works
     * only after a script has been chosen.
     */
    private SqlBase sql;

    
    /**
     * Any script may be null, and updateDB then runs nothing for that case.
     */
    public Action(Db2Sql db2Sql, OracleSql oracleSql, Db2UninstallSql db2UninstallSql, OracleUninstallSql oracleUninstallSql) {
        this.db2Sql = db2Sql;
        this.oracleSql = oracleSql;
        this.db2UninstallSql = db2UninstallSql;
        this.oracleUninstallSql = oracleUninstallSql;
    }
    
    public void install() throws UpdateException {
		processUpdate(true);
    }

    
    /**
     * Splits the script's already-applied string on single spaces into tokens of the form "code"
     * or "code:state". For example, "-601:42710 955" gives DBError(-601,"42710") and
     * DBError(955,null). Returns null when the string is null.
     */
    private DBError [] getAlreadyAppliedErrorCodes() {
        DBError [] alreadyAppliedErrorCodes = null;

        String aaWarnCodes = sql.getAlreadyAppliedRC();
        if (aaWarnCodes != null) {
            String[] aaCodesArray = aaWarnCodes.trim().split(" ");
            if (aaCodesArray.length > 0) {
                alreadyAppliedErrorCodes = new DBError[aaCodesArray.length];
                for (int i = 0; i < aaCodesArray.length;i++) {
                    alreadyAppliedErrorCodes[i] = new DBError(aaCodesArray[i]);
                }
            }
        }
        return alreadyAppliedErrorCodes;
    }

    
    /**
     * A marker left by an earlier suppressed error makes uninstall a no-op.
     */
    public void uninstall() throws UpdateException {
		if (!isActionAlreadyApplied()) {
			processUpdate(false);
		}
    }


	private void processUpdate(boolean install) throws UpdateException {
		// Only "false", in any case, skips the update. prepareInstall checks for "true" instead,
		// so a value like "no" still updates but skips the connection check.
		String updateDb = getActionContext().getUpdateContext().getInputProperty("updateDb","true");
	    
	    if(updateDb.equalsIgnoreCase("false")){
	    	logger.info("Skipping DB update: updateDb=" + updateDb);
	    	return;
	    } 

	    updateDB(install);
	}

	/**
	 * Reads the file again on every call. A missing file surfaces as an IOException to the caller.
	 */
	public static Properties loadDataFile(ActionContext actionContext) throws IOException, UpdateException {
        String productDir = actionContext.getUpdateContext().getProductDir();
        FileInputStream fi = new FileInputStream(productDir+File.separator+DATA_FILE_PATH);
        Properties dataFile = new Properties();
        dataFile.load(fi);
        try {
        	fi.close();
        } catch (IOException e) {
        	//ignore
        }
        return dataFile;
    }
    
    /**
     * Both keys are required. If decrypt throws RemoteException, the value from the file is used
     * unchanged.
     */
    private DbUser getDbUser() throws UpdateException {
        DbUser user = new DbUser();
        
        String login = dataFile.getProperty(JDBC_LOGIN_PARAM);
        if (login == null) {
        	throw new UpdateException(
        			"The parameter '" + JDBC_LOGIN_PARAM + "' can't be found.");
        }
        
        String password = dataFile.getProperty(JDBC_PASSWORD_PARAM);
        if (password == null) {
        	throw new UpdateException(
					"The parameter '" + JDBC_PASSWORD_PARAM + "' can't be found.");
        }


        try {
        	password = AMCryptoManager.getInstance().decrypt(password);
        } catch (RemoteException e) {
        	// ignore
        }

        user.setLogin(login);
        user.setPassword(password);
        
        return user;
    }
    
    /**
     * Matches by case-sensitive substring, with DB2 tested first. "com.ibm.db2.jcc.DB2Driver"
     * gives DB2 and "oracle.jdbc.OracleDriver" gives ORACLE. Anything else throws.
     */
    private int getDbType() throws UpdateException {
        String driverName = dataFile.getProperty(JDBC_DRIVER_PARAM);
        if (driverName == null) {
        	throw new UpdateException(
        			"The parameter '" + JDBC_DRIVER_PARAM + "' can't be found.");
        }
        
	    int type = -1;
	    if (driverName.indexOf("DB2Driver") >= 0) {
	    	type = DB_TYPE_DB2;
	    } else if (driverName.indexOf("Oracle") >= 0) {
	    	type = DB_TYPE_ORACLE;
	    } else {
	    	throw new UpdateException("Unknown DB vendor. Driver type: " + driverName);
	    }
    	
    	return type;
    }
    
    private boolean isDb2() {
        return dbType == DB_TYPE_DB2;
    }

    /**
     * The connection is opened before the script is chosen, because getDbConnection sets dbType,
     * which isDb2 reads.
     */
    private void updateDB(boolean install) throws UpdateException {
        //establish db connection
        Connection conn = getDbConnection();
        if (install) {
            sql = isDb2()? db2Sql : oracleSql;
        } else {
            sql = isDb2()? db2UninstallSql : oracleUninstallSql;
        }
        if (sql == null || sql.getSql() == null) {
            try {
                conn.close();
            } catch (SQLException e) {
                //ignore
            }
            return;
        }
        // Each line is one statement. Every ';' in the line is removed, even inside literals, then
        // the line is trimmed, so "UPDATE T SET A=1;" runs as "UPDATE T SET A=1". Blank lines are
        // not executed.
        sqlStatements = Arrays.asList(sql.getSql().split("\n"));
        String lastSqlStmnt = null;
        try {
            try {
                for (Iterator iter = sqlStatements.iterator(); iter.hasNext();) {

                    Statement statement = conn.createStatement();
                    lastSqlStmnt = (String) iter.next();
                    lastSqlStmnt = lastSqlStmnt.replaceAll(";", "").trim();
                    if (lastSqlStmnt.length() > 0) {
                        logger.info("Executing: "+lastSqlStmnt);
                        statement.executeUpdate(lastSqlStmnt);
                    }
                    SQLWarning warning;
                    // An already-applied warning marks the action, but the remaining lines still
                    // run.
                    if ((warning = statement.getWarnings()) != null){
                        if(isAlreadyAppliedError(warning)){
                            markActionAsAlreadyApplied();
                        }
                    }
                    statement.close();
                } //for each statement
            } finally {
                // Closes the connection whether or not a statement failed.
                conn.close();
            }
        } catch (Throwable e) {
        	boolean suppressException = false;
        	if (e instanceof SQLException && isAlreadyAppliedError((SQLException) e)) {
        		suppressException = true;
        		markActionAsAlreadyApplied();
        	}
        	if (!suppressException) {
        		// lastSqlStmnt names the line that failed, or the last one read if the failure
        		// came later.
        		if (lastSqlStmnt != null) {
        			throw new UpdateException("Error updating DB. SQL: " + lastSqlStmnt, e);
        		} else {
        			throw new UpdateException("Error updating DB", e);
        		}
        	}
        }
    }

  public void prepareInstall() throws UpdateException {
      String updateDb = getActionContext().getUpdateContext().getInputProperty("updateDb", "true");

      // no need to check db connection if we are not going to update DB
      if (!isDbConnectionChecked && updateDb.equalsIgnoreCase("true")) {
          checkDbConnection();
          isDbConnectionChecked = true;
      }
      
  }

  /**
   * The state is read before uninstall runs. An uninstall failure is rethrown only when that state
   * is STATE_INSTALLED, and is otherwise logged.
   */
  public void rollbackInstall() throws UpdateException {
    if (!isActionAlreadyApplied()) {
        int actionId = getActionContext().getActionInfo().getActionId();
        String actionDir = getActionContext().getActionDir();

        //this will be the state we are going to check
        int state = ActionStateChecker.getActionState(actionId, actionDir);
        //execute uninstall
        try{
            uninstall();
        }catch(UpdateException e){
            //the error is rethrown only for action state STATE_INSTALLED
            if(state == ActionStateChecker.STATE_INSTALLED){
                throw e;
            }else{
                logger.info("Rollback: "+e.getMessage()+" Error suppressed.");
                return;     
            }
        }
   }
}

  public void prepareUninstall() throws UpdateException {
    
  }

  /**
   * Mirrors rollbackInstall: install runs again, and its failure is rethrown only for
   * STATE_UNINSTALLED.
   */
  public void rollbackUninstall() throws UpdateException {
    if (!isActionAlreadyApplied()) {
        int actionId = getActionContext().getActionInfo().getActionId();
        String actionDir = getActionContext().getActionDir();

        //this will be the state we are going to check
        int state = ActionStateChecker.getActionState(actionId, actionDir);
        //execute install
        try{
            install();
        }catch(UpdateException e){
            //the error is rethrown only for action state STATE_UNINSTALLED
            if(state == ActionStateChecker.STATE_UNINSTALLED){
                throw e;
            }else{
                logger.info("Rollback: "+e.getMessage()+" Error suppressed.");
                return;     
            }
        }
   }
  }

  /**
   * Compares the error's code and SQL state with each configured pattern through DBError.equals.
   * Returns true at the first match.
   */
  private boolean isAlreadyAppliedError(SQLException err) {
        boolean res = false;

        DBError [] alreadyAppliedErrorCodes = getAlreadyAppliedErrorCodes();

        if (alreadyAppliedErrorCodes != null){
            DBError dberr = new DBError(err);
            for (int i=0; i < alreadyAppliedErrorCodes.length; i++){
                if (dberr.equals(alreadyAppliedErrorCodes[i])){
                    logger.warn("Suppressing an SQL error occured during the db update - " + err.getMessage());
                    res = true;
                    return res;
                }
            }
        }

        return res;
    }

    /**
     * The marker is an empty file whose existence is all that counts. If it cannot be written,
     * only a warning is logged, and later checks will not see the action as applied.
     */
    private void markActionAsAlreadyApplied() {
        String fileName = getMarkerFileName();
        try {
            new File(fileName).getParentFile().mkdirs();
            new FileOutputStream(fileName).close();
        } catch (IOException e) {
            int actionId = getActionContext().getActionInfo().getActionId();
            logger.warn("Can't create marker file for action updateDB, id=" + actionId, e);
        }
    }
    
    private boolean isActionAlreadyApplied() {
        return new File(getMarkerFileName()).isFile();
    }

    /**
     * The name is the absolute action directory plus "already_applied." and the action id, for
     * example ".../already_applied.12".
     */
    private String getMarkerFileName() {
        String actionDir = getActionContext().getActionDir();
        int actionId = getActionContext().getActionInfo().getActionId();
        return new File(actionDir).getAbsolutePath() + File.separator + "already_applied." + actionId;
    }

    /**
     * Besides returning the connection, this sets dataFile, dbUser and dbType, which getDbType,
     * isDb2 and the script choice rely on.
     */
    private Connection getDbConnection() throws UpdateException {
        try {
            dataFile = loadDataFile(getActionContext());
        }
        catch (Exception e) {
            throw new UpdateException(
                "Error loading a file: " + DATA_FILE_PATH, e);
        }
        dbUser = getDbUser();
        dbType = getDbType();
        String url = dataFile.getProperty(JDBC_URL_PARAM);
        String driverName = dataFile.getProperty(JDBC_DRIVER_PARAM);
        
        logger.info("DB driver: " + driverName + " URL: " + url + "DB type: " + dbType + " DB user: " + dbUser);
        try {
            IConnectionProvider connProvider =
                    (IConnectionProvider) AlienLoader.createAlien(
                        CONNECTION_PROVIDER, getActionContext(), new ClassLoaderFactory());
            
            return connProvider.getConnection(driverName, url, dbUser.getLogin(), dbUser.getPassword());
        } catch (Exception e) {
            throw new UpdateException("Error establishing the DB connection!", e);
        }
    }

  	/**
  	 * Only whether the query runs matters. Its rows are not read, and any failure, including a
  	 * failure to connect, is rethrown with the cause's message.
  	 */
  	private void checkDbConnection() throws UpdateException {
        try {
      		Connection conn = getDbConnection();
      		try {
              	Statement statement = conn.createStatement();
                statement.executeQuery(CHECK_DB_SQL);
      		} finally {
      			conn.close();
      		}
        } catch (Exception e) {
        	throw new UpdateException(
        			"Error during the DB connection check: " + e.getMessage(), e);
        }
  	}
    
    private class DbUser implements Serializable {
        private static final long serialVersionUID = -7082029226288019825L;

        private String login;
        private String password;

        public String getLogin() {
            return login;
        }
        
        public void setLogin(String login) {
            this.login = login;
        }
        
        public String getPassword() {
            return password;
        }
        
        public void setPassword(String password) {
            this.password = password;
        }
    }      
    
    /**
     * Holds an error code with an optional SQL state. A pattern token without ":state" leaves
     * state null. A token that is not a number makes Integer.parseInt throw.
     */
    class DBError implements Serializable {
        private static final long serialVersionUID = -737839102016161691L;

        private int code;
        private String state;

        public DBError(String pattern){
            String [] vars = pattern.split(":");
            this.code = Integer.parseInt(vars[0]);

            if (vars.length > 1) {
                this.state = vars[1];
            }
        }

        public DBError(SQLException err) {
            this.code = err.getErrorCode();
            this.state = err.getSQLState();
        }

        public boolean equals(Object obj){
            if (obj == null) {
                return false;
            }
            if (obj==this){
                return true;
            }

            DBError other = (DBError)obj;
            // A null state on either side matches any state. So "955" matches every error with
            // code 955, while "-601:42710" also needs state 42710.
            return this.code == other.code &&
                    ((this.state == null || other.state == null) || this.state.equals(other.state));
        }
    }
}
