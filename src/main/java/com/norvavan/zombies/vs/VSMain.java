/*
 * Checks a server for a newer app version, offers an update, then downloads, verifies and installs
 * the APK. CheckVersionTask posts Params on a background thread, stores the JSON reply in static
 * fields, and posts UPDATE_CLIENT or GET_UPDATEINFO_ERROR to the handler. The handler shows the
 * dialog or a toast. Confirming runs downLoadApk on another thread, which checks the package name
 * and signatures before installApk and posts DOWN_ERROR on any failure. Cancelling or an error
 * leads to LoginMain, which may exit the process depending on UpdateLevel. Every step uses the
 * context set by the constructor.
 */
package com.norvavan.zombies.vs;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.util.Arrays;

import org.json.JSONObject;

public class VSMain {
	// 检查更新
	private static final String TAG = "MainActivity";

	/**
	 * Static, so the context from the most recently constructed instance is used by all of them.
	 */
	private static Context context = null;
	private static String VersionName;
	private static String DownloadUrl;
	private static final String CheckUrl = "http://update.example/interface/user/check_version";
	/**
	 * Set from the reply's "UpdateLeve" field and reset to 0 on any check or download error.
	 */
	private static int UpdateLevel = 0;
	private static String Description = "检测到最新版本，请及时更新！";
	private static final int UPDATE_CLIENT = 101;
	private static final int GET_UPDATEINFO_ERROR = 102;
	private static final int DOWN_ERROR = 103;
	private Thread thread; // 检查更新线程,

	public VSMain(Context MainContext){
		context = MainContext;
	}

	// 获取当前版本号
	public static String getVersionName(Context context) {
		String versionName = "";
		try {
			// ---get the package info---
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	// 获取当前versionCode版本号的方法:
	public static int getVersionCode(Context context) {
		// Returns 0 if the package lookup fails.
		int versionCode = 0;
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(),
					0);
			versionCode = info.versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	public void CheckVersionTask ( final String Params) {
		thread = new Thread(new Runnable() {
			public void run() {
				try {
					String paramContent = DownLoadManager.PostRequest(CheckUrl,Params);
					// 解析服务器返回的JSON数据
					if (!TextUtils.isEmpty(paramContent)) {
						JSONObject jsonObject = new JSONObject(paramContent);
						String Version = jsonObject.getString("Version");
						// The key must be spelled "UpdateLeve" as the server sends it; any missing
						// key throws JSONException, which the catch turns into
						// GET_UPDATEINFO_ERROR.
						UpdateLevel = jsonObject.getInt("UpdateLeve");
						DownloadUrl = jsonObject.getString("DownloadURL");
						Description = jsonObject.getString("Description");
						VersionName = getVersionName(context);
						// 判断是否需要更新
						if (!TextUtils.isEmpty(DownloadUrl)) {
							// Plain string equality, so "1.2" against "1.2.0" counts as a new
							// version and prompts the user.
							if (Version.equals(VersionName)) { // 版本号没有变化，不需要更新
								Log.i(TAG, "版本号相同无需升级");

							} else { // 版本号发生了变化,	
								Log.i(TAG, "版本号不同 ,提示用户升级 ");
								Message msg = new Message();
								msg.what = UPDATE_CLIENT;
								handler.sendMessage(msg);
							}
						}
					} else {
						// 服务器取不到数据 ，无需更新
						Message msg = new Message();
						msg.what = GET_UPDATEINFO_ERROR;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					// 返回的数据不正常
					Log.i(TAG, e.toString());
					Message msg = new Message();
					msg.what = GET_UPDATEINFO_ERROR;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		});

		thread.start(); // 启动更新线程
	}
	
	// 处理检查更新和下载的结果
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UPDATE_CLIENT: // 升级界面
				showUpdateDialog();
				break;
			case GET_UPDATEINFO_ERROR:
				// 获取更新信息失败
				Toast.makeText(context, "获取服务器更新信息失败", Toast.LENGTH_LONG)
						.show();
				// Resetting to 0 means a failed check never exits the process, even if the server
				// sent a high level.
				UpdateLevel = 0;
				LoginMain();
				break;
			case DOWN_ERROR:
				// 下载apk失败
				Toast.makeText(context, "下载新版本失败", Toast.LENGTH_LONG).show();
				UpdateLevel = 0;
				LoginMain();
				break;
			}
		}
	};

	// 显示更新程序对话框
	protected void showUpdateDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("版本升级");
		builder.setMessage(Description);
		// 当点确定按钮时从服务器上下载 新的apk 然后安装
		builder.setPositiveButton("确定", new OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Log.i(TAG, "下载apk,更新");
				// Runs the download on its own thread; the dialog's button callback returns right
				// away.
				downLoadApk();
			}
		});
		// 当点取消按钮时进入正式逻辑
		builder.setNegativeButton("取消", new OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				LoginMain();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * 从服务器中下载APK
	 */
	protected void downLoadApk() {
		final ProgressDialog pd; // 进度条对话框
		pd = new ProgressDialog(context);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage("正在下载更新");
		pd.show();
		new Thread() {
			@Override
			public void run() {
				try {
					// The progress dialog is passed to the download call and dismissed on both the
					// success and the error path.
					File file = DownLoadManager.getFileFromServer(DownloadUrl,
							pd);
					sleep(3000);
					// Installation proceeds only when the archive's package name equals this app's
					// and its signature array equals the installed one. Otherwise the thrown
					// exception routes to DOWN_ERROR.
					if (!isSignedLikeInstalled(file)) {
						throw new SecurityException("APK package or signature does not match the installed app");
					}
					installApk(file);
					pd.dismiss(); // 结束掉进度条对话框
				} catch (Exception e) {
					pd.dismiss();
					Message msg = new Message();
					msg.what = DOWN_ERROR;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}.start();
	}

	// 校验下载的apk与当前应用包名和签名一致
	private static boolean isSignedLikeInstalled(File file) throws NameNotFoundException {
		if (file == null) {
			return false;
		}
		PackageManager pm = context.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES);
		if (archive == null || !context.getPackageName().equals(archive.packageName)) {
			return false;
		}
		Signature[] installed = pm.getPackageInfo(context.getPackageName(),
				PackageManager.GET_SIGNATURES).signatures;
		Signature[] downloaded = archive.signatures;
		if (installed == null || downloaded == null || installed.length == 0 || downloaded.length == 0) {
			return false;
		}
		return Arrays.equals(installed, downloaded);
	}

	// 安装apk
	protected void installApk(File file) {
		Intent intent = new Intent();
		// 执行动作
		intent.setAction(Intent.ACTION_VIEW);
		// 执行的数据类型
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	/**
	 * 进入正式逻辑
	 */
	private void LoginMain() {
		// Removes only queued posts of that Runnable from the handler; it does not stop a thread
		// that is running.
		handler.removeCallbacks(thread);
		// Only the cancel path reaches here with a nonzero level, because both error cases reset
		// it to 0; with level 3, declining ends the process, and with 2 the game continues.
		if(UpdateLevel > 2){
			System.exit(0);
		}
	}
}
