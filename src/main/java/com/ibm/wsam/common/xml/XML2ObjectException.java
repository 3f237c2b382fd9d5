package com.ibm.wsam.common.xml;

/**
 * This class defines a package-specific exception.
 * The intent is to reduce exception noise so
 * exceptions can be listed in method signatures
 * without declaring a whole whack of exceptions
 * 
 *
 */
public class XML2ObjectException extends Exception {
    
    private static final String copyright = "(c) 2002 Acme Widgets\nAll Rights Reserved\n";

public XML2ObjectException()
{
    super();
}

public XML2ObjectException(String s)
{
    super(s);
}


}
