/*
 * Adds background loading and selection bookkeeping to the grid base. startLoad runs a LoadTask
 * whose doInBackground calls the subclass's initData to fill infos. onPostExecute then builds a
 * GridViewAdapter over that list, hides the loading views and shows the blank view when nothing
 * was found. Clicks and the check-all methods keep ShareList's set for the category in step,
 * posting what 3 when every item is shared and 4 otherwise.
 */
package com.ixvatia.fragment;

import android.os.AsyncTask;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.ixvatia.fragment.adapter.GridViewAdapter;
import com.ixvatia.fragment.adapter.ViewHolder;
import com.ixvatia.obj.FileInfo;
import com.ixvatia.server.ShareList;
import com.dorberia.bugu.R;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListFragment extends BaseFragment {

	protected List<FileInfo> infos = new ArrayList<>();

	AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Both tags are cast from the clicked view, so every item view needs tag_view holding
			// a ViewHolder and tag_info holding a FileInfo.
			ViewHolder holder = (ViewHolder) view.getTag(R.id.tag_view);
			FileInfo fileInfo = (FileInfo) view.getTag(R.id.tag_info);
			boolean isSelected = ShareList.getShareInfos(fileInfo.fileType)
					.contains(fileInfo);
			// Toggles the item: one already in its type's share set is unchecked and removed
			// through viewHub, otherwise it is checked and added.
			if (isSelected) {
				holder.checkBoxView.setChecked(false);
				viewHub.removeSelected(fileInfo);
			} else {
				holder.checkBoxView.setChecked(true);
				viewHub.addSelected(fileInfo);
			}
		}
	};
	/**
	 * Empty hook run in onPreExecute; subclasses override it to adjust the screen before loading.
	 */
	public void updateUIScreen(){}
	/**
	 * An AsyncTask can execute only once, so startLoad makes a new one once this one has finished.
	 */
	protected AsyncTask<?, ?, ?> task = new LoadTask();

	private class LoadTask extends AsyncTask<Object, Object, Object> {
		@Override
		protected void onPostExecute(Object result) {
			// Runs on the UI thread and reads infos only now, so a list that initData reassigned
			// is the one the adapter shows.
			gridViewAdapter = new GridViewAdapter(infos,
					getResourceItemId(), context, viewHub, getCategory());
			gridView.setAdapter(gridViewAdapter);
			gridView.setOnItemClickListener(onItemClick);
			loadingProgress.setVisibility(View.GONE);
			mLoadingMessage.setVisibility(View.GONE);
			// The blank view shows exactly when the load found no items.
			if (infos.size() > 0) {
				blankView.setVisibility(View.GONE);
			} else {
				blankView.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingProgress.setVisibility(View.VISIBLE);
			mLoadingMessage.setVisibility(View.VISIBLE);
			updateUIScreen();
		}

		@Override
		protected Object doInBackground(Object... params) {
			// initData runs on a worker thread, so it must not depend on UI-thread-only work.
			initData();
			return null;
		}
	}

	@Override
	public boolean isEmpty() {
		return infos.size() == 0;
	}

	@Override
	public boolean isSelectAll() {
		// Compares counts only, e.g. 5 items with 5 shared entries counts as all selected, while 0
		// and 0 does not because of the second check.
		return infos.size() == ShareList.getShareInfos(getCategory()).size() && infos.size() != 0;
	}

	@Override
	public void checkAll() {
		// Adds every listed item to this category's share set, then posts what 3.
		ShareList.addShareInfo(getCategory(), infos);
		Message msg = new Message();
		msg.what = 3;
		eventBus.post(msg);
	}

	@Override
	public void unCheckAll() {
		// Clears the set returned for this category, then posts what 4.
		ShareList.getShareInfos(getCategory()).clear();
		Message msg = new Message();
		msg.what = 4;
		eventBus.post(msg);
	}
	@Override
	public void selecteItem(FileInfo fileInfo) {
		super.selecteItem(fileInfo);
		Message msg = new Message();
		// super has already posted what 0; this second message reports 3 when the shared count
		// equals the item count and 4 otherwise, e.g. 4 shared of 5 gives 4. Unlike isSelectAll, 0
		// of 0 gives 3.
		if (infos.size() == ShareList.getShareInfos(getCategory()).size()) {
			msg.what = 3;
		} else {
			msg.what = 4;
		}
		eventBus.post(msg);
	}

	@Override
	public void unSelecteItem(FileInfo fileInfo) {
		super.unSelecteItem(fileInfo);
		Message msg = new Message();
		// Same count test as selecteItem, run after the item has been removed.
		if (infos.size() == ShareList.getShareInfos(getCategory()).size()) {
			msg.what = 3;
		} else {
			msg.what = 4;
		}
		eventBus.post(msg);
	}
	
	@Override
	protected void startLoad() {
		// A view made again, as on reattach, loads anew; a load still running fills it.
		if (task.getStatus() == AsyncTask.Status.FINISHED) {
			task = new LoadTask();
		}
		if (task.getStatus() == AsyncTask.Status.PENDING) {
			startMyTask(task);
		}
	}
}
