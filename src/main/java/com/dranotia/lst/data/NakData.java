/*
 * LSTData without a payload whose type byte is NAK_DATA_TYPE.
 */
package com.dranotia.lst.data;

import com.dranotia.lst.LSTConstant;

public class NakData extends LSTData implements LSTConstant {

  protected byte _dataType = NAK_DATA_TYPE;

  @Override
  public byte getDataType() {
    return _dataType;
  }
}
