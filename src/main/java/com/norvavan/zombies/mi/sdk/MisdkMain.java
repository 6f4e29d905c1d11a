/*
 * Connects the game's order requests to MiCommplatform's offline payment and reports each outcome
 * to an OrderCallBack. The constructor loads the pay-code table and starts a login. Login results
 * go through the handler, which sets isLogin and LoginEnd. OnOrder looks up the pay code, retries
 * login if needed, and starts the payment. The payment listener turns the SDK result into a status
 * string for MIOrderResult. All order state is in static fields shared by every instance, and
 * SetCallback must run before a payment finishes because MIOrderResult calls callBack directly.
 */
package com.norvavan.zombies.mi.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import com.norvavan.zombies.mi.OrderCallBack;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfoOffline;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class MisdkMain {
	private static final String TAG = "MisdkMain";
	/**
	 * Sent as the purchase count and returned as GoodNumber by OnOrder; the result map instead
	 * takes GoodNumber from the pay-code table.
	 */
	private static final int MI_PRODUCT_NUM = 1;	//每次购买的数量
	
	private Context micontext;  
	private Activity miActivity;
	private static OrderCallBack callBack;
	private static PayCodeXML PayCode;
	/**
	 * Non-null while an order is pending, so OnOrder does nothing and returns null until the
	 * payment listener or a thrown pay call clears it.
	 */
	private static String tradeid = null;
	private static String MI_GOOD_PAYCODE;
	private static String MI_GOOD_TYPE;
	private static String MI_FEE;
	public static boolean isLogin = false;
	/**
	 * False only between OnOrder starting a re-login and the handler processing its next message;
	 * it lets the wait loop stop early.
	 */
	private static boolean LoginEnd = true;
	
	
	public MisdkMain(Context mmContext, Activity mmActivity){
		//获取Activity
		micontext = mmContext;
		miActivity = mmActivity;
		PayCode=new PayCodeXML(micontext, "CMCC_MM");	//加载支付代码表
		// Logging in at construction usually sets isLogin before the first order, so OnOrder can
		// skip the wait.
		Login();
	}
	
	
	public void SetCallback(OrderCallBack mmcallBack){
		callBack = mmcallBack;
	}
	
	public Map<String,String> OnOrder(String Fee ,String GoodType){
		Map<String,String> map = null;
		if(tradeid == null){
			// For Fee "600" and GoodType "1" the table key is "600&1"; if there is no matching
			// item, the pay code is "".
			MI_GOOD_PAYCODE = PayCode.GetPayCode(Fee, GoodType);
			MI_GOOD_TYPE = GoodType;
			MI_FEE = Fee;	//记录订单的金额
			tradeid = UUID.randomUUID().toString();
			//用户没有登陆，再登录一次
			if(!isLogin){
				// Cleared here so the loop below keeps waiting until the handler reports any login
				// result.
				LoginEnd = false;
				Login();
				//等待登录/20秒
				int count = 0;
				// Stops on login success, after 20 one-second sleeps, or when the handler handles
				// a message; if login fails after 3 s, the loop ends then and payment is still
				// tried with isLogin false.
				while(!isLogin && count < 20 && !LoginEnd){
					SystemClock.sleep(1000);
					count++;
				}
			}
			
			MiBuyInfoOffline miBuyInfoOffline=new MiBuyInfoOffline();
			miBuyInfoOffline.setCpOrderId(tradeid);
			miBuyInfoOffline.setProductCode(MI_GOOD_PAYCODE);
			miBuyInfoOffline.setCount(MI_PRODUCT_NUM);
			try {
				MiCommplatform.getInstance().miUniPayOffline(miActivity, miBuyInfoOffline, new OnPayProcessListener() {
					
					@Override
					public void finishPayProcess(int arg0) {
						// "00000" stays the status for any result code not matched below.
						String StatusCode = "00000";
						if (arg0 == 0){
							Log.i(TAG,"购买成功");
							
							StatusCode = "DELIVRD";
						}else if(arg0 == -12 || arg0 == -18004){//用户取消
							Log.i(TAG,"取消购买");
							
							StatusCode = "40000";
						}else if(arg0 == -18003){//购买失败
							Log.i(TAG,"购买失败");
							
							StatusCode = "50000";
						}else if(arg0 == -18005){//已经购买过了
							Log.i(TAG,"您已经购买过，无需购买");
							
							StatusCode = "60000";
						}else if(-18006 == arg0) {     //重复购买
							Log.i(TAG,"正在执行，不要重复操作");
							
							StatusCode = "70000";
						}else if(arg0 == -102) {
							// Clearing the flag makes the next OnOrder log in again before paying.
							isLogin = false;
							Log.i(TAG,"您还没有登陆，请先登陆");
							StatusCode = "80000";
						}
						//支付结果
						MIOrderResult(tradeid,StatusCode);
						tradeid = null;
					}
				});
			} catch (Exception e) {
				// Releases the guard so a later OnOrder can retry; TradeID in the returned map is
				// then null.
				tradeid = null;
				e.printStackTrace();
			}
			map = new HashMap<String, String>();
	    	map.put("TradeID", tradeid);
	    	map.put("PayCode", MI_GOOD_PAYCODE);
	    	map.put("GoodNumber",String.valueOf(MI_PRODUCT_NUM));
	    	map.put("Fee", MI_FEE);
	    	map.put("GoodType", MI_GOOD_TYPE);
		}
		return map;
	}
	
	/**
	 * Builds the result map from the static order fields, with a new UUID without dashes as
	 * OrderID and GoodNumber from the table ("" if missing).
	 */
	private void MIOrderResult(String tradeID,String Status){
    	//输出结果页
		String orderID = UUID.randomUUID().toString().replace("-", "");
		String GoodNumber = PayCode.GetGoodNumber(MI_FEE, MI_GOOD_TYPE);
		Map<String,String> orderResultArgs = new HashMap<String, String>();
		orderResultArgs.put("TradeID", tradeID);
		orderResultArgs.put("PayCode", MI_GOOD_PAYCODE);
		orderResultArgs.put("OrderID", orderID);
		orderResultArgs.put("Ordertype", "1"); //计费方式
		orderResultArgs.put("Fee", MI_FEE);
		orderResultArgs.put("OrderStatus", Status);
		orderResultArgs.put("GoodType", MI_GOOD_TYPE);
		orderResultArgs.put("GoodNumber", GoodNumber);
		callBack.orderResult(orderResultArgs);
    }
	
	//登陆
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 30000) {
				Toast.makeText(micontext, "登录成功", Toast.LENGTH_SHORT).show();
				isLogin = true;
			} else if (msg.what == 40000) {
				Toast.makeText(micontext, "登录失败", Toast.LENGTH_SHORT).show();
				isLogin = false;
			}else if (msg.what == 50000) {
				Toast.makeText(micontext, "注销成功", Toast.LENGTH_SHORT).show();
				isLogin = false;
			}else if (msg.what == 60000) {
				Toast.makeText(micontext, "注销失败", Toast.LENGTH_SHORT).show();
			}else if (msg.what == 70000) {
				Toast.makeText(micontext, "正在执行，不要重复操作", Toast.LENGTH_SHORT).show();
			}
			// Set for every message code, so any login outcome ends OnOrder's wait.
			LoginEnd = true;
		};
	};
    
	//用户登录
	private void Login(){
		// The listener only posts codes to the handler, so toasts and flags are updated on the
		// handler's thread; 0 means success, -18006 a repeated login, and any other value failure.
		MiCommplatform.getInstance().miLogin(miActivity, new OnLoginProcessListener() {
			
			@Override
			public void finishLoginProcess(int arg0, MiAccountInfo arg1) {
				if (arg0 == 0) {
					handler.sendEmptyMessage(30000);
				} else if(-18006 == arg0) {     //重复登录
					handler.sendEmptyMessage(70000);
				} else {                        //登录失败
					handler.sendEmptyMessage(40000);
				}
			}
		});
	}

}
