/* Stand-in for IBM Toolbox for Java's MessageQueue: only the members this project calls.
   This machine keeps no message queues: messages sent are dropped. */
package com.ibm.as400.access;

public class MessageQueue {
    public MessageQueue(AS400 system, String path) {
    }

    public void sendInformational(String text) {
    }
}
