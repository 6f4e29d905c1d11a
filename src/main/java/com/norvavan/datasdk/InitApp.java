/*
 * Reads app configuration from the compiled appinfo XML resource into a static name-to-value map
 * when constructed, and serves lookups from that map through fixed-key getters and getValueByKey.
 * The map is shared by every instance, so the most recent constructor call decides what all
 * getters return, and a getter needs at least one instance built first. The MM channel ID is not
 * cached: each call reads a classpath file and parses its channel element, falling back to a
 * ten-zero default.
 */
package com.norvavan.datasdk;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.os.Build;
import android.util.Log;

import com.norvavan.zombies.mi.R;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class InitApp {
	private Context context;
	private final static String TAG = "InitApp";
	private final static String CHANNEL_FILE = "mmiap.xml";
	/**
	 * Null until the first constructor call; replaced with a fresh map on every construction.
	 */
	private static Map<String, String> Info = null;
	
	public InitApp(Context MainContext){
		this.context = MainContext;
		//Load App Data
		try {
			InitAppByXML();
		} catch (IOException e) {
			Log.e(TAG, e.toString());
		}
	}
	/*
	 * Load Values from appinfo.xml file
	 */
	private void InitAppByXML() throws IOException{
		XmlResourceParser xrp = context.getResources().getXml(R.xml.appinfo);
		Info = new HashMap<String, String>();
		String Name;
		String Value;
		try {
			// Walks every parser event; for each <info name=...> element, the element text becomes
			// the value under the name attribute. A repeated name keeps the last text, and a parse
			// error stops the walk while keeping the entries already stored.
			while (xrp.getEventType() != XmlResourceParser.END_DOCUMENT) {
				if (xrp.getEventType() == XmlResourceParser.START_TAG) {
					if (xrp.getName().equals("info")){
						Name = xrp.getAttributeValue(null, "name");
						Value = xrp.nextText();
						Info.put(Name, Value);	
					}				
				}
				// After nextText the parser sits on the element's end tag, so this step moves past
				// it.
				xrp.next();
			}
			
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	public  String GetAppID(){
		return Info.get("AppID");
	}
	public  String GetAppKey(){
		return Info.get("AppKey");
	}
	public  String GetChannelID(){
		return Info.get("ChannelID");
	}
	public  String GetChannelKey(){
		return Info.get("ChannelKey");
	}
	public  String Get_MM_AppID(){
		return Info.get("MM_AppID");
	}
	public  String Get_MM_AppKey(){
		return Info.get("MM_AppKey");
	}
	public  String Get_MM_ChannelID(){
		return LoadChannelID(this.context);
	}
	public  String Get_WO_AppID(){
		return Info.get("WO_AppID");
	}
	public  String getValueByKey(String Key){
		return Info.get(Key);
	}
	private static String getResFileContent(String filename,Context context)
    {
        String result = null;
        // Looks the file up through the class loader of the context's class, so it is searched on
        // the classpath; null here means the file was not found.
        InputStream is = context.getClass().getClassLoader().getResourceAsStream(filename);
        if (is == null)
            return result;

        StringBuilder builder = new StringBuilder();
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is));
        try
        {
            String content;
            // readLine drops line breaks, so the lines are joined with no separator; a read error
            // returns null, the same as a missing file.
            while ((content = bufferedReader.readLine()) != null) {
                builder.append(content);
            }
            bufferedReader.close();

        }
        catch (IOException e)
        {
            return result;
        }
        result = builder.toString();
        return result;
    }
	
	private static String LoadChannelID(Context context){
		String MMchannelID = "0000000000";
		String  channelStr = getResFileContent(CHANNEL_FILE, context);
		if (channelStr == null)
			return MMchannelID;
		int eventType;
		
	 	try {
	 		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
	 		XmlPullParser parser = factory.newPullParser();
	 		byte[] data = channelStr.getBytes();
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
	 		parser.setInput(bais, "utf-8");
	 		eventType = parser.getEventType();
	 		while (eventType != XmlPullParser.END_DOCUMENT){
	 			switch (eventType){
	 				case XmlPullParser.START_TAG:
	 					String tag = parser.getName();
	 					if ("channel".equals(tag)){
	 						MMchannelID = parser.nextText();
	 					}
	 				break;
	 				default:
	 				break; 
	 			}
	 			eventType = parser.next();
	 		}
	 		
	 	} catch (XmlPullParserException e) {
	 		Log.e(TAG, e.toString());
	 	} catch (IOException e) {
	 		Log.e(TAG, e.toString());
	 	}
	 	
	 	return MMchannelID;
		
	}
	
}
