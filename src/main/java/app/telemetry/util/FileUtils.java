/*
 * Static helpers that treat plain files as line-based storage: they list a directory's files, pick
 * the oldest one, read all lines and append lines. Most failures are swallowed. Deletion and
 * directory creation ignore their results, and read and write errors are printed rather than
 * thrown, so callers may get partial or empty results.
 */
package app.telemetry.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {
  public static void createDirectory(String directoryName) {
    new File(directoryName).mkdirs();
  }

  public static void deleteFile(String filename) {
    File f = new File(filename);
    if(f.exists()) { 
      f.delete();
    }
  }

  public static boolean fileExists(String filename) {
    File f = new File(filename);

    if(f.exists()) { 
      return true;
    }

    return false;
  }

  public static List<String> listFiles(String directoryName) {
    List<String> names = new ArrayList<String>();
      
    File fileList[] = new File(directoryName).listFiles(); 
    // listFiles returns null when the path is not a readable directory, and this case gives an
    // empty list.
    if (fileList == null) {
      return names;
    }
    for (int i = 0; i < fileList.length; i++) {
      File file = fileList[i];
      if (file.isFile()) {
        // Paths are joined by plain concatenation, so directoryName must end with a separator:
        // "queue/" gives "queue/a.log", but "queue" gives "queuea.log".
        names.add(directoryName + file.getName());
      }
    }

    return names;
  }

  public static String oldestFile(List<String> files) {
    String oldestFile = null;
    // Starting at Long.MAX_VALUE lets the first file win. A missing file reports 0 and so counts
    // as oldest, and an empty list returns null.
    long oldestTimeStamp = Long.MAX_VALUE;

    for (String fileName : files) {
      long lastModifiedTimestamp = new File(fileName).lastModified();
      if (lastModifiedTimestamp < oldestTimeStamp) {
        oldestFile = fileName;
        oldestTimeStamp = lastModifiedTimestamp;
      }
    }

    return oldestFile;
  }

  public static List<String> readLines(String filename) {
    List<String> lines = new ArrayList<String>();

    FileInputStream fin = null;
    BufferedReader reader = null;
    
    try {
      fin = new FileInputStream(filename);
      reader = new BufferedReader(new InputStreamReader(fin));
      String line;

      while ((line = reader.readLine()) != null) {
        lines.add(line);
      }
            
      reader.close();
    } catch (Exception e) {
      // Any failure stops the read early, and the lines read so far are still returned.
      e.printStackTrace();
    } finally {
      if (fin != null) {
        try { 
          fin.close(); 
        }  catch (IOException ex) {
          ex.printStackTrace();
        }
      }
    }

    return lines;
  }

  public static void writeLines(String filename, List<String> lines) {
    FileWriter fw = null;
    BufferedWriter bw = null;
    PrintWriter pw = null;

    try {
      // Opens the file in append mode, so the lines go after any existing content.
      fw = new FileWriter(filename, true);
      bw = new BufferedWriter(fw);
      pw = new PrintWriter(bw);

      for (int i = 0; i < lines.size(); ++i) {
        pw.println(lines.get(i));
      }
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      // Closing the outermost writer that was created also closes the ones it wraps.
      if (pw != null) {
        pw.close();
      } else if (bw != null) {
        try {
          bw.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      } else if (fw != null) {
        try {
          fw.close();
        } catch (IOException e) {
          e.printStackTrace();
        }        
      }  
    }  
  }
}
