/*
 * Uploads saved game progress for one device. Each method reads the first line of a local save
 * file, prefixes the IMEI and a "========" separator, DES-encodes the result and posts it to an
 * endpoint under one base URL. The three methods differ only in file name and endpoint.
 */
package com.norvavan.zombies.mi;

import android.content.Context;

import com.norvavan.datasdk.utils.EncodeDES;
import com.norvavan.datasdk.utils.ExternalStorage;
import com.norvavan.datasdk.utils.HttpRequest;

public class ZombieGameData {
	private EncodeDES DES;
	private Context context;
	private ExternalStorage Storage;
	private HttpRequest Request;
	private String IMEI;
	private static final String BaseUrl="http://api.game.example/interface/user/";
	
	public ZombieGameData(Context gcontext,String imei) {
		this.context=gcontext;
		Storage = new ExternalStorage(context);
		Request = new HttpRequest();
		IMEI = imei;
		DES =  new EncodeDES();
	}
	//Get zombiegun
	public void GetZombieGun(){
		String[] Lines;
		String Params = "";
		String Url;
		
		// Storage is set in the constructor; this re-creates it only if it was cleared later.
		if (Storage == null){
			Storage = new ExternalStorage(context);
		}
		Lines = Storage.Read("Pg000.dat");
		// No post is made when the read returns null. An empty file still posts the IMEI plus the
		// separator with an empty body, and a null first line is skipped.
		if (Lines != null){
			if (Lines.length > 0){
				Params = Lines[0];
			}
			if (Params != null){
				// Example: IMEI 123 and the line abc give "123========abc" before encoding.
				Params = IMEI+"========"+Params;
				String EnCodeData=DES.Encode(Params.getBytes());
				Url = BaseUrl+"zombiegun";
				
				Request.PostThread(Url, EnCodeData);
			}
		}
		
	}
	//Get zombieskill
	public void GetZombieSkill(){
		String[] Lines;
		String Params = "";
		String Url;
		
		if (Storage == null){
			Storage = new ExternalStorage(context);
		}
		Lines = Storage.Read("Sk.dat");
		if (Lines != null){
			if (Lines.length > 0){
				Params = Lines[0];
			}
			if (Params != null){
				Params = IMEI+"========"+Params;
				String EnCodeData=DES.Encode(Params.getBytes());
				Url = BaseUrl+"zombieskill";
				Request.PostThread(Url, EnCodeData);
			}
		}
		
	}
	//Get zombiedata
	public void GetZombieData(){
		String[] Lines;
		String Params = "";
		String Url;
		
		if (Storage == null){
			Storage = new ExternalStorage(context);
		}
		Lines = Storage.Read("Pd00000.dat");
		if (Lines != null){
			if (Lines.length > 0){
				Params = Lines[0];
			}
			if (Params != null){
				Params = IMEI+"========"+Params;
				String EnCodeData=DES.Encode(Params.getBytes());
				Url = BaseUrl+"zombiedata";
				Request.PostThread(Url, EnCodeData);
			}
		}
		
	}
	
	

}
