/*
 * Reads the R.xml.mipaycode resource into a map keyed by "fee&goodtype". Each value holds that
 * item's fee, code, price, goodtype and number attributes. The constructor fills the map once, and
 * each getter builds the same key to look it up. GetPayCode and GetGoodNumber return "" when the
 * key is missing, while GetPrice and GetGoodType throw NullPointerException.
 */
package com.norvavan.zombies.mi.sdk;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.os.Build;
import android.util.Log;

import com.norvavan.zombies.mi.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class PayCodeXML{
	private Map<String ,Map<String,String>> PayCode;
	
	private Context context;
	
	public PayCodeXML(Context MainContext,String type){
		context=MainContext;
		try {
			InitPayCodeMap(type);	//初始化支付代码表
		} catch (IOException e) {
			Log.e("InitPayCodeMap", e.toString());
		}
		Log.i("PayCodeXML", "start ..........");
	}
	
	private void InitPayCodeMap(String type) throws IOException{
		//获取XML
		XmlResourceParser xrp = context.getResources().getXml(R.xml.mipaycode);
		
		PayCode=new HashMap<String ,Map<String,String>>();
		try {
			//获取数据
			while(xrp.getEventType()!=XmlResourceParser.END_DOCUMENT){
				if(xrp.getEventType()==XmlResourceParser.START_TAG){
					if(xrp.getName().equals("item")){
						
						Map<String,String> Codedata=new HashMap<String,String>();
						String fee = xrp.getAttributeValue(null,"fee");
						String GoodType = xrp.getAttributeValue(null,"goodtype");
						Codedata.put("fee", fee);
						Codedata.put("code", xrp.getAttributeValue(null,"code"));
						Codedata.put("price", xrp.getAttributeValue(null,"price"));
						Codedata.put("goodtype", GoodType);
						Codedata.put("number", xrp.getAttributeValue(null,"number"));
						// An item with fee="600" and goodtype="2" is stored under "600&2". A later
						// item with the same pair replaces the earlier one, and a missing
						// attribute becomes "null" in the key.
						PayCode .put(fee + "&" + GoodType, Codedata);
					}
				}
				
				xrp.next();
			}
		} catch (XmlPullParserException e) {
			Log.e("InitPayCodeMap", e.toString());
			e.printStackTrace();
		} catch (IOException e) {
			Log.e("InitPayCodeMap", e.toString());
			e.printStackTrace();
		}
		xrp.close();
	}
	
	public String GetPayCode(String Fee,String GoodType){
		String Val = "";
		try {
			Map<String,String> map = PayCode.get(Fee + "&" + GoodType);
			Log.i("GetPayCode", PayCode.toString());
			// A missing key makes map null, and the caught NullPointerException leaves Val as "".
			Val = map.get("code");
		} catch (NullPointerException e) {
			e.printStackTrace();
			Log.e("GetPayCode", e.toString());
		}
		return Val;
	}
	public String GetPrice(String Fee,String GoodType){
		return PayCode.get(Fee + "&" + GoodType).get("price");
	}
	public String GetGoodType(String Fee,String GoodType){
		return PayCode.get(Fee + "&" + GoodType).get("goodtype");
	}
	public String GetGoodNumber(String Fee,String GoodType){
		String Val = "";
		try {
			Val = PayCode.get(Fee + "&" + GoodType).get("number");
		} catch (NullPointerException e) {
			e.printStackTrace();
			Log.e("GetGoodNumber", e.toString());
		}
		
		return Val;
	}

}
