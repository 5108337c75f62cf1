/*
 * A file browser that lists a folder's entries in a grid, lets the user enter folders and climb
 * back up through back, the up-level button or a breadcrumb dropdown, and toggles files in and out
 * of the shared selection held by ShareList. Every navigation sets mCurrPath and then calls
 * onRefreshFileList, which cancels any running ListFilesTask and starts a new one. That task
 * lists, filters and sorts entries off the UI thread, then refills mFileNameList, the list the
 * grid adapter was built on. computeScrollPosition keeps a stack of ancestor folders with their
 * grid positions, so going back restores the scroll. After listings and selection changes, an
 * eventBus Message is posted with what 3 when the selected-file count equals the file count, and 4
 * otherwise.
 */
package com.ixvatia.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvatia.fragment.adapter.FileCategory;
import com.ixvatia.fragment.adapter.GridViewAdapter;
import com.ixvatia.fragment.adapter.ViewHolder;
import com.ixvatia.obj.FileInfo;
import com.ixvatia.server.ShareList;
import com.ixvatia.tools.FileSortHelper;
import com.ixvatia.tools.MimeUtils;
import com.ixvatia.tools.Storage;
import com.ixvatia.tools.Utils;
import com.dorberia.bugu.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class FileFragment extends BaseFragment {
	private String LOG_TAG = FileFragment.class.getSimpleName();
	private View mRootView;
	public final static String ROOT_PATH = "/";
	private ListFilesTask mFilesTask;
	private ImageView mArrow;
	private ImageView mUpLevel;
	private View mNavigationBar;
	private View mDropdownNavigation;
	private TextView mNavigationBarText;
	private ImageView mNavigationBarUpDownArrow;
	private View mNavigationList;
	private String mCurrPath;
	private String mPreviousPath;
	private FileSortHelper mFileSortHelper;

	/**
	 * The adapter is given this list in onCreateView, so new listings clear and refill it rather
	 * than replace it.
	 */
	private ArrayList<FileInfo> mFileNameList = new ArrayList<FileInfo>();
	/**
	 * Stack of ancestor folders, shallowest first, each paired with the first visible grid
	 * position when it was left; maintained only by computeScrollPosition.
	 */
	private ArrayList<PathScrollPositionItem> mScrollPositionList = new ArrayList<FileFragment.PathScrollPositionItem>();

	private class PathScrollPositionItem {
		String path;
		int pos;

		PathScrollPositionItem(String path, int pos) {
			this.path = path;
			this.pos = pos;
		}
	}

	/**
	 * Count of non-directory entries in the current folder that are in ShareList; compared with
	 * fileCount to choose message 3 or 4.
	 */
	private int subFolderSelected = 0;

	private int fileCount = 0;

	public static FileFragment newInstance() {
		return new FileFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		RelativeLayout viewGruop = (RelativeLayout) super.onCreateView(
				inflater, container, savedInstanceState);
		inflater.inflate(R.layout.ixvatia_fragment_file, viewGruop);
		inflater.inflate(R.layout.ixvatia_dropdown_navigation, viewGruop);
		mDropdownNavigation = viewGruop
				.findViewById(R.id.dropdown_navigation);
		mNavigationList = mDropdownNavigation
				.findViewById(R.id.dropdown_navigation_list);

		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mDropdownNavigation
				.getLayoutParams();
		mDropdownNavigation.setLayoutParams(lp);

		mArrow = (ImageView) viewGruop.findViewById(R.id.path_pane_arrow);
		mUpLevel = (ImageView) viewGruop.findViewById(R.id.path_pane_up_level);

		setupNaivgationBar(viewGruop);
		setNoResourceTextView(R.string.ixvatia_choose_no_pictures_resource_tip);
		gridViewAdapter = new GridViewAdapter(mFileNameList,
				R.layout.ixvatia_music_browser_item, context, viewHub,
				getCategory());
		gridView.setAdapter(gridViewAdapter);
		gridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				onListItemClick(parent, view, position, id);

			}
		});
		hideLoadingProgress();
		// Listing starts at Storage.DIRECTORY, which onBackPressed also treats as the top.
		mCurrPath = Storage.DIRECTORY;
		mFileSortHelper = new FileSortHelper();
		onRefreshFileList(mCurrPath);
		mRootView = viewGruop;
		return viewGruop;
	}

	public void changeDirctoryToParent() {
	}

	@Override
	public boolean onBackPressed() {
		// At the top folder this returns false so the host handles back; otherwise it moves to the
		// parent and reports the press as consumed.
		if (!mCurrPath.equals(Storage.DIRECTORY)) {
			File file = new File(mCurrPath);
			mCurrPath = file.getParent();
			this.onRefreshFileList(mCurrPath);
			clearCheckAllFlag();
			showDropdownNavigation(false);
			return true;
		}
		return false;
	}

	private void setupNaivgationBar(View view) {
		mNavigationBar = view.findViewById(R.id.navigation_bar);
		mNavigationBarText = (TextView) view.findViewById(R.id.current_path_view);
		mNavigationBarUpDownArrow = (ImageView) view.findViewById(R.id.path_pane_arrow);
		View upDownContainer = view.findViewById(R.id.current_path_pane);
		upDownContainer.setOnClickListener(buttonClick);
		mDropdownNavigation = view.findViewById(R.id.dropdown_navigation);
		setupClick(mNavigationBar, R.id.path_pane_up_level);
	}
	
	/**
	 * With no parent view, the click target is looked up from mRootView instead.
	 */
	private void setupClick(View view, int id) {
        if (view != null) {
            View child = view.findViewById(id);
            if (child != null) {
                child.setOnClickListener(buttonClick);
            }
        } else {
            view = mRootView.findViewById(id);
            if (view != null) {
                view.setOnClickListener(buttonClick);
            }
        }
    }
	
	private OnClickListener buttonClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.current_path_pane:
				onNavigationBarClick();
				break;
			case R.id.path_pane_up_level:
				FileFragment.this.onBackPressed();
				break;
			default:
				break;
			}
		}
	};
	
	private OnClickListener navigationClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Empty tags come from the leading "/" row of the dropdown and map to the storage
            // root.
            String path = (String) v.getTag();
            assert(path != null);
            showDropdownNavigation(false);
            if (TextUtils.isEmpty(path)) {
                mCurrPath = Storage.DIRECTORY;
            } else {
            	mCurrPath = path;
            }
            onRefreshFileList(mCurrPath);
            clearCheckAllFlag();
        }
    };
    /**
     * Replaces the storage-root prefix with a localized label, so with a root of /sd and label SD,
     * /sd/Music becomes SD/Music; other paths pass through unchanged.
     */
    public String getDisplayPath(String realPath) {
        if (realPath.startsWith(Storage.DIRECTORY)) {
            String displayRoot = getString(R.string.ixvatia_sd_folder);
            int length = Storage.DIRECTORY.length();
            return displayRoot + realPath.substring(length);
        }
        return realPath;
    }

    /**
     * Inverse of getDisplayPath, turning a dropdown prefix back into a filesystem path before it
     * is stored as a row's tag.
     */
    public String getRealPath(String displayPath) {
        String displayRoot = getString(R.string.ixvatia_sd_folder);
        if (displayPath.startsWith(displayRoot)) {
            int length = displayRoot.length();
            String sdRoot = Storage.DIRECTORY;
            return sdRoot + displayPath.substring(length);
        }
        return displayPath;
    }
    
    /**
     * Toggles the breadcrumb dropdown; when opening, it rebuilds one row per ancestor of the
     * current folder.
     */
    protected void onNavigationBarClick() {
        boolean canShow = mDropdownNavigation.getVisibility() != View.VISIBLE;
        if (canShow) {
            LinearLayout dropdown_list = (LinearLayout) mDropdownNavigation.findViewById(R.id.dropdown_navigation_list);
            dropdown_list.removeAllViews();
            int dp = 20;
            String displayPath = getDisplayPath(mCurrPath);
            int paddingLeft = 0;
            // The loop only ends through its breaks: at the "/" root, or when no further slash is
            // found.
            for (int i = 0, lastPos = 0; i != -1; i++) {
                if (displayPath.equals(ROOT_PATH)) {
                    break;
                }
                // Each slash yields a row named after the text before it, tagged with the real
                // path up to that slash. For SD/Music/Rock the rows are SD and Music, and the
                // current folder Rock gets no row.
                int index = displayPath.indexOf("/", lastPos);
                if (index == -1) {
                    break;
                }
                View child = LayoutInflater.from(context).inflate(R.layout.ixvatia_dropdown_item, null);
                View list_item = child.findViewById(R.id.list_item);
                // Each deeper row is indented a further 20, in pixels, since setPadding takes
                // pixels.
                list_item.setPadding(paddingLeft, 0, 0, 0);
                paddingLeft += dp;
                TextView text = (TextView) child.findViewById(R.id.path_name);
                String name = displayPath.substring(lastPos, index);
                if (TextUtils.isEmpty(name)) {
                    name = ROOT_PATH;
                }
                text.setText(name);
                child.setOnClickListener(navigationClick);
                String realPath = getRealPath(displayPath.substring(0, index));
                child.setTag(realPath);
                lastPos = index + 1;
                dropdown_list.addView(child);
            }
            // A path with no slash produces no rows, and the dropdown stays hidden.
            if (dropdown_list.getChildCount() > 0) {
                showDropdownNavigation(true);
            }
        } else {
            showDropdownNavigation(false);
        }
    }
    
    private void showDropdownNavigation(boolean show) {
        mDropdownNavigation.setVisibility(show ? View.VISIBLE : View.GONE);
        // The arrow is chosen from the visibility actually set, so it always matches the dropdown.
        int resId = (mDropdownNavigation.getVisibility() == View.VISIBLE) 
                        ? R.drawable.ixvatia_file_ic_arrow_up 
                        : R.drawable.ixvatia_file_ic_arrow_down;
        mNavigationBarUpDownArrow.setImageResource(resId);
    }
	
	/**
	 * A folder tap descends into it, while a file tap toggles its membership in the shared
	 * selection.
	 */
	public void onListItemClick(AdapterView<?> parent, final View view,
			int position, long id) {
		FileInfo fileInfo = mFileNameList.get(position);
		if (fileInfo == null)
			return;
		File lf = new File(fileInfo.filePath);
		if (lf.isDirectory()) {
			// The new path is built from the current path plus the entry's name, not from its
			// filePath.
			mCurrPath = getAbsoluteName(mCurrPath, fileInfo.fileName);
			onRefreshFileList(mCurrPath);
			clearCheckAllFlag();
			showDropdownNavigation(false);
		} else {
			// The holder and info come from the tapped view's tags, not from position.
			ViewHolder holder = (ViewHolder) view
					.getTag(R.id.tag_view);
			FileInfo info = (FileInfo) view
					.getTag(R.id.tag_info);
			// Membership in ShareList for the file's category decides whether this tap selects or
			// deselects; the count changes before viewHub is told.
			boolean selected = ShareList.getShareInfos(info.fileType).contains(info);
			if (selected) {
				subFolderSelected--;
				holder.checkBoxView.setChecked(false);
				viewHub.removeSelected(info);
			} else {
				subFolderSelected++;
				holder.checkBoxView.setChecked(true);
				viewHub.addSelected(info);
			}

		}
	}
	
	@Override
	public void selecteItem(FileInfo info) {
		super.selecteItem(info);
		Message message = new Message();
		if (subFolderSelected == fileCount) {
			message.what = 3;
		} else {
			message.what = 4;
		}
		eventBus.post(message);
	}

	@Override
	public void unSelecteItem(FileInfo info) {
		super.unSelecteItem(info);
		Message message = new Message();
		if (subFolderSelected == fileCount) {
			message.what = 3;
		} else {
			message.what = 4;
		}
		eventBus.post(message);
	}

	/**
	 * Avoids a doubled separator at the filesystem root: "/" + "a" gives "/a", while "/a" + "b"
	 * gives "/a/b".
	 */
	private String getAbsoluteName(String preName, String name) {
		return preName.equals(ROOT_PATH) ? preName + name : preName
				+ File.separator + name;
	}

	

	/**
	 * Its Boolean result is true only when the folder could not be read, which makes onPostExecute
	 * skip the scroll restore and the recount.
	 */
	private class ListFilesTask extends AsyncTask<Void, Void, Boolean> {
		private String pathString;
		private int pos;
		// Filled off the UI thread, handed to the adapter's list in onPostExecute.
		private ArrayList<FileInfo> fileInfoList = new ArrayList<FileInfo>();

		public ListFilesTask(String pathString) {
			this.pathString = pathString;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Clears the spinner that onPreExecute may have shown, including when onPreExecute
			// cancels for a bad path.
			hideLoadingProgress();
		};

		@Override
		protected Boolean doInBackground(Void... params) {
			if (!isCancelled()) {
				File sd = new File(pathString);
				File[] files = sd.listFiles();
				// An unreadable folder shows empty; returning true makes onPostExecute skip the
				// scroll and the counts.
				if (files == null)
					return true;
				for (File child : files) {
					if (isCancelled())
						break;
					// Hidden entries, and entries for which no FileInfo could be built, are left
					// out of the grid.
					if (Storage.isFileHidden(child))
						continue;
					FileInfo fileInfo = Utils.GetFileInfo(child.getPath());
					if (fileInfo == null) {
						continue;
					}
					// Each entry is tagged with this fragment's category, so the ShareList lookups
					// in this class use that category.
					fileInfo.fileType = getCategory();
					if (!fileInfo.IsDir) {
						String extention = Utils.getExtension(fileInfo.fileName);

						if (!TextUtils.isEmpty(extention)) {
							// The MIME type is guessed from the lowercased extension; files
							// without an extension keep whatever mime GetFileInfo set.
							fileInfo.mime = MimeUtils.guessMimeTypeFromExtension(extention
									.toLowerCase());
						}
					}

					fileInfoList.add(fileInfo);
				}
				// A cancelled task skips the sort, since its list is about to be superseded.
				if (!isCancelled()) {
					Collections.sort(fileInfoList,
							mFileSortHelper.getComparator());
				}
			}
			return false;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			File file = new File(pathString);
			// A missing path or a plain file cancels the task before any listing happens.
			if (!file.exists() || !file.isDirectory()) {
				cancel(true);
			} else {
				showLoadingProgress();
				// Runs on the UI thread before listing, so the path bar and up-level button
				// reflect mCurrPath, which callers set before refreshing.
				updateNavigationPane();
				pos = computeScrollPosition(pathString);
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			hideLoadingProgress();
			if (isCancelled()) {
				return;
			}

			// Only the finished task touches the adapter's list, so the grid never sees a partly
			// built listing.
			mFileNameList.clear();
			mFileNameList.addAll(fileInfoList);
			refeshFileList();
			if (result) {
				return;
			}

			// Posting defers setSelection until after the grid has handled the data change.
			gridView.post(new Runnable() {

				@Override
				public void run() {
					gridView.setSelection(pos);
				}
			});
			
			// Recounts from scratch, considering only files, with directories excluded. For
			// example, 5 files with 2 already shared post what 4, and a folder with no files gives
			// 0 == 0 and posts what 3.
			subFolderSelected = 0;
			fileCount = 0;
			
			for (FileInfo file : mFileNameList) {
				if (!file.IsDir) {
					fileCount++;
					if (ShareList.checkShareInfo(file)) {
						subFolderSelected++;
					}
				}
			}
			
			Message message = new Message();
			if (subFolderSelected == fileCount) {
				message.what = 3;
			} else {
				message.what = 4;
			}
			eventBus.post(message);
		}

	}

	/**
	 * Cancelling the previous task keeps an older, slower listing from overwriting the newest one.
	 * The result is always true.
	 */
	public boolean onRefreshFileList(String pathString) {
		if (mFilesTask != null) {
			mFilesTask.cancel(true);
		}
		mFilesTask = new ListFilesTask(pathString);
		mFilesTask.execute();
		return true;
	}

	public void refeshFileList() {
		gridViewAdapter.notifyDataSetChanged();
	}

	/**
	 * At the storage root the up-level button is disabled and dimmed to alpha 50 of 255, and the
	 * dropdown arrow is hidden.
	 */
	private void updateNavigationPane() {
        if (Storage.DIRECTORY.equals(mCurrPath)) {
            mUpLevel.setEnabled(false);
            mUpLevel.getDrawable().setAlpha(50);
        } else {
            mUpLevel.getDrawable().setAlpha(255);
            mUpLevel.setEnabled(true);
            mUpLevel.setVisibility(View.VISIBLE);
        }

        mArrow.setVisibility(Storage.DIRECTORY.equals(mCurrPath) ? View.GONE : View.VISIBLE);

        mNavigationBarText.setText(getDisplayPath(mCurrPath));
        
    }

	/**
	 * Returns the grid position to restore for path and updates the ancestor stack, always
	 * remembering path as mPreviousPath.
	 */
	private int computeScrollPosition(String path) {
		int pos = 0;
		if (mPreviousPath != null) {
			// Descending, or reloading the same folder: push the folder being left with its first
			// visible position, or, if it is already on top, refresh its position and reuse it.
			if (path.startsWith(mPreviousPath)) {
				int currentIndex = gridView.getFirstVisiblePosition();
				if (mScrollPositionList.size() == 0
						|| !mPreviousPath.equals(mScrollPositionList.get(
								mScrollPositionList.size() - 1).path)) {

					mScrollPositionList.add(new PathScrollPositionItem(
							mPreviousPath, currentIndex));
				} else {
					// update the last item for the ScrollPositionList
					mScrollPositionList.get(mScrollPositionList.size() - 1).pos = currentIndex;
					pos = currentIndex;
				}
			} else { // go back to ancestor folders
				// Going up: entries that are string prefixes of path are ancestors. With a stack
				// of [/a:3, /a/b:7], moving from /a/b/c to /a/b gives i = 2, restores 7 and leaves
				// [/a:3].
				int i = 0;
				for (; i < mScrollPositionList.size(); i++) {
					if (!path.startsWith(mScrollPositionList.get(i).path)) {
						break;
					}
				}
				if (i > 0) {
					pos = mScrollPositionList.get(i - 1).pos;
				}

				// Removes the restored entry and everything deeper; when i is 0 nothing matched,
				// and the j >= 0 guard lets the whole stack be cleared.
				for (int j = mScrollPositionList.size() - 1; j >= i - 1; j--) {
					if (j >= 0)
						mScrollPositionList.remove(j);
				}
			}
		}
		mPreviousPath = path;
		return pos;
	}

	@Override
	public boolean isEmpty() {
		return false;
	}

	@Override
	protected int getResourceItemId() {
		return 0;
	}

	@Override
	protected void initData() {

	}

	@Override
	public boolean isSelectAll() {

		return false;
	}

	@Override
	protected FileCategory getCategory() {
		// Used for the adapter and stamped on every listed FileInfo.
		return FileCategory.Other;
	}

	@Override
	protected void startLoad() {

	}

	/**
	 * Posted on each navigation so the select-all state resets until the new listing posts its own
	 * count.
	 */
	private void clearCheckAllFlag() {
		Message message = new Message();
		message.what = 4;
		eventBus.post(message);
	}

	@Override
	public void checkAll() {
		// Adds every file in the current folder to ShareList, skipping folders, and sets the count
		// to match, so what 3 is posted.
		synchronized (mFileNameList) {
			subFolderSelected = 0;
			for (FileInfo fileinfo : mFileNameList) {
				if (!fileinfo.IsDir) {
					ShareList.addShareInfo(fileinfo);
					subFolderSelected++;
				}
			}
		}
		
		Message message = new Message();
		message.what = 3;
		eventBus.post(message);
	}

	@Override
	public void unCheckAll() {
		// Removes only this folder's files from ShareList, then redraws the grid so the checkboxes
		// clear before posting what 4.
		synchronized (mFileNameList) {
			for (FileInfo fileinfo : mFileNameList) {
				if (!fileinfo.IsDir) {
					ShareList.removeShareInfo(fileinfo);
				}
			}
		}
		
		subFolderSelected = 0;
		gridViewAdapter.notifyDataSetChanged();
		
		Message message = new Message();
		message.what = 4;
		eventBus.post(message);
	}

}
