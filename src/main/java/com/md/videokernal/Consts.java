package com.md.videokernal;

/**
 * The SDK's fixed values.
 */
public class Consts {

	/**
	 * The SDK's screens, ";"-separated: 0 the interstitial video, 2 the app's detail page, 3 the
	 * screenshot viewer, 4 the questionnaire. Slot 1 is a screen this build has none of.
	 */
	public static final String ACTIVITY_CLASS_NAME = "com.md.videokernal.view.InterstitialVideoActivity;"
			+ ";com.md.videokernal.view.ApkDetailActivity"
			+ ";com.md.videokernal.view.ShowImageActivity"
			+ ";com.md.videokernal.view.QuestionnaireActivity";

	// 详情页的用户评论
	public static final String[] comments = { "画面很精美，玩起来很流畅", "好玩，停不下来", "关卡设计很有意思", "适合休闲的时候玩",
			"操作简单，容易上手", "音乐很好听", "下载很快，没有广告", "玩了一周了，还是很喜欢", "推荐给朋友了", "五星好评" };

	// 评论用户的昵称
	public static final String[] names = { "小明", "快乐的鱼", "阿杰", "糖果", "风一样的少年", "晴天", "老王", "木子", "星星", "大白" };
}
