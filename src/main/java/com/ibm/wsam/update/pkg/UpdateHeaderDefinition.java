/*
 * Holds the header of an update definition: the version being delivered, a list of prerequisite
 * fix versions, a title and a disk space string. It is serializable so it can travel inside a
 * serialized update definition, and toString renders the version and every prerequisite as text.
 */
package com.ibm.wsam.update.pkg;

import com.ibm.wsam.update.exception.UpdateException;

import java.io.Serializable;
import java.util.ArrayList;

public class UpdateHeaderDefinition implements Serializable
{
   //  Constructors
   
   public UpdateHeaderDefinition()
   {
      // Starts with an empty list, so toString and callers see size zero rather than null until
      // another list is set.
      prereqFixList = new ArrayList(); 
   }
   
   //  Properties

   public UpdateVersion getUpdateVersion()
   {
      return updateVersion; 
   }

   public void setUpdateVersion(String ver) throws UpdateException
   {
      // Prints the raw string to standard output before parsing it. A malformed string fails in
      // the UpdateVersion constructor with UpdateException, and the old version is kept.
      System.out.println("UpdateHeaderDefinition.setUpdateVersion(): " + ver);
      updateVersion = new UpdateVersion(ver);
   }
   
   public ArrayList getPrereqFixList()
   {
      return prereqFixList;
   }
   
   public void setPrereqFixList(ArrayList list)
   {
      // Stores the given reference as is. Null is accepted, and toString then skips the
      // prerequisite section.
      prereqFixList = list;
   }
   
   public String toString()
   {
      String tmpstr =  "\nUpdate Header created"; 
      
      if (updateVersion != null)
         tmpstr +=updateVersion.toString();
      
      if (prereqFixList != null)
         
      {
         tmpstr +="\n\tPrereqFix Array created. Size=" + 
                      prereqFixList.size();
         for (int i=0; i < prereqFixList.size(); i++)
         {
            // Each element must be an UpdateVersion, otherwise the cast throws ClassCastException.
            tmpstr += ((UpdateVersion)prereqFixList.get(i)).toString();
         }
         
      }
 
      return tmpstr; 
   }
   
   public String getUpdateTitle()
   {
      return updateTitle;
   }
   
   public void setUpdateTitle(String updateTitle)
   {
      this.updateTitle = updateTitle;
   }
   
   public String getDiskSpace()
   {
      return diskSpace;
   }

   public void setDiskSpace(String diskSpace)
   {
      this.diskSpace = diskSpace;
   }

   public static String prereqFixClassName = UpdateVersion.class.getName();
  
   public static String updateVersionClassName = UpdateVersion.class.getName();

   //  Stance info
   
   public UpdateVersion updateVersion;
   private ArrayList prereqFixList;
   public String updateTitle;
   public String diskSpace;
   
   static final long serialVersionUID = 6861009809670556884L;
}
