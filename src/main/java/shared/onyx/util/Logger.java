package shared.onyx.util;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Date;
import java.util.Vector;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.ui.Command;
import onyx.android.AndroidPlatform;
import onyx.microedition.lcdui.AlertDisplay;
import onyx.platform.AppInitializer;
import shared.onyx.file.FileTask;
import shared.onyx.service.RouteListener;

/**
 * Provides logging services.
 *
 */
public class Logger {
    
    /** Specifies a filter for log messages */
    public static interface LogFilter {
       
        /**
         * Tells whether the specified message was handled by the filter and
         * must not be logged.
         * 
         * @param msg The message
         * @param throwable The associated throwable
         */
        public boolean accept(String msg, Throwable throwable);
        
    }
    
    /** Default output target */
    public static PrintStream out = System.out;
    
    // Buffer for pending messages
    static StringBuffer pendingBuffer;

    // Path to the log file
    static private String logPath;
    /**
     * Private and never reassigned in this class, so logHint and showError always open a dialog as
     * well as logging.
     */
    static private boolean verbose = true;
    /**
     * When set, a filter that returns true suppresses the message in logError and
     * logErrorWithCause. It is private and never assigned here, so it stays null.
     */
    static private LogFilter logFilter;
    /**
     * logInfo drops any message whose level is above this value, so levels up to 31 are written.
     */
    static private int logLevel = 31;    
    static private FileConnection logFile = null;
    static private FileConnection nmeaFile = null;
    static private PrintStream nmeaStream = null;
    /**
     * Guards the lazy file open in ensureOutput so that concurrent first writes do not open the
     * log twice, and writeLine, setLogPath and closeLogs, so that a write never meets out closed or
     * null.
     */
    static private Object lock = new Object();
       
    /**
     * File names resolved against the log file's directory and attached to error reports when they
     * exist.
     */
    private static String[] attachmentNames =
    {
            "nmea.txt",
            "app.state"
    };
    
    /**
     * Sets the output stream.
     * 
     * @param os The output stream to which log messages will be written.
     */
    static public void setOutput( OutputStream os )
    {
        // The previous stream is replaced without being closed.
        out = new PrintStream( os );    
    }

    /**
     * Sets the log path.
     * 
     * @param logPath The path to the log file.
     */
    static public void setLogPath( String logPath )
    {
        synchronized ( lock )
        {
            Logger.logPath = logPath;
            // Clearing out makes the next writeLine open the file at logPath through ensureOutput.
            // With a null path, later output is dropped.
            out = null;
        }
        
        // Write pending output
        if (pendingBuffer != null)
        {
            // All buffered messages go out as one write, already separated by the "\n" that
            // logBuffered appended.
            writeLine( pendingBuffer.toString() );
            pendingBuffer = null;
        }
    }

    /**
     * Derives the name of the backup file for a given path.
     * 
     * @param namePrefix The full path to the log file
     * @return The path of the backup file
     */
    static private String backupName( String namePrefix )
    {
        // Cuts at the first dot of the file name, not the last. "app.log" becomes "app.bak", and "log.app.txt"
        // becomes "log.bak". A leading dot in the file name or no dot just appends ".bak".
        final int start = namePrefix.lastIndexOf( '/' ) + 1;
        final int idx = namePrefix.indexOf( '.', start );
        
        namePrefix = ( idx > start ) ? namePrefix.substring( 0, idx ) + ".bak" :  namePrefix + ".bak";
        
        return namePrefix;
    }
    
    /**
     * Opens or creates a log file. If it is necessary to back it up because it
     * grows to large, this will also be done.
     * 
     * @param name The path to the file. This must not be null.
     * @return The FileConnection
     */
    static private FileConnection openLogFile( String name ) throws IOException
    {
        FileConnection fc = (FileConnection) Connector.open( name, Connector.READ_WRITE );
        
        if ( !fc.exists() )
        {
            // Create the file.
            fc.create();
        }
        else
        {
            // If the file is to large move it to an .bak file
            long sz = fc.getFileSize();
            
            // Rotation threshold of 4096000 bytes. Smaller files are opened as they are and
            // appended to.
            if ( sz > 4096000L )
            {
  
                FileConnection bakFileConnection = (FileConnection) Connector.open( backupName( name ), Connector.READ_WRITE );
 
                // Any failure during rotation closes fc and is passed to the caller as an IOException.
                try
                {
                	
                    if ( bakFileConnection.exists() )
                    {
                        // Delete old backup file
                        bakFileConnection.delete();
                        bakFileConnection.close();
                    }
                    
                    // FileConnection.rename takes a bare name within the same directory, so the
                    // backup name is built from getName() rather than the full URL.
                    fc.rename( backupName( fc.getName() ) );
                    // The renamed connection must be closed before name is reopened as a fresh,
                    // empty log.
                    fc.close();
                    
                    // Open a new log in the proper location
                    fc = (FileConnection) Connector.open( name, Connector.READ_WRITE );
                    
                    try
                    {
                        if ( !fc.exists() )
                        {
                            // Create the file.
                            fc.create();
                        }
                    }
                    catch ( Exception e )
                    {
                    }
                }
                catch ( Exception e )
                {
                    try { fc.close(); } catch ( Exception e2 ) {}
                    throw new IOException( "log rotation failed: " + e + " (" + name + ")" );
                }
                finally
                {
                    try { bakFileConnection.close(); } catch ( Exception e ) {}
                }
            }
        }
        
        // The caller owns the returned connection and must close it.
        return fc;
    }
    
    /**
     * Opens the main log lazily. It does nothing when a stream already exists or no path is set,
     * and it rechecks out under the lock.
     */
    private static void ensureOutput()
    {
        if ( out != null ) return;
        
        //
        // setLogPath() wasn't called until now, so no buffering - just drop the output
        //
        if ( logPath == null ) return;

        // Lock before we open the file to prevent having the file opened multiple times
        // when there are multiple logging threads.
        synchronized ( lock )
        {
            // Someone might have already initialized the log from another thread
            // while waiting for us to get access lock.
            if ( out != null ) return;

            final String name = logPath;
            
            try {
                logFile = openLogFile( name );
                // Opening at offset fileSize() appends to the existing content instead of
                // overwriting it.
                setOutput( logFile.openOutputStream( logFile.getFileSize() ) );
            }
            catch ( Exception e1 )
            {
                // On failure out stays null, so every later writeLine retries the open and may
                // show this dialog again.
                if ( logFile != null )
                {
                    try { logFile.close(); } catch ( Exception e2 ) {}
                    logFile = null;
                }
                showDialog("ERROR", "setLogFile: " + e1 + "(" + name + ") bitte die SD-Card entfernen und wieder akivieren und die App restarten.");

            }
            
        }
    }
    
    /**
     * Closes any open NMEA log first. A null name only closes it; otherwise the named file is
     * opened for appending.
     */
    static public void setNmeaLogFile( String name )
    {
        try
        {
            if (nmeaStream != null) 
            {
            	// The stream is closed before its underlying connection.
            	try { nmeaStream.close(); } catch (Exception e) {}
            	nmeaStream = null;
            }
            
            if (nmeaFile != null)
            {
            	try { nmeaFile.close(); } catch (Exception e) {}
            	nmeaFile = null;
            }
            
            if (name != null)
            {
	            nmeaFile = openLogFile( name );
	            nmeaStream = new PrintStream( nmeaFile.openOutputStream( nmeaFile.getFileSize() ) );
            }
        }
        catch (Exception e1)
        {
        	// After a failure nmeaStream stays null, so logNmea drops sentences.
        	showDialog("ERROR", "setNmeaLogFile failed: " + e1 + "(" + name + ")");
        }
    }
    
    /**
     * Writes a message to the log file. If the log path is not set yet, the
     * message is buffered until it is.
     * 
     * @param msg The message
     */
    public static void logBuffered( String msg )
    {
        // If the path was not set yet, we have to buffer this message for later.
        if ( logPath == null )
        {
            // Messages logged before setLogPath collect here, one line each, and setLogPath writes
            // them out.
            if ( pendingBuffer == null )
            {
                pendingBuffer = new StringBuffer();
            }
            
            pendingBuffer.append( msg ).append( "\n" );
        }
        else
        {
            writeLine( msg );
        }
    }
    
    /**
     * Writes a message to the log.
     * 
     * @param msg
     */
    static public void writeLine( String msg )
    {
    	try
    	{
             // Every message also goes to the platform debug log, even when no file output is
             // available.
             AndroidPlatform.instance.logDebug(msg);
    		
            synchronized ( lock )
            {
                if (out == null) ensureOutput();
                
                if (out != null)
                {
                    out.println( msg );
                    out.flush();
                }

                if ( out != null)
                {
                    // PrintStream swallows IOExceptions, so checkError is the only failure signal. The
                    // stream is then closed and reopened. The current message is not written again.
                    if ( out.checkError() )
                    {
                         // Stream has problems, reopen it
                        closeLogs(false);
                        ensureOutput();
                    }
                }
            }
        }
        catch (Exception e1)
        {
        }
    }
    
    /**
     * Formats an error report which includes the most recent lines of the log.
     * 
     * @param hdr The header
     * @param msg The message
     * @param extraInfo Additional text. This might be null or empty.
     * @return The formatted report
     */
    static public String buildErrorReport( String hdr, String msg, String extraInfo )
    {
        // Line breaks are HTML when the platform renders HTML output.
        final boolean web = AndroidPlatform.instance.isWeb();
        String line = "\n";
        
        if ( web ) {
            line = "<br>\n";
        }
        
        StringBuffer sb = new StringBuffer();
        
        sb.append( "------------- Lizenz Nachrichten -------------" );
        sb.append( line );
        sb.append( hdr );
        sb.append( line );
        sb.append( "------------- Fehler Informationen -------------" );
        sb.append( line );
        sb.append( msg );
        
        try {
            // StringBuffer appends a null extraInfo as the text "null".
            sb.append( extraInfo );
        } catch( Exception e ) {
            sb.append( "getNavbrInfoString(..) failed! " + e );
        }
               
        try
        {
            // Closes the file stream so that its buffered output reaches the file before it is
            // read back. The next writeLine reopens it, because out is now null.
            closeLogs(false);
            
            // Dump some of the most recent messages in the log file.
            final Vector s = FileTask.readLastLines( logPath, 200 );
            final int count = s.size();
            
            for ( int i = 0; i < count; i++)
            {
                sb.append( s.elementAt( i ) );
                sb.append( line );
            }
        }
        catch ( Exception e )
        {
            // A read failure is put into the report instead of aborting it.
            sb.append( e.toString() );
        }
        
        return sb.toString();
    }
    
    static public void sendErrorReport(final String title, final String errorInfo, final String extraInfo)
    {
        // A one-element array lets the anonymous task pass the report from execute to finish.
        final String[] reports = new String[1];
        DynamicArray<String> attachments = new DynamicArray<String>();
        
        TaskExecutor.execute2( new Task()
        {   
            @Override
            public void execute()
            {
            	reports[0] = buildErrorReport( title, errorInfo, extraInfo ) + "\n" + AppInitializer.getApp().getPrefs().getName();

            	// Also send the log files of this session.
                if ( logPath != null )
                {
                    final String parentDirPath = FileTask.getParentPath(logPath);
                    for ( String attachmentName : attachmentNames )
                    {
                        final String fullAttachmentPath = FileTask.joinPath( parentDirPath, attachmentName );
                        // Only attachments that exist are sent.
                        if ( FileTask.existsNonNull( fullAttachmentPath ) ) {
                            attachments.append(fullAttachmentPath);
                        }
                    }
                }
            }

            @Override
            public void finish()
            {
                // When failure is set, an error is shown and nothing is sent.
                if ( failure != null )
                {
                    reportError( "Fehler beim versenden!", failure );
                }
                else
                {
                    String[] attachmentPaths = attachments.toArray( new String[ attachments.size() ] );
                    RouteListener rl = AppInitializer.getApp().getStorage();
                    // Without a RouteListener, the report is silently not sent.
                    if ( rl != null )
                    {
                        rl.onRoute(
                        		null,
                                null,
                                new String[] { "support@trailguide.example" },
                                AppInitializer.getApp().getDeviceId() + " - TrailGuide Fehlerinformation",
                                reports[0],
                                attachmentPaths );
                    }
                }
            }
        });
    }
    
    /**
     * Prints a message to the error log.
     * 
     * @param msg the message
     */
    static public void logError(String msg)
    {
        // Filter message
        if ( logFilter != null && logFilter.accept( msg, null ) )
        {
            return;
        }
        
        Platform app = AppInitializer.getApp();
        // Without an app instance there is no user agent, and the message is dropped.
        if ( app != null )
        {
            final String fullMsg = "ERROR(" + app.getUserAgent() + ") " + DateUtils.formatDateTime( new Date() ) + " " + msg;
            writeLine(fullMsg);
        }        
    }
    
    public static void logErrorWithCause( String msg, Throwable t )
    {
        // Filter message
        if ( logFilter != null && logFilter.accept( msg, t ) )
        {
            return;
        }
        
        String suffix = "";
        if ( t != null )
        {
            // Includes both toString() and getMessage(), so the message text usually appears
            // twice.
            suffix = "\n(" + t.toString() + ": " + t.getMessage() + ") " + AndroidPlatform.instance.stackTraceToString(t);
        }
        
        Platform app = AppInitializer.getApp();
        if ( app != null )
        {
            final String fullMsg = "ERROR(" + app.getUserAgent() + ") " + DateUtils.formatDateTime( new Date() ) + " " + msg + suffix;
            writeLine(fullMsg);
        }        
        
    }
    
    /**
     * Logs and shows a message to the user.
     * 
     * @param msg The message
     */
    public static void logHint(String msg)
    {
        // Always logged, whether or not a dialog follows.
        logError(msg);
        
        if ( verbose )
        {
            // Strip a "(class ...)" part from the message shown to the user.
            final int pos = msg.indexOf("(class");

            if (pos > 0)
            {
                int pos2 = msg.indexOf(")", pos);
                if (pos2 >= 0)
                {
                    msg = msg.substring(0, pos - 1) + msg.substring(pos2 + 1);
                }
            }
            
            showDialog( "Hinweis", msg );
        }        
    }
    
    /**
     * Reports an error to the log and to the user. This variant should be
     * preferred over the other error functions.
     * 
     * @param msg The message. This must not be null.
     * @param t The throwable. This might be null.
     */
    static public void reportError( String msg, Throwable t )
    {
        // log is always true here, and showError ignores it anyway.
        showError( msg, t, true );
    }
    
    /**
     * Reports an exception to the log and to the user.
     * @param t The exception.
     */
    static public void reportException( Throwable t )
    {
      if ( t == null )
      {
          return;
      }
      
      String msg = t.getMessage();
      if ( msg == null )
      {
          // Falls back to the class name so the dialog is never empty.
          msg = t.getClass().getName();
      }
      
      showError( msg, t, true );
    }
    
    /**
     * Outputs an error message to the log. If "verbose" is true, this will also
     * show a message in a dialog. 
     * 
     * @param msg The message. This must not be null.
     * @param t The associated throwable. This might be null.
     * @param log Ignored; the message is always written to the log.
     * 
     */
    static public void showError( String msg, Throwable t, boolean log )
    {
        logErrorWithCause( msg, t );
        
        if (verbose)
        {
            String exCause = "";
            
            if (t != null)
            {
                final String tMsg = t.getMessage();

                // Blank throwable messages are left out of the dialog.
                if (tMsg != null && tMsg.trim().length() > 0)
                {
                    exCause = "\n\n(" + tMsg + ")";
                }
            }
            
            showDialog( "Fehler", msg + exCause );
            
        }
    }
    
    /**
	 * shows an alert
	 */
	private static void showDialog(String title, String content)
	{
		shared.onyx.net.ConnectionListener popup = AlertDisplay.getInstance();
		Command[] fieldInfos = new Command[] {
				new Command("Ok", 0, 0) };
		popup.open(title, content, null, fieldInfos, null);
	}
    
    /**
     * Replaces place holders in the given message with the specified
     * parameters and reports this error to the log and to the user.
     * 
     * @param fmt The message, optionally containing placeholders "{0}",
     * "{1}", etc.
     * @param params The parameters.
     * @param t The throwable. This might be null.
     */
    static public void reportFormattedError( String fmt, String[] params, Throwable t )
    {
        reportError( StringUtil.fillPlaceholders( fmt, params ), t );
    }
    
    /**
     * Writes an informational message to the log.
     * 
     * @param msg The message. This must not be null.
     * @param level The level of this message. It will only be logged if it does not
     * exceed the configured log level.
     */
    public static void logInfo(String msg, int level)
    {
        // A higher level means more detail. Only levels up to logLevel are written.
        if (logLevel < level)
        {
            return;
        }
        
        Platform app = AppInitializer.getApp();
        if ( app != null )
        {
            final String fullMsg = "INFO(" + app.getUserAgent() + ", " + level + ") " + DateUtils.formatDateTime( new Date() ) + " " + msg;
            writeLine(fullMsg);
        }        
    }
    
    public static void logNmea( String nmeaSentence )
    {
    	// Does nothing while no NMEA log is open.
    	if (nmeaStream != null)
    	{
    		nmeaStream.println(nmeaSentence);
    		nmeaStream.flush();
    	}
    }
    
    static public boolean isNmeaLogOpen()
    {
    	return nmeaStream != null;
    }
    
    /**
     * Closes the main log file (if opened by the logger).
     * 
     * @param allLogs if true closes all logs
     */
    static public void closeLogs( boolean allLogs )
    {
        synchronized ( lock )
        {
            // System.out is never closed. Only a file stream is closed and cleared.
            if ( out != null && out != System.out )
            {
                // Make sure there is no unwritten output
                out.close();
                out = null;
            }

            if ( logFile != null )
            {
                // The connection is closed, but the field keeps its reference.
                try { logFile.close(); } catch( Exception e){}
            }
            if ( allLogs )
            {
                // Closing all logs also clears logPath, so later output is dropped until setLogPath is
                // called again.
                setNmeaLogFile(null);
                setLogPath( (String) null );
            }
        }
    }
    
}
