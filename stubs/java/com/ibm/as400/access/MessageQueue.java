/* Stand-in for IBM Toolbox for Java's MessageQueue: only the members this project calls.
   The queues of this machine live in this JVM: messages sent stay on the queue of that path. */
package com.ibm.as400.access;

import java.util.Hashtable;
import java.util.Vector;

public class MessageQueue {
    private static final Hashtable QUEUES = new Hashtable();
    private final Vector messages;

    public MessageQueue(AS400 system, String path) {
        synchronized (QUEUES) {
            Vector queue = (Vector) QUEUES.get(path);
            if (queue == null) {
                QUEUES.put(path, queue = new Vector());
            }
            messages = queue;
        }
    }

    public void sendInformational(String text) {
        messages.addElement(text);
    }

    /** The texts of the messages on the queue, oldest first (the Toolbox gives them as QueuedMessage objects). */
    public String[] getMessageTexts() {
        return (String[]) messages.toArray(new String[0]);
    }
}
