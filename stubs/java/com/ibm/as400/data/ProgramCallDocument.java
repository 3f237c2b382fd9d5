/* Stand-in for IBM Toolbox for Java's ProgramCallDocument: only the members this project calls.
   The system programs a PCML document describes are not on this machine: calls fail with no messages. */
package com.ibm.as400.data;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Message;

public class ProgramCallDocument {
    public ProgramCallDocument(AS400 system, String docName) {
    }

    public void setValue(String name, Object value) throws PcmlException {
    }

    public void setIntValue(String name, int value) throws PcmlException {
    }

    /** Calls the program; true if it succeeded. */
    public boolean callProgram(String program) {
        return false;
    }

    public AS400Message[] getMessageList(String program) {
        return new AS400Message[0];
    }
}
