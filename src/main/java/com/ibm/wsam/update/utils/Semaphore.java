/*
 * Lets threads block until a task reports completion or the run is closed. The state starts as
 * IN_PROGRESS. done() and close() change it and wake every waiter, and once it is CLOSED it never
 * changes again.
 */
package com.ibm.wsam.update.utils;

public class Semaphore
{
    public final static String COPYRIGHT = "Licensed Materials - Property of IBM\n\n5724-L62\n\n(C) Copyright IBM Corp. 2010 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n\n@(#)38   1.3   itcam.installer/update/java/com/ibm/wsam/update/utils/Semaphore.java, itcam.installer-update, itcam_wr_7103, 20120828FP3IF3 3/17/10 11:15:02\n\n";
    public final static String ID        = "@(#)38   1.3   itcam.installer/update/java/com/ibm/wsam/update/utils/Semaphore.java, itcam.installer-update, itcam_wr_7103, 20120828FP3IF3 3/17/10 11:15:02";
    public final static String MAINT     = "@(#) ";

    private final static int IN_PROGRESS = 1;

    private final static int DONE        = 2;

    private final static int CLOSED      = 3;

    private int              state       = IN_PROGRESS;

    /**
     * Blocks while the state is IN_PROGRESS and keeps waiting after an interrupt. Returns true if
     * done() came first and false if close() came first.
     */
    public synchronized boolean waitForDone()
    {
        while (state == IN_PROGRESS)
        {
            try
            {
                this.wait();
            }
            catch (final InterruptedException e)
            {
            }
        }
        return (state == DONE);
    }

    public synchronized void waitForClose()
    {
        // Returns only after close(); a call to done() alone does not release this wait.
        while (state != CLOSED)
        {
            try
            {
                this.wait();
            }
            catch (final InterruptedException e)
            {
            }
        }
    }

    public synchronized void done()
    {
        // Skipped after close(), so a late done() cannot undo CLOSED, but waiters are still woken.
        if (state != CLOSED)
        {
            state = DONE;
        }

        this.notifyAll();
    }

    public synchronized void close()
    {
        state = CLOSED;
        this.notifyAll();
    }

}
