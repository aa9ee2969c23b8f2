/*
 * Drives an app-promotion detail screen. bindData reads a task id from the hosting Activity's
 * intent and loads the task record from DbManager. It then fills the views supplied by
 * ViewInstanceManager: icon, title, size, a star row, a screenshot carousel, the description, a
 * grid of related apps and randomly chosen comment rows. It also checks the save directory for a
 * finished or temporary download and sets the install button to match. downLoadApkToInstall either
 * installs a finished file, or starts a download and polls its progress through a main-looper
 * Handler every 500 ms until the bar is full, then closes the screen. taskItemModel is loaded by
 * bindData and used by most other methods, so bindData must run first.
 */
package com.md.videokernal.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.md.videokernal.Consts;
import com.md.videokernal.Entry;
import com.md.videokernal.adapters.ApkGridViewAdapter;
import com.md.videokernal.db.DbManager;
import com.md.videokernal.db.SharePreferenceHelper;
import com.md.videokernal.download.FileDownloadManager;
import com.md.videokernal.interfaces.OnPlayListenner;
import com.md.videokernal.transaction.TransactionProcessor;
import com.md.videokernal.utils.DensityUtil;
import com.md.videokernal.utils.DroidUtils;
import com.md.videokernal.utils.ImageHelper;
import com.md.videokernal.utils.JMediaResources;
import com.md.videokernal.utils.StreamFileUtils;
import com.md.videokernal.view.Image3DSwitchView;
import com.md.videokernal.view.Image3DView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class ApkContentTextManager implements View.OnClickListener {

	private static final String IMAGE_URL_TEST = "http://f1.img4399.com/sj~opensj_583cf90a45367";
	/**
	 * Assigned only when a download starts in downLoadApkToInstall; the progress callback reads
	 * it, so polling must not begin before that assignment.
	 */
	private ProgressBar proBarDownLoad;
	private Context mContext;
	private TextView itemIconText, itemText;
	private RelativeLayout relativeLayout;
	private JMediaResources mJmediaRes;
	private View itemLayout;
	private ScrollView scrollview = null;
	private RelativeLayout rlApkTitle = null;
	private TextView textViewDescriptionContent = null;
	private TextView textViewMoreContent = null;
	/**
	 * Created by showApkImg; setApkImgListWidth reads element 0, so it must run after showApkImg.
	 */
	private Image3DView[] apkImgArray;
	private Image3DView imageViewApkImg1 = null;
	private Image3DView imageViewApkImg2 = null;
	private Image3DView imageViewApkImg3 = null;
	private Image3DView imageViewApkImg4 = null;
	private Image3DView imageViewApkImg5 = null;
	private Image3DSwitchView mImage3dSwitchView;
	/**
	 * First screenshot URL; setApkImgListWidth uses its cached bitmap to size every screenshot.
	 */
	private String imgUrl;
	private GridView gridView = null;
	private TextView textViewApkInstall;
	private RelativeLayout rlContentItem1;
	private RelativeLayout rlContentItem2;
	/**
	 * Stays null until bindData runs, and remains null if the database has no task for the
	 * intent's id.
	 */
	private TaskItemModel taskItemModel;
	private LinearLayout linearLayoutContainer;
	private ImageView imageViewStar1, imageViewStar2, imageViewStar3, imageViewStar4, imageViewStar5;
	private ScrollView scrollViewContent;
	private ScaleAnimation scaleAnimation;
	private String mSaveFilePath;
	private String mImgFilePath;
	private ViewInstanceManager viewInitManager = null;
	/**
	 * Index of the previously shown comment, kept across calls; it starts at -1 so the first
	 * random index never counts as a repeat.
	 */
	private int prenum = -1;
	private TextView tvPercent3 = null;
	private Handler mHandler;
	/**
	 * Set when a complete apk is on disk; chooses between the install path and the download path
	 * in downLoadApkToInstall.
	 */
	private boolean isApkExist = false;

	public ApkContentTextManager(ViewInstanceManager viewInitManager) {

		this.viewInitManager = viewInitManager;
		mContext = viewInitManager.getContext();
		// Field initializers run before the constructor body, so mCallback is already assigned
		// here even though it is declared further down; the main looper lets the callback touch
		// views.
		mHandler = new Handler(mContext.getMainLooper(), mCallback);
		tvPercent3 = viewInitManager.getTvPercent3();
		mJmediaRes = TransactionProcessor.getInstance(mContext).getJmediaRes();
		// Holds both finished and temporary apk files; isInSaveDir checks every built path against
		// this directory.
		mSaveFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/play/apk";
		mImgFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/play/img";
	}

	/**
	 * Fills stars from the left: whole stars for the integer part, and the last one half when
	 * there is a fraction. Example: 4.5 gives isHalf true and limit 5, so stars 0 to 3 are full
	 * and star 4 is half; 3.0 gives three full stars. Stars past limit are left untouched, so
	 * hideAllStar must run first, and star must lie within 0 to 5.
	 */
	private void showStar(double star) {

		ImageView[] stars = { imageViewStar1, imageViewStar2, imageViewStar3, imageViewStar4, imageViewStar5 };

		boolean isHalf = isHasHalf(star);
		int limit = (int) star;
		if (isHalf) {
			limit = limit + 1;
		}

		for (int i = 0; i < limit; i++) {

			if (i == limit - 1) {

				if (isHalf) {
					stars[i].setImageResource(mJmediaRes.getResourceWraper().getDrawable("star_half"));
				} else {
					stars[i].setImageResource(mJmediaRes.getResourceWraper().getDrawable("star_full"));
				}
			} else {
				stars[i].setImageResource(mJmediaRes.getResourceWraper().getDrawable("star_full"));
			}

			stars[i].setVisibility(View.VISIBLE);

		}
	}

	/**
	 * The int cast truncates, so 4.5 gives 4 < 4.5 (true) and 4.0 gives 4 < 4.0 (false).
	 */
	private boolean isHasHalf(double starCount) {

		int complete = (int) starCount;
		return (complete < starCount);
	}

	protected Animation.AnimationListener scaleAnimationListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		// The close animation finishes the Activity only when it ends, so the shrink plays in full
		// first.
		@Override
		public void onAnimationEnd(Animation animation) {

			viewInitManager.getActivity().finish();
		}
	};

	public void MsgShow(String strMsg) {

		Toast.makeText(mContext, strMsg, Toast.LENGTH_LONG).show();
	}

	/**
	 * Hides the "more" link and lifts the line cap to 100, so the whole description shows.
	 */
	public void showMoreContent() {

		textViewDescriptionContent = viewInitManager.getTextViewDescriptionContent();
		textViewMoreContent = viewInitManager.getTextViewMoreContent();
		textViewMoreContent.setVisibility(View.GONE);
		textViewDescriptionContent.setMaxLines(100);
	}

	/**
	 * The title bar appears once the scroll passes both top blocks minus the bar's own height.
	 * Example: blocks of 300 and 200 px with a 100 px bar make it visible after scrollY exceeds
	 * 400.
	 */
	public void showApkTitleByScroll() {

		rlContentItem1 = viewInitManager.getRlContentItem1();
		rlContentItem2 = viewInitManager.getRlContentItem2();

		scrollview = viewInitManager.getScrollview();
		rlApkTitle = viewInitManager.getRlApkTitle();

		int scrollY = scrollview.getScrollY();
		int showY = rlContentItem1.getHeight() + rlContentItem2.getHeight() - rlApkTitle.getHeight();

		if (scrollY > showY) {

			rlApkTitle.setVisibility(View.VISIBLE);
		} else {

			rlApkTitle.setVisibility(View.GONE);
		}
	}

	public void bindMoreApkData() {

		// Reads taskItemModel, so this needs bindData to have loaded a task.
		List<TaskItemModel> taskItemModels = DbManager.getInstance(mContext).getMoreApkList(
				taskItemModel.getApk_pkg_name());

		// With no related apps, the current task is repeated five times so the row is never empty.
		if (taskItemModels == null || taskItemModels.size() == 0) {

			taskItemModels = new ArrayList<TaskItemModel>();
			for (int i = 1; i <= 5; i++) {

				taskItemModels.add(taskItemModel);
			}
		}

		int count = taskItemModels.size();

		int length = 100;

		DisplayMetrics dm = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density; // 屏幕密度（像素比例：0.75/1.0/1.5/2.0）

		// The grid is one horizontal row with count columns, each 100 dp plus 4 dp of slack.
		// Example: 5 items at density 2.0 give 5 * 104 * 2 = 1040 px overall and 200 px per
		// column.
		int gridviewWidth = (int) (count * (length + 4) * density);

		int itemWidth = (int) (length * density);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth,
				LinearLayout.LayoutParams.MATCH_PARENT);

		gridView = viewInitManager.getGridViewMoreApk();
		gridView.setLayoutParams(params);
		gridView.setColumnWidth(itemWidth);
		// This spacing is in raw pixels, not dp.
		gridView.setHorizontalSpacing(5);
		gridView.setStretchMode(GridView.NO_STRETCH);
		gridView.setNumColumns(count);

		ApkGridViewAdapter gAdapter = new ApkGridViewAdapter(mContext, taskItemModels);
		gridView.setAdapter(gAdapter);

		linearLayoutContainer = viewInitManager.getLinearLayout();

		linearLayoutContainer.setOrientation(LinearLayout.VERTICAL);
		itemIconText = viewInitManager.getitemIconText();
		itemText = viewInitManager.getitemText();
		Random random = new Random();
		// nextInt(3) yields 0 to 2, so 3 to 5 comment rows are added.
		int comment_num = random.nextInt(3) + 3;
		for (int i = 0; i < comment_num; i++) {
			itemLayout = mJmediaRes.inflate("item");
			itemIconText = (TextView) itemLayout.findViewById(mJmediaRes.getResourceWraper().getId(
					"item_icon_text"));
			itemText = (TextView) itemLayout.findViewById(mJmediaRes.getResourceWraper().getId("item_text"));

			// avoid showing the same comment twice in a row
			int num = random.nextInt(10);
			// A repeat of the previous index is shifted: 0 to 8 move up by one, and 9 drops to 6.
			// Only back-to-back repeats are avoided. Consts.comments, Consts.names and drawables
			// m0 to m9 must each cover indexes 0 to 9.
			if (num == prenum) {
				if (num < 9) {
					num++;
				} else
					num -= 3;
			}
			prenum = num;

			itemText.setText(Consts.comments[num]);
			itemIconText.setText(Consts.names[num]);
			// 用户icon图标id从PNG获取
			int id = mJmediaRes.getResourceWraper().getDrawable("m" + num);
			Drawable drawable = mJmediaRes.getResources().getDrawable(id);
			// Compound drawables draw nothing without bounds, so the drawable's minimum size is
			// set first.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			itemIconText.setCompoundDrawables(drawable, null, null, null);
			itemIconText.setCompoundDrawablePadding(DensityUtil.dip2px(mContext, 4));

			try {

				// The row's params only become LinearLayout.LayoutParams once it is added to the
				// LinearLayout, so the margin is set after addView; failures are printed and the
				// loop goes on.
				linearLayoutContainer.addView(itemLayout);
				LinearLayout.LayoutParams itemParams = (LinearLayout.LayoutParams) itemLayout
						.getLayoutParams();
				itemParams.setMargins(0, DensityUtil.dip2px(mContext, 5), 0, 0);
			} catch (Exception e) {

				e.printStackTrace();
			}
		}
	}

	/**
	 * 添加数据
	 */
	public void bindData() {

		// The carousel container must exist before showApkImg adds screenshots to it.
		mImage3dSwitchView = new Image3DSwitchView(viewInitManager.getContext(), null);

		// A missing extra falls back to task id 0.
		int video_task_id = ((Activity) mContext).getIntent().getIntExtra("task_id", 0);
		taskItemModel = DbManager.getInstance(mContext).getShowVideoTaskById(video_task_id);

		// When no task matches, nothing is bound and later calls that use taskItemModel will find
		// it null.
		if (taskItemModel != null) {

			ImageHelper.getInstance(mContext).displayImage(taskItemModel.getApk_ico_url(),
					viewInitManager.getImageViewTopApkIcon());

			viewInitManager.getTextViewApkSize().setText(taskItemModel.getApk_size() + " |");
			viewInitManager.getTextViewApkDownLoadCount().setText(getRamdomCount());
			viewInitManager.getTextViewTopApkTitle().setText(taskItemModel.getApk_name());
			viewInitManager.getTextViewApkSlogan().setText(taskItemModel.getApk_slogan());
			viewInitManager.getTvApkTitle().setText(taskItemModel.getApk_name());

			// Order matters. hideAllStar looks up the views that showStar fills. hideAllApkImg
			// fetches the container that showApkImg uses. showApkImg sets apkImgArray and imgUrl,
			// which setApkImgListWidth reads. The rating is always 4.5.
			hideAllStar();
			showStar(4.5);
			hideAllApkImg();
			showApkImg();
			bindDescriptionContent();
			bindMoreApkData();
			setApkImgListWidth();
			setDownLoadApkStatus();
		}
	}

	/**
	 * Each task has a finished name, pkg.apk, and a temporary name, taskId_pkg.apk. Example: task
	 * 7 with package a.b gives a.b.apk and 7_a.b.apk in the save directory. Both paths must
	 * resolve inside that directory or nothing changes.
	 */
	private void setDownLoadApkStatus() {

		String apkFileName = taskItemModel.getApk_pkg_name() + ".apk";
		File file = new File(mSaveFilePath + "/" + apkFileName);
		if (!isInSaveDir(file)
				|| !isInSaveDir(new File(mSaveFilePath + "/" + taskItemModel.getVideo_task_id() + "_" + apkFileName))) {
			return;
		}
		if (file.exists()) {
			isApkExist = true;
			textViewApkInstall = viewInitManager.getTextViewApkInstall();
			textViewApkInstall.setBackgroundColor(android.R.color.holo_blue_bright);
			textViewApkInstall.setText("立即安装 获得游戏奖励");
			viewInitManager.getProBarDownLoad().setVisibility(View.GONE);
			setBackGroundInstallView(textViewApkInstall);
		} else {

			File tempFile = new File(mSaveFilePath + "/" + taskItemModel.getVideo_task_id() + "_" + apkFileName);
			// A leftover temp file is kept only if DroidUtils.apkInfo reports it as an apk. It is
			// then renamed to the final name, counted and recorded as finished in the database.
			// Otherwise it is deleted.
			if (tempFile.exists()) {
				// package, version name, version code
				String[] info = { "", "", "" };

				boolean isApk = DroidUtils.apkInfo(tempFile.getAbsolutePath(), mContext, info);
				if (isApk) {
					StreamFileUtils.renameFile(tempFile, file);

					textViewApkInstall = viewInitManager.getTextViewApkInstall();
					textViewApkInstall.setText("立即安装 获得游戏奖励");
					viewInitManager.getProBarDownLoad().setVisibility(View.GONE);
					setBackGroundInstallView(textViewApkInstall);
					isApkExist = true;

					DbManager.getInstance(mContext)
							.AddDownloadFinishCount(taskItemModel.getVideo_task_id());
					DbManager.getInstance(mContext).setDownloadFinish(taskItemModel.getVideo_task_id(),
							file.getAbsolutePath());
					return;
				} else {
					tempFile.delete();
				}
			}

			FileDownloadManager fileDownloadManager = FileDownloadManager.getInstance(mContext);
			fileDownloadManager.isDownloadingApk(taskItemModel);
		}

	}

	/**
	 * Canonical paths resolve ".." and symbolic links. The trailing separator stops a sibling such
	 * as ".../apk2" from matching ".../apk". Any IOException counts as outside the directory.
	 */
	private boolean isInSaveDir(File file) {

		try {
			String base = new File(mSaveFilePath).getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Stroke and fill share one colour, so no separate border ring shows around the button.
	 */
	private void setBackGroundInstallView(TextView textViewApkInstall) {

		int strokeWidth = 5; // 边框宽度
		int roundRadius = 300; // 圆角半径
		int strokeColor = Color.parseColor("#017DFE");// 边框颜色
		int fillColor = Color.parseColor("#017DFE");// 内部填充颜色

		GradientDrawable gd = new GradientDrawable();// 创建drawable
		gd.setColor(fillColor);
		gd.setCornerRadius(roundRadius);
		gd.setStroke(strokeWidth, strokeColor);
		textViewApkInstall.setBackgroundDrawable(gd);
	}

	/**
	 * Yields a number from 10000 to 59999, drawn afresh on every bind.
	 */
	private String getRamdomCount() {

		final Random random = new Random();

		return "| 下载 " + (random.nextInt(50000) + 10000) + " 次";
	}

	/**
	 * The "more" link appears only for descriptions longer than 100 characters; showMoreContent
	 * then reveals the rest.
	 */
	private void bindDescriptionContent() {

		textViewDescriptionContent = viewInitManager.getTextViewDescriptionContent();
		textViewMoreContent = viewInitManager.getTextViewMoreContent();
		textViewDescriptionContent.setText(taskItemModel.getApk_desc());

		if (textViewDescriptionContent.getText().length() > 100) {
			textViewMoreContent.setVisibility(View.VISIBLE);
		} else {
			textViewMoreContent.setVisibility(View.GONE);
		}
	}

	/**
	 * Screenshot URLs arrive comma-separated in video_img_url, and at most five are shown.
	 * Example: "a,b,c" adds three views. Each view uses this class as its click listener, so taps
	 * reach the final branch of onClick.
	 */
	private void showApkImg() {

		apkImgArray = new Image3DView[] { new Image3DView(mContext, null), new Image3DView(mContext, null),
				new Image3DView(mContext, null), new Image3DView(mContext, null),
				new Image3DView(mContext, null) };
		List<String> urlList = Arrays.asList(taskItemModel.getVideo_img_url().split(","));
		if (urlList != null) {
			if (urlList.size() > 0) {
				imgUrl = urlList.get(0);

				for (int i = 0; i < urlList.size() && i < apkImgArray.length; i++) {

					apkImgArray[i].setScaleType(ImageView.ScaleType.CENTER);
					ImageHelper.getInstance(mContext).displayImage(urlList.get(i), apkImgArray[i]);
					apkImgArray[i].setVisibility(View.VISIBLE);
					mImage3dSwitchView.addView(apkImgArray[i]);
					apkImgArray[i].setOnClickListener(this);

				}

				// relativeLayout must already be set by hideAllApkImg.
				relativeLayout.addView(mImage3dSwitchView);
			}

		} else {

			for (int i = 0; i < 5; i++) {
				ImageHelper.getInstance(mContext).displayImage(IMAGE_URL_TEST, apkImgArray[i]);
				apkImgArray[i].setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * Only fetches the container that showApkImg adds the carousel to.
	 */
	private void hideAllApkImg() {

		relativeLayout = viewInitManager.getRelativeLayout();
	}

	/**
	 * Every screenshot gets 2/5 of the screen width and a height that keeps the first image's
	 * aspect ratio. Example: a 1080 px screen gives width 432, and a cached 480x800 bitmap gives
	 * height 432 * 800 / 480 = 720. Without a cached bitmap the screen's own ratio is used.
	 */
	private void setApkImgListWidth() {

		Bitmap bitmap = ImageHelper.getInstance(mContext).getBitmap(imgUrl);

		ViewGroup.LayoutParams layoutParams = apkImgArray[0].getLayoutParams();

		HashMap<String, Integer> screen = DroidUtils.getScreenWidth(mContext);
		int screenWidth = screen.get("width");
		int screenHeight = screen.get("height");

		int width = screenWidth * 2 / 5;

		// without a loaded bitmap, keep the screen's aspect ratio
		int imgWidth = screenWidth;
		int imgHeight = screenHeight;

		if (bitmap != null) {
			imgWidth = bitmap.getWidth();
			imgHeight = bitmap.getHeight();
		}

		int height = width * imgHeight / imgWidth;

		layoutParams.width = width;
		layoutParams.height = height;

		// One LayoutParams object is shared by all five views.
		for (Image3DView v : apkImgArray) {

			v.setLayoutParams(layoutParams);
			v.setScaleType(ImageView.ScaleType.FIT_XY);
		}

	}

	/**
	 * Looks up the five star views by resource name and hides them, so showStar starts from an
	 * empty row.
	 */
	private void hideAllStar() {

		imageViewStar1 = (ImageView) ((Activity) mContext).findViewById(mJmediaRes.getResourceWraper()
				.getId("imageViewStar11"));
		imageViewStar2 = (ImageView) ((Activity) mContext).findViewById(mJmediaRes.getResourceWraper()
				.getId("imageViewStar12"));
		imageViewStar3 = (ImageView) ((Activity) mContext).findViewById(mJmediaRes.getResourceWraper()
				.getId("imageViewStar13"));
		imageViewStar4 = (ImageView) ((Activity) mContext).findViewById(mJmediaRes.getResourceWraper()
				.getId("imageViewStar14"));
		imageViewStar5 = (ImageView) ((Activity) mContext).findViewById(mJmediaRes.getResourceWraper()
				.getId("imageViewStar15"));

		imageViewStar1.setVisibility(View.GONE);
		imageViewStar2.setVisibility(View.GONE);
		imageViewStar3.setVisibility(View.GONE);
		imageViewStar4.setVisibility(View.GONE);
		imageViewStar5.setVisibility(View.GONE);
	}

	/**
	 * istop decides whether the listener's onPlayFinish fires after installation starts; the
	 * Activity finishes either way.
	 */
	public void downLoadApkToInstall(boolean istop) {

		if (isApkExist) {

			String apkName = mSaveFilePath + "/" + taskItemModel.getApk_pkg_name() + ".apk";
			if (!isInSaveDir(new File(apkName))) {
				return;
			}
			DroidUtils.installAPk(mContext, apkName);
			if (istop) {
				OnPlayListenner listen = Entry.getmListener();
				if (listen != null) {
					listen.onPlayFinish();
				}
			}

			Activity activity = (Activity) viewInitManager.getContext();
			activity.finish();
		} else {
			// Download branch: the temporary path must also resolve inside the save directory.
			if (!isInSaveDir(new File(mSaveFilePath + "/" + taskItemModel.getVideo_task_id() + "_"
					+ taskItemModel.getApk_pkg_name() + ".apk"))) {
				return;
			}
			boolean isDownload = DroidUtils.isApkDownload(mContext, taskItemModel);
			if (!isDownload) {

				DbManager.getInstance(mContext).setClickTag(taskItemModel.getVideo_task_id());

				FileDownloadManager fileDownloadManager = FileDownloadManager.getInstance(mContext);
				// A download that is already running is not started a second time.
				boolean isDownloading = fileDownloadManager.isDownloadingApk(taskItemModel);
				if (!isDownloading) {

					DbManager.getInstance(mContext).AddDownloadClickCount(taskItemModel.getVideo_task_id());

					String apkFileName = mSaveFilePath + "/" + taskItemModel.getVideo_task_id() + "_"
							+ taskItemModel.getApk_pkg_name() + ".apk";
					// "lastApkTemp" holds a semicolon-joined list of temporary paths, each
					// appended once. Example: "" becomes "/x", then "/x;/y". The contains test
					// matches substrings.
					String hasStorePkg = SharePreferenceHelper.getInstance(mContext).getValueByStringName(
							"lastApkTemp");
					if (!hasStorePkg.contains(apkFileName)) {
						if (hasStorePkg.equals("")) {

							SharePreferenceHelper.getInstance(mContext)
									.setVauleByString("lastApkTemp", apkFileName);

						} else {

							SharePreferenceHelper.getInstance(mContext).setVauleByString("lastApkTemp",
									hasStorePkg + ";" + apkFileName);

						}
					}

					OnPlayListenner listener = Entry.getmListener();
					if (listener != null) {
						listener.onDownloadAction();
					}

					fileDownloadManager.startDownloadApk(taskItemModel);

					Intent intent = new Intent("update_data_action");
					intent.putExtra("isforce", 1);
					mContext.sendBroadcast(intent);

					// Swaps the install button for the progress bar and percentage label, then
					// begins polling.
					textViewApkInstall = viewInitManager.getTextViewApkInstall();
					textViewApkInstall.setVisibility(View.GONE);

					proBarDownLoad = viewInitManager.getProBarDownLoad();

					proBarDownLoad.setMax(100);
					proBarDownLoad.setVisibility(View.VISIBLE);
					tvPercent3.setVisibility(View.VISIBLE);
					tvPercent3.setTextColor(0xff21c451);
					tvPercent3.setText("正在下载");
					updateDownLoadProgress();

				}

			}
		}
	}

	/**
	 * Starts one poll cycle: runnable reads progress and sends a what 0 message to mCallback,
	 * which posts again. The loop ends only at the maximum or through stopDownLoadProgress.
	 */
	private void updateDownLoadProgress() {
		mHandler.postDelayed(runnable, 500);
	}

	// 页面销毁时停止刷新下载进度
	public void stopDownLoadProgress() {
		// A null token removes every pending callback and message, ending the polling loop so it
		// stops updating views after the screen goes away.
		mHandler.removeCallbacksAndMessages(null);
	}

	private Handler.Callback mCallback = new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				// Expected to range from 0 to 100, matching setMax(100). At 0 the label keeps its
				// earlier text; from 50 upward it turns white.
				int progress = (Integer) msg.obj;

				proBarDownLoad.setProgress(progress);

				tvPercent3.setVisibility(View.VISIBLE);
				if (progress > 0) {
					if (progress < 50) {
						tvPercent3.setTextColor(0xff21c451);
					} else {
						tvPercent3.setTextColor(Color.WHITE);
					}

					tvPercent3.setText(progress + "%");
				}

				// At 100 polling stops and close() runs; because the install button is hidden
				// during a download, close plays the shrink animation.
				if (progress < proBarDownLoad.getMax()) {
					updateDownLoadProgress();
				} else {
					close();
				}
				break;
			default:
				break;
			}
			// Returning false lets Handler.handleMessage run after this callback.
			return false;
		}
	};

	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			Message msg = new Message();
			msg.what = 0;
			msg.obj = getNewProgress();
			mHandler.sendMessage(msg);
		}
	};

	protected int getNewProgress() {

		return FileDownloadManager.getInstance(mContext).getDownloadProgress(
				taskItemModel.getVideo_task_id());
	}

	public void goToShowImg() {

		try {
			// The target class is the fourth entry of the semicolon-separated
			// Consts.ACTIVITY_CLASS_NAME. With fewer entries nothing opens, and lookup failures
			// are printed.
			String[] classsName = Consts.ACTIVITY_CLASS_NAME.split(";");
			if (classsName.length >= 4) {
				Intent intent = new Intent(viewInitManager.getContext(), Class.forName(classsName[3]));
				intent.putExtra("imgUrl", taskItemModel.getVideo_img_url());
				viewInitManager.getActivity().startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A visible install button finishes the Activity at once; otherwise the shrink animation runs
	 * and its listener finishes it.
	 */
	public void close() {

		textViewApkInstall = viewInitManager.getTextViewApkInstall();
		if (textViewApkInstall.getVisibility() == View.VISIBLE) {

			viewInitManager.getActivity().finish();
		} else {

			startAnimaClose();
		}

	}

	public void openQuestionnaire() {

		// Opens only for video_type 1, and only while the stored "quest" count is below 3. The
		// count is not changed here, and the class is the fifth entry of
		// Consts.ACTIVITY_CLASS_NAME.
		if (taskItemModel != null && taskItemModel.getVideo_type() == 1) {

			int save_count = SharePreferenceHelper.getInstance(mContext).getValueByIntName("quest");
			if (save_count < 3) {

				try {
					String[] classsName = Consts.ACTIVITY_CLASS_NAME.split(";");
					if (classsName.length >= 5) {
						mContext.startActivity(new Intent(mContext, Class.forName(classsName[4])));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void startAnimaClose() {

		// Shrinks both axes from 1 to 0 over 800 ms, pivoting on the horizontal centre and the top
		// edge. fillAfter keeps the view collapsed until finish takes effect.
		scaleAnimation = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0);
		scaleAnimation.setDuration(800);
		scaleAnimation.setFillAfter(true);
		scaleAnimation.setAnimationListener(scaleAnimationListener);

		scrollViewContent = viewInitManager.getScrollview();

		((View) scrollViewContent.getParent()).startAnimation(scaleAnimation);
	}

	
	/**
	 * Ids are resolved by resource name on every click. Any view other than the three named ones
	 * is treated as a screenshot tap and opens the image viewer.
	 */
	@Override
	public void onClick(View v) {
		System.out.println("...................被点击了");
		int id = v.getId();

		if (id == mJmediaRes.getResourceWraper().getId("textViewMoreContent")) {

			showMoreContent();
		} else if (id == mJmediaRes.getResourceWraper().getId("textViewApkInstall")) {

			textViewApkInstall.setVisibility(View.GONE);

		} else if (id == mJmediaRes.getResourceWraper().getId("tvApkDetailsBack")) {
			close();
		} else {
			goToShowImg();
		}
	}
}
