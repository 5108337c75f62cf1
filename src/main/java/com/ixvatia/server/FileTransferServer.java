/*
 * Accepts raw TCP connections on the file port as its own thread. Each connection gets one
 * FileTransferThread, paired with the Netty channel whose remote IP matches the connecting socket.
 * The accept loop ends when close closes the server socket, since accept then throws. Finished
 * threads are pruned from the list on each new connection.
 */
package com.ixvatia.server;

import android.util.Log;

import com.ixvatia.netty.ServerChannelGroup;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jboss.netty.channel.Channel;

public class FileTransferServer extends Thread{

    private int mPort;

    private ServerSocket sSocket = null;

    /**
     * Copy-on-write, so removing dead entries while iterating does not throw, and clearAllClient
     * can run from another thread.
     */
    private List<FileTransferThread> clients = new CopyOnWriteArrayList<>();

    public FileTransferServer(int port){
        mPort = port;
    }

    public void close(){
        if (sSocket != null){
            try {
                sSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void clearAllClient(){
        for (FileTransferThread client : clients){
            client.close();
        }
        clients.clear();
    }

    public boolean isClosed(){
        return sSocket == null || sSocket.isClosed();
    }

    @Override
    public void run() {
        super.run();
        Log.d("IxvaTiaServer","文件服务器启动:" + mPort);
        try {
            sSocket = new ServerSocket(mPort);
            while (!sSocket.isClosed() && sSocket != null) {
                Socket socket = sSocket.accept();
                // A null channel means that IP has no message connection; FileTransferThread then
                // closes the socket.
                Channel channel = ServerChannelGroup.getChannelByIp(socket.getInetAddress().getHostAddress());
                FileTransferThread fileTransferThread = new FileTransferThread(socket,channel);
                for (FileTransferThread client : clients) {
                    if (!client.isAlive()) {
                        clients.remove(client);
                    }
                }
                clients.add(fileTransferThread);
                fileTransferThread.start();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.d("IxvaTiaServer","文件服务器退出:" + mPort);
    }
}
