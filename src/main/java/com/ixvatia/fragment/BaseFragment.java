/*
 * Provides the shared grid screen for picking files to share. onCreate caches the host activity, a
 * FileViewHub built with this fragment, the default EventBus and a FileCategoryHelper.
 * onCreateView then inflates the grid layout, finds the loading, blank and empty-message views,
 * starts the loading animation and finally calls the subclass's startLoad. Selecting or
 * unselecting an item updates the static ShareList and posts a Message with what 0 on the bus.
 * Subclasses supply the category, item layout, data loading and how loading starts.
 */
package com.ixvatia.fragment;

import android.annotation.TargetApi;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvatia.WIFISendActivity;
import com.ixvatia.fragment.adapter.FileCategory;
import com.ixvatia.fragment.adapter.FileViewHub;
import com.ixvatia.obj.FileInfo;
import com.ixvatia.server.ShareList;
import com.ixvatia.tools.FileCategoryHelper;
import com.ixvatia.tools.yNetDownLoad;
import com.dorberia.bugu.R;

import de.greenrobot.event.EventBus;

public abstract  class BaseFragment extends Fragment implements IFileOperationListener , IBackListener {

    protected FileViewHub viewHub;
    /**
     * Stays null until a subclass creates an adapter after loading, which is why
     * notifyAdapterChange checks it first.
     */
    protected BaseAdapter gridViewAdapter;
    protected FileCategoryHelper fileCategoryHelper;

	protected GridView gridView;
    protected View blankView;
	protected WIFISendActivity context;
    protected EventBus eventBus;
    protected ImageView loadingProgress;
    protected  TextView mLoadingMessage;
    protected  TextView mNoResourceTextView;
    

    /**
     * The null checks allow these to be called before onCreateView has found the views.
     */
    protected void showLoadingProgress(){
        if(loadingProgress != null){
            loadingProgress.setVisibility(View.VISIBLE);
        }
        if (mLoadingMessage != null) {
        	mLoadingMessage.setVisibility(View.VISIBLE);
		}
    }

    protected void hideLoadingProgress(){
        if(loadingProgress != null){
            loadingProgress.setVisibility(View.GONE);
        }
        if (mLoadingMessage != null) {
        	mLoadingMessage.setVisibility(View.GONE);
		}
    }

    public void notifyAdapterChange(){
        if(gridViewAdapter != null){
            gridViewAdapter.notifyDataSetChanged();
        }
    }

  
    /**
     * Uses gridView, so this may only be called after onCreateView has assigned it.
     */
    protected void setColumnCount(int column){
        gridView.setNumColumns(column);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
    public void setNoResourceTextView(int res){
    	if (mNoResourceTextView != null) {
			mNoResourceTextView.setText(res);
		}
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	void startMyTask(AsyncTask asyncTask) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			asyncTask.execute();
	}
    @Override
    public void selecteItem(FileInfo fileInfo) {
        if(fileInfo != null){
           
            ShareList.addShareInfo(fileInfo);
            Message msg = new Message();
            msg.what = 0;
            eventBus.post(msg);
        }
    }
    @Override
    public void unSelecteItem(FileInfo fileInfo) {
        if(fileInfo != null){
            ShareList.removeShareInfo(fileInfo);
            Message msg = new Message();
            msg.what = 0;
            eventBus.post(msg);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ixvatia_fragment_gridview, null);
        gridView = (GridView) view.findViewById(R.id.gridView);
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // yNetDownLoad work is paused only while the grid flings and resumed on any other
                // scroll state, idle or touch scrolling.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    yNetDownLoad.INSTANCE.setPauseWork(true);
                } else {
                    yNetDownLoad.INSTANCE.setPauseWork(false);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
            }
        });
        blankView = view.findViewById(R.id.blankView);
        loadingProgress = (ImageView) view.findViewById(R.id.loadingProgress);
        mLoadingMessage = (TextView) view.findViewById(R.id.LoadingMessage);
        mNoResourceTextView = (TextView) view.findViewById(R.id.textView1);
        //setBackgroundResource设置动画资源文件
        loadingProgress.setBackgroundResource(R.drawable.ixvatia_loading_ani);
        //获取动画资源
        frameAnimation = (AnimationDrawable) loadingProgress.getBackground();
        // On API 10 and earlier, the start is posted to the view's queue so it runs after this
        // method returns and the view is attached; later versions start it at once.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
	       	loadingProgress.post( new Runnable() {
	    	    public void run() {
	    	    	frameAnimation.start();
	    	    }
	    	});
		}else {
			frameAnimation.start();
		}
        // Loading starts last, after every view the load task touches has been found.
        startLoad();
        return view;
    }
    /**
     * Held as a field so the posted runnable can reach the drawable.
     */
    AnimationDrawable frameAnimation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// The cast makes WIFISendActivity the required host; any other activity makes onCreate
    	// throw ClassCastException.
    	context = (WIFISendActivity) getActivity();
    	 viewHub = new FileViewHub(this);
         eventBus = EventBus.getDefault();
         // These helpers are created here, before onCreateView calls startLoad, because subclass
         // loading and adapters use them.
         fileCategoryHelper  = new FileCategoryHelper(context);

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    protected abstract FileCategory getCategory();
    protected abstract int  getResourceItemId();
    protected abstract  void initData();
    /**
     * Called at the end of every onCreateView, so each newly created view triggers it.
     */
    protected abstract void startLoad();
}
