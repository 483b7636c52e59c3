/*
 * Fetches a tour's track file to local storage on first use and parses it into a Track. download
 * builds the target path from the "touren" setting plus the tour's path. It downloads from the
 * tour's imagePath only when no file exists there yet, then opens the saved file through
 * PackLoader and keeps the parsed result in track. Any failure reaches the caller as an
 * IOException carrying the original exception's text.
 */
package fendelor.tracks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.file.FileConnection;

import shared.onyx.file.PackLoader;
import shared.onyx.track.ExportOptionsFactory;
import shared.onyx.track.Track;
import shared.onyx.tour.Tour;
import shared.onyx.util.StringUtil;
import fendelor.apps.common.AppContext;
import fendelor.apps.common.AppHost;

public class TourDownloader {

	public Tour source;
	public Track track;

	public TourDownloader(Tour trk) {
		this.source = trk;
	}
	
	public boolean download() throws IOException 
	{
		InputStream is=null;
		HttpConnection conn = null;
		FileConnection fileConn = null;
		OutputStream os = null;
		
		try {
			String savePath;
			AppHost app = AppContext.getApp();
			if( app==null) {
				throw new Exception("Application not set, not download directory known!");	
			}
			savePath = app.readSetting( "touren");
			// Paths with a ".." segment, including its percent-encoded forms, are rejected before
			// joining, so such segments cannot lead out of the configured directory.
			if( hasParentSegment( source.path)) {
				throw new IOException( "Invalid tour path: " + source.path);
			}
			// The leading slash is dropped because ensureTrailingSlash already ends the base with
			// one. For example, base "x" and path "/a.trk" give "x/a.trk", not "x//a.trk".
			if( source.path.startsWith( "/")) {
				savePath = StringUtil.ensureTrailingSlash( savePath) + source.path.substring( 1);
			} else {
				savePath = StringUtil.ensureTrailingSlash( savePath) + source.path;
			}
			
			
			fileConn = (FileConnection) Connector.open(savePath,
					Connector.READ_WRITE);
			
			if (!fileConn.exists()) {
				try {
					conn = (HttpConnection) Connector.open(source.imagePath, Connector.READ_WRITE, true);
					int rc;
					conn.setRequestMethod("GET");
					rc = conn.getResponseCode();
					is = conn.openDataInputStream();
					int length = (int) conn.getLength();
					byte[] buffer = new byte[2048];
					int actual, downloaded = 0;
					// A non-200 status or a declared length over 2000000 bytes aborts before the
					// file is created. An unknown length of -1 passes this check.
					if (rc != 200 || length > 2000000) {
						throw new IOException( "HTTP response code: " + rc);
					} else {
						fileConn.create();
						os = fileConn.openOutputStream();
						while ( (actual=is.read( buffer)) != -1) {
							if( actual>0)
							os.write(buffer,0,actual);
							downloaded += actual;
							// a negative length means the size is unknown: read until the end
							if ( length >= 0 && downloaded >= length)
								break;
						}
						if ( length >= 0 && downloaded < length)
							throw new IOException( "Incomplete download: " + downloaded + " of " + length);
						os.flush();
					}
				} catch (Exception e) {
					// remove the partially written file
					if( os != null) { try{os.close(); os=null;}catch(Exception ex) {}; }
					// An existing file skips the download on the next call, so deleting on any
					// failure keeps a partial file from being taken as complete.
					if( fileConn.exists()) fileConn.delete();
					throw e;
				} finally {
					if (is != null) { try{is.close(); is=null;}catch(Exception e) {}; }
					if (conn != null) { try{conn.close(); conn=null;}catch(Exception e) {}; }
					if( os != null) { try{os.close(); os=null;}catch(Exception e) {}; }
					if( fileConn != null) { try{fileConn.close(); fileConn = null;}catch(Exception e) {}; }
				}
			}
		
			
			
			
			
			
			// load the track:
			if( savePath.endsWith( "trk"))
			{
				is = PackLoader.open(savePath, null, 16);
			}
			else if( savePath.endsWith("pk") ) {
				// A pk path is read through its tour.trk entry, and savePath then points there so
				// track.setPath records the inner file.
				savePath = savePath + "/tour.trk";
				is = PackLoader.open(savePath, null, 10);
			} 
			// If the path ends in neither suffix, is stays null and the method returns false
			// without setting track.
			if( is != null) {
				track = new Track( ExportOptionsFactory.getInstance().createOptions(false, false), is);
				is.close();
				track.setPath(savePath);
				return true;
			}
			
		}catch (Exception e) {
			e.printStackTrace();
			throw new IOException( e.toString());
		} finally {
			if (is != null) { try{is.close(); is=null;}catch(Exception e) {}; }
			if( os != null) { try{os.close(); os=null;}catch(Exception e) {}; }
			if( fileConn != null) { try{fileConn.close(); fileConn = null;}catch(Exception e) {}; }
			if (conn != null) { try{conn.close(); conn=null;}catch(Exception e) {}; }
		}
		return false;
	}

	/**
	 * Splits at each / or \ and tests every lower-cased segment against ".." and its %2e
	 * spellings. i runs up to len, so the final segment is tested too. For example, "a/%2E%2e/b"
	 * yields the segment "%2e%2e" and returns true, while "a..b/c" returns false.
	 */
	private static boolean hasParentSegment(String path) {
		int start = 0;
		int len = path.length();
		for (int i = 0; i <= len; i++) {
			if (i == len || path.charAt(i) == '/' || path.charAt(i) == '\\') {
				String seg = path.substring(start, i).toLowerCase();
				if (seg.equals("..") || seg.equals("%2e%2e") || seg.equals("%2e.") || seg.equals(".%2e")) {
					return true;
				}
				start = i + 1;
			}
		}
		return false;
	}

}
