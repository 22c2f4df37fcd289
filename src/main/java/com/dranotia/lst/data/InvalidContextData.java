/*
 * LSTData without a payload whose type byte is INVALID_CONTEXT_TYPE.
 */
package com.dranotia.lst.data;

import com.dranotia.lst.LSTConstant;

public class InvalidContextData extends LSTData implements LSTConstant {

  protected byte _dataType = INVALID_CONTEXT_TYPE;

  @Override
  public byte getDataType() {
    return _dataType;
  }

}
