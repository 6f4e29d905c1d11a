/*
 * Reports a player's session to a data server over HTTP. The constructor gathers the IMEI, IMSI
 * and network type. Login posts them with the app and channel keys and keeps the UserID the server
 * sends back. The charge and logout methods post form bodies that carry that UserID. SetChargeType
 * and SetMMchannelID must be called before Login for their values to be sent; otherwise the
 * literal text null goes in their place. Each post runs on a new thread, so Login returns before
 * UserID is set, and a charge posted right after it can still carry UserID=null.
 */
package com.norvavan.datasdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.norvavan.datasdk.utils.HttpRequest;

import org.json.JSONObject;

public class DataSDk {
	private static final String TAG = "DataSDk";
	/**
	 * Each endpoint is this prefix plus a name, such as login, charge_start, charge_status or
	 * logout.
	 */
	private static final String BaseUrl = "http://api.game.example/interface/user/";
	private Context context;
	private HttpRequest Request;
	private String AppID;
	private String AppKey;
	private String ChannelID;
	private String ChannelKey;
	private String ChargeType;
	private String MMchannelID;
	public String NetType;
	public String IMEI;
	public String IMSI;
	/**
	 * Written by Login's worker thread and read on the caller's thread by the charge and logout
	 * methods; it stays null until a login reply has been parsed.
	 */
	public String UserID;

	@SuppressWarnings("deprecation")
	public DataSDk(Context mcontext, String appid, String appkey, String channelid, String channelkey) {
		this.context = mcontext;
		AppID = appid;
		AppKey = appkey;
		ChannelID = channelid;
		ChannelKey = channelkey;
		Request = new HttpRequest();
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// getDeviceId and getSubscriberId need the phone-state permission; without it the
		// SecurityException is only logged, and IMEI and IMSI stay null, which Login then sends as
		// the text null.
		try {
			IMEI = tm.getDeviceId();
			IMSI = tm.getSubscriberId();
		} catch (SecurityException e) {
			Log.e(TAG, e.toString());
		}
		// The network type is read once here; call CheckNet again to refresh NetType before a
		// later Login.
		CheckNet();
	}

	public void SetChargeType(String chargetype) {
		ChargeType = chargetype;
	}

	public void SetMMchannelID(String mmchannelid) {
		MMchannelID = mmchannelid;
	}

	//Check the active network
	public void CheckNet() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Null when no network is active, otherwise the type name, such as WIFI.
		NetType = (info == null) ? null : info.getTypeName();
	}

	//Login on a thread of its own, UserID from the reply
	public void Login() {
		String Params = "AppID=" + AppID + "&";
		Params = Params + "AppKey=" + AppKey + "&";
		Params = Params + "ChannelID=" + ChannelID + "&";
		Params = Params + "ChannelKey=" + ChannelKey + "&";
		Params = Params + "ChargeType=" + ChargeType + "&";
		Params = Params + "MMchannelID=" + MMchannelID + "&";
		Params = Params + "IMEI=" + IMEI + "&";
		Params = Params + "IMSI=" + IMSI + "&";
		Params = Params + "NetType=" + NetType;
		// Copied into a final local because the anonymous Runnable can only capture effectively
		// final variables, and Params is reassigned above.
		final String Data = Params;
		new Thread(new Runnable() {
			public void run() {
				String Reply = Request.Post(BaseUrl + "login", Data);
				try {
					// Post gives null on a failed request or a non-200 answer, and then UserID
					// keeps its previous value; a reply that is not JSON or lacks a UserID key
					// throws and is only logged.
					if (Reply != null) {
						UserID = new JSONObject(Reply).getString("UserID");
						Log.i(TAG, "UserID=" + UserID);
					}
				} catch (Exception e) {
					Log.e(TAG, e.toString());
				}
			}
		}).start();
	}

	public void ChargeStart(String TradeID, String PayCode, int GoodNumber, String Fee, String GoodType) {
		// UserID is read at call time, so calling this before the login reply arrives sends
		// UserID=null; the int GoodNumber is written in decimal, so 1 gives GoodNumber=1.
		String Params = "UserID=" + UserID + "&";
		Params = Params + "TradeID=" + TradeID + "&";
		Params = Params + "PayCode=" + PayCode + "&";
		Params = Params + "GoodNumber=" + GoodNumber + "&";
		Params = Params + "Fee=" + Fee + "&";
		Params = Params + "GoodType=" + GoodType;
		Request.PostThread(BaseUrl + "charge_start", Params);
	}

	public void ChargeStatus(String TradeID, String PayCode, String OrderID, String Ordertype,
			String OrderStatus, String Fee, String GoodType) {
		String Params = "UserID=" + UserID + "&";
		Params = Params + "TradeID=" + TradeID + "&";
		Params = Params + "PayCode=" + PayCode + "&";
		Params = Params + "OrderID=" + OrderID + "&";
		Params = Params + "Ordertype=" + Ordertype + "&";
		Params = Params + "OrderStatus=" + OrderStatus + "&";
		Params = Params + "Fee=" + Fee + "&";
		Params = Params + "GoodType=" + GoodType;
		Request.PostThread(BaseUrl + "charge_status", Params);
	}

	public void LoginOut() {
		Request.PostThread(BaseUrl + "logout", "UserID=" + UserID);
	}
}
