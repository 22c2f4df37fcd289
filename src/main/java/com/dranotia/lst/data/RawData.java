/*
 * LSTData whose type byte is RAW_DATA_TYPE and which keeps a copy of the bytes given to its
 * constructor.
 */
package com.dranotia.lst.data;

import com.dranotia.lst.LSTConstant;

public class RawData extends LSTData implements LSTConstant {
  protected byte _dataType = RAW_DATA_TYPE;

  public RawData( byte[] data ) {
    super(data);
  }

  @Override
  public byte getDataType() {
    return _dataType;
  }

}
