/*
 * LSTData without a payload whose type byte is ACK_DATA_TYPE.
 */
package com.dranotia.lst.data;

import com.dranotia.lst.LSTConstant;

public class AckData extends LSTData implements LSTConstant {

  protected byte _dataType = ACK_DATA_TYPE;

  @Override
  public byte getDataType() {
    return _dataType;
  }

}
