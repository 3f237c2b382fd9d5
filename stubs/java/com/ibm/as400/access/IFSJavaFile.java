/* Stand-in for IBM Toolbox for Java's IFSJavaFile: only the members this project calls.
   A java.io.File of this machine. */
package com.ibm.as400.access;

import java.io.File;

public class IFSJavaFile extends File {
    public IFSJavaFile(AS400 system, String path) {
        super(path);
    }
}
