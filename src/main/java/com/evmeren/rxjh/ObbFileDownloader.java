/*
 * Fetches an archive over HTTP into a folder under InitresView.getResDir() and then extracts it
 * into a second folder there. All of this runs on a single-thread executor, so tasks queued by
 * execute run one after another. The download resumes from the bytes already on disk by sending a
 * Range request. When the server ignores or rejects that range, it falls back to a full download.
 * Extraction starts only after the byte count matches the announced length, or when that length is
 * unknown. A failed extraction deletes the archive so the next run fetches it again.
 */
package com.evmeren.rxjh;

import android.os.Message;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Downloads an archive on one background thread, resuming from any partial file, then unzips it.
 * Results go to InitresView.sHandler: MSG_DOWNLOAD_OBB_PROG and MSG_DOWNLOAD_OBB_UNZIP for
 * progress, MSG_DOWNLOAD_OBB_DONE for success, and MSG_ERROR with arg1 ERR_DOWNLOAD_OBB for
 * failure.
 */
public class ObbFileDownloader {
    /**
     * Single worker thread that runs every queued task in order; shutdown lets queued tasks finish
     * but stops new ones from being accepted.
     */
    private ExecutorService mPool;

    public ObbFileDownloader()
    {
      mPool = Executors.newSingleThreadExecutor();
    }

    public void shutdown()
    {
        if (mPool != null) mPool.shutdown();
    }
    
    /**
     * Extracts every entry of the archive below outPathString and returns false on the first
     * exception, including an entry whose canonical path leaves the target folder. Bytes are
     * copied one at a time through bs, which wraps inZip. A read therefore returns -1 at the end
     * of the current entry, and getNextEntry then moves to the next one.
     */
    public boolean unzipObbFile(String zipFileString, String outPathString) {
        ZipInputStream inZip = null;
        FileOutputStream fos = null;
        Log.i(GameView.TAG, "ObbFileDownloader. start Unzip " + zipFileString + " to " + outPathString);
        try {
            inZip = new ZipInputStream(new FileInputStream(zipFileString));
            BufferedInputStream bs=new BufferedInputStream(inZip);
            ZipEntry zipEntry;
            while ((zipEntry = inZip.getNextEntry()) != null) {
                Log.i(GameView.TAG,"ObbFileDownloader. Unzip " + zipEntry.getName());
                File file = new File(outPathString, zipEntry.getName());
                // Canonical paths resolve '..' segments, so an entry such as ../x aborts the whole
                // extraction instead of writing outside outPathString.
                if (!isInsideDir(outPathString, file)) {
                    throw new IOException("Zip entry outside target dir: " + zipEntry.getName());
                }
                // a directory entry becomes a folder, and extraction goes on with the next entry
                if (zipEntry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Parent folders are created only for files not yet present; an existing file is
                // deleted so its new content starts empty.
                if (!file.exists()){
                    new File(file.getParent()).mkdirs();
                } else {
                    file.delete();
                }
                fos  = new FileOutputStream(file);
                // A 4 MiB buffer per entry; it is closed before fos so its buffered bytes reach
                // the file.
                BufferedOutputStream bufferOutputStream = new BufferedOutputStream(fos,4*1024*1024);
                int curSize = 0;
                // The declared uncompressed size, which can be -1 when the archive does not record
                // it; it is used only as arg2 of the progress message.
                int totalSize = (int)zipEntry.getSize();
                int lastAnnouceSize = 0;
                for(int c = bs.read(); c != -1; c = bs.read()) {
                    bufferOutputStream.write(c);
                    ++curSize;
                    // A message goes out each time more than 128 KiB (131072 bytes) have been
                    // written since the last one, e.g. at 131073 and 262146 bytes, so a 300 KiB
                    // entry produces two messages.
                    if(curSize - lastAnnouceSize > 128 * 1024) {
                        Message msg = new Message();
                        msg.what = InitresView.MSG_DOWNLOAD_OBB_UNZIP;
                        msg.arg1 = curSize;
                        msg.arg2 = totalSize;
                        msg.obj = zipEntry.getName();
                        InitresView.sHandler.sendMessage(msg);
                        lastAnnouceSize = curSize;
                    }
                }
                bufferOutputStream.close();
                fos.close();
            }//end of while

            bs.close();
            inZip.close();
        } catch (Exception e) {
            Log.i(GameView.TAG,"ObbFileDownloader. unzipFile " + zipFileString + ", to " + outPathString + " failed. error=" + e.toString());
            return false;
        } finally {
            // Only inZip and the most recent fos are closed here; on success both were already
            // closed, and closing them again has no effect.
            try {
                if(inZip != null) inZip.close();
                if(fos != null) fos.close();
            } catch (Exception e) {
            }
        }
        return true;
    }

    /**
     * Appending the separator keeps a sibling such as /data/out2 from passing as inside /data/out.
     * The folder itself also fails the test, since its canonical path lacks the trailing
     * separator.
     */
    private static boolean isInsideDir(String dirPath, File file) throws IOException {
        String base = new File(dirPath).getCanonicalPath();
        if (!base.endsWith(File.separator)) base += File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * Queues one download-and-extract task and returns at once; nothing is queued if the pool is
     * null. The archive is saved as GlobalSettings.mObbFilename inside downloadDir and extracted
     * into unzipDir, both relative to InitresView.getResDir().
     */
    public void execute(final String zipUrl, final String downloadDir, final String unzipDir)
    {
        if(mPool == null) return;
        mPool.execute(new Runnable() {
            @Override
            public void run() {
                if(download()) {
                    Log.i(GameView.TAG,"============ download "+ zipUrl +" SUCCESS!!=============");
                    InitresView.sHandler.sendEmptyMessage(InitresView.MSG_DOWNLOAD_OBB_DONE);
                } else {
                    Log.i(GameView.TAG,"============ download "+ zipUrl +" FAILED!!=============");
                    Message msg = new Message();
                    msg.what = InitresView.MSG_ERROR;
                    msg.arg1 = InitresView.ERR_DOWNLOAD_OBB;
                    InitresView.sHandler.sendMessage(msg);
                }
            }

            // Each call opens a fresh connection asking for the bytes from currentSize to the end,
            // with 5-second connect and read timeouts. Identity encoding keeps the content length
            // equal to the raw byte count written to disk.
            private HttpURLConnection getConnection(long currentSize) throws IOException {
                URL url = new URL(zipUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestProperty("User-Agent", "PacificHttpClient");
                conn.setRequestProperty("RANGE", "bytes=" + currentSize + "-");
                conn.setRequestProperty("Accept-Encoding", "identity");
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(5000);
                return conn;
            }

            // Returns true only when the file ends up on disk and extracts without error. Returns
            // false if a folder cannot be created, the server answers with an unexpected code, the
            // stream ends short, or extraction fails.
            public boolean download(){
                String obbDir = InitresView.getResDir() + "/" + downloadDir + "/";
                File dir = new File(obbDir);
                if (dir.exists() || dir.mkdirs()) {
                    String filename = GlobalSettings.mObbFilename;
                    String dstFile = obbDir + filename;

                    FileOutputStream fos = null;
                    InputStream is = null;
                    HttpURLConnection conn = null;

                    try {
                        // currentSize is the resume offset: the length of any file left by an
                        // earlier run, which is opened for appending.
                        long currentSize = 0;
                        File f = new File(dstFile);
                        if (f.exists()) {
                            currentSize = f.length();
                            Log.i(GameView.TAG, "f.exists() length = " + currentSize);
                        }
                        fos = new FileOutputStream(dstFile, true);
                        conn = getConnection(currentSize);

                        // For a 206 response this is the length of the remaining part, not of the
                        // whole file, and -1 when the server sends none.
                        int totalSize = conn.getContentLength();
                        Log.i(GameView.TAG,"ObbFileDownloader: StartDownload. url= " + zipUrl + "  totalSize = " + totalSize);
                        switch (conn.getResponseCode()) {
                            case HttpURLConnection.HTTP_OK:{
                                Log.i(GameView.TAG,"HTTP_OK");
                                // A 200 means the server ignored the range and is sending the
                                // whole file, so any partial file is discarded and writing
                                // restarts at offset 0.
                                if (currentSize != 0) {
                                    currentSize = 0;
                                    f.delete();
                                    // the open stream still points at the deleted file
                                    fos.close();
                                    fos = new FileOutputStream(dstFile, false);
                                }
                                break;
                            }
                            case HttpURLConnection.HTTP_PARTIAL:
                                Log.i(GameView.TAG,"HTTP_PARTIAL");
                                break;
                            // 416 comes back when the offset is not below the file's length. A
                            // second request from 0 gives the full length: if it equals the local
                            // size nothing is left to fetch; otherwise the local file is discarded
                            // and this new response is written from the start.
                            case 416: // range not satisfiable
                            {
                                conn.disconnect();
                                conn = getConnection(0);
                                totalSize = conn.getContentLength();
                                if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL
                                        && conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                                    throw new Exception(conn.getResponseMessage());
                                } else if (totalSize == currentSize) {
                                    totalSize = 0; // file is already complete
                                } else {
                                    currentSize = 0;
                                    f.delete();
                                    fos.close();
                                    fos = new FileOutputStream(dstFile, false);
                                }
                                break;
                            }
                            default:
                                throw new Exception(conn.getResponseMessage());
                        }

                        // A zero total skips reading: this is the already-complete case from 416,
                        // or an empty body.
                        if (totalSize != 0) {
                            is = conn.getInputStream();
                            int curSize = 0;
                            int lastAnncSize = 0;
                            final int pageSize = 1024*1024;
                            byte[] data = new byte[pageSize];
                            int readnum;
                            // The loop ends once the announced count is reached, or when read
                            // returns 0 or -1; with a length of -1 only the end of the stream
                            // stops it.
                            while (curSize != totalSize && (readnum = is.read(data, 0, pageSize))!= 0 && readnum != -1){
                                fos.write(data, 0, readnum);
                                curSize += readnum;
                                if(curSize - lastAnncSize > 32*1024) {
                                    Message msg = new Message();
                                    msg.what = InitresView.MSG_DOWNLOAD_OBB_PROG;
                                    // Progress is offset by currentSize so it covers the whole
                                    // file, e.g. with 10,000,000 bytes present and 5,000,000
                                    // remaining, arg2 is 15,000,000 and arg1 starts just above
                                    // 10,032,768.
                                    msg.arg1 = (int)currentSize+curSize;
                                    msg.arg2 = (int)currentSize+totalSize;
                                    InitresView.sHandler.sendMessage(msg);
                                    lastAnncSize = curSize;
                                }
                            }
                            // a connection closed before the announced length leaves the partial file to resume
                            if (totalSize != -1 && curSize != totalSize) {
                                throw new IOException("connection closed after " + curSize + " of " + totalSize + " bytes");
                            }
                        }
                        fos.flush();
                        fos.close();
                        Log.i(GameView.TAG,"ObbFileDownloader: Download complete.");

                        //unzip obb file
                        String dstDir = InitresView.getResDir() + "/" + unzipDir + "/";
                        dir = new File(dstDir);
                        if (!dir.exists() && !dir.mkdirs()) {
                            return false;
                        }
                        // Deleting the archive after a failed extraction makes the next run
                        // download it in full instead of resuming a file that is already complete.
                        if(!unzipObbFile(dstFile, dstDir)) {
                            Log.i(GameView.TAG,"ObbFileDownloader: unzip obb file failed.");
                            f.delete();
                            return false;
                        }
                        Log.i(GameView.TAG,"ObbFileDownloader: Unzip Complete. url= " + zipUrl);
                        return true;
                    } catch (Exception e) {
                        // Flushing here keeps the bytes written so far in the file, so their count
                        // becomes the resume offset of the next execute.
                        if (fos != null) {
                            try {
                                fos.flush();
                                fos.close();
                            } catch (Exception e1) {}
                        }
                        Log.i(GameView.TAG,"ObbFileDownloader: Download failed. url= " + zipUrl + ",error=" + e.toString());
                        return false;
                    } finally{
                        try {
                            if (is != null) {
                                is.close();
                            }
                            if (conn != null) {
                                conn.disconnect();
                            }
                            if (fos != null) {
                                fos.flush();
                                fos.close();
                            }
                        } catch (Exception e) {}
                    }
                }
                return false;
            }
        });
    }

}
