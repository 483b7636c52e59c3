/*
 * Removes a map's files from storage on a background task, showing a busy ticker meanwhile and
 * optionally asking for confirmation first. load runs onPrepare, then loadSource inside a block
 * synchronized on the lock object, then onLoaded. The task's finish step reports any failure and
 * calls onFinished, which clears the ticker and runs the onDone callback. loadSource chooses what
 * to delete from the descriptor's name and the cache mode, and subclasses can hook the steps
 * before and after it.
 */
package app.map3;

import shared.onyx.file.FileList;
import shared.onyx.file.FileTask;
import shared.onyx.m.pack.ArchivePath;
import shared.onyx.lang.StringTable;
import shared.onyx.util.DynamicArray;
import shared.onyx.util.Logger;
import shared.onyx.util.ObjectList;
import shared.onyx.util.StringUtil;
import shared.onyx.util.Task;
import shared.onyx.util.TaskExecutor;
import fendelor.ui.Dialogs;
import fendelor.ui.DisplayManager;

public class MapLoader {
   private PlaceDescriptor source;
   /**
    * In ClearCache mode a directory target loses only its subfolders; otherwise the target itself
    * is deleted.
    */
   private CacheAction mode;
   /**
    * Loaders given the same object run their file work one at a time; a null argument gives a
    * private lock that serializes with nothing else.
    */
   private Object lock;
   /**
    * Run after a finished load and also when the confirmation is declined; it may be null.
    */
   private Runnable onDone;

   public MapLoader(PlaceDescriptor var1, CacheAction var2, Object var3) {
      this.source = var1;
      this.mode = var2;
      this.lock = var3 == null ? new Object() : var3;
   }

   public MapLoader setOnDone(Runnable var1) {
      this.onDone = var1;
      return this;
   }

   protected void showBusy(PlaceDescriptor var1) {
      DisplayManager.setTickerText(true, StringTable.progressTicker);
   }

   protected void onFinished(boolean var1) {
      DisplayManager.setTickerText(false, StringTable.progressTicker);
      if (this.onDone != null) {
         this.onDone.run();
      }

   }

   protected FileTask.ProgressListener getFileTarget() {
      return Dialogs.newDialogAccess();
   }

   public CacheAction getMode() {
      return this.mode;
   }

   public void confirmLoad() {
      // The source label fills the placeholder in the message. The command equal to
      // Dialogs.cmdBack starts load, and any other command only runs onDone.
      Dialogs.showWithButtons(StringTable.confirmTitle, StringUtil.fillPlaceholders(StringTable.confirmMessage, new String[]{this.source.getLabel()}), new javax.microedition.ui.CommandListener() {
         @Override
         public void commandAction(javax.microedition.ui.Command var1, javax.microedition.ui.Displayable var2) {
            if (var1 == Dialogs.cmdBack) {
               MapLoader.this.load();
            } else if (MapLoader.this.onDone != null) {
               MapLoader.this.onDone.run();
            }

         }
      });
   }

   public void start() {
      this.load();
   }

   void load() {
      this.showBusy(this.source);
      final Object var1 = this.lock;
      // Only onPrepare, loadSource and onLoaded run in execute. An exception from any of them
      // skips the remaining steps and is seen in finish as failure.
      TaskExecutor.execute2(new Task() {
         @Override
         public void execute() throws Exception {
            MapLoader.this.onPrepare(MapLoader.this.source);
            synchronized(var1) {
               // The progress listener is fetched here, so each load gets a fresh dialog from
               // getFileTarget.
               MapLoader.this.loadSource(MapLoader.this.source, MapLoader.this.getFileTarget());
            }

            MapLoader.this.onLoaded(MapLoader.this.source);
         }

         @Override
         public void finish() {
            if (this.failure != null) {
               Logger.reportError(StringTable.errorMessage, this.failure);
            }

            MapLoader.this.onFinished(this.failure == null);
         }
      });
   }

   protected void onPrepare(PlaceDescriptor var1) {
   }

   protected void loadSource(PlaceDescriptor var1, FileTask.ProgressListener var2) throws Exception {
      String var4 = var1.getName();
      // A name that is null or has no "/" deletes nothing.
      if (var4 != null && var4.contains("/")) {
         if (var4.contains(".pk2")) {
            ObjectList<String> var6 = (new ArchivePath(var4)).listParts();
            String[] var7 = new String[var6.size()];
            var6.toArray(var7);
            // Every part of the archive is deleted in one call, but only when the first listed
            // part exists.
            if (FileTask.exists(var7[0])) {
               FileTask.deleteFiles(var7, var2);
            }
         } else {
            String var5 = FileTask.getParentPath(var4);
            // A map inside a folder other than "maps" is removed with its whole parent folder,
            // unless the descriptor is string based. For example, "/x/maps/atlas/a" targets
            // "/x/maps/atlas", while "/x/maps/a" targets itself.
            this.loadPath(!"maps".equals(FileTask.getFileName(var5)) && !var1.isStringBased() ? var5 : var4, var2);
         }
      }

   }

   private void loadPath(String var1, FileTask.ProgressListener var2) throws Exception {
      if (this.mode == CacheAction.ClearCache && FileTask.isDirectory(var1)) {
         FileTask.deleteFiles(listArchiveEntries(var1), var2);
      } else if (FileTask.exists(var1)) {
         FileTask.deleteFile(var1, var2);
      }

   }

   static String[] listArchiveEntries(String var0) throws Exception {
      // Non-directory entries are skipped, so loose files in var0 are never returned.
      FileList var1 = new FileList(0, new String[]{var0}, 1);
      DynamicArray var2 = new DynamicArray();

      // Only directory entries are collected; a map's folder (its map.mf beside its tile folders,
      // as the levels in an atlas's folder) gives its tile folders instead of itself.
      for(int var3 = 0; var3 < var1.size(); ++var3) {
         FileList.Entry var4 = var1.get(var3);
         if (var4.directory) {
            // Recursing into a folder holding map.mf replaces that folder with its subfolders,
            // however deeply maps are nested.
            var2.addAll(java.util.Arrays.asList(FileTask.exists(FileTask.joinPath(var4.url, "map.mf")) ? listArchiveEntries(var4.url) : new String[]{var4.url}));
         }
      }

      return (String[])var2.toArray(new String[var2.size()]);
   }

   protected void onLoaded(PlaceDescriptor var1) throws Exception {
   }
}
