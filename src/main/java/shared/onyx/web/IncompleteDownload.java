/*
 * Finds downloads left unfinished under a folder and groups their files so they can be shown or
 * removed. findIncomplete lists the folder's files, leaving out ".npg" names, and treats each
 * ".temp" or ".tmp" file as one download. It adds that download's part files and its matching
 * ".amurl" record if one exists, then merges entries that share a top-level name.
 * loadIncompleteAsync runs the same search through an AsyncLoader. getName uses the record's
 * display name first, then a custom name, then the first file's name with its extension and
 * leading "file:/" or slashes removed.
 */
package shared.onyx.web;

import shared.onyx.async.AsyncLoader;
import shared.onyx.async.Requester;
import shared.onyx.file.FileList;
import shared.onyx.file.FileList.Entry;
import shared.onyx.file.FileTask;
import shared.onyx.util.CollectionUtils;
import shared.onyx.util.DynamicArray;
import shared.onyx.util.FileUrl;
import shared.onyx.util.Logger;
import shared.onyx.util.Mapper;
import shared.onyx.util.PairCallback;
import shared.onyx.util.StringUtil;
import shared.onyx.util.Transformer;

public class IncompleteDownload {

	private String customName;
	private DownloadRecord record;
	private DynamicArray<Entry> files = new DynamicArray<Entry>();
	/**
	 * Maps names ending in ".npg" to null and every other name to "OK"; FileList receives this
	 * mapper as its filter.
	 */
	private static Mapper<Entry, Object> fileFilter = new Mapper<FileList.Entry, Object>(){
		@Override
		public Object map(FileList.Entry value) {
			String name=value.getFileName();
			return name.endsWith(".npg")?null:"OK";
		}
	};

	private IncompleteDownload() {
	}

	public void deleteFiles() {
		// Deletes every collected file, including the .amurl record when one was found.
		for(Entry e:files)
			FileTask.delete(e.getUrl());
	}

	public String getName() {
		if(record!=null&&record.getDisplayName()!=null&&record.getDisplayName().length()>0)
			return record.getDisplayName();
		if(customName!=null)
			return customName;
		
		if(files.size()>0){
			String name = files.elementAt(0).name;
			String string = FileTask.removeExtension(name);
			if(string.startsWith("file:/")){
				string=string.substring("file:/".length());
			}
			if(string.startsWith("/")){
				string=string.substring("/".length());
			}
			if(string.startsWith("/")){
				string=string.substring("/".length());
			}
			return string;
		}else
			return "Empty";
	}

	public DownloadRecord getRecord() {
		return record;
	}

	public DynamicArray<Entry> getFiles() {
		return files;
	}

	public String getCustomName() {
		return customName;
	}

	public void setCustomName(String name) {
		customName = name;
	}

	@Override
	public String toString() {
		String recStr=record!=null?record.getLink().getUrl():"";
		return "IncompleteDownload("+getName()+","+recStr+")";
	}

	public static DynamicArray<IncompleteDownload> findIncomplete(
			String basePath, 
			int flags,
			DynamicArray<IncompleteDownload> arl) throws Exception {
		// A list passed in is filled in place and also returned; null creates a new list.
		if(arl==null)
			arl=new DynamicArray<IncompleteDownload>();
		FileList dl = new FileList(flags,new String[]{basePath},0,fileFilter);
		for (int i = 0; i < dl.size(); i++) {
			Entry de = dl.get(i);
			if(de.name.endsWith(".temp")||de.name.endsWith(".tmp")){
				IncompleteDownload id=new IncompleteDownload();
				// Part names are derived from the temp file's name without its .temp or .tmp
				// extension.
				DynamicArray<String> partNames = collectParts(FileTask.removeExtension(de.name));
				DynamicArray<Entry> partFiles = dl.lookupAll(partNames);
				// The temp file itself is added last, after any parts that were found.
				partFiles.add(de);
				id.files.addAll(partFiles);
				// The record name comes from the first collected file; for example "alps.map.temp"
				// gives "alps.amurl".
				Entry amurlEntry = dl.getByName(ParsedUrl.getAmurlName(partFiles.elementAt(0).name));
				if(amurlEntry!=null){
					id.files.add(amurlEntry);
					id.record=new DownloadRecord().load(amurlEntry.getUrl());
				}
				arl.add(id);
			}
		}
		
		// Grouping replaces the list's contents, and any entries that were already in arl before
		// the call are grouped as well.
		DynamicArray<IncompleteDownload> grouped=new IncompleteDownload().groupByName(arl);
		arl.clear();
		arl.addAll(grouped);
		return arl;
	}

	public static Requester<IncompleteDownload> loadIncompleteAsync(final String basePath, final int flags) {
		return new AsyncLoader<IncompleteDownload>(){
			@Override
			public DynamicArray<IncompleteDownload> fetch() throws Exception {
				return findIncomplete(basePath,flags,null);
			}
		};
	}
	
	private static DynamicArray<String> collectParts(String fn) {
		// A name without a trailing "_N", or with an N that is not an integer, yields an empty
		// list.
		DynamicArray<String> arl=new DynamicArray<String>();
		String ext=FileTask.getExtension(fn);
		String basepath=FileTask.getParentPath(fn);
		String nb=FileTask.removeExtension(fn);
		String[] keyHolder=new String[1];
		Integer partcount=parseIndex(nb,"_",keyHolder);
		if(partcount!=null){
			arl.add(partName("", keyHolder[0], ext, 0));
			for (int i = 2; i < partcount; i++) {
				arl.add(partName(basepath, keyHolder[0], ext, i));
			}
		}
		return arl;
	}

	private static String partName(String basepath, String prefix,
			String suffix, int count) {
		// Count 0 gives the name without a number; for example prefix "alps", suffix ".map" and
		// count 2 give "alps_2.map".
		String n=count>0?prefix+"_"+count+suffix:prefix+suffix;
		return basepath!=null&&basepath.length()>0?FileTask.joinPath(basepath,n):n;
	}

	private static Integer parseIndex(String str,String sep,String[] resultKeyHolder) {
		// Splits at the last separator: "alps_4" gives 4 with key "alps", "alps_x" gives null, and
		// a string with no separator gives null.
		int lastSep = str.lastIndexOf(sep);
		if(lastSep>=0){
			int index1 = lastSep+1;
			try {
				String string = str.substring(index1);
				if(resultKeyHolder!=null){
					resultKeyHolder[0] = str.substring(0,lastSep);
				}
				return Integer.valueOf(string);
			} catch (Exception e) {
				return null;
			}
		}else
			return null;
	}

	@SuppressWarnings("unchecked")
	private DynamicArray<IncompleteDownload> groupByName(
			DynamicArray<IncompleteDownload> arl) {
		// Entries are keyed by the part of their name before the first slash. The callback changes
		// part0 only if it has no custom name yet.
		return (DynamicArray<IncompleteDownload>) CollectionUtils.groupAndTransform(arl, new Transformer<IncompleteDownload, String>(){
			@Override
			public String apply(IncompleteDownload obj) {
				return getKey(obj);
			}
		}, new PairCallback<IncompleteDownload, IncompleteDownload>(){
			@Override
			public void accept(IncompleteDownload part0, IncompleteDownload first) {
				// Turns part0 into one entry for the whole folder: it is named after the key, its
				// files are replaced by a single entry opened from the URL up to the key, and
				// atlas.amurl is loaded from there if it exists.
				if(part0.getCustomName()==null){
					String key = getKey(part0);
					part0.setCustomName(key);
					String url = part0.getFiles().elementAt(0).getUrl().replace('\\','/');
					String prefix = StringUtil.substringBefore(url, key,true);
					String substringBefore = StringUtil.substringBefore(url, "/"+key,false);
					try {
						Entry de=FileList.Entry.open(new FileUrl(substringBefore),prefix);
						part0.getFiles().clear();
						part0.getFiles().add(de);
						String amurl = FileTask.joinPath(prefix, "atlas.amurl");
						if(FileTask.existsNonNull(amurl))
							part0.record = new DownloadRecord().load(amurl);
					} catch (Exception e) {
						// On failure the error is logged and part0 keeps the custom name already
						// set on it.
						Logger.logError("Could not get info about \""+prefix+"\"!");
						return;
					}
				}
			}
		});
	}

	private static String getKey(IncompleteDownload obj) {
		// For example the name "maps/alps" gives the key "maps".
		return StringUtil.substringBefore(obj.getName().replace('\\','/'), "/",false);
	}
}
