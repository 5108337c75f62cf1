/*
 * Serves one file download on an accepted socket. It reads a length-prefixed request holding a
 * FileInfo, checks the file against ShareList, and streams the file in 4096-byte chunks until end
 * of file. It then closes the socket, which tells FileReceiveClient the file is complete. Progress
 * goes to the ClientAttacheObject attached to the matching Netty channel. On success it records an
 * upload row and a sending history row; on failure it takes the bytes already counted back out of
 * the attachment and marks the FileInfo cancelled.
 */
package com.ixvatia.server;

import android.util.Log;

import com.ixvatia.IxvaTiaApplication;
import com.ixvatia.db.ShareFileHistroyObj;
import com.ixvatia.db.ShareFileUploadObj;
import com.ixvatia.netty.ClientAttacheObject;
import com.ixvatia.obj.FileInfo;
import com.ixvatia.tools.MsgTools;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.util.List;

import org.jboss.netty.channel.Channel;

public class FileTransferThread extends Thread {

    private static final String TAG = "IxvaTia";
    private OutputStream dous = null;
    private FileInputStream fis = null;
    private Channel userClient;
    private Socket mClient;
    /**
     * Transfer totals from the channel attachment, shared by every file thread for that client.
     */
    private ClientAttacheObject attaObject;

    public FileTransferThread(Socket socket, Channel mUserClient) {
        // Without a matching message channel the socket is closed at once and no fields are set.
        if (mUserClient != null) {
            userClient = mUserClient;
            attaObject = (ClientAttacheObject) mUserClient.getAttachment();
            mClient = socket;
        } else {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void run() {
        super.run();
        readFirstMsg(mClient);
    }

    private void readFirstMsg(Socket client) {
        DataInputStream dins = null;
        try {
            dins = new DataInputStream(client.getInputStream());
            FileInfo info = reciveData(dins);
            startSendFile(client, info);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private FileInfo reciveData(DataInputStream dins) throws IOException {
        // Reads the 4-byte length written by FileReceiveClient, then exactly that many bytes; a
        // short stream makes readFully throw EOFException.
        int len = dins.readInt();
        byte[] data = new byte[len];
        dins.readFully(data);
        return MsgTools.readFileObj(data);
    }


    public void startSendFile(Socket client, FileInfo fileInfo) {
        try {
            // Counts the bytes sent by this thread so the failure path can subtract exactly what
            // it added.
            long currentLength = 0;
            try {
                Log.v(TAG, "开始发送文件：" + fileInfo.fileName+"startPosition:"+fileInfo.getFileProgressLength());
                File file = new File(fileInfo.filePath);
                // Only a file selected for sending is served.
                if (!ShareList.checkShareInfo(fileInfo)) {
                    throw new FileNotFoundException(fileInfo.filePath);
                }
                fis = new FileInputStream(file);
                int bufferSize = 4096;
                byte[] sendBytes = new byte[bufferSize];
                dous = client.getOutputStream();
                int length = 0;
                while ((length = fis.read(sendBytes, 0, sendBytes.length)) != -1) {
                    // Lets close, called from FileTransferServer.clearAllClient, stop the loop
                    // between chunks.
                    if (mClient.isClosed()) {
                        throw new SocketException("Socket is closed");
                    }
                    currentLength += length;
                    if (attaObject != null) {
                        // Receives each chunk's size; on failure the sum of these, currentLength,
                        // goes to minCurrentTransferLength.
                        attaObject.setCurrentTransferLength(length);
                    }
                    dous.write(sendBytes, 0, length);
                    dous.flush();
                }
                fis.close();
                ShareFileHistroyObj obj = new ShareFileHistroyObj();
                obj.setName(fileInfo.fileName);
                obj.setSize(fileInfo.fileSize);
                obj.setPath(file.getAbsolutePath());
                obj.setTime(System.currentTimeMillis());
                obj.setFileType(fileInfo.fileType.ordinal());
                obj.setPackageName(fileInfo.applicationName);
                obj.setType(1);  //1代表文件发送
                obj.setBatchTime(fileInfo.batchTime==0?System.currentTimeMillis():fileInfo.batchTime);
                // The upload row is saved once per receiver, while the history row below is saved
                // only once.
                shareFileUploadObj(new ShareFileUploadObj(obj));
                saveFileHistoryInfo(obj);
            } catch (Exception e) {
                e.printStackTrace();
                if (userClient != null) {
                    attaObject.minCurrentTransferLength(currentLength);
                    // Example: with sumLength 3000 and a failing 1000-byte file, sumLength becomes
                    // 2000; had it reached 0 it would be set to -1 instead.
                    attaObject.sumLength -= fileInfo.fileSize;
                    if (attaObject.sumLength == 0) {
                        attaObject.sumLength = -1;
                    }
                }
                fileInfo.canceled = true;
            }
        } finally {
            try {
                if (dous != null)
                    dous.close();
                if (client != null)
                    client.close();
                if (fis != null)
                    fis.close();
            } catch (Exception e1) {

            }
        }
    }


    private void saveFileHistoryInfo(ShareFileHistroyObj obj) {
        // Holding the class lock across the lookup and the save keeps two threads from both
        // finding no row and both saving one.
        synchronized (FileTransferThread.class) {
            // 路径中的单引号需转义
            List<ShareFileHistroyObj> fileInfos = IxvaTiaApplication.db.findAllByWhere(ShareFileHistroyObj.class, " batchTime=" + obj.getBatchTime() + " and path='" + obj.getPath().replace("'", "''")+"'");
            if (fileInfos != null && fileInfos.size() == 0) {  // 避免一个文件重复发送到多个用户导致记录重复
                IxvaTiaApplication.db.save(obj);
            }
        }
    }
    private void shareFileUploadObj(ShareFileUploadObj obj) {
        IxvaTiaApplication.db.save(obj);
    }

    /**
     * Called from another thread to abort; closing the socket stops the send loop at its next
     * check or write.
     */
    public void close() {
        try {
            if (mClient != null)
                mClient.close();
            if (dous != null)
                dous.close();
            if (fis != null)
                fis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
