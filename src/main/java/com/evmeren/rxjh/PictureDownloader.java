/*
 * Fetches one picture per id into the pic folder under InitresView.getResDir(), on a single-thread
 * executor so queued tasks run in order. A cached picture younger than 72 hours is left alone.
 * Otherwise the body goes to a temporary file and is decoded, scaled to 128×128, re-encoded as PNG
 * and renamed over the cached file. After the task marked isLast runs, a message carrying type
 * goes to GameView.sHandlerGameView; since tasks run in queue order, every earlier task has
 * finished by then.
 */
package com.evmeren.rxjh;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PictureDownloader {
    private ExecutorService mPool;

    public PictureDownloader()
    {
        mPool = Executors.newSingleThreadExecutor();
    }

    public void shutdown()
    {
        if (mPool != null) mPool.shutdown();
    }

    /**
     * Queues one download; type comes back in arg1 and is logged as mine for 0 and friends
     * otherwise. Failures are only logged, so the isLast message is sent whether or not the
     * picture arrived.
     */
    public void execute(final String picUrl, final String openid, final int type, final boolean isLast)
    {
        if(mPool == null) return;
        mPool.execute(new Runnable() {
            @Override
            public void run() {
                download();
                if(isLast) {
                    Log.i(GameView.TAG,"============ last picture download task("+ (type==0?"mine":"friends") +") =============");
                    Message msg = new Message();
                    msg.what = 0x00FF0018;
                    msg.arg1 = type;	//mine or friends
                    GameView.sHandlerGameView.sendMessage(msg);
                }
            }

            public void download(){
                String picDir = InitresView.getResDir() + "/pic/";
                File dir = new File(picDir);
                if (dir.exists() || dir.mkdirs()) {
                    String filename = picDir + openid +  ".png";
                    File f = new File(filename);
                    boolean bNeedUpdate = true;
                    if(f.exists()) {
                        // 72 hours is 259,200,000 ms: a file written 71 hours ago is reused, one
                        // written 73 hours ago is fetched again.
                        if(System.currentTimeMillis() - f.lastModified() < 72 * 60 * 60 * 1000L) //72hour
                            bNeedUpdate = false;
                    }
                    if(bNeedUpdate) {
                        FileOutputStream fos = null;
                        InputStream is = null;
                        HttpURLConnection conn = null;
                        String dstFile = InitresView.getResDir() + "/pic/" + openid + ".png";
                        // The body goes to a separate _ file, so a failed or undecodable download
                        // never replaces a working cached picture.
                        String tmpFile = InitresView.getResDir() + "/pic/" + openid + "_.png";

                        try {
                            // The range always starts at 0 and any leftover temporary file is
                            // removed first, so each attempt is a full download.
                            long currentSize = 0;
                            File tFile = new File(tmpFile);
                            if (tFile.isFile() && tFile.exists()) {
                                tFile.delete();
                            }
                            fos = new FileOutputStream(tmpFile, false);
                            URL url = new URL(picUrl);
                            conn = (HttpURLConnection) url.openConnection();
                            conn.setRequestProperty("User-Agent", "PacificHttpClient");
                            conn.setRequestProperty("RANGE", "bytes=" + currentSize + "-");
                            conn.setRequestProperty("Accept-Encoding", "identity");
                            conn.setConnectTimeout(5000);
                            conn.setReadTimeout(5000);
                            int totalSize = conn.getContentLength();
                            Log.i(GameView.TAG,"PictureDownloader: StartDownload. url= " + picUrl + ",openid=" + openid);
                            // Only a 404 is rejected here; other status codes go on to
                            // getInputStream.
                            if (conn.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
                                throw new Exception("404 Error!");
                            }
                            if (totalSize != 0) {
                                is = conn.getInputStream();
                                int curSize = 0;
                                final int pageSize = 16*1024;
                                byte[] data = new byte[pageSize];
                                int readnum;
                                // Reading stops at the announced length or at end of stream; with
                                // a length of -1, only end of stream ends it.
                                while (curSize != totalSize && (readnum = is.read(data, 0, pageSize))!= -1){
                                    fos.write(data, 0, readnum);
                                    curSize += readnum;
                                }
                                // a connection closed before the announced length is no picture
                                if (totalSize != -1 && curSize != totalSize) {
                                    throw new Exception("connection closed after " + curSize + " of " + totalSize + " bytes");
                                }
                            }
                            fos.flush();
                            fos.close();

                            FileInputStream tis = new FileInputStream(tmpFile);
                            // decodeStream returns null for data it cannot decode as an image; the
                            // temporary file is then dropped and any existing cached picture
                            // stays.
                            Bitmap bmp = BitmapFactory.decodeStream(tis);
                            tis.close();
                            if(bmp != null) {
                                // Every picture is stored at 128×128 whatever its source size or
                                // aspect ratio; PNG is lossless, so the quality argument 0 does
                                // not lower fidelity.
                                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bmp, 128, 128, true);
                                FileOutputStream tos = new FileOutputStream(tmpFile, false);
                                scaledBitmap.compress(Bitmap.CompressFormat.PNG, 0, tos);
                                tos.close();
                                // The old picture is removed first so the rename can move the new
                                // one into its place; the result of renameTo is not checked.
                                File oldDstFile = new File(dstFile);
                                if(oldDstFile.exists()) oldDstFile.delete();
                                tFile.renameTo(new File(dstFile));
                            } else {
                                tFile.delete();
                            }
                            Log.i(GameView.TAG,"PictureDownloader: Download Complete. url= " + picUrl + ",openid=" + openid);
                        } catch (Exception e) {
                            // Setting fos to null keeps the finally block from touching the closed
                            // stream again.
                            if(fos!=null) try { fos.close(); fos = null; } catch (Exception e1) {}
                            Log.i(GameView.TAG,"PictureDownloader: Download failed. url= " + picUrl + ",openid=" + openid + ",error=" + e.toString());
                            File tFile = new File(tmpFile);
                            if (tFile.isFile() && tFile.exists()) {
                                tFile.delete();
                            }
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
                }
            }
        });
    }
}
