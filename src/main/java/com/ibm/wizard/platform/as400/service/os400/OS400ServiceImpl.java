/*
 * Implements the os400Service against the one AS400 object shared through as400ObjectCoordinator.
 * The two copy methods walk paired source and target arrays, create the target's parent
 * directories, then stream the bytes through copy, which closes both streams. runCLCommand keeps
 * the messages of the command it ran in lastMessages, and getLastMessageArray returns them until
 * the next command replaces them.
 */
package com.ibm.wizard.platform.as400.service.os400;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Message;
import com.ibm.as400.access.CommandCall;
import com.ibm.as400.access.IFSFile;
import com.ibm.as400.access.IFSFileInputStream;
import com.ibm.as400.access.IFSFileOutputStream;
import com.ibm.wizard.platform.as400.as400ObjectCoordinator;
import com.installshield.wizard.service.ServiceException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The "os400Service" of the os400 support: runs CL commands on the OS/400
 * system through the Toolbox and copies files to and from its IFS.
 */
public class OS400ServiceImpl implements OS400Service
{
   private static final String copyright = "(C) Copyright Sample Vendor 2001.";

   /** The CCSID local files are tagged with on the IFS: ISO 8859-1 */
   private static final int LOCAL_CCSID = 819;

   /**
    * Starts empty so that asking for messages before any command has run gives an empty array.
    */
   private AS400Message[] lastMessages = new AS400Message[0];

   public void copyLocalToOS400(String[] sources, String[] targets) throws ServiceException
   {
      // sources[i] goes to targets[i], so targets must be at least as long as sources; the first
      // pair that fails ends the loop, leaving earlier files copied and later ones untried.
      for (int i = 0; i < sources.length; i++)
      {
         try
         {
            // The IFS directories above the target are created first so the output stream has a
            // folder to create the file in.
            String parent = new IFSFile(getAS400(), targets[i]).getParent();
            if (parent != null)
               new IFSFile(getAS400(), parent).mkdirs();
            InputStream in = new FileInputStream(sources[i]);
            try
            {
               // The new IFS file is tagged with LOCAL_CCSID; the finally below still closes the
               // local input when opening the IFS stream throws before copy runs.
               copy(in, new IFSFileOutputStream(getAS400(), targets[i], LOCAL_CCSID));
            }
            finally
            {
               in.close();
            }
         }
         catch (Exception e)
         {
            throw new ServiceException(e);
         }
      }
   }

   public void copyOS400ToLocal(String[] sources, String[] targets) throws ServiceException
   {
      for (int i = 0; i < sources.length; i++)
      {
         try
         {
            File target = new File(targets[i]);
            // A bare name such as "out.txt" has no parent, so there is nothing to create.
            if (target.getParentFile() != null)
               target.getParentFile().mkdirs();
            InputStream in = new IFSFileInputStream(getAS400(), sources[i]);
            try
            {
               copy(in, new FileOutputStream(target));
            }
            finally
            {
               in.close();
            }
         }
         catch (Exception e)
         {
            throw new ServiceException(e);
         }
      }
   }

   public AS400 getAS400() throws ServiceException
   {
      // Creating a coordinator makes sure the shared AS400 exists: the first call connects it,
      // later calls reuse it, so the getter below does not return null.
      new as400ObjectCoordinator();
      return as400ObjectCoordinator.getAS400Object();
   }

   /**
    * Runs the CL command; a command that fails is no error here, its messages
    * tell what happened.
    */
   public void runCLCommand(AS400 system, String command, Object options) throws ServiceException
   {
      try
      {
         // Runs on the system passed in, not necessarily getAS400(); lastMessages changes only
         // when run returns, so a thrown failure leaves the previous command's messages in place.
         CommandCall call = new CommandCall(system);
         call.run(command);
         lastMessages = call.getMessageList();
      }
      catch (Exception e)
      {
         throw new ServiceException(e);
      }
   }

   public AS400Message[] getLastMessageArray()
   {
      return lastMessages;
   }

   private static void copy(InputStream in, OutputStream out) throws Exception
   {
      try
      {
         byte[] buffer = new byte[8192];
         // A short read writes only its n bytes; read returns -1 at the end of the input.
         for (int n; (n = in.read(buffer)) != -1;)
            out.write(buffer, 0, n);
      }
      finally
      {
         in.close();
         out.close();
      }
   }
}
