package shared.onyx.util;

/**
 * This worker downloads an archive into a directory under the base and
 * passes those files into processing.
 */
public abstract class ArchiveJob 
{
  
  private String target;
  private String baseDir;
  private shared.onyx.service.Requester transfer;
  private shared.onyx.file.Progress progress;
  
  public ArchiveJob(shared.onyx.service.Requester transfer, String localDir, String fileName)
  {
    this.transfer = transfer; //channel to perform the request
    this.baseDir = localDir; //local directory to store downloads and unzip into
    this.target = fileName; //remote filename
  }
  
  /**
   * This is a optional setting to fire progress information.
   */
  public ArchiveJob withProgress(shared.onyx.file.Progress to)
  {
    this.progress = to;
    return this;
  }
  
  /**
   * Starts the work, blocks until the download,
   * processing and cleanup has finished.<br>
   * For any failure, an exception is thrown.
   * All files that will be removed are under the base of this object, so be careful.
   */
  public void perform() throws Exception
  {
    // A fixed subdirectory of the base. Anything already in it is deleted before the download and
    // again afterwards.
    String tempDir = shared.onyx.file.FileTask.joinPath(this.baseDir,"unziptemp");
    try
    {
      //Remove any previous dump...
      shared.onyx.file.FileTask.deleteIfExists(tempDir);
      
      //Create fresh directory under our directory base.
      shared.onyx.file.FileTask.createDirectory(tempDir);
      
      //Download into it...
      transfer.request(target,tempDir,progress);
      
      //...and process all individual files.
      process(tempDir,new Producer<shared.onyx.file.FileList>()
      {
        @Override
        public shared.onyx.file.FileList produce()
        {
          // The list is built on each produce call, after the download finished, so it reflects
          // the extracted files.
          return createList();
        }
        public shared.onyx.file.FileList createList()
        {
          try
          {
            return new shared.onyx.file.FileList(0x63,new String[]{tempDir});
          }
          catch (Exception e)
          {
            //the producer cannot throw checked exceptions
            throw new RuntimeException(e);
          }
        }
      });
    }
    finally //always remove files...
    {
      //...we don`t need them anymore
      shared.onyx.file.FileTask.deleteIfExists(tempDir);
    }
  }
  
  /**
   * Process the downloaded files in this operation.
   *
   * @param localDir Extraction target directory.
   * @param filesProducer File list of all individual downloads.
   * @throws Exception Any processing problem will be reported this way.
   */
  protected abstract void process(String localDir, final Producer<shared.onyx.file.FileList> filesProducer) throws Exception;
  
} // end of class ArchiveJob
