/*
 * Builds a lookup table of pay codes from one of three XML resources chosen by a type string,
 * keyed by fee and goods type, and answers per-item queries from it. Each <item> element becomes a
 * map of its fee, code, price, goodtype and number attributes, stored under "fee&goodtype".
 */
package com.norvavan.datasdk;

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
public class PayCodeXML {
private Map<String,Map<String, String>> PayCode;
private Context context;

 public PayCodeXML(Context MainContext,String type) {
	 this.context = MainContext;
	 //读取xml内容
	 try {
		InitPayCodeMap(type);
	} catch (IOException e) {
		Log.e("InitPayCodeMap", e.toString());
	}
	 Log.i("PayCodeXML", "start ..........");
}
 /*
  * Read the paycode Xml file to MAP
  */
private void InitPayCodeMap(String type) throws IOException{
	// Only "CMCC_MM", "UNICOM_WO" and "DEFAULT" select a resource; the parsing loop below needs
	// one of them, since xrp stays null otherwise.
	XmlResourceParser xrp = null;	
	if (type.equals("CMCC_MM")){
		 xrp = context.getResources().getXml(R.xml.mmpaycode);
	}
	if (type.equals("UNICOM_WO")){
		 xrp = context.getResources().getXml(R.xml.wopaycode);
	}
	if (type.equals("DEFAULT")){
		 xrp = context.getResources().getXml(R.xml.mipaycode);
		 Log.i("InitPayCodeMap", type);
	}
	PayCode = new HashMap<String,Map<String, String>>();
	try {
		while (xrp.getEventType() != XmlResourceParser.END_DOCUMENT) {
			if (xrp.getEventType() == XmlResourceParser.START_TAG) {
				String  tagName = xrp.getName();
				Log.i("InitPayCodeMap", tagName);
				if (tagName.equals("item")){
					Map<String, String> map = new HashMap<String, String>();
					String fee = xrp.getAttributeValue(null, "fee");
					String GoodType = xrp.getAttributeValue(null, "goodtype");
					map.put("fee", fee);
					map.put("code",xrp.getAttributeValue(null, "code"));
					map.put("price",xrp.getAttributeValue(null, "price"));
					map.put("goodtype",GoodType);
					map.put("number",xrp.getAttributeValue(null, "number"));
					// Example: fee="100" goodtype="3" gives the key "100&3"; a later item with the
					// same pair replaces the earlier one.
					PayCode.put(fee+"&"+GoodType, map);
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
	String Val ="";
	try{
		// With no entry for the pair, map is null, and the caught exception leaves the
		// empty-string default as the result.
		Map<String, String> map = PayCode.get(Fee+"&"+GoodType);
		Log.i("GetPayCode",PayCode.toString());
		Val = map.get("code");
	}catch (NullPointerException e){
		e.printStackTrace();
		Log.e("GetPayCode", e.toString());		
	}
	return Val;
}
public String GetPrice(String Fee,String GoodType){
	// Unlike GetPayCode and GetGoodNumber, this lookup and GetGoodType throw when the pair has no
	// entry.
	return PayCode.get(Fee+"&"+GoodType).get("price");
}
public String GetGoodType(String Fee,String GoodType){
	return PayCode.get(Fee+"&"+GoodType).get("goodtype");
}
public String GetGoodNumber(String Fee,String GoodType){
	String Val ="";
	try{
		 // A missing pair yields ""; an item without a number attribute yields null.
		 Val = PayCode.get(Fee+"&"+GoodType).get("number");
	}catch(NullPointerException e){
		e.printStackTrace();
		Log.e("GetGoodNumber", e.toString());
	}
	return Val;
	
}
}
