/*
 * Formats MessageFormat patterns with their arguments and prints the results to standard output.
 * printStdout with only a text prints it as it stands, while the overloads with arguments format
 * first, so quotes and braces only matter there.
 */
package com.ibm.wsam.update.service;

import java.text.MessageFormat;

/**
 * Messages for the user on the console; patterns are MessageFormat patterns.
 */
public class MessageService {
    public static String getMessage(String pattern, Object arg0) {
        return MessageFormat.format(pattern, new Object[] { arg0 });
    }

    public static void printStdout(String msg) {
        System.out.println(msg);
    }

    public static void printStdout(String pattern, Object arg0) {
        printStdout(pattern, new Object[] { arg0 });
    }

    public static void printStdout(String pattern, Object arg0, Object arg1) {
        printStdout(pattern, new Object[] { arg0, arg1 });
    }

    public static void printStdout(String pattern, Object[] args) {
        System.out.println(MessageFormat.format(pattern, args));
    }
}
