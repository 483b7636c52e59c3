/*
 * Builds SQL text as plain strings: DDL statements, INSERT, UPDATE and DELETE, and WHERE fragments
 * for bounding boxes, tile id ranges, IN lists and full-text MATCH. Most builders return an empty
 * string instead of throwing when the table or a required argument is null, while the drop
 * builders return null. Values are either inlined as literals through appendValue and escape, or
 * left as ? placeholders for the caller to bind, for example textually through bindArgs. It also
 * packs UUID collections into byte arrays and back, and maps column names to cursor indices for
 * ColumnIndex.
 */
package shared.onyx.db;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;

import shared.onyx.geo.BoundingBox;
import shared.onyx.geo.TileResult;
import shared.onyx.util.CollectionUtils;
import shared.onyx.util.DynamicArray;

// -----------------------------------------------------------------------------------------------
public class SqlBuilder
{
  // ---------------------------------------------------------------------------------------------
  private static void appendValues(StringBuilder sb, Object[] values, int start, int step, String delim, String sep)
  {
    // Writes every step-th value from start on, with the separator before each value after the
    // first; e.g. start 0, step 2, delim ' and sep ", " over {a,1,b,2} give 'a', 'b'.
    for(int i=start; i<values.length; i+=step)
    {
      if(i>start) sb.append(sep);
      appendValue(sb, values[i], delim);
    }     
  }

  // ---------------------------------------------------------------------------------------------
  private static void appendValue(StringBuilder sb, Object value, String delim)
  {
    // Null is written as two delimiters, an empty quoted literal, not SQL NULL.
    if(value==null)
    {
      sb.append(delim);
      sb.append(delim);
    }
    else if(value instanceof String)
    {
      sb.append(delim);
      sb.append(escape((String)value, delim));
      sb.append(delim);
    }
    else if( !(value instanceof Double || 
              value instanceof Integer ||
              value instanceof Long    ||
              value instanceof Float) )
    {
      sb.append(delim);
      sb.append(value.toString());
      sb.append(delim);
    }
    else
      sb.append(value.toString());
  }

  // ---------------------------------------------------------------------------------------------
  public static String escape(String value, String delim)
  {
    // Keeps an allowlist of characters: ASCII letters and digits, the umlauts and ß, space, CR,
    // LF, quote marks and some punctuation. Anything else, e.g. a tab, a slash or a backslash, is
    // dropped from the result.
    StringBuilder sb = new StringBuilder();
    
    char   c;
    int    pos;
    int    len = value.length();
    
    for(pos=0; pos<len; pos++) 
    {
      c=value.charAt(pos);
      if     ('a'  <= c && c  <= 'z' )     sb.append(c);
      else if('A'  <= c && c  <= 'Z' )     sb.append(c);
      else if('0'  <= c && c  <= '9' )     sb.append(c);
      else if('Ä' == c || c == 'ä')        sb.append(c);
      else if('Ü' == c || c == 'ü')        sb.append(c);
      else if('Ö' == c || c == 'ö')        sb.append(c);
      else if('@' == c)                    sb.append(c);
      else if(' ' == c)                    sb.append(c);
      else if('(' == c)                    sb.append(c);
      else if(')' == c)                    sb.append(c);
      else if('[' == c)                    sb.append(c);
      else if(']' == c)                    sb.append(c);
      else if('{' == c)                    sb.append(c);
      else if('}' == c)                    sb.append(c);
      else if('=' == c)                    sb.append(c);
      else if('ß' == c)                    sb.append(c);
      else if('.' == c)                    sb.append(c);
      else if('?' == c)                    sb.append(c);
      else if('!' == c)                    sb.append(c);
      else if('-' == c)                    sb.append(c);
      else if('_' == c)                    sb.append(c);
      else if(',' == c)                    sb.append(c);
      else if('<' == c)                    sb.append(c);
      else if('>' == c)                    sb.append(c);
      else if(':' == c)                    sb.append(c);
      else if(';' == c)                    sb.append(c);
      else if(',' == c)                    sb.append(c);
      else if('\r'== c)                    sb.append(c);
      else if('\n'== c)                    sb.append(c);
      else if(delim.charAt(0) == c)
      {
        // The delimiter is doubled when it is a single quote, as SQL expects, and is otherwise
        // preceded by a backslash; e.g. it's with delim ' becomes it''s.
        if('\'' == c)
        {
          sb.append(c);
          sb.append(c);
        }
        else
        {
          sb.append('\\');
          sb.append(c);
        }
      }
      else if('\'' == c)                   sb.append(c);
      else if('´' == c)                    sb.append(c);
      else if('`' == c)                    sb.append(c);
      else if('\"' == c)                   sb.append(c);
    }
    return sb.toString();
  }

  // ---------------------------------------------------------------------------------------------
  public static String createTable(String table, String [] columns, String [] types, boolean ifNotExist)
  {
    // Builds a plain table, without full-text search.
    return createTable(table, columns, types, ifNotExist, false);
  }
  
  // ---------------------------------------------------------------------------------------------
  public static String createTable(String table, String []columns, String []types, boolean ifNotExist, boolean full_text_search)
  {
    StringBuilder sb = new StringBuilder();
    // Needs at least one column and exactly one type per column; otherwise the result is an empty
    // string.
    if(table!=null && columns.length>0 && types.length==columns.length)
    {
      // With full_text_search the statement creates a virtual FTS3 table, e.g. CREATE VIRTUAL
      // TABLE t USING FTS3 (body TEXT );.
      sb.append(full_text_search?"CREATE VIRTUAL TABLE ":"CREATE TABLE ");
      if(ifNotExist) sb.append("IF NOT EXISTS ");
      sb.append(table);
      if(full_text_search) sb.append(" USING FTS3");
      
      sb.append(" (");
      for(int n=0; n<columns.length; n++)
      {
        sb
        .append(columns[n])
        .append(" ")
        .append(types[n])
        .append(", ");
      }
      // Removes only the trailing comma; the space stays before the closing parenthesis, e.g. (a
      // INTEGER, b TEXT );.
      sb
      .delete(sb.length()-2, sb.length()-1)
      .append(");");
    }
    return sb.toString();
  }

  // ---------------------------------------------------------------------------------------------
  public static String createIndex(String table, String []columns, String indexName, boolean ifNotExist)
  {
    StringBuilder sb = new StringBuilder();
    if(table!=null && columns!=null)
    {
      // Without an explicit name, the index is named from the table and its columns; see
      // indexName.
      if (indexName == null) 
        indexName = indexName(table, columns);
    
      sb.append("CREATE INDEX ");
      if(ifNotExist) sb.append("IF NOT EXISTS ");
      sb
      .append(indexName)
      .append(" ON ")
      .append(table)
      .append(" (");

      join(sb, columns, ",  ", 0);
      
      sb.append(");");
    }
    return sb.toString();
  }

  // ---------------------------------------------------------------------------------------------
  private static String indexName(String table, String []columns)
  {
    // E.g. table poi with columns lat and lng gives poi__lat_lng; the loop leaves a trailing
    // underscore, which deleteCharAt removes.
    StringBuilder sb = new StringBuilder();
    sb
    .append(table)
    .append("__");
    
    for(String c:columns)
    {
      sb
      .append(c)
      .append("_");
    }
    sb.deleteCharAt(sb.length()-1);
    return sb.toString();
  }

  // ---------------------------------------------------------------------------------------------
  public static String dropIndex(String indexName, boolean ifExist)
  {
    // A null name gives null instead of a statement.
    return indexName==null ? null :
    new StringBuilder()
    .append("DROP INDEX ")
    .append(ifExist ? "IF EXISTS " : "")
    .append(indexName)
    .append(";")
    .toString();
  }
  
  // ---------------------------------------------------------------------------------------------
  public static String dropTable(String table, boolean ifExist)
  {
    return table==null ? null :
    new StringBuilder()
    .append("DROP TABLE ")
    .append(ifExist ? "IF EXISTS " : "")
    .append(table)
    .append(";")
    .toString();
  }

  // ---------------------------------------------------------------------------------------------
  public static void joinSet(StringBuilder sb, Set<String> set, String sep, int start)
  {
    // Appends every element followed by sep, then removes the final sep; the order follows the
    // set's iterator.
    Iterator<String> iter = set.iterator();
    while(iter.hasNext())
      sb.append(iter.next()+sep);
    if(sb.length()>=sep.length())
      sb.delete(sb.length()-sep.length(), sb.length());
  }
  
  // ---------------------------------------------------------------------------------------------
  public static void join(StringBuilder sb, String []strings, String sep, int start)
  {
    // Joins from index start on and trims the last separator; e.g. {a,b,c} with sep "," and start
    // 1 give b,c.
    for(; start<strings.length; start++)
    sb.append(strings[start]+sep);
    if(sb.length()>=sep.length())
    sb.delete(sb.length()-sep.length(), sb.length());
  }
  
  // ---------------------------------------------------------------------------------------------
  public static void join(StringBuilder sb, String []strings)
  {
    join(sb, strings, ",", 0);
  }
  
  // ---------------------------------------------------------------------------------------------
  public static void joinRepeated(StringBuilder sb, String string, int times, String sep)
  {
    // E.g. ? three times with ",  " gives ?,  ?,  ?.
    for(int n=0; n<times; n++)
      sb.append(string+sep);
    if(sb.length()>=sep.length())
      sb.delete(sb.length()-sep.length(), sb.length());
  }

  // ---------------------------------------------------------------------------------------------
  public static String insert(String table, String[] columns, Object[] values)
  {
    StringBuilder sb = new StringBuilder();
    // Values are inlined as literals, so each one must line up with the column at the same
    // position; mismatched lengths give an empty string.
    if(table!=null && columns.length>0 && values.length==columns.length)
    {
      sb
      .append("INSERT INTO ")
      .append(table)
      .append(" (");
      
      join(sb, columns, ", ", 0);
      
      sb.append(") VALUES (");
      // Strings are escaped and single-quoted while numbers go in bare, e.g. INSERT INTO t (a, b)
      // VALUES ('x', 5);.
      appendValues(sb, values, 0, 1, "'", ", ");
      sb.append(");");
    }
    return sb.toString();
  }

  // ---------------------------------------------------------------------------------------------
  public static String insert(String table, ReadableValues values)
  {
    StringBuilder sb = new StringBuilder();
    if (table != null) 
    {
      sb
      .append("INSERT INTO ")
      .append(table)
      .append(" (");
      // The column list and the placeholder count come from the same values, and the ? marks carry
      // no names, so values have to be bound in this keySet iteration order.
      joinSet(sb, values.keySet(), ", ", 0);
      sb.append(") VALUES (");

      joinRepeated(sb, "?", values.size(), ",  ");
      sb.append(");");
    }
    return sb.toString();
  }

  // ---------------------------------------------------------------------------------------------
  // UPDATE table_name
  // SET column1=value, column2=value,...
  // WHERE some_column=some_value 
  public static String update(String table, ReadableValues values, String where) 
  {
    StringBuilder sb = new StringBuilder();
    // A null where gives no statement; an empty where gives an UPDATE without a WHERE clause,
    // which touches every row.
    if(table!=null && values.size()>0 && where != null)
    {
      sb
      .append("UPDATE ")
      .append(table)
      .append(" SET ");
      
      Iterator<String> iter = values.keySet().iterator();
      while(iter.hasNext())
        sb.append(iter.next()+"=?, ");
      
      // Drops the last comma but keeps its space, e.g. UPDATE t SET a=?, b=?  WHERE id=1;.
      sb.delete(sb.length()-2, sb.length()-1);
      
      if(where != null && where.length() > 0)
      {
        sb
        .append(" WHERE ")
        .append(where);
      }
      sb.append(";");
    }
    return sb.toString();
  }

  // ---------------------------------------------------------------------------------------------
  public static String delete(String table, String where)
  {
    StringBuilder sb = new StringBuilder();
    // where is appended verbatim; a null where gives an empty string instead of an unconditional
    // DELETE.
    if(table !=null && where != null)
    {
      sb
      .append("DELETE FROM ")
      .append(table)
      .append(" WHERE ")
      .append(where)
      .append(";");
    }
    return sb.toString();
  }

  // ---------------------------------------------------------------------------------------------
  public static String rangeFilter(String lat, String lng, BoundingBox range)
  {
    StringBuilder sb = new StringBuilder();
    if(lat != null && lng != null &&  range != null)
    {
      // Each axis normally tests min <= value <= max with AND. When the box wraps (south above
      // north, or west above east), OR is used so values on both sides of the wrap match; e.g.
      // west 170 and east -170 test lng >= 170 OR lng <= -170.
      sb
      .append   ("( (")
      .append   (lat)
      .append   (" >= ")
      .append   (range.getSouth())
      .append   (range.getSouth() <= range.getNorth() ? " AND " : " OR ")
      .append   (lat)
      .append   (" <= ")
      .append   (range.getNorth())
      .append   (") AND (")
      .append   (lng)
      .append   (" >= ")
      .append   (range.getWest())
      .append   (range.getWest() <= range.getEast() ? " AND " : " OR ")
      .append   (lng)
      .append   (" <= ")
      .append   (range.getEast())
      .append   (") )");
    }
    return sb.toString();
  }

  // ---------------------------------------------------------------------------------------------
  public static String idFilter(String idColumn, TileResult result)
  {
    StringBuilder sb = new StringBuilder();
    if(idColumn != null && result != null)
    {
      sb.append("(");
      // Each tile id becomes idColumn=id, or, when spanCount is non-zero, a BETWEEN from id to
      // id+spanCount; BETWEEN includes both ends, so id 10 with spanCount 3 covers 10 to 13.
      for(long id : result.tileIds)
      {
        if ( result.spanCount == 0 ) 
        {
          sb
          .append(idColumn)
          .append("=")
          .append(id);
        }
        else 
        {
          sb
          .append("(")
          .append   (idColumn)
          .append   (" BETWEEN ")
          .append   (id)
          .append   (" AND ")
          .append   (id+result.spanCount)
          .append   (")");
        }
        sb.append(" OR ");
      }
      // Cuts the last " OR" but keeps its trailing space, e.g. ids 5 and 9 with spanCount 0 give
      // (id=5 OR id=9 ); with no ids the length is 1, so the result is ().
      if(sb.length()>1)
        sb.delete(sb.length()-4, sb.length()-1);
      sb.append(")");
    }
    return sb.toString();
  }

  // ---------------------------------------------------------------------------------------------
  public static String idsFilter(String idColumn, DynamicArray<TileResult> results)
  {
    StringBuilder sb = new StringBuilder();
    if(idColumn != null && results != null)
    {
      sb.append("(");
      // ORs together the parenthesized filter of each TileResult and trims the last OR the same
      // way; an empty array gives ().
      for(TileResult r:results)
      {
        sb
        .append(idFilter(idColumn, r))
        .append(" OR ");
      }
      if(sb.length()>1)
        sb.delete(sb.length()-4, sb.length()-1);
      sb.append(")");
    }
    return sb.toString();
  }

  // ---------------------------------------------------------------------------------------------
  public static Object match(String column, String match)
  {
    StringBuilder sb = new StringBuilder();
    if(column != null && match != null)
    {
      // Only single quotes are doubled and the text otherwise reaches MATCH unchanged, e.g. rock'n
      // gives body MATCH 'rock''n'.
      sb
      .append(column)
      .append(" MATCH '")
      .append(match.replace("'", "''"))
      .append("'");
    }
    return sb.toString();
  }

  // ---------------------------------------------------------------------------------------------
  public static String bindArgs(String sql, String [] args)
  {
    StringBuilder sb = new StringBuilder(sql != null ? sql : "");
    if ( sql != null )
    {
      // Replaces ? marks from left to right with args in order, resuming the search after the
      // inserted text so that a ? inside an argument is not replaced. Leftover args or ? marks
      // stay as they are; e.g. a=? AND b=? with {1, 'x'} gives a=1 AND b='x'. Arguments go in raw,
      // so callers must quote and escape them, as bindArg does.
      for(int p=sb.indexOf("?",0),n=0; p>=0 && n<args.length;n++)
      {
        sb.replace(p, p+1, args[n]);
        p=sb.indexOf("?", p+args[n].length());
      }
    }
    return sb.toString();
  }

  // ---------------------------------------------------------------------------------------------
  public static String bindArg(String sql, String arg)
  {
    // Quotes one argument and doubles its single quotes, e.g. it's becomes 'it''s'; a null arg
    // becomes the text 'null' through String.valueOf.
    return bindArgs(sql, new String[]{"'"+String.valueOf(arg).replace("'", "''")+"'"});
  }

  // ---------------------------------------------------------------------------------------------
  public static byte[] toBytes(Collection<UUID> ids) throws IOException
  {
    // A null or empty collection gives null, not an empty array.
    byte[] bytes = null;
    
    if(ids != null && ids.size() > 0)
    {
      // Each UUID takes 16 bytes, the most significant long and then the least, written big-endian
      // by DataOutputStream, so the array is 16 times the count long.
      final ByteArrayOutputStream buffer = new ByteArrayOutputStream(
          ids.size() * (8 + 8));

      final DataOutputStream output = new DataOutputStream(buffer);
      
      for (UUID id : ids) {
        output.writeLong(id.getMostSignificantBits());
        output.writeLong(id.getLeastSignificantBits());
      }
      
      output.flush();
      bytes = buffer.toByteArray();
    }
    return bytes;
  }

  // ---------------------------------------------------------------------------------------------
  public static HashSet<UUID> fromBytes(byte[] data) throws IOException
  {
    // Reads 16-byte pairs until no bytes remain; a length that is not a multiple of 16 makes
    // readLong throw EOFException. Duplicate UUIDs collapse in the set, and null or empty input
    // gives an empty set.
    final HashSet<UUID> set = new HashSet<UUID>();
    
    if( data != null && data.length > 0)
    {
      final DataInputStream input = new DataInputStream(new ByteArrayInputStream(
          data));
  
      while (input.available() > 0) 
      {
        long most = input.readLong();
        long least = input.readLong();
  
        final UUID id = new UUID(most, least);
        set.add(id);
      }
    }
    return set;
  }

  // ---------------------------------------------------------------------------------------------
  public static String inFilter(String column, DynamicArray<Integer> in)
  {
    StringBuilder sb = new StringBuilder();
    // A null or empty list gives an empty string rather than IN (); e.g. {3,7} gives col IN (3,7).
    if(column != null && in != null && in.size() > 0)
    {
      sb
      .append(column)
      .append(" IN (");
      
      for(Integer id:in)
        sb
        .append(id.intValue())
        .append(",");
      
      // Removes the last comma before closing the list.
      sb
      .delete(sb.length()-1, sb.length())
      .append(")");
    }
    return sb.toString();
  }

  // ---------------------------------------------------------------------------------------------
  public static int columnIndex(Database db, RowCursor cursor, String name)
  {
    // The result is the name's position plus one plus db.columnBase(). ColumnIndex treats a negative
    // result as not found.
    String [] names = cursor.getColumnNames();
    int i = CollectionUtils.indexOfString(names, name);
    return 1 + i + db.columnBase();
  }

}
