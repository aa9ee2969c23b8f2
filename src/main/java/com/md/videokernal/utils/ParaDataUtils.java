/*
 * Builds the two request bodies this SDK sends. The pull request carries device, app, screen, CPU,
 * memory and location details, and the upload report adds per-task counters read from the
 * database. Both methods first reuse or create a persistent ukey in shared preferences, fill imsi
 * and imei through LocalUtils, and take the developer key and channel from manifest meta-data with
 * a fallback. Each then turns a JSONObject into text, passes it through DataCodeUtil.dataEncode
 * and prefixes "param=". The class holds no state of its own; values persist between calls only
 * through shared preferences and DbManager settings.
 */
package com.md.videokernal.utils;

import android.content.Context;
import android.os.Build;

import com.md.videokernal.Entry;
import com.md.videokernal.db.DbManager;
import com.md.videokernal.db.SharePreferenceHelper;
import com.md.videokernal.model.UploadDataModel;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParaDataUtils {
	
	/**
	 * 获取下载数据（广告）
	 */
	public static String getPullPataData(Context context) {
		
		/*************获取唯一标识***************/
		String ukey = SharePreferenceHelper.getInstance(context).
				getValueByStringName("ukey");// 获取ukey
		// A stored ukey is reused; only when the preference reads "" is a new one derived and
		// written back, so later calls from either method send the same identifier.
		if (ukey.equals("")) {
			ukey = DeviceUNID.getUNKey(context);
			// 保存ukey
			SharePreferenceHelper.getInstance(context).
				setVauleByString("ukey", ukey);
		}

		// imsi和imei 初始化
		String[] imsiAndImei = {"", ""};
		LocalUtils localUtils = new LocalUtils(context);
		// imsiAndImei is filled in place: index 0 is the imsi and index 1 the imei. A slot left
		// unwritten stays "".
		localUtils.getImsiAndImeiCode(imsiAndImei);
		
		/*************获取地理位置信息***************/		
		String address = AddressUtils.getAddress();
		
		/*************获取手机型号等***************/
		String ua = MobileUtils.getMobileDetail(); // UA
		
		// Manifest meta-data wins; a value of "" falls back to what Entry holds, unlike
		// getUploadData, which falls back to shared preferences.
		String developKey = DroidUtils.getMetaData(context, "MD_KEY");
		String developChannel = DroidUtils.getMetaData(context, "MD_CHANNEL");
		
		if (developKey.equals("")) {
			developKey = Entry.getDevelopKey();
		}
		
		if (developChannel.equals("")) {
			developChannel = Entry.getChannelId();
		}
		
		
		int jmver = 11;
		int sdk = Build.VERSION.SDK_INT;
		/*************App相关信息**********************/
		String sys = Build.VERSION.RELEASE;  // 系统版本
		String pckgname = context.getPackageName();    // 包名
		String appname = DroidUtils.getApplicationName(context); // 应用名

		/**
		 * 屏幕分辨率
		 */
		HashMap<String, Integer> screen = DroidUtils.getScreenWidth(context); 
		
		/**
		 * 内存 CPU信息
		 */
		long memory = MobileUtils.getTotalMemory(context);
		// The returned name is discarded, so nothing from this call reaches the payload.
		MobileUtils.getCpuName();
		
		// The frequency is divided by 1,000,000 and rounded to two decimals: 1,234,567 gives
		// 1.234567, round(123.4567) is 123, and the result is 1.23. With 4 cores, cpu is
		// "4_1.23".
		float maxcpufreq = (float)MobileUtils.getMaxCpuFreq()/1000000;
		int roundedFreq = Math.round(maxcpufreq * 100);
		maxcpufreq = (float)roundedFreq/100;
		int cores = MobileUtils.getNumCores();       // CPU核心数
		String cpu = String.valueOf(cores) +"_"+maxcpufreq;  // CPU 核心数_频率
		
		// Both keys must be present in the map, since unboxing a missing entry throws
		// NullPointerException here, outside any try block.
		int height = screen.get("height");
		int width = screen.get("width");
		String stamps = DbManager.getInstance(context).getSettingValue("stamps");
		// 第一次链接
		String first_connect = DbManager.getInstance(context).getSettingValue("firstconnect");
		// A missing stamps setting is sent as "0", and a missing firstconnect setting marks this
		// request with msg "first"; otherwise msg stays "".
		if (stamps.equals("")) {
			stamps = "0";
		}
		String msg = "";
		if (first_connect.equals("")) {
			msg = "first";
		}
		
		// 判断支付宝是否存在
		boolean ifzfb = DroidUtils.isInstalled(context, "com.eg.android.AlipayGphone");
		// The flag is sent as the number 1 or 0 rather than as a boolean.
		int ifzfbs = 0;
		if (ifzfb) {
			ifzfbs = 1;
		}
		
		int largeAppSize = 0;
		String[] appmessage = DroidUtils.getLargeSizeApp(context, 100);
		// Only element 1 of the returned array is checked: a null array or "" there leaves
		// largeappsize at 0, and any other value sets it to 1.
		if (appmessage != null && !appmessage[1].equals("")) {
			largeAppSize = 1;
		}
		
		JSONObject jsonData = new JSONObject();
		// An exception from any put or from the utf-8 encoding stops filling and is swallowed, so
		// the keys added before it are still encoded and sent.
		try {
			jsonData.put("ukey", ukey);
			jsonData.put("imsi", imsiAndImei[0]);
			jsonData.put("imei", imsiAndImei[1]);
			jsonData.put("ua", ua);	
			jsonData.put("jmver", jmver);
			jsonData.put("sys", sys);
			jsonData.put("package", pckgname);
			// This one-argument encode uses the platform default charset, while addr below names
			// utf-8 explicitly.
			jsonData.put("appname", URLEncoder.encode(appname));
			jsonData.put("sdk", sdk);
			jsonData.put("jmediakey", developKey);
			jsonData.put("channel", developChannel);
			
			// Height comes first, so a screen 1080 wide and 1920 high gives "1920X1080".
			jsonData.put("ratio", height + "X" + width);
			
			jsonData.put("cpu", cpu);
			jsonData.put("memory", memory+"");
			
			jsonData.put("addr", URLEncoder.encode(address,"utf-8"));
			jsonData.put("stamps", stamps);
			
			jsonData.put("ifzfb", ifzfbs);
			jsonData.put("largeappsize", largeAppSize);
			jsonData.put("msg", msg);
		} catch (Exception e) {
			
		}
		// 加密
		String edata = DataCodeUtil.dataEncode(jsonData.toString());
		
		// Callers get a form-style body whose single field, param, holds the encoded JSON.
		return "param=" + edata;
	}
	
	/**
	 * 获取上传数据
	 */
	public static String getUploadData(Context context) {
		// This is the same ukey handling as getPullPataData, so both requests carry one shared
		// identifier.
		String ukey = SharePreferenceHelper.getInstance(context).
				getValueByStringName("ukey");// 获取ukey
		if (ukey.equals("")) {
			ukey = DeviceUNID.getUNKey(context);
			
			// 保存ukey
			SharePreferenceHelper.getInstance(context).
				setVauleByString("ukey", ukey);
		}
		
		// imsi和imei 初始化
		String[] imsiAndImei = {"", ""};
		LocalUtils localUtils = new LocalUtils(context);
		localUtils.getImsiAndImeiCode(imsiAndImei);
		
		// 获取基本数据
		String ua = MobileUtils.getMobileDetail(); // UA
		int jmver = 11;
		int sdk = Build.VERSION.SDK_INT;
		/*************App相关信息**********************/
		String sys = Build.VERSION.RELEASE;  // 系统版本
		String pckgname = context.getPackageName();    // 包名
		String appname = DroidUtils.getApplicationName(context); // 应用名
		
		JSONObject baseData = new JSONObject();
		
		JSONObject jsonArgs = new JSONObject();
		JSONArray jsonTaskarray = new JSONArray();
		
		// 获取完成总数
		int totalfinish = SharePreferenceHelper.getInstance(context).
				getValueByIntName("total_finish");
		// 获取无广告的播放
		int noAdPlay = SharePreferenceHelper.getInstance(context).
				getValueByIntName("no_adplay");
		
		String developKey = DroidUtils.getMetaData(context, "MD_KEY");
		String developChannel = DroidUtils.getMetaData(context, "MD_CHANNEL");
		
		// The fallback reads developkey and developchannel from shared preferences, and each
		// fallback value, with "123" appended, is written through FileUtil.saveCrashInfo2File.
		if (developKey.equals("")) {
			developKey = SharePreferenceHelper.getInstance(context).getValueByStringName("developkey");
			//**********防止KEY未空***********
			FileUtil.saveCrashInfo2File(developKey + "123" +"\n");
		}
		
		if (developChannel.equals("")) {
			developChannel = SharePreferenceHelper.getInstance(context).getValueByStringName("developchannel");
			//**********防止CHANNEL未空***********
			FileUtil.saveCrashInfo2File(developChannel + "123" +"\n");
		}
		
		
		
		// The quest_result setting is sent as a plain string, unparsed.
		String questdata = DbManager.getInstance(context).getSettingValue("quest_result");
		
		ArrayList<UploadDataModel> uploadList = DbManager.getInstance(context).getUplaodData();
		
		// A null list from getUplaodData gives size 0, so taskdata goes out as an empty array.
		int size = 0;
		if (uploadList != null) {
			size = uploadList.size();
		}
		
		/**
		 * 填充数据
		 */
		for(int i = 0; i < size; i++) {
			JSONObject jsonTasks = new JSONObject();
			try {
				// Each record becomes one comma-separated string in the fixed order task id, cp
				// id, show, play-finish, download-click, download, install, close; for example
				// "7,3,10,4,1,1,0,2". A failure on one record is logged and that record is skipped
				// while the loop continues.
				UploadDataModel uploadDataModel = uploadList.get(i);
				// 注意：顺序
				String rpt = uploadDataModel.getVideo_task_id() + ","
				+ uploadDataModel.getVideo_cp_id()+ ","
				+ uploadDataModel.getVideo_show_count()+ ","
				+ uploadDataModel.getVideo_play_finish_count()+ ","
				+ uploadDataModel.getApk_download_click_count() + ","
				+ uploadDataModel.getApk_download_count()+ "," 
				+ uploadDataModel.getApk_install_count()+ ","
				+ uploadDataModel.getVideo_close_count();
				jsonTasks.put("rpt", rpt);
				jsonTaskarray.put(jsonTasks);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {
			baseData.put("ukey", ukey);
			baseData.put("imsi", imsiAndImei[0]);
			baseData.put("imei", imsiAndImei[1]);
			baseData.put("ua", ua);	
			baseData.put("jmver", jmver);
			baseData.put("sys", sys);
			baseData.put("package", pckgname);
			baseData.put("appname", URLEncoder.encode(appname));
			baseData.put("sdk", sdk);
			baseData.put("jmediakey", developKey);
			baseData.put("channel", developChannel);
			
			// basedata nests the device fields, and the counters sit at the top level beside it;
			// unlike the pull request, there are no screen, CPU, memory or address fields.
			jsonArgs.put("basedata", baseData);
			jsonArgs.put("taskdata", jsonTaskarray);
			jsonArgs.put("questdata", questdata);
			jsonArgs.put("totalfinish", totalfinish);
			jsonArgs.put("no_adplay", noAdPlay);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		String cData = DataCodeUtil.dataEncode(jsonArgs.toString());
		
		return "param=" + cData;
	}
	
}
