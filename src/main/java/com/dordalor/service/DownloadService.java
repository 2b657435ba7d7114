/*
 * A bound service that downloads one book, described by a BookDownload in the bind intent, on a
 * background thread and reports progress and outcome through the binder. onBind stores the
 * request, clears IsCompleted and calls downloadFile, whose thread runs setDataSource. That method
 * POSTs the book id, streams the reply into a temporary file, checks size and MD5, then either
 * copies a pdf or extracts a zip into the document area and finally sends an update query or
 * writes a local database record. The worker writes the volatile status fields and the binder's
 * getters read them from the caller's side.
 */
package com.dordalor.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.webkit.URLUtil;

import com.dordalor.gson.BookDownload;
import com.dordalor.gson.BookListJson;
import com.dordalor.gson.BookUpdateQuery;
import com.dalrorel.book.MainApplication;
import com.dalrorel.books.IMusicControlService;
import com.dalrorel.database.ECDBFactory;
import com.dalrorel.model.AppGlobalVar;
import com.dalrorel.net.Retrofit2Call;
import com.dalrorel.utils.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

import org.json.JSONObject;

public class DownloadService extends Service {

    private boolean bIsReleased = false,bIsPaused = false;
    /**
     * Written by the download thread and read by binder calls on other threads, hence volatile.
     */
    volatile boolean IsCorrectFile=false,IsCompleted=false;
    private BookDownload mBookDownload = null;
    /**
     * Expected size taken from the request; setDataSource compares the counted byte total against
     * it.
     */
    float mfLimitFileSize = 0;
    volatile float mfFileTransSize = 0f;
    volatile String mStrDlReStr = "";
    private final IMusicControlService.Stub binder = new IMusicControlService.Stub() {
        public void setFileSize(String filesize) throws RemoteException {
        }

        public void stop() throws RemoteException {
        }

        public void setFileName(String name) throws RemoteException {
        }

        public void setCompleted(boolean status) throws RemoteException {
        }

        public void play() throws RemoteException {
        }

        public void setLinkURL(String url) throws RemoteException {
        }

        public void seekTo(int position) throws RemoteException {
        }

        public boolean pause() throws RemoteException {
            return true;
        }
        public int getBookId() throws RemoteException {
            return (mBookDownload!=null)? mBookDownload.getBookId():-1;
        }
        public String getBookType() throws RemoteException {
            return (mBookDownload!=null)? mBookDownload.getFileType():"";
        }
        public boolean IsCorrectFile() throws RemoteException {
            return IsCorrectFile;
        }
        public boolean IsCompleted() throws RemoteException {
            return IsCompleted;
        }
        public int getTransSize() throws RemoteException {
            // The cast binds before the division, so this is integer division: 5000.0 counted
            // bytes gives 5000/1024 = 4.
            return (int)mfFileTransSize/1024;
        }
        public String getDLStatus() throws RemoteException {
            return mStrDlReStr;
        }
    };
    @Override
    public IBinder onBind(Intent intent) {
        Bundle b= intent.getExtras();
        // The intent must carry a BookDownload under this key; if the extras are missing on a
        // first bind, mBookDownload is still null when the next line uses it.
        if(b!=null)  mBookDownload = (BookDownload)b.getSerializable("IntentDownloadBook");
        mfLimitFileSize = mBookDownload.getFileSize()  ;
        IsCompleted = false;
        // Replaces whatever URL the request carried, so every download goes to this one endpoint.
        mBookDownload.setUrl("https://ebook-server.example:8086/api/download")  ;
        // The download starts before the binder is returned, so the status fields can already be
        // changing when the client first reads them.
        downloadFile(mBookDownload.getUrl());
        return binder;
    }
    @Override
    public void onCreate() {

    }
    @Override
    public void onDestroy() {

    }

    private void downloadFile(final String strPath){
        try{
            // The boolean result of setDataSource is discarded, so clients learn the outcome only
            // from the status fields; an exception keeps any message already set and otherwise
            // stores the exception text.
            Runnable r = new Runnable() {
                public void run() {
                    try {
                        setDataSource(strPath);
                    }catch (Exception ex){
                        IsCorrectFile = false;
                        if(mStrDlReStr.equals("")) mStrDlReStr=ex.toString();
                    }
                }
            };
            new Thread(r).start();
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }
    private boolean setDataSource(String sp) throws Exception{

        // Cleared first so that the thread's catch can tell whether a step has already recorded a
        // reason.
        mStrDlReStr="";
        if(!URLUtil.isNetworkUrl(sp))  {mStrDlReStr="URL Fail"; return false;}
        String newFile = new File(AppGlobalVar.getDownloadPath(""+mBookDownload.getFileType())).getAbsolutePath();
        // deleteErrorFile gives false only when an exception is thrown, not when File.delete
        // itself returns false.
        boolean bfileDelete = deleteErrorFile(newFile);
        if(bfileDelete==false){mStrDlReStr="Delete cache Fail Fail";return false;}
        URL url = new URL(sp);
        HttpURLConnection connection = (HttpURLConnection)url.openConnection();
        // POST with a JSON body holding just the book id; the 30-second timeout covers connecting,
        // not reading.
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("accept", "application/json");
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setConnectTimeout(30000);
        try{
            connection.connect();
        }catch (Exception e){
            mStrDlReStr="Connection Fail";
            return false;
        }
        JSONObject mJsonObject = new JSONObject();
        mJsonObject.put("book_id",mBookDownload.getBookId());
        //Send request
        DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
        wr.writeBytes(mJsonObject.toString());
        wr.flush();
        wr.close();

        // Any code other than 200, including other 2xx codes, ends with Download Fail.
        final int responseCode=connection.getResponseCode();
        if(responseCode==200){
            InputStream stream = connection.getInputStream();
            if (stream == null) {
                mStrDlReStr="InputStream is Null";
                throw new RuntimeException("stream is null");
            }
            File file = new File(newFile);
            // try-with-resources closes the temp file; a failed write also drops the connection
            // before returning.
            try (FileOutputStream out = new FileOutputStream(file)) {
                byte buf[] = new byte[2048];
                int len=0;
                float fTransSize = 0f;  //counted in whole buffer sizes
                while ((len = stream.read(buf)) > 0) {
                    fTransSize+=2048f;
                    mfFileTransSize = fTransSize;
                    out.write(buf, 0, len);
                }
            }
            catch(Exception e){
                AppGlobalVar.Log("setDataSource: File Exception!!"+e.getMessage());
                mStrDlReStr="Write File Fail";
                connection.disconnect();
                return false;
            }
            try
            {
                // A failure while closing the input stream after a complete write still counts as
                // a failed download.
                stream.close();
            }
            catch(Exception e)
            {
                AppGlobalVar.Log("setDataSource-ex: "+e.getMessage());
                mStrDlReStr="InputStream Exception";
                return false;
            }
            // Counts grow by whole buffers, so a limit of 5000 with reads of 2048, 2048 and 904
            // bytes counts 6144 and passes.
            if(mfFileTransSize < mfLimitFileSize) {
                IsCorrectFile = false;
                mStrDlReStr="File Size Fail";
            }else{
                IsCorrectFile = true;
            }
            AppGlobalVar.Log("============= IsCorrectFile: "+IsCorrectFile);
            //MD5 check decides the final result
            IsCorrectFile = Utils.checkMD5(mBookDownload.getFileHash(), file);
            AppGlobalVar.Log("============= IsCorrectFile-MD5: "+IsCorrectFile);

            if(IsCorrectFile)
            {
                try{
                    if(mBookDownload.getFileType().equals("pdf")){
                        AppGlobalVar.Log("============= Service-new PDF");
                        // The pdf is copied, not moved, to the document path as bookId.pdf, and
                        // the temp file stays where it was.
                        String mstrNewfile= mBookDownload.getBookId()+"."+mBookDownload.getFileType() ;
                        mstrNewfile = AppGlobalVar.getDocumentPath(mstrNewfile);
                        File mfile = new File(mstrNewfile);
                        copyFile(file,mfile);

                    }else if(mBookDownload.getFileType().equals("zip")){
                        AppGlobalVar.Log("============= Service-new ZipFile");
                        // A zip is unpacked into a folder named after the book id.
                        String mstrNewfile= AppGlobalVar.getDocumentFolder(""+mBookDownload.getBookId());
                        boolean bcreateFolder = Utils.createFolder(mstrNewfile)  ;
                        if(bcreateFolder==false){mStrDlReStr="create Folder Fail";return false;}
                        AppGlobalVar.Log("============= Extract Zip to: "+mstrNewfile);
                        ZipFile zipFile = new ZipFile(file);
                        // When the archive is not a valid zip nothing is extracted, and the code
                        // still goes on to record the book and set IsCompleted.
                        if(zipFile.isValidZipFile()) {
                            File destFolder = new File(mstrNewfile);
                            // Every entry name is checked before extractAll runs, so a single
                            // entry that resolves outside the folder stops the whole extraction
                            // with a ZipException.
                            for (Object header : zipFile.getFileHeaders()) {
                                String entryName = ((FileHeader) header).getFileName();
                                if (!isInsideFolder(destFolder, entryName)) {
                                    throw new ZipException("invalid zip entry: " + entryName);
                                }
                            }
                            zipFile.extractAll(mstrNewfile);
                        }
                    }else {mStrDlReStr="Fail Type not support"; return false;}

                    // Books flagged for update are reported to the server with their creation time
                    // as updatedAt; other books are converted and written to the local favorite
                    // table.
                    if(mBookDownload.getIsNeedUpdate()){
                        ArrayList<BookUpdateQuery.clsUpdateBook> lstBook = new ArrayList<>();
                        BookUpdateQuery.clsUpdateBook mclsUpdateBook = new BookUpdateQuery.clsUpdateBook();
                        mclsUpdateBook.setBookId("" + mBookDownload.getBookId());
                        mclsUpdateBook.setUpdatedAt(mBookDownload.getCreateAt());
                        lstBook.add(mclsUpdateBook);
                        BookUpdateQuery mQuery = new BookUpdateQuery();
                        mQuery.setBooks(lstBook);
                        Retrofit2Call.getInstance().postUpdateQuery(mQuery, true);
                    }else {//insert/update bookdownload
                        BookListJson.clsBook mclsBook =  BookDownload.downloadToBook(mBookDownload);
                        ECDBFactory.insertOrReplaceFavorite(MainApplication.getInstance().getDaoSession(), mclsBook);
                    }
                    AppGlobalVar.Log("============= Service-IsCompleted");
                    // Set only after the file is in place and recorded, so clients can treat it as
                    // the success signal.
                    IsCompleted = true;

                } catch (ZipException e) {
                    e.printStackTrace();
                    // Only ZipException is caught here; an IOException from copyFile goes on to
                    // the thread's catch in downloadFile.
                    mStrDlReStr="Fail process Fail";
                    return false;
                }
            }else{
                mStrDlReStr="MD5 check Fail";
                return  false;
            }
            return true;
        }
        else{
            mStrDlReStr="Download Fail";
            return false;
        }

    }

    /**
     * Compares canonical paths so that ".." and links are resolved: with folder /docs/12, entry
     * "../x" resolves to /docs/x and is rejected. The appended separator keeps /docs/123 from
     * counting as inside /docs/12.
     */
    private static boolean isInsideFolder(File folder, String entryName) throws IOException {
        String base = folder.getCanonicalPath();
        String target = new File(folder, entryName).getCanonicalPath();
        return target.equals(base) || target.startsWith(base + File.separator);
    }

    /**
     * Returns true both when no file exists and when delete() runs, whatever it returns.
     */
    private boolean deleteErrorFile(String file){
        try{
            File f = new File(file);
            if(f.exists()){
                f.delete();
            }
            return true;
        }catch (Exception ex){
            return false;
        }
    }

    /**
     * Overwrites the destination with an 8 KB buffer and throws if the source is missing; if
     * opening the writer fails, the reader is closed before the error is rethrown.
     */
    private void copyFile(File oldLocation, File newLocation) throws IOException {
        if ( oldLocation.exists() ) {
            BufferedInputStream  reader = new BufferedInputStream( new FileInputStream(oldLocation) );
            BufferedOutputStream  writer;
            try {
                writer = new BufferedOutputStream( new FileOutputStream(newLocation, false));
            } catch( IOException ex ) {
                reader.close();
                throw ex;
            }
            try {
                byte[]  buff = new byte[8192];
                int numChars;
                while ( (numChars = reader.read(  buff, 0, buff.length ) ) != -1) {
                    writer.write( buff, 0, numChars );
                }
            } catch( IOException ex ) {
                // Only the two paths are reported; the original exception is not attached as the
                // cause.
                throw new IOException("IOException when transferring " + oldLocation.getPath() + " to " + newLocation.getPath());
            }finally {
                try {
                    // The writer is closed first, which flushes its buffer into the destination
                    // before the reader is closed.
                    if ( writer != null )
                        writer.close();
                    if ( reader != null )
                        reader.close();
                }catch( IOException ex ){
                    throw new IOException("IOException when transferring " + oldLocation.getPath() + " to " + newLocation.getPath());
                }
            }
        }else{
            throw new IOException( "Old location does not exist when transferring "+ oldLocation.getPath() + " to " + newLocation.getPath());
        }
    }
}
