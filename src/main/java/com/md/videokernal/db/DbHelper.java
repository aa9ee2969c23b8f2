/*
 * Keeps ad tasks in a local SQLite database and answers the queries that drive downloading,
 * display, app-recommendation and statistics upload. video_item holds one row per task, keyed by
 * video_task_id, with its URLs, package data and counters. play_order maps order ids to task ids
 * and sorts them by play_id, played records order ids already shown, and global_setting holds
 * key/value pairs. All methods share the mDb handle, which most open lazily, but the tables exist
 * only after createTable has run, because onCreate creates nothing. Most failures are caught and
 * printed, and the method then returns "", 0, false, null or a partial result.
 */
package com.md.videokernal.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.md.videokernal.http.HttpManager;
import com.md.videokernal.model.PlayOrderModel;
import com.md.videokernal.model.SettingModel;
import com.md.videokernal.model.TaskItemModel;
import com.md.videokernal.model.UploadDataModel;
import com.md.videokernal.utils.DroidUtils;
import com.md.videokernal.utils.FileHelper;
import com.md.videokernal.utils.FileUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class DbHelper extends SQLiteOpenHelper 
{
	/**
	 * Shared by every method. It is set by onCreate or createTable, or lazily by the first query
	 * that finds it null; on Android getReadableDatabase normally hands back the same writable
	 * database, so the writes below also work through it.
	 */
	private SQLiteDatabase mDb;
	/**
	 * Used only by onUpgrade, together with DropVideoSetting below.
	 */
	private String DropVideoItem = "drop table video_item";
	private String DropVideoSetting = "drop table global_setting";
	
	/**
	 * Static, so the helper most recently built with the one-argument constructor supplies the
	 * context for every instance; the four-argument constructor leaves it untouched. It feeds the
	 * install checks, FileHelper, DbManager, SharePreferenceHelper and HttpManager.
	 */
	private static Context mContext ;
	
	public DbHelper(Context context) 
	{
		// Schema version 6. Opening a file written under a lower version runs onUpgrade, and the
		// name is the absolute path built by getDbName.
		super(context, getDbName(context), null, 6);
		mContext = context;
	} 
	
	public DbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) 
	{
		// The name argument is ignored, so every helper opens the same file; only the factory and
		// version come from the caller.
		super(context, getDbName(context), factory, version);
	}
	
	//得到数据库名字
	public static String getDbName(Context context)
	{
		// Places the database file "video_db" in a "db" folder under the app's files directory,
		// not in the default databases folder.
		return context.getFilesDir().getAbsolutePath() + "/db/video_db";
	}

	@Override
	public void onCreate(SQLiteDatabase db) 
	{
		// Only keeps the handle. No table is created here, so a new database stays empty until
		// createTable runs.
		mDb = db;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{
		// Drops only global_setting and video_item, so play_order and played keep their rows; the
		// dropped tables come back only on the next createTable call.
		db.execSQL(DropVideoSetting);
		db.execSQL(DropVideoItem);
	}
	
	/**
	 * 创建Table
	 * 
	 * @return true: 成功 false: 失败
	 */
	public boolean createTable() 
	{
		// Every CREATE statement uses IF NOT EXISTS, so calling this again is harmless. The method
		// returns true even when a single create fails, since the per-table results are ignored.
		mDb = getReadableDatabase();
		createVideoItemTable();
		createPlayOrderTable();
		createPlayedTable();
		createSettingTable();
		return true;
	}
	
	/**
	 * 创建VideoItemTable
	 * 
	 * @return true: 成功 false: 失败
	 */
	private boolean createVideoItemTable() 
	{
		boolean result = false;
		if (mDb != null) 
		{
			// video_task_id is the INTEGER PRIMARY KEY and therefore aliases the rowid, so a task
			// id can appear only once. The plain id column comes first in "select *", but
			// insertOrUpdateTaskData never fills it.
			String sql = "CREATE TABLE IF NOT EXISTS video_item(" + "id INTEGER,"
					+ "video_task_id INTEGER PRIMARY KEY,"			//task的id号
					+ "video_cp_id INTEGER,"		//广告服务器的pID号
					+ "video_type INTEGER,"			//任务的类型1.广告，2.更新，3.APK推荐
					+ "video_show_pos INTEGER,"		//任务的展示位置
					+ "video_action INTEGER,"		//视频目标动作
					+ "video_download_url TEXT,"	//视频下载连接
					+ "video_img_url TEXT,"			//视频截图地址
					+ "video_download_path TEXT,"	//视频下载路径
					+ "video_download_finish INTEGER,"		//视频是否下载完成
					+ "video_play_count INTEGER,"		//视频展示次数
					+ "video_play_finish INTEGER,"		//视频播放完成次数
					+ "video_close_count INTEGER,"		//推荐APP 弹出次数
					+ "video_preview_img TEXT,"		//视频图片展示地址
					+ "video_voiceurl TEXT,"		//通知栏TTS连接
					+ "apk_download_click_count INTEGER,"		//APP下载点击次数
					+ "apk_pkg_name TEXT,"			//APP包名
					+ "apk_name TEXT,"				//APP名字
					+ "apk_topimg TEXT,"				//推荐页顶部图片
					+ "apk_bgcolor TEXT,"				//推荐页背景颜色
					+ "apk_color TEXT,"				//推荐页字体颜色
					+ "apk_download_url TEXT,"			//APP下载连接
					+ "apk_ico_url TEXT,"				//apk图标
					+ "apk_notification_url TEXT,"		//通知栏连接
					+ "apk_download_path TEXT,"			//apk下载路径
					+ "apk_desc TEXT,"				//apk描述
					+ "apk_size TEXT,"				//apk大小
					+ "apk_slogan TEXT,"			//APP的广告语
					+ "apk_down_auto INTEGER,"					//是否需要自动下载
					+ "apk_click_tag INTEGER," 						//apk点击的标识
					+ "video_play_count_aggr INTEGER,"	//视频聚合展示总次数
					+ "apk_click_count INTEGER,"				//js弹出或者通知栏等点击次数
					+ "apk_download_count INTEGER,"				//APP下载完成次数
					+ "apk_install INTEGER,"						    //用户是否安装
					+ "is_upload INTEGER,"
					+ "apk_type INTEGER,"				//标记apk类型0为原生推荐，1为webview推荐，2为其它
					+ "apk_is_install INTEGER,"			//该APP是否安装
					+ "apk_is_open INTEGER,"					//该APP是否打开 0:否 1：是
					+ "task_max_show_count INTEGER,"	   //表示该APP当天最大展示次数
					+ "task_level INTEGER,"					//展示优先级别 
					+ "task_enable INTEGER)";			   //任务是否启用 0为停止，1为启用

			try 
			{
				mDb.execSQL(sql);
				result = true;
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * 创建PlayOrderTable
	 * 
	 * @return true: 成功 false: 失败
	 */
	private boolean createPlayOrderTable() 
	{
		boolean result = false;
		if (mDb != null) 
		{
			// Order ids are supplied by the caller through PlayOrderModel, not generated here.
			String sql = "CREATE TABLE IF NOT EXISTS play_order(" + "id INTEGER PRIMARY KEY NOT NULL,"
					+ "play_id INTEGER,"
					+ "task_id INTEGER)";

			try 
			{
				mDb.execSQL(sql);
				result = true;
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * 创建PlayedTable
	 * 
	 * @return true: 成功 false: 失败
	 */
	private boolean createPlayedTable() 
	{
		boolean result = false;
		if (mDb != null) 
		{
			// Holds order ids (play_order.id, not task ids); the show queries exclude them with
			// "not in (select id from played)".
			String sql = "CREATE TABLE IF NOT EXISTS played(" + "id INTEGER PRIMARY KEY NOT NULL)";

			try 
			{
				mDb.execSQL(sql);
				result = true;
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * 创建SettingTable
	 * @return true: 成功 false: 失败
	 */
	private boolean createSettingTable()
	{
		boolean result = false;
		if (mDb != null) 
		{
			// id is assigned automatically on insert. key_name carries no unique constraint, so
			// setOrUpdateSetting keeps one row per key by looking the key up first.
			String sql = "CREATE TABLE IF NOT EXISTS global_setting(" + 
					"id INTEGER PRIMARY KEY," + 
					"key_name TEXT," + 
					"key_value TEXT," +
					"enable INTEGER)";

			try 
			{
				mDb.execSQL(sql);
				result = true;
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
		
		return result;
	}
	
	/**
	 * Does not open mDb lazily; if mDb is still null the NullPointerException is caught and
	 * printed like any other SQL failure.
	 */
	public void execSql(String sql)
    {
        try
        {
            mDb.execSQL(sql);
        }
        catch (Exception e)
        {
        	e.printStackTrace();
        }
    }
	
	//内部设置
	public void setOrUpdateSetting(SettingModel model)
	{
		try
		{
			if (mDb == null) 
			{
				mDb = getWritableDatabase();
			}
			
			int id = -1;
			String sql = "Select id From global_setting Where key_name = ?";
			// String.valueOf turns a null key into the text "null", so a null key matches a row
			// whose key_name is "null" instead of failing.
			Cursor c = mDb.rawQuery(sql, new String[] { String.valueOf(model.getKey_name()) });
			if (c.moveToFirst())
				id = c.getInt(0);
			c.close();
	
			ContentValues values = new ContentValues();
			values.put("key_name", model.getKey_name());
			values.put("key_value", model.getKey_value());
			values.put("enable", model.getEnbale());
			// With no row for the key a new row is inserted; otherwise the first row found for the
			// key is overwritten, including its enable flag.
			if (id == -1)
			{
				mDb.insertOrThrow("global_setting", null, values);
			}
			else
				mDb.update("global_setting", values, "id=" + id, null);
		}
		catch(Exception e)
		{
            e.printStackTrace();
		}
	} 
	
	//新接口对应数据库,插入或者更新一条TaskItem数据
	public void insertOrUpdateTaskData(TaskItemModel item)
	{
		try
		{
			if (mDb == null) 
			{
				mDb = getWritableDatabase();
			}
			
			int video_task_id = item.getVideo_task_id();
			String sql = String.format("select * from video_item where video_task_id=%d", video_task_id);
			Cursor cursor=mDb.rawQuery(sql,null);
			int id=-1;
			// Only the presence of a row matters here: column 0 is the id column, which this
			// method never fills, so any row found yields a value of at least 0 and leads to the
			// update branch.
			if(cursor!=null&&cursor.moveToFirst())
			{
				id=cursor.getInt(0);
			}
			cursor.close();
			
			// 文本字段按顺序绑定到语句中的?占位符
			Object[] textArgs = new Object[] {
					String.valueOf(item.getVideo_download_url()), String.valueOf(item.getVideo_img_url()),
					String.valueOf(item.getVideo_preview_img()), String.valueOf(item.getVideo_voiceurl()),
					String.valueOf(item.getApk_pkg_name()), String.valueOf(item.getApk_name()),
					String.valueOf(item.getApk_topimg()), String.valueOf(item.getApk_bgcolor()),
					String.valueOf(item.getApk_color()), String.valueOf(item.getApk_download_url()),
					String.valueOf(item.getApk_ico_url()), String.valueOf(item.getApk_notification_url()),
					String.valueOf(item.getApk_desc()), String.valueOf(item.getApk_size()),
					String.valueOf(item.getApk_slogan()) };
			
			// The insert leaves the download path, the finish flag and every counter null; the
			// queries elsewhere read null as 0 through IfNull, so a new task counts as not yet
			// downloaded.
			if(id<0)
				//当id不存在时，为插入
			    sql=String.format("insert into video_item(video_task_id,video_cp_id,video_type,video_show_pos,video_action,video_download_url," +
			    		"video_img_url,video_preview_img,video_voiceurl,apk_pkg_name,apk_name,apk_topimg,apk_bgcolor,apk_color,apk_download_url," +
			    		"apk_ico_url,apk_notification_url,apk_desc,apk_size,apk_slogan," +
			    		"apk_type,apk_is_install,apk_is_open,task_max_show_count,task_level,task_enable,apk_down_auto)"  +
			    		" values(%d,%d,%d,%d,%d,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,%d,%d,%d,%d,%d,%d,%d)",     
			    		item.getVideo_task_id(),item.getVideo_cp_id(),item.getVideo_type(),item.getVideo_show_pos(),item.getVideo_action(),
			    		item.getApk_type(),item.getApk_is_install(),item.getApk_is_open(),item.getTask_max_show_count(),item.getTask_level(),item.getTask_enable(),item.getApk_down_auto());
			else
			//	当id存在时，为更新，修改除id外的数据
				sql=String.format("update video_item set video_type=%d," +
						"video_show_pos=%d,video_action=%d,video_download_url=?,video_img_url=?,video_preview_img=?,video_voiceurl=?,apk_pkg_name=?,apk_name=?," +
						"apk_topimg=?,apk_bgcolor=?,apk_color=?,apk_download_url=?," +
						"apk_ico_url=?,apk_notification_url=?,apk_desc=?,apk_size=?,apk_slogan=?," + 
						"apk_type=%d,apk_is_install=%d,apk_is_open=%d,task_max_show_count=%d,task_level=%d,task_enable=%d,apk_down_auto=%d where video_task_id=%d",   		
						item.getVideo_type(),
						item.getVideo_show_pos(),item.getVideo_action(),
						item.getApk_type(),item.getApk_is_install(),item.getApk_is_open(),item.getTask_max_show_count(),item.getTask_level(),item.getTask_enable(),item.getApk_down_auto(),video_task_id);
                // The update branch does not touch video_cp_id, the download path or finish flag,
                // or any counter, so re-syncing a task keeps its download state and statistics.
                mDb.execSQL(sql, textArgs);
		}
		catch(Exception e)
		{
            e.printStackTrace();
		}
		
	}
	
	//插入或更新播放顺序
	public void insertOrUpdatePlayOrder(PlayOrderModel model)
	{
		try
		{
			if (mDb == null) 
			{
				mDb = getWritableDatabase();
			}
			
			// The model's own id is the key: an existing row with that id gets new play_id and
			// task_id values, otherwise the row is inserted with that id.
			int id = model.getId();
			String sql = String.format("select * from play_order where id=%d", id);
			Cursor cursor=mDb.rawQuery(sql,null);
			int existingId = -1;
			if(cursor!=null&&cursor.moveToFirst())
			{
				existingId = cursor.getInt(0);
			}
			cursor.close();
			
			if(existingId < 0)
				sql=String.format("insert into play_order(id,play_id,task_id)values(%d,%d,%d)", 
						model.getId(), model.getPaly_id(), model.getTask_id());
			else
				sql=String.format("update play_order set play_id=%d,task_id=%d where id=%d", 
						model.getPaly_id(), model.getTask_id(), id);
			// Works only because mDb was opened above, since execSql does not open it.
			execSql(sql);			
		}
		catch(Exception e)
		{
            e.printStackTrace();
		}
	}
	
	
	/**
	 * 获取下载视频
	 */
	public ArrayList<TaskItemModel> getNeedDownloadTask()
	{
		// Walks play_order in play_id order, one row per task_id, and collects tasks whose video
		// is not yet downloaded (finish flag 0 or null). It stops after four, so six pending tasks
		// yield the first four in play order.
		ArrayList<TaskItemModel> videoTaskList = new ArrayList<TaskItemModel>();
		try
		{
			if (mDb == null) 
			{
				mDb = getReadableDatabase();
			}
			
			// group by task_id keeps one order row per task.
			String sql= String.format("select id,task_id from play_order group by task_id order by play_id ASC", null);
			Cursor orderCursor = mDb.rawQuery(sql, null);
			orderCursor.moveToFirst();
			while (!orderCursor.isAfterLast()) {
				int task_id = orderCursor.getInt(1);
				//查询是否下载
				sql = String.format("select * from video_item where IfNull(video_download_finish,0)=0 And video_task_id = %d Limit 1", task_id);
				Cursor videoCursor = mDb.rawQuery(sql, null);
				videoCursor.moveToFirst();
				//查询出未下载的就下载，否则取下一条
				if (videoCursor.getCount() != 0) {
					TaskItemModel item = new TaskItemModel(videoCursor);
					videoCursor.close();
					try {
						videoTaskList.add(item);
						if (videoTaskList.size() < 4) {
							orderCursor.moveToNext();
						} else {
							break;
						}
					} catch (Exception e) {
						e.printStackTrace();
						orderCursor.close();
						// On failure it returns null rather than the tasks gathered so far.
						return null;
					}
				} else {
					videoCursor.close();
					orderCursor.moveToNext();
				}
			}
			orderCursor.close();
		}
		catch(Exception e)
		{
			videoTaskList = null;
		}
		
		return videoTaskList;
	}
	
	// 初始设置
	public String getSettingValue(String keyName) {
		// This lazy open sits outside the try block, so a failure to open reaches the caller
		// instead of yielding "".
		if (mDb == null)
			mDb = getReadableDatabase();

		String result = "";
		try {
			// Only enabled rows count (enable not null and not 0); a missing or disabled key
			// returns "".
			String sql = "Select key_value From global_setting Where IfNull(enable, 0) <> 0 And key_name = ? LIMIT 1";
			Cursor c = mDb.rawQuery(sql, new String[] { String.valueOf(keyName) });
			if (c != null) {
				if (c.moveToFirst())
					result = c.getString(0);
				c.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return result;
	}

	// 初始设置
	public int getIntSettingValue(String keyName) {
		if (mDb == null)
			mDb = getReadableDatabase();

		int result = 0;
		try {
			String sql = "Select key_value From global_setting Where IfNull(enable, 0) <> 0 And key_name = ? LIMIT 1";
			Cursor c = mDb.rawQuery(sql, new String[] { String.valueOf(keyName) });
			if (c != null) {
				// SQLite converts the stored text, so "12" reads as 12 while non-numeric text
				// reads as 0; a missing or disabled key also gives 0.
				if (c.moveToFirst())
					result = c.getInt(0);
				c.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return result;
	}
	
	//设置视频下载完成之后的存储路径
	public void setDownloadVideoFinishById(int itemId, String path, int flag)
	{
		if (mDb == null)
		{
			mDb = getReadableDatabase();
		}
		
		try
		{
			// flag is stored as given. The download queue wants 0 or null and the show queries
			// want exactly 1, so a flag of 2 leaves the task out of both.
			String sql = String.format("update video_item set video_download_path =?,video_download_finish=%d where video_task_id =%d", flag, itemId);
	        mDb.execSQL(sql, new Object[] { String.valueOf(path) });
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	//获取需要展示的视频id和任务值
	public TaskItemModel getShowVideoTask(int showpos, int id)
    {
        if (mDb == null)
        {
            mDb = getReadableDatabase();
        }
        
        TaskItemModel item = null;
        String sql;
        // With id 0 the next playable order is chosen: the first unplayed order, by play_id, whose
        // task is downloaded and whose app is not installed. The returned item carries the order
        // id instead of its own id, which is the value setPlayStatus expects.
        if (id == 0) {
        	sql = String.format("select id,task_id from play_order o where o.id not in (select id from played) order by play_id ASC", null);
			Cursor orderCursor = mDb.rawQuery(sql, null);
			orderCursor.moveToFirst();
			while (!orderCursor.isAfterLast()) {
				int order_id = orderCursor.getInt(0);
				int task_id = orderCursor.getInt(1);
				//查询该视频是否下载完成
				sql = String.format("select * from video_item where IfNull(video_download_finish,0)=1 And video_task_id = %d Limit 1", task_id);
				Cursor videoCursor = mDb.rawQuery(sql, null);
				videoCursor.moveToFirst();
				if (videoCursor.getCount() != 0) {
		            item = new TaskItemModel(videoCursor);
		            videoCursor.close();
		            item.setId(order_id);
		            try {
			            boolean isInstall = DroidUtils.isInstalled(mContext, item.getApk_pkg_name());
			            //判断是否安装过，如果安装过即取下一条
						if (isInstall) {
							orderCursor.moveToNext();
						} else {
							orderCursor.close();
							return item;
						}
		            } catch (Exception e) {
		            	e.printStackTrace();
		            	orderCursor.close();
		            	// If the install check throws, null is returned at once, and the refill
		            	// step below is skipped.
		            	return null;
		            }
				} else {
					videoCursor.close();
					orderCursor.moveToNext();
				}
			}
			orderCursor.close();
			
			// Reached only when no unplayed order qualifies: it sets "total_finish" to 1 and calls
			// pullAdData, and the caller receives null.
			item = null;
			SharePreferenceHelper share = SharePreferenceHelper.getInstance(mContext);
			share.setVauleByInt("total_finish", 1);
			HttpManager.getInstance(mContext).pullAdData();
        } else {
        	// A non-zero id looks up the downloaded task directly, skipping the played and
        	// installed checks, and leaves the task's own id on the item.
        	sql = String.format("select * from video_item where IfNull(video_download_finish,0)=1 And video_task_id = %d Limit 1", id);
		    Cursor cursor = mDb.rawQuery(sql, null);
			cursor.moveToFirst();
            item = new TaskItemModel(cursor);
        }
		return item;
    }
	
	/**
	 * Empties played, so every order in play_order becomes eligible again for the unplayed-order
	 * queries.
	 */
	private void clearPlayStatus()
	{
		if (mDb == null)
        {
            mDb = getReadableDatabase();
        }
        
        //清空全部已播放的视频列表
        String sql = "delete from played";
        try
        {
           mDb.execSQL(sql); 
        }
        catch(Exception exc)
        {
        	exc.printStackTrace();
        }
	}
	
	//获取需要展示的视频id和任务值
	public TaskItemModel getShowVideoTaskById(int id) {
		if (mDb == null) {
			mDb = getReadableDatabase();
		}

		ArrayList<TaskItemModel> list = new ArrayList<TaskItemModel>();
		// 首先获取当天最大展示视频的次数
		String taskMaxShowCount = DbManager.getInstance(mContext).getSettingValue("video_max_show_count");
		if (taskMaxShowCount.equals(""))
		{
			taskMaxShowCount = "5";
		}
		int maxShowCount = Integer.parseInt(taskMaxShowCount);
		String sql;
		
		if (id == 0) {
			// 如果ID为0则取展示当前最合适（当前最小展示、次数未超过最大优先级最高、该APP未安装的视频广告数据）
			sql = String.format("select * from video_item where IfNull(video_download_finish,0)=1 And (IFNULL(video_play_count,0) + IfNull(video_play_count_aggr,0)) < %d And IFNULL(apk_install,0) = 0 order by task_level desc,video_play_count asc Limit 5", maxShowCount);
		} else {
			// 取当前ID视频数据
			sql = String.format("select * from video_item where IfNull(video_download_finish,0)=1 And video_task_id = %d order by task_level desc Limit 1", id);
		}
		Cursor cursor = mDb.rawQuery(sql, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			TaskItemModel item = new TaskItemModel(cursor);
			//判断app是否安装过，如果安装过则跳过
			try {
				boolean isInstall = DroidUtils.isInstalled(mContext,item.getApk_pkg_name());
				if (isInstall) {
					cursor.moveToNext();
					continue;
				}
			} catch (Exception e) {
            	e.printStackTrace();
            }
			list.add(item);
	
			cursor.moveToNext();
		}
		
		TaskItemModel item = null;
		if (list.size() == 1) {
			item = list.get(0);
		} else if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				// nextInt(100) gives 0 to 99, so each candidate in turn is taken with a chance of
				// 61 in 100. With two candidates the first wins 61% directly plus the 15.21%
				// fallback below (about 76%), and the second about 24%.
				if (new Random().nextInt(100) <= 60) {
					item = list.get(i);
					break;
				}
			}
			// If no draw picked an item, the first, best-ranked candidate is used; an empty list
			// returns null.
			if (null == item && list.size() > 0) {
				item = list.get(0);
			}
		}
		
		return item;
	}
	
	public void setCount(String tag, int video_task_id)
    {
        if (mDb == null)
        {
            mDb = getReadableDatabase();
        }
        
        // tag is placed in the SQL as a column name, so it must be one of video_item's counter
        // columns. A null counter starts from 0, so the first increment of video_play_count stores
        // 1.
        String sql = String.format("Update video_item Set %s = IfNull(%s, 0) + 1 Where video_task_id=%d", tag, tag, video_task_id);
        try
        {
           mDb.execSQL(sql); 
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        }
    }
	
	//设置点击标识
	public void setClickTag(int video_task_id)
    {
        if (mDb == null)
        {
            mDb = getReadableDatabase();
        }
        
        // Sets the flag that getClickTagById reads back; nothing here resets it to 0.
        String sql = String.format("Update video_item Set apk_click_tag = 1 Where video_task_id=%d", video_task_id);
        try
        {
           mDb.execSQL(sql); 
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        }
    }
	
	public void setCountByKeyName(String key, String pkg_name, boolean isInstall)
    {
        if (mDb == null)
        {
            mDb = getReadableDatabase();
        }
        
        int num = 0;
        if (isInstall)
        {
        	num = 1;
        }
        // key is likewise a column name; every row sharing the package gets 1 or 0. For example,
        // "apk_install" with true marks all that package's tasks installed, which removes them
        // from getShowVideoTaskById and makes getUploadData report them.
        String sql = String.format("Update video_item Set %s = %d Where apk_pkg_name=?", key, num);
        try
        {
           mDb.execSQL(sql, new Object[] { String.valueOf(pkg_name) }); 
        }
        catch(Exception e)
        {
        	  e.printStackTrace();
        }
    }
	
	
	//获取下载资源对应的所有id
	public String getAllIdByDownloadUrl(String url)
	{
		String result = "";
		try
		{
			if (mDb == null)
			{
				mDb = getReadableDatabase();
			}
						
			String sql= "select video_task_id from video_item where video_download_url=?";
			Cursor cursor=mDb.rawQuery(sql,new String[] { String.valueOf(url) });
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				int id=cursor.getInt(0);
				// Leaves a trailing comma: tasks 7 and 9 give "7,9,". No match, or an error, gives
				// "".
				result+=id+",";
				cursor.moveToNext();
			}
		}
		catch(Exception e)
		{
			result = "";
		}
		
		return result;
	}
	
	//获取需要上报的统计数据
	public ArrayList<UploadDataModel> getUploadData()
	{
		try
		{
			if (mDb == null)
			{
				mDb = getReadableDatabase();
			}
						
			// Selects rows with a non-zero play, play-finish, download-click, download or install
			// count; video_close_count and apk_click_count alone do not qualify a row.
			String sql= String.format("select * from video_item where IfNull(video_play_count,0)>0 or IfNull(video_play_finish,0)>0 or IfNull(apk_download_click_count,0)>0 or IfNull(apk_download_count,0)>0 or IfNull(apk_install,0)>0", null);
			Cursor cursor=mDb.rawQuery(sql,null);
			cursor.moveToFirst();
			ArrayList<UploadDataModel> list = new ArrayList<UploadDataModel>();
			while (!cursor.isAfterLast()) {
				TaskItemModel item = new TaskItemModel(cursor);
				UploadDataModel model = new UploadDataModel(item);
				list.add(model);
				cursor.moveToNext();
			}
			return list;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}
	
	//删除ID对应的视频信息
	public void deleVideoItemById(int id)
	{
		try
		{
			if(mDb==null)
			{
				mDb=getReadableDatabase();
			}
			// %s with an int prints the same decimal digits as %d. Rows in play_order that point
			// at this task are left in place.
			String sql=String.format("delete from video_item where video_task_id=%s",id);
			mDb.execSQL(sql);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	
	//清空所有的展示、播放、点击、下载安装数据等信息
	public void clearStatistData()
	{
		try
		{
			if(mDb == null)
			{
				mDb = getReadableDatabase();
			}
			
			// Must run before the reset below: play counts are first added into
			// video_play_count_aggr, so count 3 and aggregate 2 become aggregate 5 and count 0.
			// The lifetime total therefore still limits getShowVideoTaskById.
			String sql = String.format("update video_item set video_play_count_aggr=IfNull(video_play_count_aggr,0)+ IfNull(video_play_count,0)", null);
			mDb.execSQL(sql);
			
			// apk_click_count, apk_click_tag and is_upload are not reset here.
			sql = String.format("update video_item set video_play_count=0,video_play_finish=0,video_close_count=0,apk_download_click_count=0,apk_download_count=0,apk_install=0",null);
			mDb.execSQL(sql);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	//获取推荐的APP信息
	public List<TaskItemModel> getRecommendTask(String currentPkgName) 
	{
		if (mDb == null)
		{
			mDb = getReadableDatabase();
		}
		
		try
		{
			
			List<TaskItemModel> list = new ArrayList<TaskItemModel>();
			// Skips video_type 2 and keeps one row per download URL, then drops the caller's own
			// package, so fewer than five tasks may come back. A null currentPkgName throws inside
			// the try and returns null.
			String sql = String.format("select * from video_item where video_type <> 2 group by video_download_url order by task_level desc,video_play_count asc Limit 5", null);
			Cursor cursor = mDb.rawQuery(sql, null);
			cursor.moveToFirst();
			
			while(!cursor.isAfterLast())
			{
				TaskItemModel item = new TaskItemModel(cursor);
				if (currentPkgName.equals(item.getApk_pkg_name())) 
				{
					cursor.moveToNext();
					continue;
				} 
				else 
				{
					list.add(item);
				}
				
				cursor.moveToNext();
			}
			return list;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return null;
	}
	
	//判断数据库中是否有数据
	public boolean isExistDb() {
		try {
			// Only whether the first row exists matters; the grouping and ordering do not change
			// the answer.
			String sql = String.format("select * from video_item group by video_download_url order by task_level desc,video_play_count asc Limit 5", null);
			if (mDb == null) {
				// If opening fails, mDb stays null; the query below then throws, and that is
				// caught, so the result is false.
				try {
					mDb = getReadableDatabase();
				} catch (Exception e) {
            		e.printStackTrace();
				}
			}
			Cursor cursor = mDb.rawQuery(sql, null);
			cursor.moveToFirst();

			if (!cursor.isAfterLast()) {
				return true;
			}
		} catch (Exception e) {
            e.printStackTrace();
		}

		return false;
	}
	
	// 判断视频是否存在
	public boolean isExistVideo() {
		boolean result = false;
		try {
			// The flag must be exactly 1 and a path must be stored; a path saved from null is the
			// text "null" and also passes.
			String sql = String.format("select * from video_item where video_download_finish=1 And video_download_path is not null", null);
			if (mDb == null) {
				mDb = getReadableDatabase();
			}
			Cursor cursor = mDb.rawQuery(sql, null);
			if (cursor != null) {
				cursor.moveToFirst();

				if (!cursor.isAfterLast()) {
					result = true;
				}
			}
		} catch (Exception e) {
            e.printStackTrace();
		}

		return result;
	}
		
	//根据包名来查询是否存在
	public boolean isExistTaskByPkg(String pkg)
	{
		boolean result = false; 
        try
        {
    		String sql = "select * from video_item where apk_pkg_name=?";
    		if (mDb == null)
    		{
    			mDb = getReadableDatabase();
    		}
    		Cursor cursor = mDb.rawQuery(sql, new String[] { String.valueOf(pkg) });
    		if (cursor != null)
    		{
    			cursor.moveToFirst();
    			
    			if (!cursor.isAfterLast())
    			{
    				result = true;
    			}
    		}
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        }	
    	
    	return result;

	}
	
	//获取所有的数据
	public ArrayList<TaskItemModel> getAllViewItem()
	{
		if (mDb == null)
		{
			mDb = getReadableDatabase();
		}
		
		try
		{
			
			ArrayList<TaskItemModel> list = new ArrayList<TaskItemModel>();
			String sql = String.format("select * from video_item", null);
			Cursor cursor = mDb.rawQuery(sql, null);
			cursor.moveToFirst();
			
			while(!cursor.isAfterLast())
			{
				TaskItemModel item = new TaskItemModel(cursor);
				list.add(item);
				cursor.moveToNext();
			}
			return list;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return null;
	}
	
	//获取任务
	public ArrayList<TaskItemModel> getTaskListByType(int taskPos, int number)
	{
		if (mDb == null)
		{
			mDb = getReadableDatabase();
		}
		
		if(number != 1) //数量不为1时取3条
		{
			number = 3;
		}
		
		ArrayList<TaskItemModel> taskList = new ArrayList<TaskItemModel>();
		try
		{
			// A number other than 1 is turned into 3 above, so 0 or 2 both fetch three rows.
			// Unlike the other queries, task_level is sorted ascending here.
			String sql = String.format("select * from video_item where video_show_pos=%d order by task_level limit %d", taskPos, number);
			Cursor cursor = mDb.rawQuery(sql, null);
			cursor.moveToFirst();
			
			while(!cursor.isAfterLast())
			{
				TaskItemModel item=new TaskItemModel(cursor);
				taskList.add(item);
				cursor.moveToNext();
			}
			return taskList;
		}
		catch(Exception e)
		{
			taskList=null;
		}
		
		return taskList;
	}
	
	public ArrayList<TaskItemModel> getNeedShowInstall(int number)
	{
		if (mDb == null)
		{
			mDb = getReadableDatabase();
		}
		
		ArrayList<TaskItemModel> taskList = new ArrayList<TaskItemModel>();
		try
		{
			// The limit applies before the filter below, so the result can hold fewer than number
			// tasks.
			String sql = String.format("select * from video_item group by video_download_url limit %d", number);
			Cursor cursor = mDb.rawQuery(sql, null);
			cursor.moveToFirst();
			
			while(!cursor.isAfterLast())
			{
				TaskItemModel item=new TaskItemModel(cursor);
				boolean isInstall = DroidUtils.isInstalled(mContext, item.getApk_pkg_name());
				
				//未安装且存在未安装APK包
				if(!isInstall && FileHelper.isApkExist(mContext, item))
				{
					taskList.add(item);
				}
				cursor.moveToNext();
			}
			return taskList;
		}
		catch(Exception e)
		{
			taskList=null;
		}
		
		return taskList;
	}
			
	//获取支持自动下载的apk
	public ArrayList<TaskItemModel> getApkAutoDownload(int tag, int downloadNum)
	{
		if (mDb == null)
		{
			mDb = getReadableDatabase();
		}
	
		ArrayList<TaskItemModel> taskList = new ArrayList<TaskItemModel>();
		try
		{
			
			// tag is compared with apk_down_auto; rows are deduplicated by video download URL.
			String sql = String.format("select * from video_item  where apk_down_auto=%d group by video_download_url", tag);
			
			Cursor cursor = mDb.rawQuery(sql, null);
			cursor.moveToFirst();
			
			while(!cursor.isAfterLast())
			{
				TaskItemModel item = new TaskItemModel(cursor);
				boolean isInstall = DroidUtils.isInstalled(mContext, item.getApk_pkg_name());
				
				//获取未安装且未下载的apk
				if(!isInstall && !FileHelper.isApkExist(mContext, item))
				{
					taskList.add(item);
					
					// Returns as soon as two tasks are found whose app is neither installed nor
					// already downloaded as an APK.
					if(taskList.size() == 2)
					{
						return taskList;
					}
				}
				cursor.moveToNext();
			}
			return taskList;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return null;
	}
	
	//根据ID获取点击标识
	public int getClickTagById(int id)
	{
		int result=0;
		try
		{
			if(mDb==null)
			{
				mDb=getReadableDatabase();
			}
			String sql=String.format("select apk_click_tag from video_item where video_task_id=%d", id);
			Cursor cursor=mDb.rawQuery(sql,null);
			cursor.moveToFirst();
			// With no matching row, getInt on the empty cursor throws, and the caught exception
			// leaves the result at 0.
			result=cursor.getInt(0);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}
		
	//获取视频可显示的数目
	public int getCanShowVideoCount()
	{
		int result=0;
		try
		{
			if(mDb==null)
			{
				mDb=getReadableDatabase();
			}
		    String sql = String.format("select id,task_id from play_order o where o.id not in (select id from played) group by task_id order by play_id ASC  Limit 4", null);
		    Cursor cursor=mDb.rawQuery(sql,null);
	        cursor.moveToFirst();
	        // With fewer than four unplayed tasks, that count is returned without checking
	        // downloads or images. With four, only those that are downloaded and whose preview
	        // image file exists are counted.
	        if (cursor.getCount() >= 4) {
	            while (!cursor.isAfterLast()) {
	                int task_id = cursor.getInt(1);
					sql = String.format("select * from video_item where video_task_id=%d And video_download_finish=1 And IfNull(video_preview_img,\"\") <>\"\"", task_id);
					Cursor temp = mDb.rawQuery(sql, null);
					temp.moveToFirst();
					if (temp.getCount() != 0) {
						TaskItemModel model = new TaskItemModel(temp);
						String imgUrl = model.getVideo_preview_img();
						// The file name excludes the slash: "a/b/p.png" gives "p.png".
						String name = imgUrl.substring(imgUrl.lastIndexOf("/") + 1, imgUrl.length());
						boolean isImgExist = FileUtil.isImgExist(name);
						if (isImgExist) {
							result++;
						}
					}
					temp.close();
					cursor.moveToNext();
				}
			} else {
	        	result = cursor.getCount();
	        }
	        cursor.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			result = 0;
		}
		
		return result;
	}
		
	/*
	 * 
	 * 获取需要展示的视频列表，预览图存在且APP未安装才加入
	 */
	public ArrayList<TaskItemModel> getShowVideoList()
	{
		if (mDb == null)
        {
            mDb = getReadableDatabase();
        }
        
        ArrayList<TaskItemModel> list = new ArrayList<TaskItemModel>();
		
		String sql;
    	// Same one-per-task walk of unplayed orders as getCanShowVideoCount, but without the
    	// limit; the loop below stops once four tasks are kept.
    	sql = String.format("select id,task_id from play_order o where o.id not in (select id from played) group by task_id order by play_id ASC", null);
		Cursor orderCursor = mDb.rawQuery(sql, null);
		orderCursor.moveToFirst();
		while (!orderCursor.isAfterLast()) {
			int order_id = orderCursor.getInt(0);
			int task_id = orderCursor.getInt(1);
			//查询该视频是否有预览图
			sql = String.format("select * from video_item where IfNull(video_preview_img,\"\") <>\"\" And video_task_id = %d Limit 1", task_id);
			Cursor videoCursor = mDb.rawQuery(sql, null);
			videoCursor.moveToFirst();
			if (videoCursor.getCount() == 0) {
				videoCursor.close();
				orderCursor.moveToNext();
				continue;
			}
		    TaskItemModel item = new TaskItemModel(videoCursor);
		    videoCursor.close();
		    
		    String imgUrl = item.getVideo_preview_img();
			// Unlike getCanShowVideoCount, the leading slash is kept: "a/b/p.png" gives "/p.png".
			String scrEndName = imgUrl.substring(imgUrl.lastIndexOf("/"), imgUrl.length());
			
			// The order id replaces the task id so the caller can pass it to setPlayStatus.
			item.setId(order_id);
			if (FileUtil.isImgExist(scrEndName) && !DroidUtils.isInstalled(mContext, item.getApk_pkg_name())) {
				list.add(item);
			}
			if (list.size() >= 4) {
				break;
			}
			orderCursor.moveToNext();
		}
		orderCursor.close();
        
		return list;
	}
	
	
	//设置播放状态
	public void setPlayStatus(int order_id)
    {
        if (mDb == null)
        {
            mDb = getReadableDatabase();
        }
        
        // An order id already in played breaks the primary key; the exception is caught and
        // printed, so a repeat call changes nothing.
        String sql = String.format("insert into played(id) values(%d)", order_id);
        try
        {
           mDb.execSQL(sql); 
        }
        catch(Exception e)
        {
        	  e.printStackTrace();
        }
    }
	
	//清空播放顺序表
	public void delePlayOrderTable()
    {
        if (mDb == null)
        {
            mDb = getReadableDatabase();
        }
        
        // Only play_order is emptied; played keeps its ids.
        String sql = String.format("delete from play_order");
        try
        {
           mDb.execSQL(sql); 
        }
        catch(Exception e)
        {
        	  e.printStackTrace();
        }
    }
	
	//获取所有的数据
	public ArrayList<TaskItemModel> getAllTask()
	{
		if (mDb == null)
		{
			mDb = getReadableDatabase();
		}
		
		try
		{
			
			ArrayList<TaskItemModel> list = new ArrayList<TaskItemModel>();
			//查找所有有预览图的
			String sql = String.format("select * from video_item where IfNull(video_preview_img,\"\") <>\"\" group by video_cp_id", null);
			Cursor cursor = mDb.rawQuery(sql, null);
			cursor.moveToFirst();
			
			while(!cursor.isAfterLast())
			{
				TaskItemModel item = new TaskItemModel(cursor);
				list.add(item);
				cursor.moveToNext();
			}
			return list;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return null;
	}

	// 获取是否有中断续传的任务
	public int getInteruptPlayTask() {
		if (mDb == null) {
			mDb = getReadableDatabase();
		}

		int taskId = 0;
		try {
			// 查询未上传成功的
			String sql = String.format("select * from video_item where IfNull(is_upload,0)=0 group by video_download_url ", null);
			Cursor cursor = mDb.rawQuery(sql, null);
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				TaskItemModel item = new TaskItemModel(cursor);
				boolean isInstall = DroidUtils.isInstalled(mContext, item.getApk_pkg_name());
				if (!isInstall && FileHelper.isApkExist(mContext, item)) {
					
					taskId = item.getVideo_task_id();
					break;
					
				}
				cursor.moveToNext();
			}
			return taskId;
		} catch (Exception e) {
		}
		
		return taskId;
	}

	//设置中断任务标识
	public void setIsInterupt(int type, String pkg) {
		if (mDb == null) {
			mDb = getReadableDatabase();
		}

		// 根据包名来更新
		String sql = "Update video_item Set is_upload = 1 Where apk_pkg_name=?";
		try {
			mDb.execSQL(sql, new Object[] { String.valueOf(pkg) });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
    /**
     * @return the isNextAdReady
     */
    public boolean getIsNextAdReady() {
    	try
    	{
    		boolean isNextAdReady = true;
    		
    		// Repeats the id-0 walk of getShowVideoTask but reports only whether a candidate
    		// exists, without the refill step. mDb is not opened here, so a null handle throws and
    		// the method returns false.
    		String sql= String.format("select id,task_id from play_order o where o.id not in (select id from played) order by play_id ASC", null);
		    Cursor cursor=mDb.rawQuery(sql,null);
        	cursor.moveToFirst();
        	while (!cursor.isAfterLast()) {
    			int order_id = cursor.getInt(0);
                //获取当前order_id
    			int task_id = cursor.getInt(1);
    			//查询该视频是否下载完成
    			sql = String.format("select * from video_item where IfNull(video_download_finish,0)=1 And video_task_id = %d Limit 1", task_id);
    			Cursor videoCursor = mDb.rawQuery(sql, null);
    			videoCursor.moveToFirst();
    			if (videoCursor.getCount() != 0) {
    	            TaskItemModel item = new TaskItemModel(videoCursor);
    	            videoCursor.close();
    	            item.setId(order_id);
    	            try {
    		            boolean isInstall = DroidUtils.isInstalled(mContext, item.getApk_pkg_name());
    		            //判断是否安装过，如果安装过即取下一条
    					if (isInstall) {
    						cursor.moveToNext();
    					} else {
    						cursor.close();
    						return isNextAdReady;
    					}
    	            } catch (Exception e) {
    	            	e.printStackTrace();
    	            	cursor.close();
    	            	return false;
    	            }
    			} else {
    				videoCursor.close();
    				cursor.moveToNext();
    			}
            }
        	cursor.close();
        	
        	return false;
    	}
    	catch(Exception e)
    	{
    		return false; 
    	}
    }
    
		
}
