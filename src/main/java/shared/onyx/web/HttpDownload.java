/*
 * Downloads a file over HTTP on the HIGH executor; the file may be split into several parts. A run
 * is tried up to 30 times, with a 5-second countdown before each retry. Each try can probe the
 * first part to fill the ContentSource info, then writes a DownloadRecord next to the target. It
 * then fetches each part with a resumable FileDownloader, reports progress in whole megabytes
 * summed across parts, and checks free space as data arrives. The record file is deleted and
 * finish() is called only after every part completes. cancel() sets a flag that the countdown, the
 * progress callback and the retry loop all check.
 */
package shared.onyx.web;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import onyx.memory.MemoryStatus;
import shared.onyx.file.ContentSource;
import shared.onyx.file.FileDownloader;
import shared.onyx.lang.StringTable;
import shared.onyx.util.ExecutorId;
import shared.onyx.util.Logger;
import shared.onyx.util.StringUtil;
import shared.onyx.util.TaskExecutor;

public class HttpDownload extends BaseDownloadable {

	private String targetPath;
	private ParsedUrl link;
	private ContentSource fileInfo;
	/**
	 * The last file size seen by shouldContinue. getSize uses it as a fallback when neither the
	 * URL nor fileInfo gives a size.
	 */
	private volatile long downloadedBytes;
	private Object tag;
	private volatile boolean cancelled;
	private boolean running;
	private FileDownloader currentFetch;

	public HttpDownload(ParsedUrl link, String targetName) {
		this.link=link;
		this.targetPath=targetName;
	}

	public void setFileInfo(ContentSource fileInfo) {
		this.fileInfo = fileInfo;
	}
	
	@Override
	public ParsedUrl getUrl() {
		return link;
	}

	@Override
	public boolean isResumable() {
		return true;
	}
	
	@Override
	public int getSize() {
		FileDownloader fd =currentFetch;
		long size=link.getFileSize();
		if(size<=0&&fileInfo!=null)
			size=fileInfo.getSize();
		if(size>0)
			return (int) (size/1024/1024);
		return (int) (downloadedBytes/1024/1024);
	}
	
	public void start() {
		running=true;
		TaskExecutor.execute(new Runnable(){
			@Override
			public void run() {
				int maxRetry=30;
				Exception trownEx=null;
				for (int k = 0; k < maxRetry; k++)
					try {
						// Waits before every retry except the first; a cancel during the wait ends
						// the loop as stopped.
						if(k>0 && waitWithCountdown("["+(k+1)+"/"+maxRetry+"]", 5)){
							notifyStopped();
							break;
						}
						downloadFiles();
						trownEx=null;
						break;
					} catch (Exception e) {
						// An exception that happens after a cancel counts as a stop, not a
						// failure.
						if(cancelled){
							notifyStopped();
							trownEx=null;
							break;
						}
						trownEx=e;
						Logger.logInfo("HttpDownloadable trialCount:"+k,0);
						// Errors on intermediate tries are sent with ok true, so they do not set
						// the failed flag and block a later finish().
						notifyMessage(e.getMessage(), true, true);
					}
				// When all retries are used up, only the last error is reported as a failure.
				if(trownEx!=null)
					notifyMessage(trownEx.getMessage(),false,true);
				HttpDownload.this.running=false;
			}
		}, ExecutorId.HIGH);
	}

	private boolean waitWithCountdown(String prefix, int seconds) {
		for (int i = 0; i < seconds; i++) {
			if(cancelled)
				return true;
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			notifyMessage(prefix+" in '"+(seconds-i)+"s'", true, true);
		}
		return false;
	}
	
	public void downloadFiles() throws Exception {
		if(!prepareDownload())
			return;
		final ParsedUrl parsedUrl = link;
		// This value is passed as the part count to both URL lists; 0 selects every part in the
		// URL's filecount.
		int startIndex=fileInfo==null?0:(int)fileInfo.getModified();
		String[] parts = parsedUrl.getPartUrls(startIndex);
		String[] dp = parsedUrl.buildPartUrls(startIndex,targetPath);
		DownloadRecord dlr = new DownloadRecord(parsedUrl).save(parsedUrl.getAmurlPath(targetPath));
		// One-element arrays let the anonymous callbacks update shared counters: chars holds the
		// bytes of the current part, offset the bytes of finished parts, and mb the last reported
		// megabyte.
		final long[] chars = new long[1];
		final long[] offset = new long[1];
		final int[] mb = new int[1];
		for (int ii = 0; ii < parts.length; ii++) {
			String part = parts[ii];
			String dpa = dp[ii];
			FileDownloader fd=new FileDownloader(part,dpa,true){
				@Override
				protected boolean onProgress(long length, long pos) {
					chars[0]=pos;
					// For example, offset 3,145,728 plus pos 1,048,576 gives 4, which is reported
					// only when it differs from the last value.
					int next=(int)((chars[0]+offset[0])/1024/1024);
					if (next != mb[0]){
						mb[0]=next;
						notifyProgress(mb[0]);
					}
					return cancelled;
				}
				@Override
				protected boolean shouldContinue(long filePos, long fileSize) {
					downloadedBytes=fileSize;
					long pos=offset[0]+filePos;
					// small files skip the free space check
					if(fileSize<32000)
						return true;
					return checkReady(true, pos);
				}
			}.enableResume();
			currentFetch = fd;
			fd.start();
			// If the part is not done, this try returns without error, the record file stays on
			// disk, and finish() is not called.
			if(!fd.isDone())
				return;
			offset[0]+=chars[0];
			chars[0]=0;
		}
		// The record is removed only after all parts are done.
		dlr.delete();
		this.finish();
	}

	private boolean prepareDownload() throws IOException {
		// Without fileInfo there is no probe and no validation.
		if(fileInfo==null)
			return true;
		String[] us = link.getAllPartUrls();
		if(us.length>0){
			HttpConnection c=(HttpConnection) Connector.open(us[0]);
			try {
				c.setRequestMethod("GET");
				InputStream is=c.openInputStream();
				try {
					// Listeners receive the info only when readFrom reports success.
					if(fileInfo.readFrom(is))
						notifyInfo(fileInfo);
				} finally {
					is.close();
				}
			} finally {
				c.close();
			}
		}
		return checkReady(false, 0);
	}

	private boolean checkReady(boolean spaceNeeded, long usedBytes) {
		if(!validate(link,fileInfo)){
			// A failed validation sends an empty, non-important failure message, which sets the
			// failed flag and so blocks finish().
			notifyMessage("", false, false);
			return false;
		}
		return !spaceNeeded||hasFreeSpace(usedBytes);
	}

	protected boolean validate(ParsedUrl url,ContentSource fileInfo) {
		return true;
	}
	
	private boolean hasFreeSpace(long usedBytes) {
		long freeSpaceInMb=getFreeSpace();
		// The space still needed is the total size in MB minus the MB already written; for example
		// a size of 700 with 200 MB written needs 500 MB free.
		long requiredInMb= getSize()-usedBytes/1024/1024;
		if(freeSpaceInMb < requiredInMb){
			notifyMessage(StringUtil.fillPlaceholders(StringTable.notEnoughSpace,new String[]{freeSpaceInMb + "MB",requiredInMb + "MB"}),false,true);
			return false;
		}
		return true;
	}

	protected long getFreeSpace() {
		return MemoryStatus.getFreeSpace(targetPath)/1024/1024;
	}

	@Override
	public void cancel() {
		cancelled=true;
	}

	@Override
	public String getFileName() {
		// The file name is the first local part path for the target.
		return link.getPartUrlsFor(targetPath)[0];
	}

	@Override
	public Object getTag() {
		return tag;
	}

	public void setTag(Object t) {
		tag=t;
	}
	
}
