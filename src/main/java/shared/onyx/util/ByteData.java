/*
 * Wraps a byte array that is built from raw bytes or from hex text and printed back as hex, both
 * through StringUtil.
 */
package shared.onyx.util;

public class ByteData {
  public byte [] data;
  public ByteData(byte[] data){
    this.data = data;
  }
  public ByteData(String hex){
    data = StringUtil.hexToBytes(hex);
  }
  public boolean equalsBytes(ByteData that) {
    // Two null arrays count as equal and exactly one null as unequal; otherwise contents are equal
    // when the lengths match and the prefix matches over the full length.
    if (this.data == null && that.data == null) {
      return true;
    } else if (this.data == null || that.data == null) {
      return false;
    }
    return this.data.length == that.data.length
        && StringUtil.prefixMatches(that.data, this.data, that.data.length);
  }
  public boolean isEmpty() {
    return this.data == null || this.data.length == 0;
  }

  public String toString() {
    return StringUtil.bytesToHex(data);
  }
}
