package com.dranotia.lst.context;

import com.dranotia.lst.CommunicationException;

/**
 * Reports any exception related to parameter setup.
 */
public class ParameterException
    extends CommunicationException {

    /**
     * Constructs a parameter exception with no detail message.
     */
    public ParameterException() {
        // Adds no state; callers can catch it as a CommunicationException.
        super();
    }

    /**
     * Constructs a parameter exception with a detail message.
     *
     * @param message the detail message pertaining to this parameter exception
     */
    public ParameterException(String message) {
        super(message);
    }

}
