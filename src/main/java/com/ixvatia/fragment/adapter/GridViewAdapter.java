/*
 * Feeds one page's grid from a list of FileInfo that is held by reference, so the page changes the
 * list and then asks for a redraw. getView reuses recycled rows through their ViewHolder and, on
 * every bind, reads ShareList for this adapter's category so the check marks follow the shared
 * selection.
 */
package com.ixvatia.fragment.adapter;

import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvatia.WIFISendActivity;
import com.ixvatia.obj.FileInfo;
import com.ixvatia.server.ShareList;
import com.ixvatia.tools.yNetDownLoad;
import com.dorberia.bugu.R;

import java.util.List;

/**
 * Grid items of one page. Each row carries its holder under R.id.tag_view and its item under
 * R.id.tag_info; the check box shows whether ShareList holds the item. Selection itself is done by
 * the page's item click, through its FileViewHub.
 */
public class GridViewAdapter extends BaseAdapter {

    /**
     * Never copied; the page owns this list and must notify the adapter after changing it.
     */
    private List<FileInfo> infos;
    private int itemLayout;
    private WIFISendActivity context;
    private FileCategory category;

    public GridViewAdapter(List<FileInfo> infos, int itemLayout, WIFISendActivity context,
            FileViewHub viewHub, FileCategory category) {
        this.infos = infos;
        this.itemLayout = itemLayout;
        this.context = context;
        this.category = category;
    }

    @Override
    public int getCount() {
        return infos.size();
    }

    @Override
    public Object getItem(int position) {
        return infos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated against the parent without attaching, so the layout parameters apply and
            // the grid adds the row itself.
            convertView = LayoutInflater.from(context).inflate(itemLayout, parent, false);
            holder = new ViewHolder();
            holder.iconView = (ImageView) convertView.findViewById(R.id.fileImageView);
            holder.nameView = (TextView) convertView.findViewById(R.id.fileTitleTextView);
            holder.sizeView = (TextView) convertView.findViewById(R.id.file_size);
            holder.checkBoxView = (CheckBox) convertView.findViewById(R.id.fileCheckBoxView);
            convertView.setTag(R.id.tag_view, holder);
        } else {
            // A recycled row brings its holder along, so the child lookups are skipped.
            holder = (ViewHolder) convertView.getTag(R.id.tag_view);
        }
        FileInfo info = infos.get(position);
        // The item tag is replaced on every bind, since a recycled row may have shown another item
        // before.
        convertView.setTag(R.id.tag_info, info);
        holder.nameView.setText(info.fileName);
        // Folders show no size; files show a readable size such as "1.5 MB" from Formatter.
        holder.sizeView.setText(info.IsDir ? "" : Formatter.formatFileSize(context, info.fileSize));
        // Folders are opened, never selected, so they show no check box.
        holder.checkBoxView.setVisibility(info.IsDir ? View.GONE : View.VISIBLE);
        // Only the list of this adapter's category is checked, so selections in other categories
        // do not mark rows here.
        holder.checkBoxView.setChecked(ShareList.getShareInfos(category).contains(info));
        yNetDownLoad.INSTANCE.loadIcon(info, holder.iconView);
        return convertView;
    }
}
