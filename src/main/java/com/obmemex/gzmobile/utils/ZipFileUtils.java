/*
 * Packs files into a zip archive and extracts an archive into a directory. zip names each entry
 * after the part of its path following the last "/", so folders are dropped and two inputs with
 * the same name clash. unzip creates the target directory and checks that every entry resolves
 * inside it. It then writes file entries to disk and makes directories for directory entries. Both
 * methods copy data through 1024-byte buffers.
 */
package com.obmemex.gzmobile.utils;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipFileUtils {
	private static final String TAG = "ZipFileUtils";
    private static final int BUFFER_SIZE = 1024;
    
    public static void zip(String[] files, String zipFile) throws IOException {
        BufferedInputStream origin = null;
        ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(
                new FileOutputStream(zipFile)));
        try {
            byte data[] = new byte[BUFFER_SIZE];
            for (int i = 0; i < files.length; i++) {
                FileInputStream fi = new FileInputStream(files[i]);
                origin = new BufferedInputStream(fi, BUFFER_SIZE);
                try {
                    // For example, "/sdcard/logs/a.txt" is stored as "a.txt".
                    ZipEntry entry = new ZipEntry(files[i].substring(files[i].lastIndexOf("/") + 1));
                    out.putNextEntry(entry);
                    int count;
                    while ((count = origin.read(data, 0, BUFFER_SIZE)) != -1) {
                        out.write(data, 0, count);
                    }
                }
                finally {
                    // Each input is closed before the next file opens, even when copying fails.
                    origin.close();
                }
            }
        }
        finally {
            // Closing the zip stream writes the archive's central directory, without which the
            // file cannot be read as a zip.
            out.close();
        }
    }

    /**
     * location needs a trailing separator, e.g. "/out/" + "a.txt". Errors are logged and thrown,
     * and entries already written stay on disk.
     */
    public static void unzip(String zipFile, String location) throws IOException {
    	try {
            File f = new File(location);
            if (!f.isDirectory()) {
                f.mkdirs();
            }

        	ZipInputStream zin = new ZipInputStream(new FileInputStream(zipFile));
            try {
                ZipEntry ze = null;
            
                while ((ze = zin.getNextEntry()) != null) {
                    // entry names are appended directly to the target location
                    String path = location + ze.getName();
                    // With location "/out/", entry "../x" becomes "/out/../x", which resolves to
                    // "/x", outside "/out", so extraction stops here.
                    if (!isWithin(f, new File(path))) {
                        throw new IOException("Zip entry outside target location: " + ze.getName());
                    }
        
                    if (ze.isDirectory()) {
                        File unzipFile = new File(path);
                        if(!unzipFile.isDirectory()) {
                            unzipFile.mkdirs();
                        }
                    }
                    else {
                        // The false flag makes an existing file be overwritten from the start
                        // instead of appended to.
                        FileOutputStream fout = new FileOutputStream(path, false);        
                        
                        try {             
                            byte[] buffer = new byte[BUFFER_SIZE];
                            int count;
                            // At the end of the current entry read returns -1, not at the end of
                            // the whole archive.
                            while((count = zin.read(buffer, 0, BUFFER_SIZE)) != -1)
                            {
                                fout.write(buffer, 0, count);             
                            }
                            
                            zin.closeEntry(); 
                        }
                        finally {
                            fout.close();
                        }
                    }
                }
            }
            finally {
            	zin.close();
            }
    	}
    	catch (Exception e) {
    		Log.e(TAG, "Unzip exception", e);
    		// Rethrowing the caught Exception compiles against "throws IOException" because Java
    		// checks which exceptions the try block can actually throw.
    		throw e;
    	}
    }

    private static boolean isWithin(File base, File target) throws IOException {
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        // The trailing separator keeps a sibling such as "/out2/x" from matching the prefix
        // "/out".
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        // equals admits an entry that resolves to the base directory itself, such as "./".
        return targetPath.equals(basePath) || targetPath.startsWith(prefix);
    }
}
