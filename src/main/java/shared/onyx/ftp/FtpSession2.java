/*
 * Runs the command side of a small FTP server on Java ME file connections. dispatchCommand maps
 * each command word to a handler, and the handler answers through ReplyWriter with numeric replies
 * built by FtpReplies. Path arguments go through getConnection().resolvePath and then
 * getAbsolutePath before a FileConnection is opened, and canRead, canWrite or canCreate gates each
 * file operation. Transfers reply 150, open the passive data socket prepared by PASV, copy with
 * StreamCopier, then reply 226 or 451, and close the streams and data connection in finally. A few
 * fields link REST to RETR/STOR and RNFR to RNTO, and most handlers clear them through resetState,
 * so that state lasts only until the next command.
 */
package shared.onyx.ftp;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.microedition.io.Connector;
import lombok.SneakyThrows;
import javax.microedition.io.file.FileConnection;
import shared.onyx.file.FileTask;
import shared.onyx.file.TarReader;
import shared.onyx.util.Logger;

/**
 * dataConnection, config and getConnection() are inherited from FtpSession; this subclass supplies
 * the per-command handlers and the state shared between consecutive commands.
 */
public class FtpSession2 extends FtpSession {

	/**
	 * Receives text passed to log; within this class only retrieve logs, sending the absolute path
	 * of each file just before its bytes are copied.
	 */
	public static interface LogSink {
		public void write(String str);
	}
	
	/**
	 * May stay null, in which case log drops the text.
	 */
	private LogSink listener;
	public void setListener(LogSink value) {listener = value;}
	public void log(String str) {if (listener != null) listener.write(str);}
	
	
	
	
	/**
	 * Set by REST and read by the next RETR or STOR, which must take the offset before calling
	 * resetState because resetState zeroes it.
	 */
	private boolean restartPending = false;
	private long restartOffset = 0;

	/**
	 * Set by RNFR; renameFrom holds the absolute path of the source, and RNTO only proceeds when
	 * the flag is set and the path is non-null.
	 */
	private boolean renamePending = false;
	private String renameFrom = null;

	/**
	 * userPending is set by USER once a name argument is given; resetState clears both flags.
	 */
	private boolean userPending = false;
	private boolean loggedIn = false;

	
	
	
	public FtpSession2(ServerConfig config, javax.microedition.io.SocketConnection socket) {
		super(config, socket);
	}

	/**
	 * Matching uses String.equals, so only the exact words listed are recognised; any other word
	 * throws an Exception carrying the word, and the reply to it is left to the caller.
	 */
	@Override
	protected void dispatchCommand(String command, FtpRequest request, ReplyWriter writer) throws Exception {
		if (command.equals("ABOR")) {
			abort(request, writer);
			
		} else if (command.equals("APPE")) {
			append(request, writer);
			
		} else if (command.equals("CDUP")) {
			changeToParent(request, writer);
			
		} else if (command.equals("CWD")) {
			changeDirectory(request, writer);
			
		} else if (command.equals("DELE")) {
			deleteFile(request, writer);
			
		} else if (command.equals("HELP")) {
			help(request, writer);
			
		} else if (command.equals("LIST")) {
			list(request, writer);
			
		} else if (command.equals("MDTM")) {
			modifiedTime(request, writer);
			
		} else if (command.equals("MKD")) {
			makeDirectory(request, writer);
			
		} else if (command.equals("NLST")) {
			nameList(request, writer);
			
		} else if (command.equals("NOOP")) {
			noop(request, writer);
			
		} else if (command.equals("PASS")) {
			password(request, writer);
			
		} else if (command.equals("PASV")) {
			passive(request, writer);
			
		} else if (command.equals("PWD")) {
			printWorkingDirectory(request, writer);
			
		} else if (command.equals("QUIT")) {
			quit(request, writer);
			
		} else if (command.equals("REST")) {
			restart(request, writer);
			
		} else if (command.equals("RETR")) {
			retrieve(request, writer);
			
		} else if (command.equals("RMD")) {
			removeDirectory(request, writer);
			
		} else if (command.equals("RNFR")) {
			renameFrom(request, writer);
			
		} else if (command.equals("RNTO")) {
			renameTo(request, writer);
			
		} else if (command.equals("SIZE")) {
			size(request, writer);
			
		} else if (command.equals("STAT")) {
			status(request, writer);
			
		} else if (command.equals("STOR")) {
			store(request, writer);
			
		} else if (command.equals("STOU")) {
			storeUnique(request, writer);

		} else if (command.equals("SYST")) {
			system(request, writer);
			
		} else if (command.equals("TYPE")) {
			type(request, writer);
			
		} else if (command.equals("USER")) {
			user(request, writer);
			
		} else if (command.equals("OPTS")) {
			opts(request, writer);
			
		} else {
			throw new Exception("Unkown command: "+command);
		}
		
	}

	
	
	/**
	 * Clears every piece of cross-command state, which is why a REST or RNFR only affects the
	 * command that directly follows it.
	 */
	private void resetState() {
		renamePending = false;		renameFrom = null;
		restartPending = false;		restartOffset = 0;
		userPending = false;
		
		loggedIn = false;
	}

	
	
	/**
	 * Drops any pending state and closes the data connection, then confirms with 226 whether or
	 * not a transfer was running.
	 */
	public void abort(FtpRequest request, ReplyWriter writer) throws IOException {
		resetState();
		dataConnection.close();
		
		writer.write(FtpReplies.getReply(226, request, null));
	}

	/**
	 * Appends the bytes received on the data connection to an existing file; the file connection,
	 * both streams and the data socket are closed in finally on every path, including the early
	 * 501 return.
	 */
	public void append(FtpRequest request, ReplyWriter writer) throws IOException {
		InputStream fileIn = null;
		OutputStream connOut = null;

		FileConnection output = null;
		String[] args = null;
		
		try {
			resetState();

			if (!request.hasArgument()) {
				writer.write(FtpReplies.getReply(501, request, null));
				return;
			}

			// Get the path
			String path = request.getArgument();
			// resolvePath turns the argument into a session-relative path used in replies, while
			// absPath is the form used to open and lock-check the file.
			path = getConnection().resolvePath(path);
			String absPath = getConnection().getAbsolutePath(path);

			// Get the File Object
			output = (FileConnection)Connector.open(absPath, Connector.READ_WRITE);		

			args = new String[]{path};

			// Checks
			if (!output.exists()) {
				// Missing files and directories both get 550; an existing file that fails canWrite
				// gets 450 instead.
				writer.write(FtpReplies.getReply(550, request, args));
			} else if (output.isDirectory()) {
				writer.write(FtpReplies.getReply(550, request, args));
			} else if (!getConnection().canWrite(absPath, true)) {
				writer.write(FtpReplies.getReply(450, request, args));
			} else {
			
				// Ready to send
				writer.write(FtpReplies.getReply(150, request, args));
	
				// Open connection
				javax.microedition.io.SocketConnection byteSource = dataConnection.open();
				// The 150 reply has already gone out here, so a failed open is reported as a
				// second reply, 550.
				if (byteSource == null) {
					writer.write(FtpReplies.getReply(550, request, args));
				} else {
					fileIn = byteSource.openInputStream();
					// The stream is opened at the current file size so the uploaded bytes land
					// after the existing content.
					connOut = output.openAppendOutputStream(output.getFileSize());
					
					StreamCopier copier = new StreamCopier(fileIn, connOut);
					
					// Copy
					copier.copy();
	
					if (copier.hasFailed())
						writer.write(FtpReplies.getReply(451, request, args));
					
					else
						// Completed
						writer.write(FtpReplies.getReply(226, request, args));
				}
			}
		} catch (IOException ex) {
			// Any IOException while opening the file, the socket streams or during the copy ends
			// up here as 425.
			writer.write(FtpReplies.getReply(425, request, args));
		} finally {
			StreamUtil.close(fileIn);
			StreamUtil.close(connOut);
			dataConnection.close();
			if (output != null) output.close();
		}
	}
	
	public void changeToParent(FtpRequest request, ReplyWriter writer) throws IOException {
		resetState();

		// Resolves ".." against the current directory; on success the reply carries the new
		// current directory, otherwise 431.
		if (getConnection().changeDirectory("..")) {
			String cd = getConnection().getCurrentDirectory();
			String[] args = new String[]{cd};

			writer.write(FtpReplies.getReply(200, request, args));
		} else {
			writer.write(FtpReplies.getReply(431, request, null));
		}		
	}
	
	public void changeDirectory(FtpRequest request, ReplyWriter writer) throws IOException {
		resetState();

		// Get the argument
		String path = "/";
		// Without an argument CWD goes to "/" rather than failing.
		if (request.hasArgument())
			path = request.getArgument();
		
		// Change
		if (getConnection().changeDirectory(path)) {
			String cd = getConnection().getCurrentDirectory();
			String[] args = new String[]{cd};

			writer.write(FtpReplies.getReply(200, request, args));
		} else {
			writer.write(FtpReplies.getReply(431, request, null));
		}
	}

	public void deleteFile(FtpRequest request, ReplyWriter writer) throws IOException {
		resetState();

		// Check parameters
		if (!request.hasArgument()) {
			writer.write(FtpReplies.getReply(501, request, null));
			return;
		}

		// Get the path
		String path = request.getArgument();
		path = getConnection().resolvePath(path);
		String absPath = getConnection().getAbsolutePath(path);

		// Open the File
		FileConnection fc = (FileConnection)Connector.open(absPath);
		
		String[] args = new String[]{path};

		// Check Lock
		if (!getConnection().canWrite(absPath, true)) {
			// The lock check comes before the existence check, so a locked path gets 450 even if
			// it does not exist; a missing file also gets 450.
			fc.close();
			writer.write(FtpReplies.getReply(450, request, args));
			return;
		}
		
		// Delete the file
		if (fc.exists()) {
			fc.delete();
			writer.write(FtpReplies.getReply(250, request, args));
		} else
			writer.write(FtpReplies.getReply(450, request, args));
		fc.close();
	}

	public void help(FtpRequest request, ReplyWriter writer) throws IOException {
		resetState();

		// Display all commands
		if (!request.hasArgument()) {
			// A null request asks FtpReplies for the general 214 text rather than help on one
			// command.
			writer.write(FtpReplies.getReply(214, null, null));
			return;
		}

		// Get the specific command
		String command = request.getArgument().toUpperCase();

		// The argument is uppercased and wrapped in its own FtpRequest so the 214 reply describes
		// that command; for example "help retr" yields the reply for RETR.
		FtpRequest r = new FtpRequest(command);
		writer.write(FtpReplies.getReply(214, r, null));
	}

	public void list(FtpRequest request, ReplyWriter writer) throws IOException {
		Writer pw = null;

		try {
			resetState();

			// Send ready
			writer.write(FtpReplies.getReply(150, request, null));

			// Open connection
			javax.microedition.io.SocketConnection byteSource = dataConnection.open();
			// 150 was already sent, so a data connection that cannot be opened gives a follow-up
			// 550.
			if (byteSource == null) {
				writer.write(FtpReplies.getReply(550, request, null));
				return;
			}

			pw = new OutputStreamWriter(byteSource.openOutputStream(), "UTF-8");
			
			// The argument may be null when LIST has none; writeList returning false is answered
			// with 501, success with 226.
			if (!getConnection().writeList(request.getArgument(), pw)) {
				writer.write(FtpReplies.getReply(501, request, null));
			} else {
				writer.write(FtpReplies.getReply(226, request, null));
			}
			
			// Flushes the UTF-8 writer so buffered listing text reaches the socket before the
			// writer and data connection are closed in finally.
			pw.flush();			
		} catch (IOException ex) {
			writer.write(FtpReplies.getReply(425, request, null));
		} finally {
			StreamUtil.close(pw);
			dataConnection.close();
		}
	}

	public void modifiedTime(FtpRequest request, ReplyWriter writer) throws IOException {
		resetState();

		if (!request.hasArgument()) {
			writer.write(FtpReplies.getReply(501, request, null));
			return;
		}

		String path = request.getArgument();
		path = getConnection().resolvePath(path);

		// Open the File
		FileConnection fc = (FileConnection)Connector.open(getConnection().getAbsolutePath(path));
		// lastModified gives milliseconds, which are wrapped in a Date and formatted by
		// DateFormatter.formatTimestamp for the 213 reply; a missing path gets 550.
		if (fc.exists()) {
			java.util.Date date = new java.util.Date(fc.lastModified());
			String[] args = new String[]{
				DateFormatter.formatTimestamp(date)};
			writer.write(FtpReplies.getReply(213, request, args));
		} else
			writer.write(FtpReplies.getReply(550, request, null));
		
		fc.close();
	}

	public void makeDirectory(FtpRequest request, ReplyWriter writer) throws IOException {
		resetState();

		if (!request.hasArgument()) {
			writer.write(FtpReplies.getReply(501, request, null));
			return;
		}

		// Get the path
		String path = request.getArgument();
		path = getConnection().resolvePath(path);
		String absPath = getConnection().getAbsolutePath(path);

		String[] args = new String[]{path};

		// Check Lock
		if (!getConnection().canCreate(absPath, true)) {
			// Permission is checked on the absolute path before the file connection is opened.
			writer.write(FtpReplies.getReply(450, request, args));
			return;
		}
		
		// Open the File (auto create)
		FileConnection fc = (FileConnection)Connector.open(absPath, Connector.READ_WRITE);
		// The directory is created only when the path is missing or not a directory; an existing
		// directory still gets 250.
		if (!fc.exists() || !fc.isDirectory())
			fc.makeDirectory();
		writer.write(FtpReplies.getReply(250, request, args));
		fc.close();
	}

	public void nameList(FtpRequest request, ReplyWriter writer) throws IOException {
		OutputStreamWriter pw = null;

		try {
			resetState();

			// Send ready
			writer.write(FtpReplies.getReply(150, request, null));

			// Open connection
			javax.microedition.io.SocketConnection byteSource = dataConnection.open();
			if (byteSource == null) {
				writer.write(FtpReplies.getReply(550, request, null));
				return;
			}

			pw = new OutputStreamWriter(byteSource.openOutputStream(), "UTF-8");
			
			// Same flow as LIST but writes names only; false from writeNameList gives 501.
			if (!getConnection().writeNameList(request.getArgument(), pw)) {
				writer.write(FtpReplies.getReply(501, request, null));
			} else {
				writer.write(FtpReplies.getReply(226, request, null));
			}
		} catch (IOException ex) {
			writer.write(FtpReplies.getReply(425, request, null));
		} finally {
			StreamUtil.close(pw);
			dataConnection.close();
		}
	}

	public void noop(FtpRequest request, ReplyWriter writer) throws IOException {
		resetState();

		writer.write(FtpReplies.getReply(200, request, null));
	}

	public void password(FtpRequest request, ReplyWriter writer) throws IOException {
		resetState();

		// Any password is accepted: the reply is always 230 with "anonymous" as its argument.
		loggedIn = false;
		String[] args = new String[]{"anonymous"};
		writer.write(FtpReplies.getReply(230, request, args));
	}

	public void passive(FtpRequest request, ReplyWriter writer) throws IOException {
		resetState();

		// listen() prepares the passive data socket; if it fails the client gets 550.
		if (!dataConnection.listen()) {
			writer.write(FtpReplies.getReply(550, request, null));
		} else {
			String ip = config.getSelfAddress();
			int port = dataConnection.getPort();

			// Builds the PASV host-port text: dots in the address become commas, then the port is
			// split into high and low bytes, e.g. port 5001 appends ",19,137" since 19*256+137 =
			// 5001.
			ip = ip.replace('.', ',');
			ip += ","+(port>>8)+","+(port&0xFF);

			String[] args = new String[]{ip};
			writer.write(FtpReplies.getReply(227, request, args));
			// Flushed right away so the 227 reply reaches the client before it tries to connect to
			// the data port.
			writer.flush();
		}
	}

	public void printWorkingDirectory(FtpRequest request, ReplyWriter writer) throws IOException {
		resetState();

		// Show the current directory
		String[] args = new String[]{getConnection().getCurrentDirectory()};
		writer.write(FtpReplies.getReply(257, request, args));
	}

	public void quit(FtpRequest request, ReplyWriter writer) throws IOException {
		resetState();
		
		// Say Goodbye
		writer.write(FtpReplies.getReply(221, request, null));
		// The goodbye reply is written before the data connection is closed.
		closeDataConnection();
	}

	public void restart(FtpRequest request, ReplyWriter writer) throws IOException {
		// A missing argument returns 501 before resetState, so state from an earlier REST or RNFR
		// is kept in that case.
		if (!request.hasArgument()) {
			writer.write(FtpReplies.getReply(501, request, null));
			return;
		}

		resetState();

		// Get the offset
		restartOffset = 0;

		String numStr = request.getArgument();
		try {
			// For example "REST 1000" sets the offset to 1000; text that does not parse gives 501
			// with the offset left at 0.
			restartOffset = Long.parseLong(numStr);
		} catch (NumberFormatException e) {
			writer.write(FtpReplies.getReply(501, request, null));
			return;
		}

		// A negative offset is rejected with 501 and pending stays false; zero or more sets the
		// pending flag and replies 350.
		if (restartOffset < 0) {
			restartOffset = 0;
			writer.write(FtpReplies.getReply(501, request, null));
		} else {
			restartPending = true;
			writer.write(FtpReplies.getReply(350, request, null));
		}
	}

	public void retrieve(FtpRequest request, ReplyWriter writer) throws IOException {
		FileConnection input = null;

		InputStream fileIn = null;
		OutputStream connOut = null;

		try {
			// Read before resetState clears it; without a preceding REST the transfer starts at
			// byte 0.
			long offset = restartPending ? restartOffset : 0;
			
			resetState();

			// Check parameters
			if (!request.hasArgument()) {
				writer.write(FtpReplies.getReply(501, request, null));
				return;
			}

			// Get the path
			String path = request.getArgument();
			path = getConnection().resolvePath(path);
			String absPath = getConnection().getAbsolutePath(path);

			// Get the File Object
			input = (FileConnection)Connector.open(absPath);

			String[] args = new String[]{path};

			// Checks
			if (!input.exists() || input.isDirectory()) {
				// Missing paths, directories and unreadable files all get 550 with the path as
				// argument.
				writer.write(FtpReplies.getReply(550, request, args));
			} else if (!getConnection().canRead(absPath, true)) {
				writer.write(FtpReplies.getReply(550, request, args));
			} else {
		
				// Ready to send
				writer.write(FtpReplies.getReply(150, request, null));

				// Open connection
				javax.microedition.io.SocketConnection byteSource = dataConnection.open();
				if (byteSource == null) {
					writer.write(FtpReplies.getReply(550, request, args));
				} else {
					connOut = byteSource.openOutputStream();

					// Hands the absolute path to the listener, if one is set.
					log(absPath);
					
					fileIn = input.openInputStream();
					
					// Skip to the restart offset
					fileIn.skip(offset);

					StreamCopier copier = new StreamCopier(fileIn, connOut);
		
					// Copy
					copier.copy();
		
					// A copy failure after 150 gives 451; a complete copy gives 226.
					if (copier.hasFailed())
						writer.write(FtpReplies.getReply(451, request, args));
					else
						// Completed
						writer.write(FtpReplies.getReply(226, request, null));
				}
			}
		} catch (IOException ex) {
			writer.write(FtpReplies.getReply(425, request, null));
		} finally {
			StreamUtil.close(fileIn);
			StreamUtil.close(connOut);
			dataConnection.close();
			// The file connection is closed last, after its input stream and the data socket.
			if (input != null) {input.close(); input = null;}
		}
	}

	public void removeDirectory(FtpRequest request, ReplyWriter writer) throws IOException {
		resetState();

		// Check parameters
		if (!request.hasArgument()) {
			writer.write(FtpReplies.getReply(501, request, null));
			return;
		}

		// Get the path
		String path = request.getArgument();
		path = getConnection().resolvePath(path);
		String absPath = getConnection().getAbsolutePath(path);
		
		// Open the File
		FileConnection fc = (FileConnection)Connector.open(absPath);
		
		String[] args = new String[]{path};

		// Check Lock
		if (!getConnection().canWrite(absPath, true)) {
			fc.close();
			writer.write(FtpReplies.getReply(450, request, args));
			return;
		}
		
		// Delete the directory
		if (fc.exists()) {
			// The path is deleted through the same delete call as DELE; existence and the canWrite
			// check decide between 250 and 450.
			fc.delete();
			writer.write(FtpReplies.getReply(250, request, args));
		} else
			writer.write(FtpReplies.getReply(450, request, args));
		fc.close();
	}

	public void renameFrom(FtpRequest request, ReplyWriter writer) throws IOException {
		resetState();

		// Check parameters
		if (!request.hasArgument()) {
			writer.write(FtpReplies.getReply(501, request, null));
			return;
		}
		// The flag is set before the path is resolved, so the next RNTO can go ahead; the 350
		// reply asks for that RNTO.
		renamePending = true;

		// Get the path
		String path = request.getArgument();
		path = getConnection().resolvePath(path);
		renameFrom = getConnection().getAbsolutePath(path);
		
		String[] args = new String[]{path};
		writer.write(FtpReplies.getReply(350, request, args));
	}

	public void renameTo(FtpRequest request, ReplyWriter writer) throws IOException {
		if (!request.hasArgument()) {
			resetState();
			writer.write(FtpReplies.getReply(501, request, null));
			return;
		}
		
		// RNTO without a prior RNFR is answered with reply 100 and the state is cleared.
		if (!(renamePending && renameFrom != null)) {
			resetState();

			// Received out of sequence
			writer.write(FtpReplies.getReply(100, request, null));
			return;
		}
		
		// The stored absolute source is turned back into a relative path so it can be shown in the
		// reply and compared with the target's parent.
		String from = getConnection().getRelativePath(renameFrom);
		
		// Get the path
		String path = request.getArgument();
		path = getConnection().resolvePath(path);
		String toFile = getConnection().getAbsolutePath(path);

		// Open the file
		FileConnection fc = (FileConnection)Connector.open(renameFrom);

		String[] args = new String[]{from, path};
		
		// State is cleared only after renameFrom has been used to open the file, since resetState
		// nulls it.
		resetState();

		// Check Lock
		if (!getConnection().canCreate(toFile, true)
				|| !FileTask.getParentPath(path).equals(FileTask.getParentPath(from))) {
			// Renaming fails with 553 unless the target may be created and the target's parent
			// path equals the source's, so a rename never moves a file between directories.
			fc.close();
			writer.write(FtpReplies.getReply(553, request, null));
			return;
		}
		
		// Rename the file
		try {
			// Only the last name segment of the target is passed to rename; e.g. "/docs/new.txt"
			// from "/docs/old.txt" renames to "new.txt".
			String newName = FileTask.getFileName(toFile);
			fc.rename(newName);
			writer.write(FtpReplies.getReply(250, request, args));
		} finally {
			fc.close();
		}
	}
	
	public void size(FtpRequest request, ReplyWriter writer) throws IOException {
		resetState();

		if (!request.hasArgument()) {
			writer.write(FtpReplies.getReply(501, request, null));
			return;
		}

		String path = request.getArgument();
		path = getConnection().resolvePath(path);

		// Open the File
		FileConnection fc = (FileConnection)Connector.open(getConnection().getAbsolutePath(path));
		if (fc.exists()) {
			long size = 0L;
			// Directories report size 0; files report their byte size in the 213 reply.
			if (!fc.isDirectory()) size = fc.getFileSize();
			String[] args = new String[]{String.valueOf(size)};
			writer.write(FtpReplies.getReply(213, request, args));
		} else
			writer.write(FtpReplies.getReply(550, request, null));
		
		fc.close();
	}

	public void status(FtpRequest request, ReplyWriter writer) throws IOException {
		resetState();

		// The self address fills the first two reply arguments and "anonymous" the third.
		String[] args = new String[]{config.getSelfAddress(), config.getSelfAddress(), "anonymous"};
	
		writer.write(FtpReplies.getReply(211, request, args));
	}

	public void store(FtpRequest request, ReplyWriter writer) throws IOException {

		InputStream fileIn = null;
		OutputStream connOut = null;

		FileConnection output = null;

		try {
			// Taken before resetState clears it; a REST offset of 0 and no REST behave the same.
			long offset = restartPending ? restartOffset : 0;

			resetState();

			// Check parameters
			if (!request.hasArgument()) {
				writer.write(FtpReplies.getReply(501, request, null));
				return;
			}

			String path = request.getArgument();

			// Special helper to upload files as a binary tarball.
			if ("@temp.tar".equals(path)) {
				// Only the exact argument "@temp.tar", checked before path resolution, switches to
				// unpacking the upload as a tar archive.
				storeArchive(request, writer);
				return;
			}
			
			path = getConnection().resolvePath(path);
			String absPath = getConnection().getAbsolutePath(path);

			// Get the File Object
			output = (FileConnection)Connector.open(absPath, Connector.READ_WRITE);

			// Checks
			if (!getConnection().canCreate(absPath, true)) {
				// Failing canCreate gives 550 before 150 is sent; the opened file is still closed
				// in finally.
				writer.write(FtpReplies.getReply(550, request, null));
				return;
			}
			// With offset 0 an existing file is deleted first so the upload replaces it; with a
			// nonzero offset the file is kept and written from that position.
			if (offset == 0 && output.exists()) output.delete();
			if (!output.exists()) output.create();
			
			// Ready to send
			writer.write(FtpReplies.getReply(150, request, null));

			// Open connection
			javax.microedition.io.SocketConnection byteSource = dataConnection.open();
			if (byteSource == null) {
				writer.write(FtpReplies.getReply(550, request, null));
			} else {
				fileIn = byteSource.openInputStream();
				// The output stream starts at the REST offset, e.g. 1000, so earlier bytes stay as
				// they were.
				connOut = output.openOutputStream(offset);
				
				StreamCopier copier = new StreamCopier(fileIn, connOut);
	
				// Copy
				copier.copy();
	
				if (copier.hasFailed()) {
					writer.write(FtpReplies.getReply(451, request, null));
				} else {
					// Completed
					writer.write(FtpReplies.getReply(226, request, null));
					output.close();
				}
			}
		} catch (IOException ex) {
			// The exception is printed to the console before the client gets 425.
			System.out.println("ex: "+ex);
			ex.printStackTrace();

			writer.write(FtpReplies.getReply(425, request, null));
		} finally {
			StreamUtil.close(fileIn);
			StreamUtil.close(connOut);
			dataConnection.close();
			if (output != null) {output.close(); output = null;}
		}
		
	}
	
	/**
	 * Receives a tar stream on the data connection and writes each entry as a file under the
	 * session's paths, stopping at the first entry that cannot be written.
	 */
	private void storeArchive(FtpRequest request, ReplyWriter writer) throws IOException
	{
		InputStream fileIn = null;
		
		try {
			resetState();

			// Check parameters
			if (!request.hasArgument()) {
				writer.write(FtpReplies.getReply(501, request, null));
				return;
			}
			
			// Open connection
			javax.microedition.io.SocketConnection byteSource = dataConnection.open();
			// Here 150 is sent only after the data connection opened; a null socket gives 550 with
			// no 150 before it.
			if (byteSource == null) {
				writer.write(FtpReplies.getReply(550, request, null));
			} else {
				fileIn = byteSource.openInputStream();
				
				// Send ready
				writer.write(FtpReplies.getReply(150, request, null));
				
				// readArchive calls onEntry once per entry with the shared archive stream
				// positioned at that entry's data.
				TarReader reader = new TarReader() {
					// @SneakyThrows lets the IOExceptions below escape onEntry even though its
					// signature declares none; they reach the outer catch.
					@Override
					@SneakyThrows
					protected void onEntry(DataInputStream input, String path, long fileSize) {
						Logger.writeLine("File-0: " + path + " size: " + fileSize);
						
						String relativePath = FtpSession2.this.getConnection().resolvePath(path);
						Logger.writeLine("File-1: " + relativePath);
						
						String absPath = FtpSession2.this.getConnection().getAbsolutePath(relativePath);
						// An entry whose path may not be created aborts the whole archive, with
						// the relative path as the exception message.
						if (!FtpSession2.this.getConnection().canCreate(absPath, true))
							throw new IOException(relativePath);
						// Missing parent directories are created so nested paths in the archive
						// can be written.
						FileTask.createDirectories(FileTask.getParentPath(absPath));
						
						Logger.writeLine("File-2: " + absPath);
						
						FileConnection output = (FileConnection)Connector.open(absPath, Connector.READ_WRITE);
						OutputStream connOut = null;
						try {
							// Existing files are replaced rather than appended to.
							if (output.exists()) output.delete();
							output.create();
							
							connOut = output.openOutputStream();
							
							StreamCopier copier = new StreamCopier(input, connOut);
							// The copy is limited to the entry's size, and the input is left open
							// because the same archive stream must continue with the next entry.
							copier.setLength((int)fileSize);
							copier.setCloseStreams(false);
							copier.copy();
							
							// On failure the partial file is closed and deleted before the error
							// stops the archive.
							if (copier.hasFailed()) {
								StreamUtil.close(connOut);
								connOut = null;
								output.delete();
								throw new IOException(relativePath);
							}
						} finally {
							StreamUtil.close(connOut);
							output.close();
						}
					}
				};
				
				try {
				  // ArchiveEnd is caught here and treated as the normal end of the archive, after
				  // which 226 is sent.
				  reader.readArchive(fileIn);
				} catch (TarReader.ArchiveEnd ex) { }
				
				writer.write(FtpReplies.getReply(226, request, null));
			}
		} catch (Exception ex) {
			// Any failure, including one thrown from onEntry, gives 425 with the exception
			// message, often the failing relative path, as the reply argument.
			System.out.println("ex: "+ex);
			ex.printStackTrace();

			writer.write(FtpReplies.getReply(425, request, new String[] { ex.getMessage() }));
		} finally {
			StreamUtil.close(fileIn);
			dataConnection.close();
		}		
	}
	

	/**
	 * Stores the upload under a fresh name derived from "ftp.dat" in the current directory and
	 * reports the chosen name back to the client.
	 */
	public void storeUnique(FtpRequest request, ReplyWriter writer) throws IOException {

		InputStream fileIn = null;
		OutputStream connOut = null;

		FileConnection output = null;

		try {
			resetState();

			// Get path
			String path = getConnection().resolvePath("ftp.dat");

			// Get the File Object
			output = (FileConnection)Connector.open(getConnection().getAbsolutePath(path));

			// Create as unique
			output = StreamUtil.createUnique(output);
			// output now refers to the connection returned by StreamUtil.createUnique; its URL is
			// turned back into a relative path for the replies.
			String dest = getConnection().getRelativePath(output.getFileUrl());
			String[] args = new String[]{dest};

			// Checks
			if (!getConnection().canCreate(dest, false)) {
				writer.write(FtpReplies.getReply(550, request, null));
				return;
			}
			
			// Ready to write
			writer.write(FtpReplies.getReply(150, request, null));

			// Open connection
			javax.microedition.io.SocketConnection byteSource = dataConnection.open();
			if (byteSource == null) {
				writer.write(FtpReplies.getReply(550, request, args));
			} else {
				fileIn = byteSource.openInputStream();
				connOut = output.openOutputStream();
			
				StreamCopier copier = new StreamCopier(fileIn, connOut);
	
				// Copy
				copier.copy();
	
				if (copier.hasFailed()) {
					writer.write(FtpReplies.getReply(451, request, null));
				} else {
					// Completed
					writer.write(FtpReplies.getReply(226, request, null));
					
					// The data connection is closed before the final 250 reply that names the
					// stored file; the repeat close in finally follows.
					dataConnection.close();
					
					// Return destination
					writer.write(FtpReplies.getReply(250, request, args));
				}
			}
		} catch (IOException ex) {
			writer.write(FtpReplies.getReply(425, request, null));
		} finally {
			StreamUtil.close(fileIn);
			StreamUtil.close(connOut);
			dataConnection.close();
			if (output != null) {output.close(); output = null;}
		}
	}

	public void system(FtpRequest request, ReplyWriter writer) throws IOException {
		resetState();

		// SYST always answers 215 with the same fixed name string.
		String[] args = new String[]{"trailmap Ftp"};
		writer.write(FtpReplies.getReply(215, request, args));
	}

	public void type(FtpRequest request, ReplyWriter writer) throws IOException {
		resetState();

		// Any TYPE argument is accepted with 200, and no state records the type.
		writer.write(FtpReplies.getReply(200, request, null));
	}

	public void opts(FtpRequest request, ReplyWriter writer) throws IOException {
		// OPTS is the only handler that does not call resetState, so it leaves a pending REST or
		// RNFR in place.
		writer.write(FtpReplies.getReply(200, request, null));
	}
	
	public void user(FtpRequest request, ReplyWriter writer) throws IOException {
		resetState();

		if (!request.hasArgument()) {
			writer.write(FtpReplies.getReply(501, request, null));
			return;
		}

		// Any user name is accepted; 331 asks for the password that PASS always accepts.
		userPending = true;
		
		writer.write(FtpReplies.getReply(331, request, null));
	}
}
