/* Stand-in for IBM Toolbox for Java's CommandCall: only the members this project calls.
   No CL command runs on this machine yet: run() reports failure. */
package com.ibm.as400.access;

public class CommandCall {
    public CommandCall(AS400 system) {
    }

    /** Runs a CL command; true if it succeeded. */
    public boolean run(String command) {
        return false;
    }
}
