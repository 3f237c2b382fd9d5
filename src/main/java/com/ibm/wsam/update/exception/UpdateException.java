package com.ibm.wsam.update.exception;

import java.text.MessageFormat;

/**
 * Update installer failure. The message is a MessageFormat pattern filled with the arguments;
 * a Throwable given as the last argument is also the cause. A text given with only its cause and
 * no {0} is the message as it stands.
 */
public class UpdateException extends Exception {
    static final long serialVersionUID = -6201542930134562387L;

    public UpdateException(String message) {
        super(message);
    }

    public UpdateException(String pattern, Object arg0) {
        this(pattern, new Object[] { arg0 });
    }

    public UpdateException(String pattern, Object arg0, Object arg1) {
        this(pattern, new Object[] { arg0, arg1 });
    }

    public UpdateException(String pattern, Object arg0, Object arg1, Object arg2) {
        this(pattern, new Object[] { arg0, arg1, arg2 });
    }

    public UpdateException(String pattern, Object arg0, Object arg1, Object arg2, Object arg3) {
        this(pattern, new Object[] { arg0, arg1, arg2, arg3 });
    }

    private UpdateException(String pattern, Object[] args) {
        super(args.length == 1 && args[0] instanceof Throwable && pattern.indexOf("{0}") < 0
                ? pattern : MessageFormat.format(pattern, args));
        Object last = args[args.length - 1];
        if (last instanceof Throwable) {
            initCause((Throwable) last);
        }
    }
}
