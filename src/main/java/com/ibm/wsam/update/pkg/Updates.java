/*
 * Holds an update header and the list of update definitions from a package, and computes which of
 * those updates still need to be installed. pruneUpdatesList sorts the definitions by version and
 * takes everything up to and including the update being installed, plus its chain of includes. It
 * then subtracts whatever each installed version already covers, found the same way. sort returns
 * a new sorted copy, so the stored updateList keeps its order.
 */
package com.ibm.wsam.update.pkg;

import com.ibm.wsam.update.exception.UpdateException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class Updates implements Serializable 
{
   public static final String MAINT = "@(#)  PM74611";

   //------------------------------------------------------------------------

   /**
    * Return the value of the 'header' attribute.
    * @return UpdateHeaderDefinition
    */
   public UpdateHeaderDefinition getHeader()
   {
      return header;
   }

   /**
    * Set the value of the 'header' attribute.
    * @param newValue The new header value.
    */
   public void setHeader(UpdateHeaderDefinition newValue)
   {
      header = newValue;
   }

   //------------------------------------------------------------------------
   
   public ArrayList getUpdateList()
   { 
      return updateList; 
   }

   //------------------------------------------------------------------------
   
   public void setUpdateList(ArrayList updateList)
   { 
      this.updateList = updateList; 
   }
   
   //------------------------------------------------------------------------
   
   public List getSortedUpdatesList()
   {
      // Each call returns a fresh sorted copy, so callers may add to it without touching
      // updateList.
      return sort(updateList);  
   }
   
   //------------------------------------------------------------------------
   
   public List pruneUpdatesList(List installedVersions, boolean force) throws UpdateException
   {
      List sortedUpdatesList = getSortedUpdatesList();
      // find the update being installed
      UpdateDefinition installUpdate = findUpdate(sortedUpdatesList, header.getUpdateVersion());
      
      // list of updates to be installed
      List installList = getUpdatesList(header.getUpdateVersion(), installUpdate, sortedUpdatesList); 
 
      // remove from installList updates already installed
      Iterator i = installedVersions.iterator();
      for (;i.hasNext();) 
      {
         UpdateVersion installedVersion = (UpdateVersion)i.next();
         UpdateDefinition installedUpdate = findUpdate(sortedUpdatesList, installedVersion);
         // An installed version with no matching definition stops the prune unless force is set;
         // with force, it is handled through the added entry below.
         if (installedUpdate == null && !force)
            throw new UpdateException("Unknown version, please get new fixpack to install");

         // add the installed version to the updates list
         UpdateDefinition missed = new UpdateDefinition(); 
         missed.setVersion(installedVersion.toString());
         missed.setCumulative("true");
         // A cumulative entry for the installed version is added and the list is re-sorted, so
         // everything sorted before it counts as covered. Because the sort is stable, a known
         // definition with the same version stays ahead of this entry.
         sortedUpdatesList.add(missed);
         sortedUpdatesList = sort(sortedUpdatesList);
         if (installedUpdate == null)
            installedUpdate = missed; // an unknown version covers the updates before it
          
         List installedList = 
            getUpdatesList(installedVersion, installedUpdate, sortedUpdatesList);
         installList.removeAll(installedList);
         installList.remove(installedUpdate);
      }

      // The update being installed is put back even if an installed version's covered list removed
      // it. The final sort then places it by version among the rest.
      addIfAbsent(installUpdate, installList); // add installUpdate at the end
      
      return sort(installList);   
   }
   
   //------------------------------------------------------------------------

   /*
    * Returns all updates to be installed (includes and cumulative)
    */
   private List getUpdatesList(UpdateVersion version, UpdateDefinition update, List sortedUpdatesList) 
   throws UpdateException
   {
      // A LinkedList keeps insertion order: first the sorted prefix, then the included updates in
      // the order the include chain is followed.
      List updatesList = new LinkedList();
            
      // add all updates up to and including the current one
      addAllUpdatesBefore(update, sortedUpdatesList, updatesList);
      processIncludes(sortedUpdatesList, update, updatesList);
   
      return updatesList;
   }

   //------------------------------------------------------------------------
   
   private void addAllUpdatesBefore(UpdateDefinition before, List sortedUpdatesList, List includes) 
   {
      // indexOf returns -1 for an update not in the list, and then the loop adds nothing.
      int beforeIndex = sortedUpdatesList.indexOf(before);
      for (int i = 0; i <= beforeIndex; i++) // includes 'before' itself
      {
         UpdateDefinition update = (UpdateDefinition) sortedUpdatesList.get(i);
         addIfAbsent(update, includes);
      }
   }

   //------------------------------------------------------------------------
   
   private UpdateDefinition findUpdate(List sortedUpdatesList, UpdateVersion currentVersion)
   {
      UpdateDefinition currentUpdate = null;
      for (Iterator i = sortedUpdatesList.iterator(); i.hasNext();) 
      {
         UpdateDefinition update = (UpdateDefinition) i.next();
         UpdateVersion version = update.getVersion();
         // The first definition whose version equals the wanted one wins; null is returned when
         // none matches.
         if (version.equals(currentVersion)) 
         {
            currentUpdate = update;
            break;
         }               
      }
      
      return currentUpdate;
   }
   
   //------------------------------------------------------------------------
   
   private void processIncludes(List sortedUpdatesList, UpdateDefinition update, List includeList) 
   throws UpdateException
   {
      if (update != null)
      {
         // The includes value is a version string, and each found definition's own includes are
         // followed in turn. A chain where A includes B and B includes C adds B and then C.
         String includes = update.getIncludes();
         if (includes != null) 
         {
            // A malformed includes string throws UpdateException from the UpdateVersion
            // constructor.
            UpdateVersion includeVersion = new UpdateVersion(includes);
            UpdateDefinition includeUpdate = findUpdate(sortedUpdatesList, includeVersion);
            addIfAbsent(includeUpdate, includeList);
            // The recursion stops at a definition with no includes value, or when no definition
            // matches the included version.
            processIncludes(sortedUpdatesList, includeUpdate, includeList);
         }
      }
   }
   
   //------------------------------------------------------------------------
   
   public static List sort(List list) 
   {
      // Sorting a copy leaves the caller's list unchanged. Collections.sort is stable, so entries
      // with equal versions keep their relative order.
      ArrayList copy = new ArrayList(list);
      Collections.sort(copy, new Comparator() 
      {
         public int compare(Object o1, Object o2) 
         {
            UpdateVersion version1 = ((UpdateDefinition)o1).getVersion();
            UpdateVersion version2 = ((UpdateDefinition)o2).getVersion(); 
            return version1.compareTo(version2);
         }
      });
      return copy;
   }
   
   //------------------------------------------------------------------------
   
   private static void addIfAbsent(Object object, List list) 
   {
      // Membership is tested with equals, so this helper never adds an element the list already
      // contains.
      if (!list.contains(object))
         list.add(object);
   }
   
   //------------------------------------------------------------------------
   
   public static final String updateClassName = UpdateDefinition.class.getName();

   public static final String headerClassName = UpdateHeaderDefinition.class.getName();
   
   // Attributes
   
   public UpdateHeaderDefinition header;
   private ArrayList updateList;

   private static final long serialVersionUID = 4796255112352275886L;
}
