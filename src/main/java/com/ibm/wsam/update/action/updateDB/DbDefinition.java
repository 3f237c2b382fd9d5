/*
 * Defines the updateDB action. It carries four optional SQL holders, install and uninstall SQL for
 * DB2 and for Oracle, which are filled through its setters. It reports a fixed action name and a
 * fixed definition name. When preparation starts, createPreparePerformer passes all four holders,
 * whether null or not, to a new Action and wraps that Action together with this definition in an
 * ActionPrepareInstallPerformer.
 */
package com.ibm.wsam.update.action.updateDB;

import com.ibm.wsam.update.action.PreparePerformer;
import com.ibm.wsam.update.action.PreparePerformerContext;
import com.ibm.wsam.update.action.bean.ActionPrepareInstallPerformer;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.pkg.ActionDefinition;

public class DbDefinition  implements ActionDefinition {
   private static final long serialVersionUID = -4594213136102825079L;
   
   /**
    * Fully qualified names of the four holder classes, such as
    * com.ibm.wsam.update.action.updateDB.Db2Sql for db2ClassName.
    */
   public static String db2ClassName = Db2Sql.class.getName();
   public static String oracleClassName = OracleSql.class.getName();
   public static String db2UninstallClassName = Db2UninstallSql.class.getName();
   public static String oracleUninstallClassName = OracleUninstallSql.class.getName();
   
   public Db2Sql db2;
   public OracleSql oracle;

   public Db2UninstallSql db2Uninstall;
   public OracleUninstallSql oracleUninstall;
   public void setDb2( Db2Sql db2 ) {
      this.db2 = db2;
   }
   
   public void setOracle( OracleSql oracle ) {
      this.oracle = oracle;
   }

   public void setDb2Uninstall( Db2UninstallSql db2Uninstall ) {
      this.db2Uninstall = db2Uninstall;
   }
   
   public void setOracleUninstall( OracleUninstallSql oracleUninstall ) {
      this.oracleUninstall = oracleUninstall;
   }
   
   public Db2Sql getDb2() {
      return db2;
   }
   
   public OracleSql getOracle() {
      return oracle;
   }
   
   public Db2UninstallSql getDb2Uninstall() {
      return db2Uninstall;
   }
   
   public OracleUninstallSql getOracleUninstall() {
      return oracleUninstall;
   }
   
   /**
    * The action type is always javaAction, whatever SQL is configured.
    */
   public String getActionName() {
      return "javaAction";
   }
   public String getName() {
      return "updateDB";
   }   
   /**
    * The definition name is fixed, so any argument is ignored and getName still returns updateDB.
    */
   public void setName( String name ) {
      // Nop
   }
   /**
    * The holder fields are read when this is called, so the setters must run before it for their
    * values to reach the Action.
    */
   public PreparePerformer createPreparePerformer( PreparePerformerContext cxt ) throws UpdateException {
      return new ActionPrepareInstallPerformer( cxt, this, new Action( db2, oracle, db2Uninstall, oracleUninstall ) );
   }
   /**
    * Always yields "Action updateDB".
    */
   public String toString() {
      StringBuffer strBuf = new StringBuffer( "Action ");
      strBuf.append( getName() );
      return strBuf.toString();
   }   
}
