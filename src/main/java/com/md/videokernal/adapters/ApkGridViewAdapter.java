/*
 * Gives a GridView one cell per TaskItemModel in the list. Each cell is built in code as a
 * vertical LinearLayout holding a 56 dp icon above the app's name. ImageHelper loads the icon from
 * the app's icon URL.
 */
package com.md.videokernal.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.md.videokernal.model.TaskItemModel;
import com.md.videokernal.utils.DensityUtil;
import com.md.videokernal.utils.ImageHelper;

import java.util.List;

/**
 * The "more apps" grid: each app's icon over its name.
 */
public class ApkGridViewAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * The caller's own list is kept, so the count and the cells follow its current contents.
	 */
	private List<TaskItemModel> mList;

	public ApkGridViewAdapter(Context context, List<TaskItemModel> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so an item's id changes if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TaskItemModel item = mList.get(position);
		// convertView is ignored, so every request builds a new cell and starts a new image load.
		LinearLayout layout = new LinearLayout(mContext);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);
		ImageView icon = new ImageView(mContext);
		// Rounds 56 dp to pixels, e.g. 112 px at density 2.0.
		int size = DensityUtil.dip2px(mContext, 56);
		layout.addView(icon, new LinearLayout.LayoutParams(size, size));
		ImageHelper.getInstance(mContext).displayImage(item.getApk_ico_url(), icon);
		TextView name = new TextView(mContext);
		name.setText(item.getApk_name());
		name.setGravity(Gravity.CENTER);
		layout.addView(name);
		return layout;
	}
}
