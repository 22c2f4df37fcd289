package com.dranotia.lst.data;

import com.dranotia.lst.LSTConstant;

public class LSTDataFactory implements LSTConstant {
  private static final LSTDataFactory INSTANCE = new LSTDataFactory();

  private LSTDataFactory() {
  }

  public LSTData createData( byte[] dataBytes, byte dataType ) throws DataFormatException {

    // Only RawData carries the bytes; for types 2 to 4 dataBytes is ignored. Any other type byte,
    // such as 0 or 5, is rejected.
    switch (dataType) {
      case 1:
        return new RawData(dataBytes);
      case 2:
        return new AckData();
      case 3:
        return new NakData();
      case 4:
        return new InvalidContextData();

      default:
        throw new DataFormatException("Not valid LSTData type: " + dataType);
    }
  }

  public static LSTDataFactory getInstance() {
    return INSTANCE;
  }
}
