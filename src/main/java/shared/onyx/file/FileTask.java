/*
 * Wraps one file operation in a reusable task: execute3 opens the path as a resource, a pack entry
 * or a file connection, chosen by the path and mode, hands the resulting input or output stream to
 * the subclass's process method, and then closes, deletes or renames the file as the mode
 * requires. The low byte of mode is the Connector access mode, and the values 1027, 259 and 515
 * add read-then-delete, create-if-absent and append. Static helpers built on FileConnection check,
 * list, create, delete, rename and recursively copy files and directories, reporting through an
 * optional ProgressListener. Several helpers run short anonymous subclasses to copy, compare or
 * read whole files. Static counters, a copy buffer and a two-generation path cache are kept across
 * calls and are shared by all tasks.
 */
package shared.onyx.file;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

import onyx.resource.Resources;

import shared.onyx.langjava.StringTable;
import shared.onyx.logging.Log2;
import shared.onyx.util.Comparer;
import shared.onyx.util.DelimitedTokenizer;
import shared.onyx.util.DynamicArray;
import shared.onyx.util.FormatException;
import shared.onyx.util.ObjectList;
import shared.onyx.util.StringUtil;
import shared.onyx.util.Task2;

/**
 * Subclasses supply only process; a task is set up through its public fields and the optional
 * useTemporary before execute3 runs, and execute3 fills connection on the way.
 */
public abstract class FileTask implements Task2
{
	/**
	 * Thrown by copyStreamWithProgress when its listener asks to stop, with the user-cancel text
	 * from StringTable as its message.
	 */
	public static class CancelledException extends Exception
	{
		public CancelledException()
		{
			super(StringTable.canceledByUser);
		}
	}
	
	/**
	 * Running count of deleted entries or copied files; deleteFiles and copyTree reset it, and a
	 * progress message goes out on every tenth entry.
	 */
	private static int _processedCount;

	/**
	 * 4 KB buffer that exists only while copyTree runs; copyEntry reads every file through it, and
	 * copyTree sets it back to null at the end.
	 */
	private static byte[] _readBuffer;
	
	/**
	 * Number of entries rememberEntry has stored in the current cycle, counting from 0 up to 600.
	 */
	public static int _cacheAge;

	/**
	 * Generation filled by the first 300 rememberEntry calls of a cycle, keyed by lowercased path
	 * with Boolean.TRUE or Boolean.FALSE.
	 */
	public static Hashtable _newCache= new Hashtable(301);

	/**
	 * Generation filled by calls 301 to 600; it becomes _newCache when the cycle restarts.
	 */
	public static Hashtable _oldCache= new Hashtable(301);
	
	/**
	 * When set, execute3 opens path plus ".temp" and, once done, renames that file to the plain
	 * file name of path.
	 */
	private boolean _useTemp;
	
	/**
	 * Orders any objects by the String order of their toString values.
	 */
	public static Comparer _ascendingComparator= new Comparer()
	{
		@Override
		public int compare(Object a, Object b)
		{
			return a.toString().compareTo(b.toString());
		}
	};
	
	/**
	 * Same comparison with the operands swapped, which gives descending order.
	 */
	public static Comparer _descendingComparator= new Comparer()
	{
		@Override
		public int compare(Object a, Object b)
		{
			String sb= a.toString();
			
			return b.toString().compareTo(sb);
		}
	};
	
	/**
	 * Receives status text from deleteFiles, copyTree and copyEntry; isCancelled is polled between
	 * entries and between copy chunks, and close is called when deleteFiles or copyTree ends, on
	 * failure too.
	 */
	public static interface ProgressListener
	{
		public void showMessage(String message);
		
		public void showTitledMessage(String title, String message);
		
		public boolean isCancelled();
		
		public void close();
	}	
	/**
	 * Only bit 0 is read: when it is set, a missing file makes openInputStream return null instead
	 * of throwing.
	 */
	public int flags;
	
	/**
	 * When true, a path containing ".pk" is read through PackLoader rather than a connection.
	 */
	public boolean usePackLookup= true;
	
	public String path;
	
	/**
	 * Low byte is passed to Connector.open; the full value picks the case in execute3.
	 */
	public int mode;
	
	public Object argument;
	
	/**
	 * Opened by execute3 only in READ_WRITE mode or for plain file paths; it stays null for "res:"
	 * and pack paths, which sends openInputStream to resources or packs.
	 */
	Connection connection;
	
	public FileTask(String path) 
	{
		this(path, Connector.READ);
	}
	
	public FileTask(String path, int mode) 
	{
		this(path, mode, null);
	}
	
	public FileTask(String path, int mode, Object argument)
	{
		this.path= path;
		
		this.mode= mode;
		
		this.argument= argument;
	}
	
	/**
	 * Returns this so the call can be chained onto the constructor.
	 */
	public FileTask useTemporary()
	{
		_useTemp= true;
		
		return this;
	}
	
	/**
	 * Task2 entry point that logs any failure together with the path instead of passing it on.
	 */
	@Override
	public void run() 
	{
		try 
		{
			execute3();
		} 
		catch (Throwable t) 
		{
			Log2.error("FILE_IO Error " + t + " " + path);
		}
	}
	
	private FileConnection asFileConnection()
	{
		return connection instanceof FileConnection ? (FileConnection) connection : null;
	}
	
	/**
	 * Returns 0 for resources, packs and non-file connections, because only a FileConnection
	 * reports a size.
	 */
	public long getSize()
	{
		FileConnection fc= asFileConnection();
		
		return fc == null ? 0 : fc.fileSize();
	}
	
	/**
	 * Source depends on whether execute3 opened a connection: without one the stream comes from a
	 * pack or the resource loader, with one it comes from the connection after a presence check.
	 */
	private InputStream openInputStream(boolean usePacks) throws IOException
	{
		InputStream sis= null;

		if (this.connection == null)
		{
			// Pack lookup needs both the caller's archive decision and the per-task switch; the
			// returned stream is taken to be a ConnectionStream, and an ended one counts as not
			// found.
			if (usePacks && this.usePackLookup)
			{
				sis= PackLoader.open(this.path, null, 10);
				
				if (sis == null || ((ConnectionStream) sis).isEnded())
				{
					throw new IOException("File not found \"" + this.path + "\"!");
				}
			}
			else
			{
				sis= Resources.openResource(this.path);
			}
			
			if (sis == null)
			{
				throw new IllegalArgumentException(StringUtil.fillPlaceholders(StringTable.errorOpenFile + " (istream == null)", new String []{this.path}));
			}
		}
		else
		{
			// An HttpConnection always counts as present, so it is opened without a file check.
			if (isPresentAt(this.path, this.connection))
			{ 
				if (this.connection instanceof FileConnection)
				{
					sis= ((FileConnection) this.connection).openInputStream();
				}
				else
				{
					sis= ((javax.microedition.io.InputConnection) this.connection).openInputStream();
				}
			}
			else
			{
				// flag bit 0 marks the file as optional
				if ((flags & 1) == 0)
				{
					throw new IllegalArgumentException(StringUtil.fillPlaceholders(StringTable.errorOpenFile + " (!exists)", new String []{this.path}));
				}
				
				return null;
			}
		}
		
		return sis;
	}
	
	/**
	 * Control runs in a fixed order: classify the path, open the connection if needed, open
	 * streams by mode, call process once, close the streams, then call onFinish, delete or rename,
	 * close the connection and record the path in the cache.
	 */
	public void execute3() 
	{
		InputStream is= null;

		OutputStream os= null;

		FileConnection fc= null;

		boolean isResource;

		boolean isArchive= false;
		
		try
		{
			try 
			{
				isResource= this.path.startsWith("res:");

				// A "res:" path is never treated as an archive, even when it contains ".pk".
				isArchive= this.usePackLookup && !isResource && this.path.indexOf(".pk") != -1;

				// Resource and pack reads need no connection; READ_WRITE always opens one, even
				// for a "res:" path.
				if (this.mode == Connector.READ_WRITE || !isResource && !isArchive)
				{
					// Masking keeps only the access mode, so 1027 & 255 gives 3, which is
					// Connector.READ_WRITE.
					this.connection = Connector.open(_useTemp ? this.path + ".temp" : this.path, this.mode & 255);
				}

				fc= asFileConnection();

				// the low byte is the connector mode, the higher bits select the action
				switch (this.mode) 
				{
					case Connector.READ:
					{
						is= openInputStream(isArchive);
		
						break;
					}
					case Connector.READ_WRITE:
					{
						// Existing content is replaced by deleting and recreating the file; a
						// failed delete is only printed.
						if (fc != null)
						{
							if (isPresentAt(this.path, fc))
							{
								try
								{
									fc.delete();
								}
								catch (Exception e)
								{
									System.out.println("Delete failed? " + e);
								}
							}
							
							fc.create();
							
							os= fc.openOutputStream();
						}
		
						break;
					}
					case 1027: 
					{
						// read, then delete the file when finished
						is= openInputStream(isArchive);

						break;
					}
					case 259: 
					{
						// create only if the file does not exist yet
						if (fc != null)
						{
							if (isPresentAt(this.path, fc))
							{
								fc.close();
								// The outer finally block still runs, while process is skipped, so
								// an existing file is left untouched.
								return; 
							}
							else
							{
								fc.create();
								
								os= fc.openOutputStream();
							}
						}

						break;
					}
					case 515: 
					{
						// append
						if (fc != null)
						{
							if (!isPresentAt(this.path, fc))
							{
								fc.create();
								
								os= fc.openOutputStream();
							}
							else
							{
								// Opening at the current size makes every write go after the
								// existing bytes.
								os= fc.openOutputStream(fc.fileSize()); 
							}
						}

						break;
					}
				}

				// In read modes os is null, and in write modes is is null; in READ mode is is also
				// null when an optional file is missing.
				this.process(is, os, this.argument);
			} 
			catch (Exception e) 
			{
				// Printed here and rethrown, so the finally block below still closes everything.
				e.printStackTrace();
				
				throw e;
			} 
			finally 
			{
				try 
				{
					// Streams are closed before the connection so pending output is flushed into
					// the file first.
					if (is != null) is.close();
					
					if (os != null) 
					{ 
						os.flush(); 
						os.close(); 
					}
				}
				finally
				{
					if (fc != null)
					{
						// onFinish sees the connection after the streams are closed but before any
						// delete, rename or close.
						onFinish(fc);

						if (this.mode == 1027)
						{
							fc.delete();
						}
						
						if (_useTemp)
						{
							// Renames the ".temp" file to the last path segment of path, which
							// replaces the temporary suffix.
							fc.rename(getFileName(this.path));
						}
						
						fc.close();
						
						rememberEntry(this.path.toLowerCase(), true);
					}
				}
			}
		}
		catch (Throwable t)
		{
			// Checked exceptions escape here without a throws clause.
			throw rethrowUnchecked(t);
		}
	}
	
	/**
	 * Hook for subclasses that runs only when a FileConnection was used; it does nothing by
	 * default.
	 */
	protected void onFinish(FileConnection fc)
	{
		
	}	
	
	/**
	 * Example: "a/b/" becomes "a/b" and then "a".
	 */
	public static String normalizedParent(String path)
	{
		return getParentPath(StringUtil.stripTrailingSlash(path));
	}
	
	public static String getRootName(String path)
	{
		int pos;
		
		if (path.startsWith("file:///")) path= path.substring(8);
		
		if (path.startsWith("file://")) path= path.substring(7);
		else
		if (path.startsWith("file:/")) path= path.substring(6);
		
		pos= path.indexOf("/", 1);
		
		if (pos >= 0)
		{
			path= path.substring(path.startsWith("/") ? 1 : 0, pos);
		}
		
		return path;
	}

	/**
	 * Called once per execute3 with the streams opened for the mode; the task closes them
	 * afterwards, so an implementation need not.
	 */
	protected abstract void process(InputStream is, OutputStream os, Object argument);

	/**
	 * Runs the task here; failures leave as from execute3.
	 */
	@Override
	public void execute() 
	{
		execute3();
	}
	
	/**
	 * Splits at the last slash, lists the folder including hidden entries, and returns the first
	 * entry whose name contains the wanted name as a substring, so "log" also matches
	 * "catalog.txt"; any failure or no match gives null.
	 */
	public static String findFileByName(String path)
	{
		FileConnection fc= null;
		
		String name;
		
		int sep;
		
		try
		{
			sep= path.lastIndexOf('/');
			
			if (sep != -1)
			{
				name= path.substring(sep + 1);
				
				path= path.substring(0, sep);
			}
			else
			{
				name= path;
			}
			
			fc= (FileConnection) Connector.open(path);
			
			if (fc.isDirectory())
			{
				Enumeration<String> enumeration= fc.list("*", true);
				
				while (enumeration.hasMoreElements())
				{
					String entry= enumeration.nextElement();
					
					if (entry.contains(name))
					{
						return StringUtil.ensureTrailingSlash(path) + entry;
					}
				}
			}
		}
		catch (Exception e)
		{
			
		}
		finally
		{
			try
			{
				if (fc != null) fc.close();
			}
			catch (Exception e)
			{
				
			}
		}		
		
		return null;
	}
	
	/**
	 * A null path counts as absent instead of failing.
	 */
	public static boolean existsNonNull(String path)
	{
		return path == null ? false : isPresentAt(path, null);
	}
	
	public static boolean isPresentAt(String path, Connection connection)
	{
		return isPresentOn(path, connection);
	}
	
	/**
	 * Returns 0 for a missing file and on any error, so a missing file cannot be told apart from
	 * an empty one.
	 */
	public static long getFileSize(String path)
	{
		FileConnection fc= null;
		
		long size= 0;
		
		try
		{
			fc= (FileConnection) Connector.open(path);
			
			if (fc.exists())
			{
				size= fc.fileSize();
			}
		}
		catch (Exception e)
		{
			
		}
		finally
		{
			try
			{
				if (fc != null) fc.close();
			}
			catch (Exception e)
			{
				
			}
		}		
		
		return size;
	}
	
	/**
	 * Returns false when the path cannot be opened or listed.
	 */
	public static boolean hasChildren(String path)
	{
		FileConnection fc= null;
		
		boolean hasChildren= false;
		
		try
		{
			hasChildren= (fc= (FileConnection) Connector.open(path)).list().hasMoreElements();
		}
		catch (Exception e)
		{
			
		}
		finally
		{
			try
			{
				if (fc != null) fc.close();
			}
			catch (Exception e)
			{
				
			}
		}		
		
		return hasChildren;
	}
	
	public static boolean exists(String path)
	{
		return checkEntry(path, null, false);
	}
	
	public static boolean isDirectory(String path)
	{
		return checkEntry(path, null, true);
	}
	
	public static boolean isPresentOn(String path, Connection connection)
	{
		return checkEntry(path, connection, false);
	}
	
	/**
	 * Reuses a passed FileConnection and leaves it open, opens its own connection by path for any
	 * other kind, and reports false on any exception; with isDirectory set, a path counts only if
	 * it exists and is a directory.
	 */
	private static boolean checkEntry(String path, Connection connection, boolean isDirectory)
	{
		FileConnection fc= null;

		boolean closeConnection;
		
		boolean isPresent= false;

		if (connection instanceof javax.microedition.io.HttpConnection)
		{
			return true;
		}
		
		fc= connection instanceof FileConnection ? (FileConnection) connection : null;
		
		// only a connection opened here is closed here
		closeConnection= fc == null;
		
		try
		{
			if (closeConnection) fc= (FileConnection) Connector.open(path);
				
			if ((isPresent= fc.exists()) && isDirectory)
			{
				isPresent= fc.isDirectory();
			}
		}
		catch (Exception e)
		{
			
		}
		finally
		{
			if (closeConnection && fc != null) try
			{
				fc.close();
			}
			catch (Exception ex2)
			{
				
			}			
		}
		
		return isPresent;
	}

	// Remembers a path in a two-generation cache; after 600 entries the first generation is discarded.
	private static void rememberEntry(String path, boolean exists)
	{
		// Example: calls 1 to 300 fill _newCache and calls 301 to 600 fill _oldCache; call 601
		// finds _cacheAge at 600, promotes _oldCache, and stores its entry without counting it, so
		// the next call starts again at 1.
		if (_cacheAge < 300)
		{
			_cacheAge++;
			
			if (exists)
			{
				_newCache.put(path, Boolean.TRUE);
			}
			else
			{
				_newCache.put(path, Boolean.FALSE);
			}
		}
		else if (_cacheAge < 600)
		{
			_cacheAge++;
			
			if (exists)
			{
				_oldCache.put(path, Boolean.TRUE);
			}
			else
			{
				_oldCache.put(path, Boolean.FALSE);
			}
		}
		else
		{
			_cacheAge= 0;
			
			_newCache= _oldCache;
			
			_oldCache= new Hashtable(301);

			if (exists)
			{
				_newCache.put(path, Boolean.TRUE);
			}
			else
			{
				_newCache.put(path, Boolean.FALSE);
			}
		}
	}
	
	/**
	 * Any error, including a failed delete, is ignored.
	 */
	public static void deleteIfExists(String path)
	{
		try 
		{
			if (existsNonNull(path))
			{
				delete(path);
			}
		} 
		catch (Exception e) 
		{
		}
	}
	
	public static void delete(String path)
	{
		FileTask.deleteFile(path, null);
	}

	/**
	 * _cacheAge is left as it is, so the next rememberEntry continues the current cycle.
	 */
	public static void clearCaches()
	{
		_newCache.clear();
		_oldCache.clear();
	}
	
	public static void collectFiles(String path, DynamicArray<String> files, String filter) throws IOException
	{
		collectFilesFiltered(path, files, filter, null);
	}
	
	/**
	 * Entries come back as the folder path plus a slash plus the listed name; when filter has no
	 * '*', the full path must also contain filter, and any path containing exclude is dropped. A
	 * missing folder adds nothing, and failing to open it throws IOException.
	 */
	public static void collectFilesFiltered(String path, DynamicArray<String> files, String filter, String exclude) throws IOException
	{
		FileConnection fc= (FileConnection) Connector.open(path);

		try
		{
			if (fc.exists())
			{
				Enumeration entries= fc.list(filter, true);
				
				if (entries != null)
				{
					while (entries.hasMoreElements())
					{
						String entry= (String) entries.nextElement();
							
						entry= StringUtil.ensureTrailingSlash(path) + entry;
						
						boolean match= filter == null || filter.indexOf('*') != -1 || entry.indexOf(filter) != -1;
						
						if (match)
						{
							if (exclude == null)
							{
								files.append(entry);
							}
							else if (entry.indexOf(exclude) == -1)
							{
								files.append(entry);
							}
						}
					}
				}				
			}
		}
		finally
		{
			fc.close();
		}
	}
	
	/**
	 * Resets the counters and empties both caches before deleting, and closes the listener in the
	 * finally block whether or not the deletes succeed.
	 */
	public static void deleteFiles(String []paths, ProgressListener listener)
	{
		try
		{
			if (paths == null || paths.length == 0) return;
			
			if (listener != null)
			{ 
				listener.showTitledMessage("Dateien", "Dateien löschen");
				
				Thread.sleep(500);
			}
			
			_processedCount= _cacheAge= 0;
			
			clearCaches();
			
			for (int i= 0; i < paths.length; i++)
			{
				// Null paths and paths of length 0 or 1 are skipped.
				if (paths[i] != null && paths[i].length() > 1)
				{
					deleteEntry(paths[i], true, listener);
				}
			}
		}
		catch (Throwable t)
		{
			throw rethrowUnchecked(t);
		}
		finally
		{
			if (listener != null) listener.close();
		}
	}
	
	public static void deleteFile(String path, ProgressListener listener)
	{
		deleteFiles(new String [] {path}, listener);
	}
	
	/**
	 * Only paths with a ':' are handled; it recurses up to the first existing ancestor, then
	 * creates each missing level from the top down on the way back.
	 */
	public static void createDirectories(String path)
	{
		if (path != null && path.indexOf(':') != -1)
		{
			if (existsNonNull(StringUtil.ensureTrailingSlash(path)))
			{
				return;
			}
			
			createDirectories(FileTask.getParentPath(path));

			createDirectory(StringUtil.ensureTrailingSlash(path));
		}
	}
	
	/**
	 * Only the top-level call checks existence; children found by listing, hidden ones included,
	 * are removed first, so a directory is empty by the time it is deleted.
	 */
	private static void deleteEntry(String path, boolean checkExists, ProgressListener listener)
	{
		try
		{
			FileConnection fc;

			fc= (FileConnection) Connector.open(path, Connector.READ_WRITE);

			try
			{
				if (checkExists && !fc.exists())
				{
					throw new FormatException(StringTable.errorFileNotFound, path);
				}
				
				if (fc.isDirectory())
				{
					Enumeration<String> enumeration= fc.list("*", true);
					
					while (enumeration.hasMoreElements())
					{
						String url= enumeration.nextElement();
						
						deleteEntry(fc.getURL() + url, false, listener);
					}
				}
				
				// A cancel stops the delete of this entry but not the child deletes already done.
				if (listener != null && listener.isCancelled()) return;
				
				fc.delete();
				
				_processedCount++;
				
				if (_processedCount % 10 == 0 && listener != null)
				{
					listener.showMessage(" gelöscht:" + _processedCount);
				}
			}
			finally
			{
				if (fc != null) fc.close();
			}
		}
		catch (Throwable t)
		{
			throw rethrowUnchecked(t);
		}
	}

	/**
	 * Creates every level of the target path first, then copies source into target with copyEntry;
	 * a null or empty source or target does nothing.
	 */
	public static void copyTree(String source, String target, String excludePrefix, ProgressListener listener)
	{
		try
		{
			if (source == null || source.length() == 0 || target == null || target.length() == 0) return;
			
			if (listener != null)
			{
				listener.showTitledMessage("Dateien", "Dateien kopieren");
			}
			
			DelimitedTokenizer dt= new DelimitedTokenizer(target, "/");
			
			String path= "";
			
			FileConnection fc;
			
			// create all directories of the target path, skipping the root part
			while (dt.hasMoreTokens())
			{
				path += dt.next() + "/";
				
				// A prefix ending in ":/" is not created as a directory; "//" is appended to it
				// instead.
				if (!path.endsWith(":/"))
				{
					fc= (FileConnection) Connector.open(path, Connector.READ_WRITE);
					
					try
					{
						if (!fc.exists())
						{
							fc.mkdir();
						}
					}
					finally
					{
						fc.close();
					}
					
					continue;
				}
				
				path += "//"; 
			}
			
			_processedCount= 0;
			
			_readBuffer= new byte[1024 * 4];
			
			// copyEntry takes both connections and closes them on every path.
			copyEntry((FileConnection) Connector.open(source, Connector.READ), 
					  (FileConnection) Connector.open(target, Connector.READ_WRITE),
					    excludePrefix, listener);
		}
		catch (Throwable t) 
		{
			throw rethrowUnchecked(t);
		}
		finally
		{
			_readBuffer= null;
			
			if (listener != null) listener.close();
		}
	}

	/**
	 * Closes source and target before returning or throwing; files replace any existing target,
	 * and directories are merged, with each child that does not start with excludePrefix copied
	 * through fresh connections.
	 */
	private static void copyEntry(FileConnection source, FileConnection target, String excludePrefix, ProgressListener listener) throws IOException
	{
		if (listener != null && listener.isCancelled())
		{
			closeQuietly(target);
			closeQuietly(source);
			return;
		}
		
		if (!source.exists())
		{
			closeQuietly(target);
			closeQuietly(source);
			throw new IOException("copyFiles: Can not find source: " + source.getPath() + ".");
		}
		
		if (!source.canRead())
		{
			closeQuietly(target);
			closeQuietly(source);
			throw new IOException("copyFiles: No right to source: " + source.getPath() + ".");
		}
		
		if (!source.isDirectory()) 
		{
			InputStream is= null;
			
			OutputStream os= null;
			
			try
			{			     
				if (target.exists())
				{
					target.delete();
				}
				
				target.create();
	
				is = source.openInputStream();
		
				os = target.openOutputStream();
				
				long fileSize= source.fileSize(), singleProgress;
				
				// Percent messages only appear for files of at least 1,000,000 bytes.
				boolean showProgress= fileSize >= 1000 * 1000; 

				int p= 0;
				
				int justRead= 0;

				long progress= 0;

				while ((justRead= is.read(_readBuffer)) >= 0 && 
								(listener == null || listener.isCancelled() == false))
				{					
					if (justRead > 0)
					{
						os.write(_readBuffer, 0, justRead);
					}
					
					if (showProgress)
					{
						// Example: for 2,000,000 bytes the step is 200,000; the second chunk
						// reports 0%, and then a message follows each time the bytes copied pass
						// another 200,000, showing 10%, 20% and so on.
						singleProgress= fileSize / 10;
						
						if (progress > p * singleProgress) 
						{
							if (listener != null)
							{
								listener.showMessage(" kopiert:" + _processedCount + "(" + (p * 10) + "%)");
							}
							
							p++;
						}
						
						progress += justRead;
					}
				}

				_processedCount++;

				if (listener != null && _processedCount % 10 == 0)
				{
					listener.showMessage(" kopiert:" + _processedCount);
				}
			}
			catch (IOException ioE)
			{
				// The cause is replaced by a message naming both URLs.
				throw new IOException("copyFiles: Unable to copy file: " + source.getURL() + " to " + target.getURL());
			}
			finally
			{
				if (os != null)
				{
					try
					{
						os.flush();
						os.close();
					}
					catch (Exception ex2)
					{
						
					}
				}
				
				if (is != null)
				{
					try
					{
						is.close();
					}
					catch (Exception ex2)
					{
						
					}
				}
				
				if (target != null) try
				{ 
					target.close();
				}
				catch (Exception ex2)
				{
					
				}
				
				if (source != null) try
				{ 
					source.close();
				}
				catch (Exception ex2)
				{
					
				}
			}
		} 
		else
		{
			try
			{
				String childName;
				
				if (!target.exists())
				{
					target.mkdir();
				}
				
				Enumeration<String> enumeration= source.list("*", true);
				
				FileConnection xTarget;
				
				while (enumeration.hasMoreElements())
				{
					childName= enumeration.nextElement();
					
					if (excludePrefix == null || !childName.startsWith(excludePrefix))
					{
						xTarget= (FileConnection) Connector.open(target.getURL() + childName, Connector.READ_WRITE);
						
						copyEntry((FileConnection) Connector.open(source.getURL() + childName, Connector.READ), 
								  xTarget, excludePrefix, listener);
					}
				}
			}
			finally
			{
				closeQuietly(target);
				closeQuietly(source);
			}
		}	
	}
	
	private static void closeQuietly(Connection connection)
	{
		if (connection != null) try
		{
			connection.close();
		}
		catch (Exception ex2)
		{
			
		}
	}
	
	/**
	 * A single trailing slash is ignored, so "a/b/" gives "b".
	 */
	public static String getFileName(String fileName) 
	{
		if (fileName.endsWith("/")) 
		{
			fileName= fileName.substring(0, fileName.length() - 1);
		}
		int lastSlash= fileName.lastIndexOf('/');
		if (lastSlash < 0) 
		{
			return fileName;
		}
		return fileName.substring(lastSlash + 1);
	}
	
	public static String removeExtension(String name) 
	{
		if (name == null)
			return name;

		// The extension includes the dot and starts at the last dot, so "x.tar.gz" yields ".gz",
		// and removeExtension yields "x.tar".
		int lastDot= name.lastIndexOf('.');
		if (lastDot >= 0)
		{
			return name.substring(0, lastDot);
		}
		else
		{
			return name;
		}
	}

	public static String getExtension(String name) 
	{
		if (name == null)
			return name;

		int lastDot= name.lastIndexOf('.');
		if (lastDot >= 0)
		{
			return name.substring(lastDot);
		}
		else
		{
			return "";
		}
	}	
	
	/**
	 * The file name is taken before the extension is cut, so a dot in a folder name has no effect:
	 * "d.v2/pic.jpg" gives "pic".
	 */
	public static String getBaseName(String fileName) 
	{
		return removeExtension(getFileName(fileName));
	}	
	
	/**
	 * Backslashes count as separators when searching, but the substring is cut from the unchanged
	 * input; "a\b\c" gives "a\b", and a path with no separator gives "".
	 */
	public static String getParentPath(String absolutePath)
	{
		if (absolutePath == null)
			return null;

		String fileSeparator= "/";
		String name= absolutePath.replace('\\', '/');

		int slash= name.lastIndexOf(fileSeparator);
		if (slash < 0)
		{
			return "";
		}
		return absolutePath.substring(0, slash);
	}

	/**
	 * Returns true only after mkdir succeeded; an existing path or any error gives false.
	 */
	public static boolean createDirectory(String path) 
	{
		FileConnection fc= null;
		
		boolean isPresent;
		
		try 
		{
			if (existsNonNull(path))
			{
				return false; // no create needed
			}
			
			fc= (FileConnection) Connector.open(path, Connector.READ_WRITE);
		
			isPresent= isPresentAt(path, fc);
			
			if (isPresent && fc.isDirectory())
			{
				return false;
			}
			
			fc.mkdir();

			rememberEntry(path.toLowerCase(), true);
		} 
		catch (Exception e) 
		{
			return false;
		}
		finally 
		{
			if (fc != null) 
			{
				try 
				{
					fc.close();
				}
				catch (Exception e)
				{
					
				}
			}
		}
			
		return true;
	}

	/**
	 * Exactly one slash joins the parts: ("d/", "/x") and ("d", "x") both give "d/x".
	 */
	public static String joinPath(String basePath, String name)
	{
		if (name.startsWith("/")) name= name.substring(1);
		
		return basePath.endsWith("/") ? basePath + name : basePath + "/" + name;
	}

	/**
	 * name is passed to FileConnection.rename; a missing path raises FormatException, and both
	 * caches are cleared first.
	 */
	public static void renameFile(String path, String name)
	{
		try
		{
			FileConnection fc;
			
			clearCaches();
			
			fc= (FileConnection) Connector.open(path, Connector.READ_WRITE);

			try
			{
				if (fc.exists())
				{
					fc.rename(name);
					
					fc.getPath();
				}
				else
				{
					throw new FormatException(StringTable.errorRenameDirectory, path);
				}
			}
			finally
			{
				if (fc != null) fc.close();
			}
		}
		catch (Throwable t)
		{
			throw rethrowUnchecked(t);
		}
	}
	
	/**
	 * Copies in 4 KB chunks until end of stream; more than 100 zero-length reads in a row abort
	 * with an exception.
	 */
	public static long copyStreamWithProgress(InputStream in, OutputStream out, CopyProgressListener progressListener)
	{
		try
		{
			byte[] buffer= new byte[1024 * 4];

			long progress= 0;
			
			for (;;)
			{
				int zeroReadCount= 0;

				int read;

				do
				{
					read = in.read(buffer);
					if (read != 0)
					{
						break;
					}
					zeroReadCount++;
					if (zeroReadCount > 100)
					{
						throw new Exception("Read 0 bytes for too long!");
					}
				}
				while (true);

				if (read < 0)
				{
					break;
				}
				
				out.write(buffer, 0, read);
				
				// Bytes are only counted when a listener is given, so without one the return value
				// is 0.
				if (progressListener != null)
				{
					progress += read;

					// A true answer from the listener cancels the copy by throwing
					// CancelledException.
					if (progressListener.onProgress(read, progress))
					{
						throw new CancelledException();
					}
				}
			}

			return progress;
		}
		catch (Throwable t)
		{
			throw rethrowUnchecked(t);
		}
	}
	
	public static void copyStream(InputStream in, OutputStream out)
	{
		copyStreamWithProgress(in, out, null);
	}	
	
	/**
	 * Sizes are compared first, and missing files then give false; otherwise the outer task opens
	 * path1 and, inside its process, an inner task opens path2, so both streams are open together.
	 */
	public static boolean contentsEqual(String path1, String path2)
	{
		if (getFileSize(path1) != getFileSize(path2)) return false;
		
		if (exists(path1) && exists(path2))
		{
			final String f2= path2;
			
			final boolean [] doBreak= new boolean [] { true };
			
			FileTask t= new FileTask(path1)
			{
				@Override
				protected void process(final InputStream i1, OutputStream out, Object argument)
				{
					FileTask t2= new FileTask(f2)
					{
						@Override
						protected void process(InputStream i2, OutputStream out, Object argument)
						{
							byte [] buf1= new byte [2048];
							
							byte [] buf2= new byte [2048];
							
							int read1, read2;
							
							try
							{
								do 
								{
									read1= i1.read(buf1);
									
									read2= i2.read(buf2);
									
									// Reads of different lengths count as a difference, even if
									// the bytes would match later.
									if (read1 != read2)
									{
										doBreak[0]= false;
										break;
									}

									if (read1> 0)
									{
										if (!StringUtil.prefixMatches(buf1, buf2, read1))
										{
											doBreak[0]= false;
											break;
										}
									}
									else
									{
										break;
									}
								}
								while (true);
							}
							catch (IOException ioe)
							{
								throw FileTask.rethrowUnchecked(ioe);
							}
						}
					};
					
					t2.execute3();
				}
			};
			
			t.execute3();
			
			// doBreak holds the result: it starts true and becomes false at the first difference.
			return doBreak[0];
		}
		
		return false;
	}
	
	/**
	 * Reuses an existing numbered copy with the same content, checking from the highest number
	 * down, or else copies to the next free number. Example: with "d/pic.jpg" and "d/pic_2.jpg"
	 * present and neither equal, the copy goes to "d/pic_3.jpg".
	 */
	public static String getUniqueFileName(final String source, final String target)
	{
		if (!exists(target))
		{
			copyFileContent(source, target);

			return target;
		}
		
		ObjectList<String> existing= listNumberedNames(target, 16);
		
		String name;
		
		for (int index= existing.size() - 1; index >= 0; index--)
		{
			name= existing.get(index);
			
			if (contentsEqual(source, name))
			{
				return name;
			}
		}
		
		name= numberedName(target, existing.size() + 1);
		
		copyFileContent(source, name);
		
		return name;
	}
	
	/**
	 * Collects data itself if it exists, then data_2, data_3 and so on up to maxCount, stopping at
	 * the first gap.
	 */
	public static ObjectList<String> listNumberedNames(String data, int maxCount) 
	{
		DynamicArray<String> grislow= new DynamicArray<String>();
		
		if (exists(data)) 
		{
			grislow.add(data);
		}
		
		String filename;
		
		int count= 2;
		
		while (count < maxCount+1) 
		{
			filename= numberedName(data, count);
			
			if (exists(filename)) 
			{
				count++;
				
				grislow.add(filename);
			} 
			else 
			{
				break;
			}
		}
		
		return grislow;
	}
	
	/**
	 * Example: ("d/pic.jpg", 3) gives "d/pic_3.jpg", and ("d/readme", 3) gives "d/readme_3".
	 */
	public static String numberedName(String data, int count) 
	{
		return FileTask.joinPath(FileTask.getParentPath(data), FileTask.getBaseName(data) + '_' + count + FileTask.getExtension(FileTask.getFileName(data)));
	}
	
	/**
	 * The outer task reads source and, inside its process, an inner READ_WRITE task recreates
	 * target, so both files are open during the copy.
	 */
	public static void copyFileContent(final String source, final String target)
	{
		FileTask t= new FileTask(source)
		{
			@Override
			protected void process(final InputStream i, OutputStream o, Object argument)
			{
				FileTask t2= new FileTask(target, Connector.READ_WRITE)
				{
					@Override
					protected void process(InputStream i2, OutputStream o2, Object argument2)
					{
						byte [] buf= new byte [2048];
						
						int r;
						
						try
						{
							do 
							{
								r= i.read(buf);
								
								// A read of 0 bytes just reads again; only -1 ends the loop.
								if (r > 0)
								{
									o2.write(buf, 0, r);
								}
								else if (r == -1)
								{
									break;
								}
							}
							while (true);
						}
						catch (IOException ioe)
						{
							throw FileTask.rethrowUnchecked(ioe);
						}							
					}
				};

				t2.execute3();
			}
		};
		
		t.execute3();
	}
	
	/**
	 * Reads through a FileTask in READ mode, so "res:" paths and pack paths work too.
	 */
	public static byte [] readAllBytes(String path)
	{
		final ByteArrayOutputStream buffer= new ByteArrayOutputStream();
		
		FileTask t= new FileTask(path)
		{
			@Override
			protected void process(final InputStream i, OutputStream o, Object argument)
			{
				copyStreamWithProgress(i, buffer, null);
			}
		};
		
		t.execute3();
		
		return buffer.toByteArray();
	}
	
	/**
	 * READ_WRITE mode deletes and recreates the file, so the bytes replace any old content.
	 */
	public static void writeAllBytes(String path, byte [] binary)
	{		
		final ByteArrayInputStream buffer= new ByteArrayInputStream(binary);
		
		FileTask t= new FileTask(path, Connector.READ_WRITE)
		{
			@Override
			protected void process(final InputStream i, OutputStream o, Object argument)
			{
				copyStreamWithProgress(buffer, o, null);
			}
		};
		
		t.execute3();
	}
	
	/**
	 * Skips to an estimated 150 bytes per line from the end of the file, drops the partial first
	 * line, reads the rest and keeps the last lineCount lines. Example: 20 lines and 10,000 bytes
	 * skip 7,000 bytes, and a tail with fewer lines returns fewer.
	 */
	public static Vector<String> readLastLines(String path, final int lineCount)
	{
		// estimated bytes per line
		final long offset= lineCount * 150;

		final Vector<String> results= new Vector<String>();

		FileTask t= new FileTask(path)
		{
			@Override
			protected void process(InputStream i, OutputStream o, Object argument)
			{
				try
				{
					long size= getSize();
					
					// getSize is 0 for resources and packs, so start is then negative and the
					// whole stream is read; a negative lineCount also reads everything and keeps
					// all lines.
					long start= offset < 0 ? 0 : size - offset;
					
					if (start > 0)
					{
						i.skip(start);
					}
					
					LineReader lineReader= new LineReader(new InputStreamReader(i));
					
					// after skipping, the first line is usually incomplete
					if (start > 0)
					{
						lineReader.readLine();
					}
					
					String line;
					
					while ((line= lineReader.readLine()) != null)
					{
						results.addElement(line);
					}
					
					lineReader.close();
					
					if (lineCount > 0)
					{
						int amount= results.size() - lineCount;
						
						if (amount > 0)
						{
							for (int index= 0; index < amount; index++)
							{
								results.removeElementAt(0);
							}
						}
					}
				}
				catch (IOException ioe)
				{
					throw FileTask.rethrowUnchecked(ioe);
				}
			}
		};
		
		t.execute3();
		
		return results;
	}
	
	// rethrows any throwable without having to declare it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
	{
		// The cast is unchecked, so the original throwable leaves as it is, checked or not; the
		// RuntimeException return type lets callers write throw rethrowUnchecked(t), which shows
		// the compiler that the path ends.
		throw (T) thrown;
	}
}
