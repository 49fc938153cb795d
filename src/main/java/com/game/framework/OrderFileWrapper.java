/*
 * Keeps a local record of payment orders in a private app file as JSON
 * {"date":...,"orderInfo":[...]}. Callers must set the context on the singleton before any file
 * access. The parsed file is cached in mFileObj on first read, and each mutating method edits that
 * cached object and then rewrites the whole file through saveFileJSONObject. Each order entry
 * holds a creation date, a notify count, an error code and message, and its send parameters, which
 * are URL-encoded and flattened with Hashtable.toString. The original parameter tables are also
 * kept in memory keyed by date, and getOrderSendInfo rebuilds them from the file when that table
 * lacks an entry.
 */
package com.game.framework;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderFileWrapper {
	/**
	 * Stored per order as strings; isOrderNeedNotify treats 1 and 2 as needing notification, while
	 * 3 does not.
	 */
	public static final int CODE_ONERROR = 1;
	public static final int CODE_JSONERROR = 2;
	public static final int CODE_STATUSERROR = 3;
	private final static String LOG_TAG = "OrderFileWrapper";

	/**
	 * Created in the app's private files directory through openFileOutput and openFileInput.
	 */
	private final static String mFileName = "GAME_GooglePlay_OrderInfo.txt";
	private static OrderFileWrapper mInstance = null;
	private Context mContext = null;
	/**
	 * Cached parse of the file; once non-null it is never reread, so all changes must go through
	 * this object.
	 */
	private JSONObject mFileObj = null;

	// 记录本地订单信息 不用与服务器交互
	private Hashtable<String, Hashtable<String, String>> sendInfoTable = new Hashtable<String, Hashtable<String, String>>();

	public static OrderFileWrapper getInstance() {
		if(mInstance == null) {
			mInstance = new OrderFileWrapper(); 
		}

		return mInstance;
	}

	public void setContext(Context ctx) {
		mContext = ctx;
	}

	// 获取本地所有订单列表
	public JSONArray getOrderJSONArray() {
		// Returns the live array inside the cached object, not a copy, so changes made to it are
		// written on the next save; it is null when there are no orders.
		JSONArray jsonArray = null;

		JSONObject fileObj = getFileJSONObject();
		if(fileObj == null) {
			LogD("addOrdertofile fileObj is null");
		}
		else {
			try {
				if(fileObj.has("orderInfo")) {
					jsonArray = fileObj.getJSONArray("orderInfo");
				}
			} catch (JSONException e) {
				LogE("getOrderJSONArray error", e);
			}
		}

		return jsonArray;
	}

	// 增加一条本地订单信息
	public JSONObject addOrderToFile(int errorcode, String errormsg, Hashtable<String, String> sendInfo) {
		// Appends to the live array or creates orderInfo when it is absent, then saves; returns
		// null if anything throws, for example when the file content could not be parsed.
		JSONObject orderObj = null;
		try {
			orderObj = new JSONObject();
			orderObj.put("date", getDate());
			orderObj.put("times", "1");
			orderObj.put("errorcode", String.valueOf(errorcode));
			orderObj.put("errormsg", errormsg);
			// Values are URL-encoded so that '=' and ',' survive the toString form that
			// getOrderSendInfo later splits; for example {sku=a,b} is stored as {sku=a%2Cb}.
			orderObj.put("params", enCodeHashtable(sendInfo).toString());
			JSONArray jsonArray = getOrderJSONArray();
			if(jsonArray != null) {
				jsonArray.put(orderObj);
			}
			else {
				JSONArray jsonOrder = new JSONArray();
				jsonOrder.put(orderObj);
				getFileJSONObject().put("orderInfo", jsonOrder);
			}
			saveFileJSONObject();

			// Keeps the caller's original table so getOrderSendInfo can return it without
			// reparsing; the key is the entry's date string.
			sendInfoTable.put(orderObj.getString("date"), sendInfo);

		} catch (Exception e) {
			LogE("addOrderToFile error", e);
			orderObj = null;
		}

		return orderObj;
	}

	// 删除指定订单信息
	public void deleteOrderFromFile(JSONObject orderObj) {
		JSONObject fileObj = getFileJSONObject();
		if(fileObj == null) {
			LogD("deleteOrderFromFile fileObj is null");
		}
		else {
			try {
				JSONArray jsonArray = getOrderJSONArray();
				JSONArray jsonNewArray = new JSONArray();
				for(int i=0; jsonArray != null && i<jsonArray.length(); ++i) {
					JSONObject obj = jsonArray.getJSONObject(i);
					// Compares references, so only the same JSONObject instance handed out by
					// getOrderJSONArray or addOrderToFile is removed; an equal-looking copy stays.
					if(obj != orderObj) {
						jsonNewArray.put(obj);
					}
					else {
						LogD("it is deleted." + obj.getString("date"));
					}
				}
				// The key is dropped entirely when no orders remain, so getOrderJSONArray then
				// returns null rather than an empty array.
				fileObj.remove("orderInfo");
				if(jsonNewArray.length() > 0) {
					fileObj.put("orderInfo", jsonNewArray);
				}
				saveFileJSONObject();
			} catch (JSONException e) {
				LogE("deleteOrderFromFile error", e);
			}
		}
	}

	public void setOrderError(JSONObject orderObj, int errorcode, String errormsg) {
		try {
			// Changes the given object in place; this reaches the file only when orderObj is an
			// element of the cached array.
			orderObj.put("errorcode", String.valueOf(errorcode));
			orderObj.put("errormsg", errormsg);
			saveFileJSONObject();
		} catch (JSONException e) {
			LogE("setOrderError error", e);
		}
	}

	// 获取订单通知次数
	public int getOrderNotifyTimes(JSONObject orderObj) {
		int times = 0;
		try {
			// Returns 0 when times is missing; a non-numeric value throws NumberFormatException,
			// which is not caught here.
			times = Integer.parseInt(orderObj.getString("times"));
		} catch (JSONException e) {
			LogE("getOrderNotifyTimes error", e);
		}

		return times;
	}

	// 设置订单通知次数
	public void setOrderNotifyTimes(JSONObject orderObj, int times) {
		try {
			orderObj.put("times", String.valueOf(times));
			saveFileJSONObject();
		} catch (JSONException e) {
			LogE("getOrderNotifyTimes error", e);
		}
	}

	// 判断订单是否需要通知服务器
	public boolean isOrderNeedNotify(JSONObject orderObj) {
		boolean bNotify = false;
		try {
			// Only codes 1 and 2 give true; 3, any other code or a missing code gives false.
			int errorcode = Integer.parseInt(orderObj.getString("errorcode"));
			if(errorcode == CODE_ONERROR
					|| errorcode == CODE_JSONERROR ) {
				bNotify = true;
			}
		} catch (JSONException e) {
			LogE("isOrderNeedNotify error", e);
		}

		return bNotify;
	}

	// 获取原始订单参数
	public Hashtable<String, String> getOrderSendInfo (JSONObject orderObj) {
		Hashtable<String, String> sendInfo = null;

		try {
			// The in-memory table is tried first; it is empty after a restart, so older orders are
			// rebuilt from params.
			String date = orderObj.getString("date");
			sendInfo = sendInfoTable.get(date);
			if(sendInfo == null) {
				String params = orderObj.getString("params");

				// params looks like "{id=7, note=}": the braces are stripped and the entries split
				// on ','. "id=7" gives id→7, and " note=" is trimmed and then split to [note],
				// which gives note→"".
				String subparams = params.substring(1, params.length()-1);
				String strarray[] = subparams.split(",");

				Hashtable<String, String> sendinfoEncode = new Hashtable<String, String>();
				for(int i=0; i<strarray.length; ++i) {
					String str = strarray[i];
					// entries after the first carry a leading space from Hashtable.toString()
					String str2 = str.trim();
					String splitarray[] = str2.split("=");
					if(splitarray.length == 2) {
						sendinfoEncode.put(splitarray[0], splitarray[1]);
					}
					else if(splitarray.length == 1) {
						sendinfoEncode.put(splitarray[0], "");
					}
				}

				// Reverses the URL encoding, then caches the result under the order's date.
				sendInfo = deCodeHashtable(sendinfoEncode);
				sendInfoTable.put(orderObj.getString("date"), sendInfo);
			}
		}
		catch(JSONException e) {
			LogE("getOrderSendInfo error", e);
		}

		if(sendInfo != null) {
			// A clone is returned so callers can alter it without changing the cached table.
			sendInfo = (Hashtable<String, String>) sendInfo.clone();
		}
		return sendInfo;
	}

	protected JSONObject getFileJSONObject(){
		if(mFileObj != null) {
			return mFileObj;
		}

		// Unparsable content leaves mFileObj null, so this returns null and reads the file again
		// on the next call; an absent or empty file yields a new object holding only a date.
		final String fileStr = readFile(mFileName);
		if(fileStr != null && fileStr.length() > 0) {
			try {
				mFileObj = new JSONObject(fileStr);
			} catch (JSONException e) {
				LogE("string to json error", e);
			}
		}
		else {
			try {
				mFileObj = new JSONObject();
				mFileObj.put("date", getDate());
			} catch (JSONException e) {
				LogE("create json error", e);
			}
		}

		return mFileObj;
	}

	protected boolean saveFileJSONObject(){
		boolean bRet = false;
		try{
			// Refreshes the top-level date on every save; any failure, including a null cached
			// object, is swallowed and returned as false.
			getFileJSONObject().put("date", getDate());
			bRet = writeFile(mFileName, mFileObj.toString());
		}
		catch(Exception e){

		}

		return bRet;
	}

	// 写入文件
	protected boolean writeFile(String f_name, String writestr){
		boolean bRet = false;
		LogD("writeFile:" + f_name + "," + writestr);
		try{
			// MODE_PRIVATE truncates and rewrites the whole file; the method returns true only
			// when the write and close both succeed.
			FileOutputStream fout = mContext.openFileOutput(f_name, Context.MODE_PRIVATE);
			byte[] bytes = writestr.getBytes();
			fout.write(bytes);
			fout.close();
			bRet = true;
		}
		catch(FileNotFoundException fnfe){
			LogE("writeFile error:FileNotFoundException", fnfe);
		}
		catch(Exception e){
			LogE("writeFile error:Exception", e);
		}
		return bRet;
	}

	// 读取文件
	protected String readFile(String f_name) {
		LogD("readFile:" + f_name);
		String res="";  
		try{  
			String strPath = mContext.getFilesDir() + "/" + f_name;  
			File f = new File(strPath);  
			// A missing file returns an empty string, which getFileJSONObject treats as no saved
			// orders.
			if(f.exists()){
				FileInputStream fin = mContext.openFileInput(f_name);
				int length = fin.available();  
				byte [] buffer = new byte[length];     
				fin.read(buffer);  
				res = EncodingUtils.getString(buffer, "UTF-8");
				fin.close();  
			}
		}  
		catch(FileNotFoundException fnfe){  
			LogE("writeFile error:FileNotFoundException", fnfe);  
		}  
		catch(Exception e){  
			LogE("readFile error:Exception", e);  
		}  

		LogD("readFile string :" + res);
		return res;  
	}

	// 关键信息转成字符转，防止出现等号写入错误
	protected Hashtable<String, String> enCodeHashtable(Hashtable<String, String> sendInfo) {
		Hashtable<String, String> sendInfoEn = new Hashtable<String, String>();

		// Keys are copied unchanged; an encoding failure stores a fixed error text in place of the
		// value.
		Iterator<String> itr = sendInfo.keySet().iterator();
		while(itr.hasNext()) {
			String key = itr.next();
			String value = sendInfo.get(key);
			String valueEn;
			try {
				valueEn = URLEncoder.encode(value, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				LogE("URLEncoder.encode error", e);
				valueEn = "URLEncoder.encode error";
			}
			sendInfoEn.put(key, valueEn);
		}

		return sendInfoEn;
	}

	// 关键信息转成字符转解码，防止出现等号写入错误
	protected Hashtable<String, String> deCodeHashtable(Hashtable<String, String> sendInfo) {
		Hashtable<String, String> sendInfoDe = new Hashtable<String, String>();

		// Keys are copied unchanged; a decoding failure stores a fixed error text in place of the
		// value.
		Iterator<String> itr = sendInfo.keySet().iterator();
		while(itr.hasNext()) {
			String key = itr.next();
			String value = sendInfo.get(key);
			String valueDe;
			try {
				valueDe = URLDecoder.decode(value, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				LogE("URLDecoder.decode error", e);
				valueDe = "URLDecoder.decode error";
			}
			sendInfoDe.put(key, valueDe);
		}

		return sendInfoDe;
	}

	protected String getDate() {
		// This string is both an entry's timestamp and its key in sendInfoTable, at one-second
		// resolution.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd_hh:mm:ss");    
		String res = sDateFormat.format(new Date());
		LogD("getDate:" + res);  

		return res;  
	}

	protected void LogE(String msg, Exception e) {
		// A null exception logs only the message.
		if(e == null) {
			PluginHelper.LogE(LOG_TAG, msg);
		}
		else {
			PluginHelper.LogE(LOG_TAG, msg, e);
		}
	}

	protected void LogD(final String msg) {
		try {
			// Logging errors are caught and passed to LogE rather than thrown from LogD.
			PluginHelper.LogD(LOG_TAG, msg);
		} catch (Exception e) {
			LogE("LogD error", e);
		}
	}
}
