/*
 * Send screen where the user picks items on three pages and announces them to connected receivers.
 * The selection itself lives in ShareList; pages report changes as Message events on EventBus,
 * which onEventMainThread turns into the selected count and the check-all state. The check-all box
 * acts on the current page only and is resynced whenever the page changes. The CUserServer and the
 * EventBus registration both start in onCreate and end in onDestroy.
 */
package com.ixvatia;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixvatia.fragment.AppFragment;
import com.ixvatia.fragment.BaseFragment;
import com.ixvatia.fragment.DocumentFragment;
import com.ixvatia.fragment.FileFragment;
import com.ixvatia.fragment.adapter.FileCategory;
import com.ixvatia.netty.CUserServer;
import com.ixvatia.netty.ClientAttacheObject;
import com.ixvatia.netty.ServerChannelGroup;
import com.ixvatia.obj.FileInfo;
import com.ixvatia.obj.MsgFileHead;
import com.ixvatia.server.ShareList;
import com.ixvatia.tools.Constant;
import com.dorberia.bugu.R;

import org.jboss.netty.channel.Channel;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * Send screen: the Apps, Documents and Files pages, the selected count and check-all, and Send.
 * While it is open the message server runs, and receivers register with it.
 */
public class WIFISendActivity extends FragmentActivity {

    private BaseFragment[] mFragments;
    private ViewPager mViewPager;
    private CheckBox mCheckAll;
    private TextView mNumText;
    private CUserServer mServer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ixvatia_activity_wifisend);
        // Page order here must match the ixvatia_tabs title array index by index, since
        // getPageTitle reads titles by the same position.
        mFragments = new BaseFragment[]{AppFragment.newInstance(), DocumentFragment.newInstance(),
                FileFragment.newInstance()};
        final String[] titles = getResources().getStringArray(R.array.ixvatia_tabs);
        mViewPager = (ViewPager) findViewById(R.id.pager);
        // Every page stays alive, so none loads again or leaves its folder.
        mViewPager.setOffscreenPageLimit(mFragments.length - 1);
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // The pager is handed the same instances kept in mFragments, so getCurrentPage and
                // the check-all box act on the fragments actually shown.
                return mFragments[position];
            }

            @Override
            public int getCount() {
                return mFragments.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The box is checked only when the new page has everything selected, and disabled
                // when that page has no items.
                mCheckAll.setChecked(mFragments[position].isSelectAll());
                mCheckAll.setEnabled(!mFragments[position].isEmpty());
            }
        });
        mCheckAll = (CheckBox) findViewById(R.id.selectTextTip);
        mCheckAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseFragment page = getCurrentPage();
                // An empty page has nothing to select, so the click is undone and the box locked
                // instead.
                if (page.isEmpty()) {
                    mCheckAll.setChecked(false);
                    mCheckAll.setEnabled(false);
                    return;
                }
                if (mCheckAll.isChecked()) {
                    page.checkAll();
                } else {
                    page.unCheckAll();
                }
                // Redraws the grid so each row's check box reads ShareList again.
                page.notifyAdapterChange();
            }
        });
        mNumText = (TextView) findViewById(R.id.numText);
        findViewById(R.id.btnSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        // Registration is what makes onEventMainThread receive the pages' Message events on the
        // main thread.
        EventBus.getDefault().register(this);
        // Shows the starting count, which is nonzero when ShareList still holds items from
        // earlier.
        refreshSelectedCount();
        mServer = new CUserServer(Constant.MESSAGE_PORT);
        mServer.run();
    }

    private BaseFragment getCurrentPage() {
        return mFragments[mViewPager.getCurrentItem()];
    }

    /**
     * what 0: the selection changed; 3 and 4: the page is now all selected, or not.
     */
    public void onEventMainThread(Message msg) {
        // For example, what 3 checks the box, 4 clears it and 0 leaves it alone; every event
        // refreshes the count.
        if (msg.what == 3 || msg.what == 4) {
            mCheckAll.setChecked(msg.what == 3);
        }
        refreshSelectedCount();
    }

    /**
     * Joins the selections of all categories in enum order Apk, Doc, Other into a new list; the
     * ShareList lists themselves are left unchanged.
     */
    private List<FileInfo> getSelectedFiles() {
        List<FileInfo> fileInfos = new ArrayList<>();
        for (FileCategory category : FileCategory.values()) {
            fileInfos.addAll(ShareList.getShareInfos(category));
        }
        return fileInfos;
    }

    private void refreshSelectedCount() {
        mNumText.setText(getString(R.string.ixvatia_items, getSelectedFiles().size()));
    }

    /**
     * Announces every selected file, as one batch, to each registered receiver, which then asks
     * the file server for them one by one.
     */
    private void send() {
        // Nothing is announced when no item is selected.
        List<FileInfo> fileInfos = getSelectedFiles();
        if (fileInfos.isEmpty()) {
            return;
        }
        // One timestamp shared by the whole batch lets the files sent together be grouped later.
        long batchTime = System.currentTimeMillis();
        long sumLength = 0;
        for (FileInfo fileInfo : fileInfos) {
            fileInfo.batchTime = batchTime;
            // For example, files of 100 and 300 bytes give a sumLength of 400, added to each
            // receiver's total below.
            sumLength += fileInfo.fileSize;
        }
        MsgFileHead fileHead = new MsgFileHead();
        fileHead.fileInfo = fileInfos;
        // Only receivers registered at this moment get the batch; the loop runs over a copy, so
        // channels joining or leaving meanwhile do not disturb it.
        for (Channel channel : ServerChannelGroup.getChannels()) {
            // The cast relies on ServerHandler attaching a ClientAttacheObject when the receiver
            // announced itself.
            ClientAttacheObject attacheObject = (ClientAttacheObject) channel.getAttachment();
            attacheObject.sumLength += sumLength;
            CUserServer.sendMessage(channel, fileHead);
        }
    }

    @Override
    public void onBackPressed() {
        // The page gets Back first, for example to leave a folder; the screen closes only when the
        // page returns false.
        if (!getCurrentPage().onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters before closing the server so no event reaches a screen being torn down.
        EventBus.getDefault().unregister(this);
        mServer.close();
        super.onDestroy();
    }
}
