package com.ibm.wizard.platform.as400.service.os400;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Message;
import com.installshield.wizard.service.ServiceException;

/**
 * The installer service "os400Service": copies files between this machine and
 * the OS/400 system, and runs CL commands there.
 */
public interface OS400Service
{
   /**
    * Copies each local file sources[i] to the OS/400 path targets[i].
    */
   public void copyLocalToOS400(String[] sources, String[] targets) throws ServiceException;

   /**
    * Copies each OS/400 file sources[i] to the local path targets[i].
    */
   public void copyOS400ToLocal(String[] sources, String[] targets) throws ServiceException;

   public AS400 getAS400() throws ServiceException;

   /**
    * Runs a CL command; its messages are then given by getLastMessageArray().
    * The project always passes null as the third argument.
    */
   public void runCLCommand(AS400 system, String command, Object options) throws ServiceException;

   /**
    * Returns the messages of the last CL command run.
    */
   public AS400Message[] getLastMessageArray();
}
