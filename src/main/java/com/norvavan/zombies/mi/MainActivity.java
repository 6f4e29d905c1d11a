/*
 * Hosts the Unity game and connects it to analytics, version checking, the Mi payment wrapper and
 * Android lifecycle events. onCreate loads app settings, creates and logs in a static DataSDk user
 * once per process, and uploads saved game data when a network type is known. It skips all of this
 * in airplane mode. Unity then calls InitShop to create the payment wrapper and OnOrder to start a
 * purchase, whose result returns through orderResult and is forwarded to the Unity object and
 * method stored by OnOrder. Pressing Home outside the lock screen, or confirming the exit dialog,
 * logs the user out and finishes the activity.
 */
package com.norvavan.zombies.mi;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.norvavan.datasdk.DataSDk;
import com.norvavan.zombies.mi.sdk.MisdkMain;
import com.norvavan.zombies.vs.VSMain;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.Map;

public class MainActivity extends UnityPlayerActivity implements
		OrderCallBack {
	private MisdkMain MISDK;
	private VSMain CheckVersion;
	private static DataSDk user;
	private InitApp APP;
	private static String APPID;
	private static String APPKEY;
	private static String ChannelID;
	private static String ChannelKey;
	private Context context;
	private static String UnityObject;
	private static String UnityMethod;
	/**
	 * Receives system-dialog close broadcasts. Only the "homekey" reason, while the keyguard is
	 * not showing, unregisters this receiver and exits, so pressing Home over the lock screen does
	 * not exit.
	 */
	private final BroadcastReceiver homePressReceiver = new BroadcastReceiver() {
		final String SYSTEM_DIALOG_REASON_KEY = "reason";
		final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

		@Override
		public void onReceive(Context mcontext, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
				if (reason != null) {
					if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
						if (!isLockScreenOn()) {
							if (homePressReceiver != null) {
								// Unregistered before exiting, so the later onDestroy finds it
								// already gone and takes its catch branch.
								unregisterReceiver(homePressReceiver);
							}
							onAppExit();
						}
					}
				}
			}
		}
	};
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		//HOME KEY PRESS
		IntentFilter homeFilter = new IntentFilter(
				Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		registerReceiver(homePressReceiver, homeFilter);
		// In airplane mode no settings are read, and user stays null unless an earlier creation
		// set it, so later order and exit calls skip their user logging.
		if (!IsAirplaneModeOn(context)) {
			APP = new InitApp(context);
			APPID = APP.GetAppID();
			APPKEY = APP.GetAppKey();
			ChannelID = APP.GetChannelID();
			ChannelKey = APP.GetChannelKey();
			// user is static, so a recreated activity reuses the existing login instead of logging
			// in again.
			if (user == null) {
				user = new DataSDk(context, APPID, APPKEY, ChannelID, ChannelKey);
				user.SetChargeType("CMCC_MM");
				user.SetMMchannelID("0000000000");
				user.Login();
			}
			// Saved data is uploaded only when DataSDk reported a network type.
			if (user.NetType != null){
				ZombieGameData gm = new ZombieGameData(context,user.IMEI);
				gm.GetZombieGun();
				gm.GetZombieData();
				gm.GetZombieSkill();
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			System.out.println("ORIENTATION_LANDSCAPE=" + Configuration.ORIENTATION_LANDSCAPE);
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			System.out.println("ORIENTATION_PORTRAIT=" + Configuration.ORIENTATION_PORTRAIT);
		}
		super.onConfigurationChanged(newConfig);
	}

	@SuppressWarnings("deprecation")
	static boolean IsAirplaneModeOn(Context context) {
		// Reads the system airplane-mode flag with 0 as the default, so a missing setting counts
		// as off.
		return Settings.System.getInt(context.getContentResolver(),
				Settings.System.AIRPLANE_MODE_ON, 0) != 0;
	}

	public void InitShop() {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				// The version check is skipped while there is no user or network type, so a later
				// InitShop call can still start it; once CheckVersion exists it never runs again.
				if (CheckVersion == null && user != null && !TextUtils.isEmpty(user.NetType)) {
					CheckVersion = new VSMain(context);
					String Params = "UserID=" + user.UserID + "&";
					Params = Params + "IMSI=" + user.IMSI + "&";
					Params = Params + "NetType=" + user.NetType + "&";
					Params = Params + "IMEI=" + user.IMEI;
					CheckVersion.CheckVersionTask(Params);
				}
				// Init the Mi SDK wrapper
				if (MISDK == null) {
					// MISDK must exist before DebugOnOrder or OnOrder run, so InitShop has to be
					// called first.
					MISDK = new MisdkMain(context,MainActivity.this);
				}
			}
		});

	}

	public void DebugOnOrder(String Fee, String GoodType) {
		if (user != null) {
			user.CheckNet();
		}
		// Runs on the caller's thread, unlike OnOrder, and sends nothing back to Unity.
		MISDK.SetCallback(MainActivity.this);
		Map<String, String> map = MISDK.OnOrder(Fee, GoodType);
		orderBegin(map);
	}

	public void OnOrder(String Fee, String GoodType, String ObjectName,
			String MethodName) {
		// Stored statically so the later orderResult callback, which carries no Unity target, can
		// reach the same object and method.
		UnityObject = ObjectName;
		UnityMethod = MethodName;
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				if (user != null) {
					user.CheckNet();
				}
				try{
					MISDK.SetCallback(MainActivity.this);
					Map<String, String> map = MISDK.OnOrder(Fee, GoodType);
					orderBegin(map);
				}catch (Exception e){
					e.printStackTrace();
					UnityCallBackCloseOnOrding(GoodType);
					return;
				}
				UnityCallBackCloseOnOrding(GoodType);
			}
		});
	}
	public void UnityCallBackCloseOnOrding(String GoodType){
		UnityPlayer.UnitySendMessage(UnityObject,"AndroidCloseOnOrding", GoodType);
	}

	public static void UnityCallBack(String GoodType ,String Number) {
		// Unity receives "GoodType&Number"; for example, goods type 3 with 5 units gives "3&5",
		// and a count of 0 marks a failed order.
		String Value = GoodType + "&" + Number;
		UnityPlayer.UnitySendMessage(UnityObject, UnityMethod, Value);
	}

	@SuppressWarnings("deprecation")
	public void orderBegin(Map<String, String> map) {
		String TradeID = map.get("TradeID");
		String PayCode = map.get("PayCode");
		String Fee = map.get("Fee");
		String GoodType = map.get("GoodType");
		String GoodNumberStr = map.get("GoodNumber");
		// A missing or non-numeric GoodNumber is logged as 0 instead of aborting the start log.
		int GoodNumber = 0;
		try {
			GoodNumber = Integer.parseInt(GoodNumberStr);
		} catch (NumberFormatException e) {
			GoodNumber = 0;
		}
		// commit start log
		if (user != null) {
			user.ChargeStart(TradeID, PayCode, GoodNumber, Fee, GoodType);
		}

	}

	@Override
	public void orderResult(Map<String, String> map) {
		String TradeID = map.get("TradeID");
		String PayCode = map.get("PayCode");
		String OrderID = map.get("OrderID");
		String Ordertype = map.get("Ordertype");
		String Fee = map.get("Fee");
		String OrderStatus = map.get("OrderStatus");
		String GoodType = map.get("GoodType");
		String GoodNumber = map.get("GoodNumber");
		// commit status log
		if (user != null) {
			user.ChargeStatus(TradeID, PayCode, OrderID, Ordertype, OrderStatus,
					Fee, GoodType);
		}
		// Only status DELIVRD with both TradeID and OrderID present passes the real count; every
		// other outcome reports 0, e.g. DELIVRD with a null OrderID sends "3&0" for goods type 3.
		if ("DELIVRD".equals(OrderStatus)) {
			if ((TradeID != null) && (OrderID != null)) {
				//Callback with Order ok
				UnityCallBack(GoodType,GoodNumber);
			} else {
				//Callback with OrderError
				UnityCallBack(GoodType,"0");
			}
		} else {
			//Callback with OrderError
			UnityCallBack(GoodType,"0");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		System.out.println("Zombie resume");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		System.out.println("Zombie onRestart");
	}

	@Override
	protected void onStart() {
		super.onStart();
		System.out.println("Zombie onStart");
	}

	@Override
	protected void onPause() {
		super.onPause();
		System.out.println("Zombie onPause");
	}

	@Override
	protected void onStop() {
		super.onStop();
		System.out.println("Zombie onStop");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// The receiver may already be gone after a Home-key exit, and unregistering twice
			// throws IllegalArgumentException, which is ignored here.
			unregisterReceiver(homePressReceiver);
		} catch (IllegalArgumentException e) {
			// the home key has unregistered it already
		}
		System.out.println("Zombie onDestroy");
	}

	private void onAppExit() {
		if (user != null) {
			// This exit path is shared by the Home-key receiver and the exit dialog's confirm
			// button.
			user.LoginOut();
		}
		super.finish();
		System.out.println("Zombie onAppExit");
	}

	public void showDialog(String title, String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setIcon(context.getResources().getDrawable(R.drawable.app_icon));
		// A null message is shown as "Undefined error" instead of an empty dialog.
		if (msg == null) {
			msg = "Undefined error";
		}
		builder.setMessage(msg);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	public void OnExit() {
		runOnUiThread(new Runnable() {
			public void run() {
				ExitDialog();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Only the first Back event opens the exit dialog and is consumed; repeats from a held
			// key go to the default handling.
			if (event.getRepeatCount() == 0) {
				ExitDialog();
			} else {
				ret = super.onKeyDown(keyCode, event);
			}
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}

	protected void ExitDialog() {
		 new AlertDialog.Builder(this)
		 .setTitle("亲，真的要退出游戏吗？")
		 .setPositiveButton("残忍退出", new DialogInterface.OnClickListener() {
		 public void onClick(DialogInterface dialog, int which) {
		 onAppExit();
		 }
		 }).setNegativeButton("再杀几回", null).create().show();

	}

	private boolean isLockScreenOn() {
		KeyguardManager mKeyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
		return mKeyguardManager.inKeyguardRestrictedInputMode();
	}
}
