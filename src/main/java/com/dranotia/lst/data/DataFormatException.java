/*
 * CommunicationException raised by LSTDataFactory when a type byte matches no LSTData type.
 */
package com.dranotia.lst.data;

import com.dranotia.lst.CommunicationException;

public class DataFormatException extends CommunicationException {
  public DataFormatException() {
    super();
  }

  public DataFormatException( String errorMessage ) {
    super(errorMessage);

  }
}
