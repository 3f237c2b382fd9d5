package com.ibm.wsam.update.utils;

/**
 * Looks for a token, such as the success line of a script, in the output of a command.
 */
public class TokenFinder {
    public static boolean isTokenAvailable(String token, StringBuffer text, boolean ignoreCase) {
        if (ignoreCase) {
            return text.toString().toLowerCase().indexOf(token.toLowerCase()) >= 0;
        }
        return text.indexOf(token) >= 0;
    }
}
