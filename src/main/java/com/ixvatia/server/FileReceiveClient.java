/*
 * Downloads files announced by a peer. startReceiveFile queues one ReceiveRunnable per FileInfo on
 * a two-thread pool, so at most two files arrive at once. Each task opens its own socket to the
 * peer's port 12302, sends the encoded FileInfo as a length-prefixed request, and writes
 * everything the peer streams back into the app folder until end of stream. Finished, uncancelled
 * files are scanned into the media store, recorded in the history database and added to the stored
 * totals. The socket and task lists are guarded by the class lock so closeAllClient can stop
 * queued tasks and close open sockets.
 */
package com.ixvatia.server;

import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.ixvatia.IxvaTiaApplication;
import com.ixvatia.db.ShareFileHistroyObj;
import com.ixvatia.obj.FileInfo;
import com.ixvatia.tools.Constant;
import com.ixvatia.tools.MediaScanner;
import com.ixvatia.tools.MsgTools;
import com.ixvatia.tools.Utils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 *多线程文件接收端
 */
public class FileReceiveClient {

    private static final String TAG = FileReceiveClient.class.getName();

    /**
     * Fixed at two threads; further files wait in the queue.
     */
    public static ExecutorService RECEIVE_EXECUTOR = Executors.newFixedThreadPool(2);

    /**
     * Sockets opened by running tasks, added under the class lock so closeAllClient can close
     * them.
     */
    private static List<Socket> clients = new ArrayList<>();

    private static List<ReceiveRunnable> runnables = new ArrayList<>();

    /**
     * Synchronized on the class so the read, increment and write of the stored counters in
     * saveTransferFiles cannot interleave between tasks.
     */
    public static synchronized void saveFileHistoryInfo(ShareFileHistroyObj obj){
        IxvaTiaApplication.db.save(obj);
        saveTransferFiles(obj.getSize());
    }

    private static void saveTransferFiles(long size){
        // Example: with 4 files and 1000 bytes stored, saving a 500-byte file leaves 5 files and
        // 1500 bytes.
        int filesNumbers = Utils.getFilesNumber(IxvaTiaApplication.mContext);
        filesNumbers++;
        Utils.setFilesNumber(IxvaTiaApplication.mContext,filesNumbers);

        long totalSize = Utils.getAllTotalNumber(IxvaTiaApplication.mContext);
        totalSize = totalSize + size;
        Utils.setAllTotalNumber(IxvaTiaApplication.mContext,totalSize);
    }



    public static synchronized void closeAllClient(){
        // Flagging isStop only stops tasks that have not yet entered run; a running transfer ends
        // when its socket is closed below and the blocked read throws.
        for (ReceiveRunnable runnable : runnables){
            runnable.isStop = true;
        }
        runnables.clear();
        for (Socket s : clients){
            if (s != null){
                try {
                    s.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        clients.clear();
    }


    public static synchronized void startReceiveFile(String mServerIp,List<FileInfo> fileInfos){
        // Each file gets its own task and its own connection to the same host.
        for (FileInfo fileInfo : fileInfos){
            ReceiveRunnable runnable = new ReceiveRunnable(fileInfo, mServerIp);
            RECEIVE_EXECUTOR.execute(runnable);
            runnables.add(runnable);
        }
    }

    private static  class ReceiveRunnable implements Runnable {
        private FileInfo fileInfo;
        private String mServerIp;
        /**
         * Checked once at the start of run, not inside the read loop.
         */
        public boolean isStop = false;


        public ReceiveRunnable(FileInfo info,String serverIp){
            mServerIp = serverIp;
            fileInfo = info;
        }

        @Override
        public void run() {

            if (!isStop) {
                Socket client = null;
                DataInputStream din = null;
                DataOutputStream dos = null;
                FileOutputStream fos = null;
                try {
                    // Only the last segment of the sender's path is kept, so same-named files from
                    // different folders land on the same target.
                    String name = new File(fileInfo.filePath).getName();
                    File rootDirectory = new File(Constant.APPFOLDER);
                    if (!rootDirectory.exists()) {
                        rootDirectory.mkdirs();
                    }
                    File file = new File(Constant.APPFOLDER + name);
                    // An existing file of that name is replaced, and writing always starts at byte
                    // zero.
                    if (file.exists()) {
                        file.delete();
                    }
                    client = new Socket(mServerIp, 12302);
                    synchronized (FileReceiveClient.class) {
                        clients.add(client);
                    }
                    din = new DataInputStream(client.getInputStream());
                    dos = new DataOutputStream(client.getOutputStream());
                    // Request frame: a 4-byte big-endian length, then the MsgTools encoding of the
                    // FileInfo, matching reciveData on the sending side.
                    byte[] data = MsgTools.write(fileInfo);
                    dos.writeInt(data.length);
                    dos.write(data);
                    dos.flush();
                    fos = new FileOutputStream(file);
                    int bufferSize = 4096;
                    byte[] sendBytes = new byte[bufferSize];
                    int length = 0;
                    Log.v(TAG, "----开始接收文件<" + fileInfo.fileName + ">,文件大小为<" + fileInfo.fileSize + ">");
                    Log.v(TAG, "startPosition:" + fileInfo.getFileProgressLength());
                    // The sender writes raw bytes and then closes, so end of stream marks the end
                    // of the file.
                    while ((length = din.read(sendBytes)) != -1) {
                        // Stopping here leaves the partly written file on disk.
                        if (fileInfo.canceled)//如果任务要求停止
                            break;
                        // Progress is raised before the write, so readers of fileProgressLength
                        // see a chunk counted just before it reaches disk.
                        fileInfo.setFileProgressLength(fileInfo.getFileProgressLength() + length);
                        fos.write(sendBytes, 0, length);
                        fos.flush();
                    }
                    fos.close();
                    // When external storage is not mounted, the file is opened to all users:
                    // through the File permission setters on API 9 and later, or a chmod 777 shell
                    // command before that.
                    if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                            file.setExecutable(true, false);
                            file.setReadable(true, false);
                            file.setWritable(true, false);
                        } else {
                            Utils.excuteCommand("chmod 777 " + file.getAbsolutePath());
                        }
                    }
                    MediaScanner.INSTANCE.scannFile(file.getAbsolutePath());
                    if (!fileInfo.canceled) { //任务没有被手动取消才会记录
                        ShareFileHistroyObj obj = new ShareFileHistroyObj();
                        obj.setName(fileInfo.fileName);
                        obj.setSize(fileInfo.fileSize);
                        obj.setPath(file.getAbsolutePath());
                        obj.setTime(System.currentTimeMillis());
                        obj.setFileType(fileInfo.fileType.ordinal());
                        obj.setPackageName(fileInfo.applicationName);
                        obj.setType(0);  //0代表文件接收
                        // A batchTime of 0 means no batch was set, so the current time starts a
                        // batch of one.
                        obj.setBatchTime(fileInfo.batchTime==0?System.currentTimeMillis():fileInfo.batchTime);
                        saveFileHistoryInfo(obj);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Marks the transfer as failed so other holders of this FileInfo can see it.
                    fileInfo.canceled = true;
                } finally {
                    try {
                        if (fos != null)
                            fos.close();
                        if (dos != null)
                            dos.close();
                        if (din != null)
                            din.close();
                        if (client != null)
                            client.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
