/*
 * Collects the widgets of an app-detail screen and hands them out through getters. The views are
 * looked up by resource name through the shared JMediaResources and VHelper. The constructor only
 * stores the context and the helpers; every view field stays null until initView runs, so initView
 * must be called first, once the activity shows a layout containing these ids. initView also sets
 * a version label, resizes the image container, inflates a separate "item" layout, and wires the
 * two store labels to send the same broadcast.
 */
package com.md.videokernal.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.md.videokernal.transaction.TransactionProcessor;
import com.md.videokernal.utils.DensityUtil;
import com.md.videokernal.utils.JMediaResources;
import com.md.videokernal.utils.VHelper;

public class ViewInstanceManager {

	/**
	 * mContext and mActivity always refer to the same object; the constructor stores the context
	 * twice, once cast to Activity.
	 */
	private Context mContext = null;
	private Activity mActivity = null;

	private RelativeLayout rlApkTitle = null;

	private ScrollView scrollview = null;

	private GridView gridViewMoreApk = null;

	private TextView textViewMoreContent = null;
	private TextView tvDescriptionContent = null;

	private TextView textViewDescriptionTitle = null;
	private TextView textViewTopApkTitle = null;
	private TextView textViewTopApkTitle1 = null;
	private TextView tvApkTitle = null;
	private TextView textViewApkInstall = null;
	private TextView storeTextView = null;
	private TextView storeTextViewRight = null;
	private TextView textViewApkSize = null;
	private TextView textViewApkDownLoadCount = null;
	private TextView textViewApkSlogan = null;

	private TextView tvApkDetailsClose = null;
	private TextView tvApkDetailMusic = null;

	private TextView tvPercent3 = null;

	private TextView textViewSeparateLine1 = null;
	private TextView textViewSeparateLine2 = null;
	private TextView textViewSeparateLine3 = null;

	private ImageView imageViewTopIcon = null;

	private ImageView imageViewStar1 = null;
	private ImageView imageViewStar2 = null;
	private ImageView imageViewStar3 = null;
	private ImageView imageViewStar4 = null;
	private ImageView imageViewStar5 = null;

	private ImageView imageViewApkImg1 = null;
	private ImageView imageViewApkImg2 = null;
	private ImageView imageViewApkImg3 = null;
	private ImageView imageViewApkImg4 = null;
	private ImageView imageViewApkImg5 = null;

	private RelativeLayout relativeLayout = null;
	private RelativeLayout rlContentItem1 = null;
	private RelativeLayout rlContentItem2 = null;
	private RelativeLayout rlApkDetail = null;
	private LinearLayout linearLayout = null;
	/**
	 * Holds a view inflated from the "item" layout rather than one found in the activity, so it is
	 * not attached to the screen by this class.
	 */
	private View itemLayout = null;
	private TextView itemIconText = null;
	private TextView itemText = null;
	private TextView scanLine = null;
	private Handler mHandler = null;

	private ProgressBar proBarDownLoad = null;

	/**
	 * Taken once from the TransactionProcessor singleton in the constructor; initView uses it to
	 * turn id names into ids and to inflate the item layout.
	 */
	private JMediaResources mJmediaRes = null;

	/**
	 * Built on the activity; initView uses it for most lookups, except the five star images.
	 */
	private VHelper vHelper = null;

	/**
	 * The cast throws ClassCastException if the context is not an Activity; no views are looked up
	 * here, so getters return null until initView runs.
	 */
	public ViewInstanceManager(Context context) {
		mContext = context;
		mActivity = (Activity) context;
		vHelper = new VHelper(mActivity);
		mJmediaRes = TransactionProcessor.getInstance(context).getJmediaRes();
	}

	public Context getContext() {
		return mContext;
	}

	public Activity getActivity() {
		return mActivity;
	}

	public RelativeLayout getRlApkTitle() {
		return rlApkTitle;
	}

	public ScrollView getScrollview() {
		return scrollview;
	}

	public TextView getTextViewMoreContent() {
		return textViewMoreContent;
	}

	/**
	 * Returns the same field as getTvDescriptionContent.
	 */
	public TextView getTextViewDescriptionContent() {
		return tvDescriptionContent;
	}

	public TextView getTextViewDescriptionTitle() {
		return textViewDescriptionTitle;
	}

	public TextView getTextViewApkDownLoadCount() {
		return textViewApkDownLoadCount;
	}

	public TextView getTextViewApkSlogan() {
		return textViewApkSlogan;
	}

	public GridView getGridViewMoreApk() {
		return gridViewMoreApk;
	}

	public TextView getTextViewTopApkTitle() {
		return textViewTopApkTitle;
	}

	public TextView getTextViewTopApkTitle1() {
		return textViewTopApkTitle1;
	}

	public TextView getTextViewApkInstall() {
		return textViewApkInstall;
	}

	/**
	 * Returns storeTextView; its companion storeTextViewRight has no getter and is only given a
	 * click listener in initView.
	 */
	public TextView getStoreShow() {

		return storeTextView;
	}

	public TextView getTvPercent3() {
		return tvPercent3;
	}

	public TextView getSeparateLine1() {
		return textViewSeparateLine1;
	}

	public TextView getSeparateLine2() {
		return textViewSeparateLine2;
	}

	public TextView getSeparateLine3() {
		return textViewSeparateLine3;
	}

	public TextView getTvDescriptionContent() {
		return tvDescriptionContent;
	}

	public TextView getTvApkDetailsClose() {
		return tvApkDetailsClose;
	}

	public TextView getTvApkDetailMusic() {
		return tvApkDetailMusic;
	}

	public ImageView getImageViewTopIcon() {
		return imageViewTopIcon;
	}

	public ImageView getImageViewStar1() {
		return imageViewStar1;
	}

	public ImageView getImageViewStar2() {
		return imageViewStar2;
	}

	public ImageView getImageViewStar3() {
		return imageViewStar3;
	}

	public ImageView getImageViewStar4() {
		return imageViewStar4;
	}

	public ImageView getImageViewStar5() {
		return imageViewStar5;
	}

	/**
	 * Returns the same field as getImageViewTopIcon.
	 */
	public ImageView getImageViewTopApkIcon() {
		return imageViewTopIcon;
	}

	public ImageView getImageViewApkImg1() {
		return imageViewApkImg1;
	}

	public RelativeLayout getRelativeLayout() {
		return relativeLayout;
	}

	public LinearLayout getLinearLayout() {
		return linearLayout;
	}

	/**
	 * Returns the view inflated by the latest initView call; a second initView call replaces it
	 * with a fresh inflation.
	 */
	public View getitemLayout() {
		return itemLayout;
	}

	public TextView getitemIconText() {
		return itemIconText;
	}

	public TextView getitemText() {
		return itemText;
	}

	public ImageView getImageViewApkImg2() {
		return imageViewApkImg2;
	}

	public ImageView getImageViewApkImg3() {
		return imageViewApkImg3;
	}

	public ImageView getImageViewApkImg4() {
		return imageViewApkImg4;
	}

	public ImageView getImageViewApkImg5() {
		return imageViewApkImg5;
	}

	public TextView getTvApkTitle() {
		return tvApkTitle;
	}

	public RelativeLayout getRlContentItem1() {
		return rlContentItem1;
	}

	public RelativeLayout getRlContentItem2() {
		return rlContentItem2;
	}

	public RelativeLayout getApkDetail() {
		return rlApkDetail;
	}

	public ProgressBar getProBarDownLoad() {
		return proBarDownLoad;
	}

	public TextView getTextViewApkSize() {
		return textViewApkSize;
	}

	/**
	 * Returns the shared resource object, so callers resolve ids the same way initView does.
	 */
	public JMediaResources getResource() {
		return mJmediaRes;
	}

	/**
	 * Fills every view field by resolving each id name through the resource wrapper. Any lookup
	 * that finds nothing leaves its field null. The casts throw ClassCastException if an id names
	 * a widget of another type. The later calls on sdk_ver, relativeLayout and the store labels
	 * assume those lookups succeeded.
	 */
	@SuppressWarnings({ "deprecation" })
	public void initView() {
		textViewMoreContent = (TextView) vHelper.getView(mJmediaRes.getResourceWraper().getId("textViewMoreContent"));
		tvDescriptionContent = (TextView) vHelper.getView(mJmediaRes.getResourceWraper().getId("textViewDescriptionContent"));
		textViewDescriptionTitle = (TextView) vHelper.getView(mJmediaRes.getResourceWraper().getId("textViewDescriptionTitle"));
		textViewTopApkTitle = (TextView) vHelper.getView(mJmediaRes.getResourceWraper().getId("textViewTopApkTitle"));
		tvApkTitle = (TextView) vHelper.getView(mJmediaRes.getResourceWraper().getId("tvApkTitle"));
		textViewApkSize = (TextView) vHelper.getView(mJmediaRes.getResourceWraper().getId("textViewApkSize"));
		textViewApkSlogan = (TextView) vHelper.getView(mJmediaRes.getResourceWraper().getId("textViewApkSlogan"));
		// The field is bound to the id named textViewApkDownLoadCount1.
		textViewApkDownLoadCount = (TextView) vHelper.getView(mJmediaRes.getResourceWraper().getId("textViewApkDownLoadCount1"));
		textViewApkInstall = (TextView) vHelper.getView(mJmediaRes.getResourceWraper().getId("textViewApkInstall"));
		storeTextView = (TextView) vHelper.getView(mJmediaRes.getResourceWraper().getId("store"));
		storeTextViewRight = (TextView) vHelper.getView(mJmediaRes.getResourceWraper().getId("store_tip"));
		// The close label is bound to the id named tvApkDetailsBack.
		tvApkDetailsClose = (TextView) vHelper.getView(mJmediaRes.getResourceWraper()
				.getId("tvApkDetailsBack"));
		tvApkDetailMusic = (TextView) vHelper.getView(mJmediaRes.getResourceWraper()
				.getId("tvApkDetailsMusic"));
		tvPercent3 = (TextView) vHelper.getView(mJmediaRes.getResourceWraper()
				.getId("tvPercent3"));
		// Kept only in a local variable: this view gets fixed text here and is not reachable
		// through any getter.
		TextView sdk_ver = (TextView) vHelper.getView(mJmediaRes.getResourceWraper()
				.getId("sdk_ver"));
		sdk_ver.setText("ver:11");
		scrollview = (ScrollView) vHelper.getView(mJmediaRes.getResourceWraper()
				.getId("ScrollViewContent"));
		rlApkTitle = (RelativeLayout) vHelper.getView(mJmediaRes.getResourceWraper()
				.getId("rlApkTitle"));
		gridViewMoreApk = (GridView) vHelper.getView(mJmediaRes.getResourceWraper()
				.getId("gridViewMoreApk"));
		proBarDownLoad = (ProgressBar) vHelper.getView(mJmediaRes.getResourceWraper()
				.getId("proBarDownLoad"));

		textViewSeparateLine1 = (TextView) vHelper.getView(mJmediaRes.getResourceWraper()
				.getId("textViewSeparateLine1"));
		textViewSeparateLine2 = (TextView) vHelper.getView(mJmediaRes.getResourceWraper()
				.getId("textViewSeparateLine2"));
		textViewSeparateLine3 = (TextView) vHelper.getView(mJmediaRes.getResourceWraper()
				.getId("textViewSeparateLine3"));

		rlContentItem1 = (RelativeLayout) vHelper.getView(mJmediaRes.getResourceWraper()
				.getId("rlContentItem1"));
		rlContentItem2 = (RelativeLayout) vHelper.getView(mJmediaRes.getResourceWraper()
				.getId("rlContentItem2"));
		rlApkDetail = (RelativeLayout) vHelper.getView(mJmediaRes.getResourceWraper()
				.getId("apk_detail"));

		// The star images are looked up with Activity.findViewById directly, from ids
		// imageViewStar11 to imageViewStar15. They therefore resolve only within the activity's
		// current content view.
		imageViewStar1 = (ImageView) ((Activity) mContext)
				.findViewById(mJmediaRes.getResourceWraper().getId("imageViewStar11"));
		imageViewStar2 = (ImageView) ((Activity) mContext)
				.findViewById(mJmediaRes.getResourceWraper().getId("imageViewStar12"));
		imageViewStar3 = (ImageView) ((Activity) mContext)
				.findViewById(mJmediaRes.getResourceWraper().getId("imageViewStar13"));
		imageViewStar4 = (ImageView) ((Activity) mContext)
				.findViewById(mJmediaRes.getResourceWraper().getId("imageViewStar14"));
		imageViewStar5 = (ImageView) ((Activity) mContext)
				.findViewById(mJmediaRes.getResourceWraper().getId("imageViewStar15"));

		imageViewTopIcon = (ImageView) vHelper.getView(mJmediaRes.getResourceWraper()
				.getId("imageViewTopApkIcon"));

		relativeLayout = (RelativeLayout) vHelper.getView(mJmediaRes.getResourceWraper()
				.getId("imanger_container"));

		linearLayout = (LinearLayout) vHelper
				.getView(mJmediaRes.getResourceWraper().getId("pinglun_container"));
		// A fresh item layout is inflated on each initView call. The two text views below are
		// found inside it, not in the activity, so they show nothing until some caller adds
		// itemLayout to a visible parent.
		itemLayout = mJmediaRes.inflate("item");
		scanLine = (TextView) vHelper.getView(mJmediaRes.getResourceWraper().getId("scan_line"));
		itemIconText = (TextView) itemLayout.findViewById(mJmediaRes
				.getResourceWraper().getId("item_icon_text"));
		itemText = (TextView) itemLayout.findViewById(mJmediaRes
				.getResourceWraper().getId("item_text"));
		// The image container gets a wrap-content width and a height of 240 dp, converted to
		// pixels for the device by DensityUtil. The new params carry no alignment rules, so any
		// rules the container had from its layout file are replaced.
		RelativeLayout.LayoutParams params  = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, DensityUtil.dip2px(mContext, 240.0F));
		// Adds a 30 dp top margin, also converted to pixels, with no margin on the other sides.
		params.setMargins(0, DensityUtil.dip2px(mContext, 30.0F), 0, 0);
		relativeLayout.setLayoutParams(params);
		// Both store labels send the same broadcast, with action show_install_action and no
		// extras. Tapping either one has the same effect for whatever receiver listens for that
		// action.
		storeTextViewRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A new intent is built on each click; it names only the action, so no specific
				// component is targeted.
				Intent intent = new Intent("show_install_action");
				mContext.sendBroadcast(intent);
			}
		});
		
		storeTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent("show_install_action");
				mContext.sendBroadcast(intent);
			}
		});
	}

	/**
	 * Null until initView has run; the scan line is looked up there like the other views.
	 */
	public TextView getScanLine() {
		return scanLine;
	}
}
