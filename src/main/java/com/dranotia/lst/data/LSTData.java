package com.dranotia.lst.data;

/**
 * The <code>LSTData</code> is the abstract superclass for all LST data types. LSTData objects can be compared to
 * each other using standard object equivalency (<code>==</code>) and the <code>equals</code> method. Each subclass must
 * implement <code>getDataType</code>.
 */
public abstract class LSTData {

  private byte[] _data;

  /**
   * Instantiate LSTData object with the given byte array for its "data" value.
   *
   * @param data the byte[] that forms the data of the LSTData object.
   */
  public LSTData( byte[] data ) {
    // Copied on the way in, so later changes to the caller's array do not affect this object.
    setData(data);
  }

  public LSTData() {
    setData(null);
  }

  /**
   * The<code>getData</code> method returns a deep copy of the data that makes up the LSTData object.
   *
   * @return a byte[] which makes up the data section of the LSTData object.
   */
  public byte[] getData() {
    // Null is kept as null rather than turned into an empty array; any other result is a fresh
    // copy, so callers cannot change the stored bytes.
    if (_data == null)
      return null;
    else {
      byte[] newData = new byte[_data.length];
      System.arraycopy(_data, 0, newData, 0, _data.length);
      return newData;
    }
  }

  /**
   * The<code>setData</code> method assigns the given byte[] to the data section of the LSTData object. If the byte[]
   * is null, the data section is null.
   *
   * @param data the byte[] that represents the data section of the LSTData object.
   */
  public void setData( byte[] data ) {
    if (data == null)
      _data = null;
    else {
      // An empty array stays an empty array and is kept apart from null.
      _data = new byte[data.length];
      System.arraycopy(data, 0, _data, 0, data.length);
    }
  }

  /**
   * The<code>getDataType</code> method returns a byte identifying the type of data in the data section of the LSTData
   * object.
   *
   * @return the byte value associated with this data type.
   */
  public abstract byte getDataType();
}
