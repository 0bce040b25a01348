/*
 * Handles download files. It keeps two static lookup tables between content types and file
 * extensions, copies an InputStream into a File, finds the public Downloads folder and an app
 * folder on external storage, and builds timestamped file names. getSharedInstance creates the
 * single instance lazily and fills both tables whenever either is null, so it must run before
 * randomFileName, which reads the content-type table. An instance made with new FileUtil() before
 * that call would find the table null and throw NullPointerException. Names are formatted through
 * the private dateToString.
 */
package com.obmemex.gz.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class FileUtil {
    
    /**
     * Maps a content type to one extension. init builds it, and randomFileName is its reader here.
     */
    private static HashMap<String, String> contentTypeToExtensionMapper;
    /**
     * Maps an extension to a content type. Its keys are all distinct, so unlike the forward table
     * every entry survives, and jpe, jpeg and jpg each map to image/jpeg.
     */
    private static HashMap<String, String> extensionToContentTypeMapper;
    /**
     * Created on the first call to getSharedInstance and reused afterwards.
     */
    private static FileUtil sharedInstance;
    
    /**
     * Returns the same object on every call after the first. The tables are static, so init fills
     * them once for all instances.
     */
    public static FileUtil getSharedInstance () {
        if (FileUtil.sharedInstance == null) {
            FileUtil.sharedInstance =  new FileUtil ();
        }
        // Because both maps are checked, init runs again and rebuilds both from scratch if either
        // one is null.
        if (FileUtil.contentTypeToExtensionMapper == null || FileUtil.extensionToContentTypeMapper == null) {
            FileUtil.init ();
        }
        return FileUtil.sharedInstance;
    }
    
    
    /**
     * Initial the file extension -> Content-Type and Content-Type -> file extension map.
     */
    private static void init () {
        // New maps replace any earlier ones, so a second init leaves the same contents rather than
        // duplicates.
        FileUtil.contentTypeToExtensionMapper = new HashMap<String, String> ();
        FileUtil.extensionToContentTypeMapper = new HashMap<String, String> ();
        
        // HashMap keeps one value per key, so for a repeated content type the last put wins. For
        // example, text/html yields html, image/jpeg yields jpg, image/tiff yields tif,
        // video/quicktime yields mov and application/postscript yields ps.
        FileUtil.contentTypeToExtensionMapper.put ("text/plain", "txt");
        FileUtil.contentTypeToExtensionMapper.put ("text/html", "htm");
        FileUtil.contentTypeToExtensionMapper.put ("text/html", "php");
        FileUtil.contentTypeToExtensionMapper.put ("text/html", "html");
        FileUtil.contentTypeToExtensionMapper.put ("text/css", "css");
        FileUtil.contentTypeToExtensionMapper.put ("application/javascript", "js");
        FileUtil.contentTypeToExtensionMapper.put ("application/json", "json");
        FileUtil.contentTypeToExtensionMapper.put ("application/xml", "xml");
        FileUtil.contentTypeToExtensionMapper.put ("application/x-shockwave-flash", "swf");
        FileUtil.contentTypeToExtensionMapper.put ("video/x-flv", "flv");
        
        // Keys are lowercase and HashMap matching is exact, so a type sent as Image/PNG finds no
        // entry.
        FileUtil.contentTypeToExtensionMapper.put ("image/png", "png");
        FileUtil.contentTypeToExtensionMapper.put ("image/jpeg", "jpe");
        FileUtil.contentTypeToExtensionMapper.put ("image/jpeg", "jpeg");
        FileUtil.contentTypeToExtensionMapper.put ("image/jpeg", "jpg");
        FileUtil.contentTypeToExtensionMapper.put ("image/gif", "gif");
        FileUtil.contentTypeToExtensionMapper.put ("image/bmp", "bmp");
        FileUtil.contentTypeToExtensionMapper.put ("image/vnd.microsoft.icon", "ico");
        FileUtil.contentTypeToExtensionMapper.put ("image/tiff", "tiff");
        FileUtil.contentTypeToExtensionMapper.put ("image/tiff", "tif");
        FileUtil.contentTypeToExtensionMapper.put ("image/svg+xml", "svg");
        FileUtil.contentTypeToExtensionMapper.put ("image/svg+xml", "svgz");
        
        FileUtil.contentTypeToExtensionMapper.put ("application/zip", "zip");
        FileUtil.contentTypeToExtensionMapper.put ("application/x-rar-compressed", "rar");
        FileUtil.contentTypeToExtensionMapper.put ("application/x-msdownload", "exe");
        FileUtil.contentTypeToExtensionMapper.put ("application/x-msdownload", "msi");
        FileUtil.contentTypeToExtensionMapper.put ("application/vnd.ms-cab-compressed", "cab");
        FileUtil.contentTypeToExtensionMapper.put ("audio/mpeg", "mp3");
        FileUtil.contentTypeToExtensionMapper.put ("video/quicktime", "qt");
        FileUtil.contentTypeToExtensionMapper.put ("video/quicktime", "mov");
        FileUtil.contentTypeToExtensionMapper.put ("application/pdf", "pdf");
        FileUtil.contentTypeToExtensionMapper.put ("image/vnd.adobe.photoshop", "psd");
        FileUtil.contentTypeToExtensionMapper.put ("application/postscript", "ai");
        FileUtil.contentTypeToExtensionMapper.put ("application/postscript", "eps");
        FileUtil.contentTypeToExtensionMapper.put ("application/postscript", "ps");
        FileUtil.contentTypeToExtensionMapper.put ("application/msword", "doc");
        FileUtil.contentTypeToExtensionMapper.put ("application/rtf", "rtf");
        FileUtil.contentTypeToExtensionMapper.put ("application/vnd.ms-excel", "xls");
        FileUtil.contentTypeToExtensionMapper.put ("application/vnd.ms-powerpoint", "ppt");
        FileUtil.contentTypeToExtensionMapper.put ("application/vnd.oasis.opendocument.text", "odt");
        FileUtil.contentTypeToExtensionMapper.put ("application/vnd.oasis.opendocument.spreadsheet", "ods");
        
        FileUtil.extensionToContentTypeMapper.put ("txt", "text/plain");
        FileUtil.extensionToContentTypeMapper.put ("htm", "text/html");
        FileUtil.extensionToContentTypeMapper.put ("html", "text/html");
        FileUtil.extensionToContentTypeMapper.put ("php", "text/html");
        FileUtil.extensionToContentTypeMapper.put ("css", "text/css");
        FileUtil.extensionToContentTypeMapper.put ("js", "application/javascript");
        FileUtil.extensionToContentTypeMapper.put ("json", "application/json");
        FileUtil.extensionToContentTypeMapper.put ("xml", "application/xml");
        FileUtil.extensionToContentTypeMapper.put ("swf", "application/x-shockwave-flash");
        FileUtil.extensionToContentTypeMapper.put ("flv", "video/x-flv");
        
        FileUtil.extensionToContentTypeMapper.put ("png", "image/png");
        FileUtil.extensionToContentTypeMapper.put ("jpe", "image/jpeg");
        FileUtil.extensionToContentTypeMapper.put ("jpeg", "image/jpeg");
        FileUtil.extensionToContentTypeMapper.put ("jpg", "image/jpeg");
        FileUtil.extensionToContentTypeMapper.put ("gif", "image/gif");
        FileUtil.extensionToContentTypeMapper.put ("bmp", "image/bmp");
        FileUtil.extensionToContentTypeMapper.put ("ico", "image/vnd.microsoft.icon");
        FileUtil.extensionToContentTypeMapper.put ("tiff", "image/tiff");
        FileUtil.extensionToContentTypeMapper.put ("tif", "image/tiff");
        FileUtil.extensionToContentTypeMapper.put ("svg", "image/svg+xml");
        FileUtil.extensionToContentTypeMapper.put ("svgz", "image/svg+xml");
        
        FileUtil.extensionToContentTypeMapper.put ("zip", "application/zip");
        FileUtil.extensionToContentTypeMapper.put ("rar", "application/x-rar-compressed");
        FileUtil.extensionToContentTypeMapper.put ("exe", "application/x-msdownload");
        FileUtil.extensionToContentTypeMapper.put ("msi", "application/x-msdownload");
        FileUtil.extensionToContentTypeMapper.put ("cab", "application/vnd.ms-cab-compressed");
        FileUtil.extensionToContentTypeMapper.put ("mp3", "audio/mpeg");
        FileUtil.extensionToContentTypeMapper.put ("qt", "video/quicktime");
        FileUtil.extensionToContentTypeMapper.put ("mov", "video/quicktime");
        FileUtil.extensionToContentTypeMapper.put ("pdf", "application/pdf");
        FileUtil.extensionToContentTypeMapper.put ("psd", "image/vnd.adobe.photoshop");
        FileUtil.extensionToContentTypeMapper.put ("ai", "application/postscript");
        FileUtil.extensionToContentTypeMapper.put ("eps", "application/postscript");
        FileUtil.extensionToContentTypeMapper.put ("ps", "application/postscript");
        FileUtil.extensionToContentTypeMapper.put ("doc", "application/msword");
        FileUtil.extensionToContentTypeMapper.put ("rtf", "application/rtf");
        FileUtil.extensionToContentTypeMapper.put ("xls", "application/vnd.ms-excel");
        FileUtil.extensionToContentTypeMapper.put ("ppt", "application/vnd.ms-powerpoint");
        FileUtil.extensionToContentTypeMapper.put ("odt", "application/vnd.oasis.opendocument.text");
        FileUtil.extensionToContentTypeMapper.put ("ods", "application/vnd.oasis.opendocument.spreadsheet");
    }
    
    /**
     * Write file from InputStream.
     * Close output and input stream automatically after shipping file.
     * @param file The destination file.
     * @param inputStream The InputStream for shipping.
     * @throws IOException when the file cannot be opened or written, or the input fails; the file
     *         may then be left partly written.
     */
    public void writeFromInputStream (File file, InputStream inputStream) throws IOException {
        // Failures are printed and thrown on. Both streams are closed here in every case, so the
        // caller must not reuse inputStream.
        OutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream (file);
            int read = 0;
            // Copies in 1024-byte chunks, so a 2500-byte input is written as 1024, 1024 and 452
            // bytes.
            byte[] bytes = new byte[1024];
            
            // Stops on -1 at the end of the stream. With a non-empty buffer, read otherwise
            // returns at least one byte, so the > 0 test does not end early.
            while ((read = inputStream.read(bytes)) > 0) {
                outputStream.write(bytes, 0, read);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                // outputStream is still null when the FileOutputStream constructor failed, for
                // example because the parent folder is missing.
                if (outputStream != null) {
                    outputStream.close();
                }
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    
    
    /**
     * Get the default download root folder.
     * @return The device's download root folder.
     */
    public static File downloadRoot () {
        // Static, unlike the other helpers, and it does not create the folder.
        return Environment.getExternalStoragePublicDirectory (Environment.DIRECTORY_DOWNLOADS);
    }
    
    /**
     * Get application's root folder.
     * @param context The application context.
     * @return Application's root folder.
     */
    public File appRoot (Context context) {
        // The folder sits directly under the external storage root and is named by the app's
        // package name.
        File targetFile = new File (Environment.getExternalStorageDirectory(), 
                                    context.getApplicationInfo().packageName);
        if (!targetFile.exists ()) {
            // mkdirs also creates missing parents. Its boolean result is not checked, so the
            // returned File can still be absent.
            targetFile.mkdirs ();
        }
        return targetFile;
    }
    
    /**
     * Generate a timestamped file name based on the content-type.
     * @param contentType The downloaded file's content-type, could be Content-Type header.
     * @return Generated file name.
     */
    public String randomFileName (String contentType) {
        // Uses seconds resolution with no random part, so two calls in the same second with the
        // same type return the same name.
        String date = dateToString (Calendar.getInstance().getTime(), "yyyyMMddHHmmss");
        // Parameters after a semicolon, such as "; charset=utf-8", are ignored before the exact
        // string match. An unmapped type returns null, which concatenates as the extension
        // "null".
        String extension = FileUtil.contentTypeToExtensionMapper.get (
                contentType == null ? null : contentType.split (";")[0].trim ());
        // For "image/jpeg; charset=binary" this gives File_, then 14 digits of local time, then
        // .jpg, since the last put for image/jpeg was jpg.
        return "File_" + date + "." + extension;
    }
    
    
    /**
     * Convert Date to String.
     * @param date The Date object.
     * @param requiredFormat The date format.
     * @return Text for requiredFormat.
     */
    private String dateToString (Date date, String requiredFormat) {
        String returnedDate;
        
        // A null date yields an empty string instead of an exception.
        if (date == null) {
            returnedDate = "";
        } else {
            // The US symbols set below override the default locale's names, so month and weekday
            // names and am/pm text stay the same whatever the device settings.
            SimpleDateFormat dateformat = new SimpleDateFormat (requiredFormat, Locale.getDefault());
            DateFormatSymbols symbols = new DateFormatSymbols (Locale.US);
            // am/pm come out lowercase for patterns with the letter a. The all-digit pattern from
            // randomFileName uses none of these symbols.
            symbols.setAmPmStrings (new String[] { "am", "pm" });
            dateformat.setDateFormatSymbols (symbols);
            returnedDate = dateformat.format (date);
        }
        
        return returnedDate;
    }
}
