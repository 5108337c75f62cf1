package com.ixvatia;

import static com.ixvatia.TestSupport.loadedGrid;
import static com.ixvatia.TestSupport.tapItem;
import static com.ixvatia.TestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.widget.GridView;
import android.widget.TextView;

import com.dorberia.bugu.R;
import com.ixvatia.db.ShareFileHistroyObj;
import com.ixvatia.db.ShareFileUploadObj;
import com.ixvatia.fragment.adapter.FileCategory;
import com.ixvatia.netty.ClientAttacheObject;
import com.ixvatia.netty.ServerChannelGroup;
import com.ixvatia.obj.FileInfo;
import com.ixvatia.tools.Constant;
import com.ixvatia.tools.MsgTools;
import com.ixvatia.tools.Storage;
import com.ixvatia.tools.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.DataOutputStream;
import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.util.List;

/**
 * Sender and receiver in one run, over 127.0.0.1: the test makes this machine the Wi-Fi gateway.
 */
@RunWith(RobolectricTestRunner.class)
public class TransferTest {

    private static final String LOCALHOST = "127.0.0.1";
    private ActivityController<WIFISendActivity> sendScreen;
    private ActivityController<MainActivity> receiver;
    private File small;
    private File large;

    @Before
    public void setUp() throws Exception {
        TestSupport.clearSelectionAndStorage();
        DhcpInfo dhcpInfo = new DhcpInfo();
        dhcpInfo.gateway = 0x0100007f;
        // Set on the shadow WifiManager before any activity starts.
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE))
                .setDhcpInfo(dhcpInfo);
        // 3000 and 70000 bytes, 73000 together, the figure later checked as the total and as
        // sumLength.
        small = TestSupport.write(new File(Storage.DIRECTORY, "small.bin"), 3000);
        large = TestSupport.write(new File(Storage.DIRECTORY, "large.bin"), 70000);
    }

    @After
    public void tearDown() {
        if (receiver != null) {
            receiver.destroy();
        }
        if (sendScreen != null) {
            sendScreen.destroy();
        }
    }

    private void openSendScreen() {
        sendScreen = TestSupport.tap(R.id.btnSend, WIFISendActivity.class);
    }

    private void receive() {
        receiver = TestSupport.openLauncher();
        receiver.get().findViewById(R.id.btnReceive).performClick();
    }

    private String receiverState() {
        return ((TextView) receiver.get().findViewById(R.id.tipmessage)).getText().toString();
    }

    private void connectAndSelectBothFiles() throws InterruptedException {
        openSendScreen();
        receive();
        waitUntil(() -> ServerChannelGroup.getChannelByIp(LOCALHOST) != null);
        GridView files = loadedGrid(sendScreen.get(), 2);
        // After clearSelectionAndStorage, the root holds just the two files, so tapping every item
        // selects both.
        for (int i = 0; i < files.getAdapter().getCount(); i++) {
            tapItem(files, i);
        }
    }

    private static List<ShareFileHistroyObj> history(int type) {
        // The type is pasted into the where clause, which findAllByWhere runs as given.
        return IxvaTiaApplication.db.findAllByWhere(ShareFileHistroyObj.class, "type=" + type);
    }

    @Test
    public void selectedFilesReachTheReceiverAndAreRecorded() throws Exception {
        connectAndSelectBothFiles();
        sendScreen.get().findViewById(R.id.btnSend).performClick();

        // Waits for two records of each type before the received bytes are compared.
        waitUntil(() -> history(0).size() == 2 && history(1).size() == 2);
        for (File sent : new File[]{small, large}) {
            File received = new File(Constant.APPFOLDER + sent.getName());
            assertArrayEquals(Files.readAllBytes(sent.toPath()), Files.readAllBytes(received.toPath()));
        }
        assertEquals(2, IxvaTiaApplication.db.findAllByWhere(ShareFileUploadObj.class, "type=1").size());
        // Both type-1 records carry one batch time, so a single press of send makes one batch.
        assertEquals(history(1).get(0).getBatchTime(), history(1).get(1).getBatchTime());
        assertEquals(2, Utils.getFilesNumber(RuntimeEnvironment.getApplication()));
        // The total adds the two sizes: 3000 + 70000 = 73000.
        assertEquals(73000, Utils.getAllTotalNumber(RuntimeEnvironment.getApplication()));
        waitUntil(() -> receiverState().equals("Receiving 2 file(s)"));
        ClientAttacheObject attache = (ClientAttacheObject) ServerChannelGroup.getChannelByIp(LOCALHOST).getAttachment();
        // The attachment on that channel counts the same 73000 bytes.
        assertEquals(73000, attache.sumLength);
    }

    @Test
    public void aFileRemovedBeforeSendIsNotRecordedAsSent() throws Exception {
        connectAndSelectBothFiles();
        // large is deleted after it was selected. Two type-0 records still appear, but only small
        // gets a type-1 record, and sumLength counts its 3000 bytes alone.
        assertEquals(true, large.delete());
        sendScreen.get().findViewById(R.id.btnSend).performClick();

        waitUntil(() -> history(0).size() == 2);
        List<ShareFileHistroyObj> sent = history(1);
        assertEquals(1, sent.size());
        assertEquals(small.getAbsolutePath(), sent.get(0).getPath());
        assertArrayEquals(Files.readAllBytes(small.toPath()),
                Files.readAllBytes(new File(Constant.APPFOLDER + small.getName()).toPath()));
        ClientAttacheObject attache = (ClientAttacheObject) ServerChannelGroup.getChannelByIp(LOCALHOST).getAttachment();
        assertEquals(3000, attache.sumLength);
    }

    @Test
    public void aFileThatWasNotSelectedIsNotServed() throws Exception {
        openSendScreen();
        receive();
        waitUntil(() -> ServerChannelGroup.getChannelByIp(LOCALHOST) != null);
        FileInfo request = new FileInfo();
        request.fileType = FileCategory.Other;
        // The requested file sits in the app's private files folder and was never selected.
        request.filePath = TestSupport.write(
                new File(RuntimeEnvironment.getApplication().getFilesDir(), "private.bin"), 100).getPath();

        try (Socket socket = new Socket(LOCALHOST, 12302)) {
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            byte[] data = MsgTools.write(request);
            // The request is framed as a 4-byte big-endian length followed by the MsgTools bytes.
            out.writeInt(data.length);
            out.write(data);
            out.flush();
            // A read of -1 means the other end closed the stream without sending a byte.
            assertEquals(-1, socket.getInputStream().read());
        }
        // Nothing is recorded as sent either.
        assertEquals(0, history(1).size());
    }

    @Test
    public void receiveWithNoSenderShowsTheClosedConnection() throws Exception {
        // With no send screen open, the receiver's tip text must end as Connection closed.
        receive();
        waitUntil(() -> receiverState().equals("Connection closed"));
    }

    @Test
    public void theSendScreenOpensAgainAfterClosing() throws Exception {
        openSendScreen();
        receive();
        waitUntil(() -> ServerChannelGroup.getChannelByIp(LOCALHOST) != null);
        // Destroying the send screen drops the link, which the receiver reports. A second open and
        // receive must then register a channel again.
        sendScreen.destroy();
        waitUntil(() -> receiverState().equals("Connection closed"));

        openSendScreen();
        receive();
        waitUntil(() -> ServerChannelGroup.getChannelByIp(LOCALHOST) != null);
    }
}
