/*
 * Parses a dBASE attribute table from a RandomAccessSource. The constructor reads the header and
 * field descriptors once, which leaves the stream at the first record. Each readRecord call then
 * decodes the next record in order, and DbfRecord objects share the one DbfHeader for field layout
 * and name lookup. Each FieldDescriptor converts its fixed-width bytes into a String, Integer,
 * Long, Double or Boolean according to its type letter.
 */
package shared.onyx.shapefile;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import shared.onyx.file.BinaryReader;
import shared.onyx.file.RandomAccessSource;
import shared.onyx.logging.Log2;

public class DbfReader
{
  private DbfHeader header          = new DbfHeader();
  private BinaryReader input;
  
  public DbfReader(RandomAccessSource input)
    throws IOException
  {
    this.input      = new BinaryReader(input);
    header.read(this.input);
  }
  
  /**
   * Fixed 32-byte table header (1+3+4+2+2+20 bytes), followed by 32-byte field descriptors that
   * end with a 0x0D terminator byte.
   */
  static class DbfHeader
  {
    public byte version;
    public byte[] lastUpdate;
    public int recordCount;
    public short headerLength;
    public short recordLength;
    public FieldDescriptor[] fields;
    /**
     * Maps each field name to its column position; with duplicate names the later put overwrites,
     * so the last column of that name wins.
     */
    public Hashtable fieldIndex = new Hashtable();

    public void read(BinaryReader input)
      throws IOException
    {
      version           = input.readBytes(1)[0];
      lastUpdate        = input.readBytes(3);
      recordCount       = input.readInt(false);
      headerLength      = input.readShort(false);
      recordLength      = input.readShort(false);
      //Skip reserved bytes
      input.skip(20);
      Vector fa     = new Vector();
      FieldDescriptor fd = null;
      // Stops only at a descriptor whose first byte is 0x0D; a short read throws from
      // FieldDescriptor.read instead.
      while(true)
      {
        fd = new FieldDescriptor();
        fd.read(input);
        
        if(fd.terminator == true)
          break;
          
        fa.addElement(fd);
      }
      fields = new FieldDescriptor[fa.size()];
      for(int i=0;i<fields.length;i++)
      {
        fields[i] = (FieldDescriptor)fa.elementAt(i);
        fieldIndex.put(fields[i].name,new Integer(i));
      }
      // headerLength counts from the file start, so with three fields the descriptors and
      // terminator end at 32+3*32+1=129; if headerLength is larger, the gap is skipped so that
      // record reading starts on the first record.
      long diff = headerLength-input.getPosition();
      if(diff > 0)
      {
        System.out.println("WARNING: Need to skip byted \""+diff+"\"");
        input.skip(diff);
      }
    }
  }

  /**
   * One column's layout (name, type letter, byte width, decimals) plus the decoding of that
   * column's bytes inside a record.
   */
  static class FieldDescriptor
  {
    public String name;
    public char type;
    public int length;
    public byte decimalCount;
    public boolean terminator;
    
    //Lazzy init
    private byte[] rawBytes; 
    /**
     * Allocated on the first readString2 call and reused for every later record, which works
     * because new String(char[]) copies the characters.
     */
    private char[] charBuffer;
    
    public void read(BinaryReader input)
      throws IOException
    {
      // The 11-byte name slot; the first byte is read alone so that a 0x0D terminator can be
      // detected without consuming more input.
      byte[] tmp = new byte[11];
      if(input.read(tmp,0,1) != 1)
        throw new RuntimeException("Failed reading 1st byte of FieldDescriptorRecord!");
      if(tmp[0] == 0x0D)
      {
        terminator      = true;
        return;
      }
      
      int bytesRead = input.read(tmp,1,tmp.length-1);
      if(bytesRead != tmp.length-1)
        throw new RuntimeException("Failed reading remaining byte of FieldDescriptorRecord read: "+bytesRead+" expected: "+(tmp.length-1));
      // trim removes the NUL padding of shorter names, because NUL sorts below the space
      // character.
      name    = bytesToString(tmp,null).trim();
      
      type    = (char)input.readByte();
      // Together with the 11 name bytes and the type, length and decimal bytes, these skips of 4
      // and 14 bytes make the descriptor exactly 32 bytes.
      input.skip(4);
      length  = input.readUnsignedByte();
      decimalCount  = input.readByte();
      input.skip(14);
    
    }
    
    Object readValue(BinaryReader input)
      throws IOException
    {
      // Dates ('D') are returned as their raw trimmed text, and any other type letter throws.
      switch(type)
      {
        case 'C':
          return readString2(input);
        case 'F':
        case 'N':  
          return readNumeric2(input);
        case 'L':  
          return readLogical(input);
        case 'D':
          return readDate(input);
      }
      throw new RuntimeException("Unsupported FieldType \""+type+"\"!");
    }
    private String readDate(BinaryReader input)
      throws IOException
    {
      return readString2(input);
    }
    private Object readNumeric2(BinaryReader input)
    {
      String val = null;
      try
      {
        val       = readString2(input);
        // decimalCount decides the result type: above zero gives Double, otherwise Integer (Long
        // beyond the int range), and the fallback value follows the same rule apart from Long.
        if(decimalCount > 0)
          return Double.valueOf(val);
        // Example with decimalCount 0: "12" gives Integer 12, while "3000000000" overflows
        // Integer.valueOf and becomes Long 3000000000.
        try
        {
          return Integer.valueOf(val);
        }
        catch(NumberFormatException nfe)
        {
          return Long.valueOf(val);
        }
      }
      catch(Exception e)
      {
        System.out.println("WARNING: readNumeric(\""+name+"\") val: \""+val+"\" - "+e.getMessage());
        // A blank field trims to "", which fails both Integer.valueOf and Long.valueOf, so it
        // reaches this handler and yields 0 or 0.0.
        if(decimalCount > 0)
          return new Double(.0);
        return new Integer(0);
      }
    }
    private Object readLogical(BinaryReader input)
    {
      byte val      = 0;
      boolean rc    = false;
      try
      {
        long pos      = input.getPosition();
        val           = input.readByte();
        // Only an uppercase 'T' in the first byte yields true; every other byte value gives false.
        if(val == 'T')
          rc            = true;
        // Consumes the rest of the field width so that the next field starts at the correct
        // offset.
        for(int i=1;i<length;i++)
          input.readByte();
      }
      catch(Exception e)
      {
        System.out.println("WARNING: readLogic(\""+name+"\") val: \""+val+"\" - "+e.getMessage());
        return false;
      }
      return rc;
    }
    private String readString2(BinaryReader input)
      throws IOException
    {
      if(rawBytes == null)
      {
        rawBytes    = new byte[length];
        charBuffer  = new char[length];
      }
      // Each value consumes exactly length bytes, and anything short of that throws.
      int bytesRead = input.read(rawBytes,0,rawBytes.length);
      if(bytesRead != rawBytes.length)
        throw new RuntimeException("readString("+name+") failed, read: "+bytesRead+" exp: "+rawBytes.length);
        
      return bytesToString(rawBytes,charBuffer).trim();
    }

    public String toString()
    {
      return "Name: \""+name+"\" "+type+" "+length+"."+decimalCount;
    }
    
    private static String bytesToString(byte[] bytes,char[] chars)
    {
      if(chars == null)
        chars = new char[bytes.length];
        
      for(int i=0;i<bytes.length;i++)
        chars[i] = (char)(bytes[i] & 0xFF);
      return new String(chars);
    }
  }
  
  /**
   * Returns null both when the record's first byte is 0x1A and when decoding fails (the error is
   * logged), so callers cannot tell these cases apart.
   */
  public DbfRecord readRecord()
  {
     try
     {
       DbfRecord record  = new DbfRecord(header);
       record.read(input);
       if(record.deleted == true)
         return null;
       return record;
     }
     catch(Exception e)
     {
       Log2.error("readNextRecord, pos:"+input.getPosition(),e);
     }
     return null;
  }
  
  /**
   * One decoded row whose values array runs parallel to header.fields.
   */
  public static class DbfRecord
  {
    private DbfHeader header;
    private Object[] values;
    boolean deleted;
    
    DbfRecord(DbfHeader header)
    {
      this.header     = header;
      this.values     = new Object[header.fields.length];
    }
    public String getFieldValue(int index)
    {
      // Throws NullPointerException if read has not filled this slot.
      return values[index].toString();
    }
    public int getFieldCount()
    {
      return header.fields.length;
    }
    public String getFieldName(int index)
    {
      return header.fields[index].name;
    }
    public String formatRecord(String lineSeparator)
    {
      StringBuffer rc   = new StringBuffer();
      int l             = getFieldCount();
      for(int i=0;i<l;i++)
      {
        rc.append(getFieldName(i));
        rc.append(": ");
        rc.append(getFieldValue(i));
        rc.append(lineSeparator);
      }
      return rc.toString();
    }
    public int indexOfField(String name)
    {
      Integer number  = (Integer)header.fieldIndex.get(name);
      if(number != null)
        return number.intValue();
      return -1;
    }
    public int requireFieldIndex(String name)
      throws Exception
    {
      int rc            = indexOfField(name);
      if(rc < 0)
        throw new Exception("Field not found \""+name+"\" available fields \""+fieldNames()+"\"");
      return rc;
    }
    
    void read(BinaryReader input)
      throws IOException
    {
      // A record is one marker byte followed by each field's width in order; 0x1A stops the read
      // with no values, and 0x20 or 0x2A continues.
      byte b = input.readByte();
      if(b == 0x1A)
      {
        deleted       = true;
        return;
      }
      if(b != 0x20 && b != 0x2A)
        throw new RuntimeException("Start record byte not found 0x20, current: "+b);
      for(int i=0;i<header.fields.length;i++)
        values[i] = header.fields[i].readValue(input);
    }
    private String fieldNames()
    {
      StringBuffer rc = new StringBuffer();
      for(int i=0;i<header.fields.length;i++)
      {
        if(rc.length() != 0)
          rc.append(",");
        rc.append(header.fields[i].name);
      }
      return rc.toString();
    }
    public String toString()
    {
      StringBuffer rc = new StringBuffer();
      for(int i=0;i<values.length;i++)
      {
        if(rc.length() != 0)
          rc.append(",");
        rc.append(values[i]);
      }
      return rc.toString();
    }
  }
}
