/*
 * Singleton that maps a type byte to the matching LSTData subclass; only RawData keeps the given
 * bytes.
 */
package com.dranotia.lst.data;

import com.dranotia.lst.LSTConstant;

public class LSTDataFactory implements LSTConstant {
  private static final LSTDataFactory INSTANCE = new LSTDataFactory();

  private LSTDataFactory() {
  }

  public LSTData createData( byte[] dataBytes, byte dataType ) throws DataFormatException {

    // A byte equal to NAK_DATA_TYPE yields NakData with null data whatever dataBytes holds; an
    // unlisted byte throws DataFormatException.
    switch (dataType) {
      case RAW_DATA_TYPE:
        return new RawData(dataBytes);
      case ACK_DATA_TYPE:
        return new AckData();
      case NAK_DATA_TYPE:
        return new NakData();
      case INVALID_CONTEXT_TYPE:
        return new InvalidContextData();

      default:
        throw new DataFormatException("Not valid LSTData type: " + dataType);
    }
  }

  public static LSTDataFactory getInstance() {
    return INSTANCE;
  }
}
