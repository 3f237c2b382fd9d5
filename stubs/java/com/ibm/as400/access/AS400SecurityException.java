/* Stand-in for IBM Toolbox for Java's AS400SecurityException: only the members this project calls. */
package com.ibm.as400.access;

public class AS400SecurityException extends Exception {
}
