/*
 * Lets a Swing file chooser browse an FTP server over a dedicated connection. The constructor
 * opens that connection and logs in with the host, user and password of the given session. Server
 * paths are wrapped in FTPFile objects whose directory flag is fixed when they are made, either
 * from the server listing or by trying to change into the path. Listing, folder creation and
 * directory tests all move the connection's working directory, so they are synchronized on the
 * view. disconnect logs out and closes the connection.
 */
package com.zalbenix.ui;

import com.oroinc.net.ftp.FTPClient;
import com.zalbenix.net.FtpClient;
import com.zalbenix.utils.debug.DebugLog;

import java.io.File;
import java.io.IOException;

import javax.swing.filechooser.FileSystemView;

/** FileSystemView that browses the directories of an FTP server. */
public class FtpFileSystemView extends FileSystemView
{
  /**
   * Tag passed to DebugLog with each trace line this view writes.
   */
  private static final int logTag=
    DebugLog.registerSource("FTPFileSystemView",0);

  protected final String newFileName="New_File";

  /**
   * Fixed name given to each folder created by createNewFolder.
   */
  protected final String newDirName="New_Directory";

  /**
   * Set once by the constructor from the server's working directory right after login.
   */
  protected File homeDir;

  /**
   * Connection used by the methods of this view; listing and directory tests change its working
   * directory.
   */
  private  FTPClient ftpClient;

  /** Browses the server of the given session, logged in as that session is. */
  public FtpFileSystemView(FtpClient aFtpClient) throws IOException
  {
    ftpClient=new FTPClient();
    ftpClient.connect(aFtpClient.getHost());
    boolean ready=false;
    try
    {
      // A refused login becomes an IOException carrying the server's reply text.
      if(!ftpClient.login(aFtpClient.getUser(),aFtpClient.getPassword()))
        throw new IOException(ftpClient.getReplyString());
      homeDir=createDirObject(ftpClient.printWorkingDirectory());
      // Reached only once login and the working-directory query succeed; otherwise the finally
      // block drops the connection, so a failed constructor leaves no open socket.
      ready=true;
    }
    finally
    {
      if(!ready)
        ftpClient.disconnect();
    }
  }

  /** Closes the connection of this view, once the chooser that uses it is done. */
  public void disconnect()
  {
    try
    {
      try
      {
        // Logout is tried first, and disconnect still runs if it throws; any IOException from
        // either is dropped.
        ftpClient.logout();
      }
      finally
      {
        ftpClient.disconnect();
      }
    }
    catch(IOException e)
    {
    }
  }

  public File createFileObject(File dir,String filename)
  {
    DebugLog.writeLog(logTag,"1creating file object for: "+
      dir.getAbsolutePath()+"/"+filename);

    // The parent path gets a trailing slash; only the name ".." is flagged as a directory, and any
    // other name as a file.
    return new FTPFile(dir.getAbsolutePath()+("/"),
      filename,filename.equals(".."));
  }

  public File createFileObject(String filename)
  {
    // TODO: NEED BETTER TEST HERE
    if(filename.equals(""))
    {
      return new FTPFile("/",true);
    }

    DebugLog.writeLog(logTag,"2creating file object for: "+filename);
    // Asks the server whether the path is a directory by trying to change into it.
    return new FTPFile(filename+("/"),isDirectoryPath(filename));
  }

  public File createDirObject(String aDirectoryName)
  {
    DebugLog.writeLog(logTag,"1creating dir object for: "+aDirectoryName);
    return new FTPFile(aDirectoryName,true);
  }

  /* Creates the object of a new child  */
  private File createChildDirObject(String aParentName,String aChildName)
  {
    // Joins parent and child with a slash; for example "/pub " and "New_Directory" give
    // "/pub/New_Directory".
    return new FTPFile(aParentName.trim()+("/")+aChildName,true);
  }

  public synchronized File createNewFolder(File parentDir)
  {
    System.out.println("CALLED CREATING NEW DIR");

    try
    {
      // The folder is made relative to the server's current directory, so the connection is moved
      // to the parent first.
      ftpClient.changeWorkingDirectory(parentDir.getAbsolutePath());
      // A refused makeDirectory, or any exception, yields null instead of a File.
      if(!ftpClient.makeDirectory(this.newDirName))
        return null;
      return createChildDirObject(parentDir.getAbsolutePath(),newDirName);
    }
    catch(Exception e)
    {
      return null;
    }
  }

  public File getHomeDirectory()
  {
    DebugLog.writeLog(logTag,"getting homedir");
    return homeDir;
  }

  public synchronized File[] getFiles(File dir,boolean useFileHiding)
  {
    System.out.println("CALLED GET FILES");
    // The trailing slash serves both the cd and the parent of each entry; for example "/pub"
    // becomes "/pub/", and entry "a.txt" becomes "/pub/a.txt".
    String dirPath=dir.getAbsolutePath()+"/";
    System.out.println(dirPath);

    try
    {
      if(ftpClient.changeWorkingDirectory(dirPath))
      {
        System.out.println("SUCCESSS CD ");
      }
      else
      {
        System.out.println("FAIL CD ");
        // A directory the server refuses to enter lists as empty.
        return new File[0];
      }

      // The listing reads the directory just entered, so it must follow the successful cd.
      com.oroinc.net.ftp.FTPFile[] newData=ftpClient.listFiles();
      System.out.println("IN 1 "+ftpClient.getReplyString()+newData);

      if(newData==null)
        return new File[0];
      System.out.println("IN 2");

      // One slot per listing entry; the three branches below fill every slot.
      File[] files=new File[newData.length];

      for(int i=0;i<newData.length;i++)
      {
        System.out.println("FILE IS "+dirPath+"     "+newData[i].getName());

        if(newData[i].isFile())
        {
          files[i]=new FTPFile(dirPath,newData[i].getName(),false);
        }
        else if(newData[i].isDirectory())
        {
          // Directory entries get a trailing slash appended to their name.
          files[i]=new FTPFile(dirPath,(newData[i].getName()+("/")),true);
        }
        else
        {
          // Might be a symbolic link, test by changing into it
          if(isDirectoryPath(dirPath+newData[i].getName()+"/"))
          {
            // Unlike the directory branch above, no slash is appended to the name here.
            files[i]=new FTPFile(dirPath,newData[i].getName(),true);
          }
          else
          {
            files[i]=new FTPFile(dirPath,newData[i].getName(),false);
          }
        }
      }

      return files;
    }
    catch(Exception ex)
    {
      System.out.println("HERE IT IS : THE DAMM ERROR");
      ex.printStackTrace();
      // Any exception during listing also yields an empty array.
      return new File[0];
    }
  }

  synchronized boolean isDirectoryPath(String dirPath)
  {
    System.out.println("CALLED IS DIRECTORY "+dirPath);

    try
    {
      // Remembers the current directory so the probe can put it back; later relative calls depend
      // on it.
      String oldDirPath=ftpClient.printWorkingDirectory();
      boolean isDir=ftpClient.changeWorkingDirectory(dirPath);
      // The restore runs whether or not the probe succeeded.
      ftpClient.changeWorkingDirectory(oldDirPath);

      if(isDir)
      {
        System.out.println("SUCCESS "+dirPath+" is a directory");
        return true;
      }
      else
      {
        System.out.println("FAILURE "+dirPath+" is not a directory");
        return false;
      }
    }
    catch(IOException ioe)
    {
    }

    System.out.println("FAILURE EXCEPTION!!!!!");

    // An IOException counts as not a directory.
    return false;
  }

  public File getParentDirectory(File f)
  {
    DebugLog.writeLog(logTag,"parent dir should be "+f.getParent());
    // The root is its own parent; a file with no parent path maps to "/", and any other file to a
    // directory object for its parent path.
    return (isRoot(f))
    ? f
    :((f.getParent()==null)
     ?getRoots()[0]
     :(createDirObject(f.getParent())));
  }

  public File[] getRoots()
  {
    // The FTP server always has the single root "/"
    return new File[]{new FTPFile("/",true)};
  }

  public boolean isHiddenFile(File f)
  {
    return false;
  }

  public boolean isRoot(File file)
  {
    // Only the exact path "/" is the root.
    return file.getAbsolutePath().equals("/");
  }

  public class FTPFile extends File
  {
    /**
     * Fixed at construction; nothing here asks the server again.
     */
    boolean directory=false;
    private final FtpFileSystemView outer;

    public FTPFile(String path,String name,boolean dir)
    {
      super(path,name);
      outer=FtpFileSystemView.this;
      directory=dir;
    }

    public FTPFile(String path,boolean dir)
    {
      super(path);
      outer=FtpFileSystemView.this;
      directory=dir;
    }

    public boolean isDirectory()
    {
      return directory;
    }

    public boolean exists()
    {
      // Reports every path as existing without asking the server.
      return true;
    }

    public boolean isFile()
    {
      return !directory;
    }

    public String getCanonicalPath()
    {
      return getAbsolutePath();
    }

    public java.io.File getCanonicalFile() throws java.io.IOException
    {
      // The canonical file keeps the directory flag of this file.
      return outer.new FTPFile(getCanonicalPath(),directory);
    }

    public String getAbsolutePath()
    {
      // Returns the path as given, instead of resolving it against the local working directory as
      // java.io.File would.
      return super.getPath();
    }

    public String getPath()
    {
      return super.getPath();
    }

    public boolean renameTo(java.io.File dest)
    {
      // Renaming is refused for every file.
      return false;
    }
  }
}
