/*
 * Acts as a channel adapter that logs in with fixed values and serves two extendFunc calls,
 * wbaLoadSchema and wbaTrackEvent. wbaLoadSchema stores the call's JSON in schemaMap under its
 * eventName. wbaTrackEvent looks up that entry, so a schema must be loaded before events of that
 * name can be sent. It fills an Avro GenericRecord from eventParams, checks it against the schema,
 * and encodes it to Avro binary. postMultipartMixed then POSTs it on a new thread as a body
 * holding the 8-byte fingerprint followed by the Avro bytes.
 */
package com.netease.ntunisdk;

import android.content.Context;
import android.net.Uri;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericData;
import org.apache.avro.generic.GenericRecord;
import org.apache.avro.io.BinaryEncoder;
import org.apache.avro.io.EncoderFactory;
import org.apache.avro.specific.SpecificDatumWriter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SdkAvro extends SdkBase {
	
	private static final String TAG = "UniSDK ngwba";
	private static int CONNECTION_TIMEOUT = 5000;  
	private static int SO_TIMEOUT = 10000; 
	/**
	 * Keyed by eventName and holding the whole wbaLoadSchema JSON, from which wbaTrackEvent reads
	 * "fingerprint" and "schema". Loading the same name again replaces the entry, and a call
	 * without eventName is stored under "". Only extendFunc's calling thread reads or writes it;
	 * the sending thread never touches it.
	 */
	private Map<String, JSONObject> schemaMap = new HashMap<String, JSONObject>();
	private static final String SDK_VERSION = "1.8.0";
	public SdkAvro(Context context) {
		super(context);
		setPropInt("INNER_MODE_NO_PAY", 1);
		setPropInt("INNER_MODE_SECOND_CHANNEL", 1);
	}

	@Override
	public void init(OnFinishInitListener initListner) {
		initListner.finishInit(0);
	}

	@Override
	public String getChannel() {
		return "ngwba";
	}
	
  	@Override
  	public String getSDKVersion() {
  		return SDK_VERSION;
  	}
  	@Override
  	protected String getUniSDKVersion() {
  		return SDK_VERSION;
  	}

	@Override
	public void login() {
		// Fixed UIN and SESSION values plus LOGIN_STAT 1 are set before loginDone(0), so once
		// login has run getLoginSession and getLoginUid return these constants.
		setPropStr("UIN", "NgwbaUid");
		setPropStr("SESSION", "NgwbaSession");
		setPropInt("LOGIN_STAT", 1);
		loginDone(0);
	}

	@Override
	public String getLoginSession() {
		if (hasLogin())
		{
			return getPropStr("SESSION");
		}
		else
		{
			return "not_login";
		}
	}
	
	@Override
	public String getLoginUid() {
		if (hasLogin())
		{
			return getPropStr("UIN");
		}
		else
		{
			return "";
		}
	}
	
	@Override
	public void checkOrder(OrderInfo order) {
	}

	@Override
	public void logout() {
	}

	@Override
	public void openManager() {
	}
	
	@Override
	public void upLoadUserInfo() {	
	}
	
	@Override
    public void extendFunc(String json) {
        UniSdkUtils.d(TAG, "json=" + json);
        try {
  	      JSONObject paramJson = new JSONObject(json);
  	      // methodId is compared case-insensitively, so "WBATRACKEVENT" also matches; any other
  	      // methodId is ignored without a log.
  	      String methodId = paramJson.optString("methodId");
  	      if ("wbaTrackEvent".equalsIgnoreCase(methodId)) { //输入3个参数，eventName，uid，eventParams
  	    	 String eventName = paramJson.optString("eventName");
  	    	 String uid = paramJson.optString("uid");
  	    	 JSONObject eventParamsJ = paramJson.optJSONObject("eventParams");
  	    	 if (eventParamsJ == null) { // without eventParams every param is absent
  	    		 eventParamsJ = new JSONObject();
  	    	 }
  	    	 wbaTrackEvent(eventName, uid, eventParamsJ);
  	      } else if ("wbaLoadSchema".equalsIgnoreCase(methodId)) {//输入2个参数，eventName和schemaObj
  	    	 String eventName = paramJson.optString("eventName");
  	    	 schemaMap.put(eventName, paramJson);
  	      }
        } catch (JSONException e) {
        	UniSdkUtils.d(TAG, "extendFunc json parse error");
			e.printStackTrace();
		} catch (NumberFormatException e) {
			UniSdkUtils.d(TAG, "extendFunc fingerprint is not a number");
			e.printStackTrace();
		}
    }

  	private void wbaTrackEvent(String eventName, String uid, JSONObject eventParamsJ) {
  		
		// Without a loaded schema the event is only logged and nothing is sent.
		if(!schemaMap.containsKey(eventName))  {
			UniSdkUtils.d(TAG, eventName + "对应的schema不存在");
		} else {
			JSONObject schemaObj = schemaMap.get(eventName);
			// "fingerprint" must hold a decimal long as a string. An empty or non-numeric value
			// throws NumberFormatException, which extendFunc catches, and the event is dropped.
			long fingerprint = Long.valueOf(schemaObj.optString("fingerprint"));
			// Schema.Parser takes text, so the schema object is turned back into a string; the
			// same object also supplies the field list read below.
			String cgsSchema = schemaObj.optJSONObject("schema").toString();
			UniSdkUtils.d(TAG, "fingerprint=" + fingerprint + "\ncgsSchema=" + cgsSchema);
			Schema schema = new Schema.Parser().parse(cgsSchema);
			GenericRecord cgs = new GenericData.Record(schema);
			
			String eventUrl = SdkMgr.getInst().getPropStr("WBA_EVENT_URL", "https://dev-event.tracking.example/tomjerry/v1/event");
			// Uri.encode escapes the uid for the query string, so a uid of "a b" is sent as
			// "a%20b". The base URL comes from the WBA_EVENT_URL property, with a built-in
			// default.
			String url = eventUrl + "?platform=ANDROID&uid=" + Uri.encode(uid);
			UniSdkUtils.d(TAG, "url = " + url);
			
			SpecificDatumWriter<GenericRecord> writer = new SpecificDatumWriter<GenericRecord>(schema);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// The encoder writes into baos, but Avro's binary encoder buffers, so baos stays empty
			// until encoder.flush() runs.
			BinaryEncoder encoder = EncoderFactory.get().binaryEncoder(baos, null);
			
			try {
				JSONArray fieldsJArr = schemaObj.optJSONObject("schema").getJSONArray("fields");
				//eventParams较为简单，直接从JSONObject取出
				for (int i=0; i<fieldsJArr.length(); i++) {
					// Only the six primitive type names are filled; fields of any other type,
					// including unions given as arrays, are left unset, and an event whose
					// schema needs a value there is dropped. Absent params become 0, 0L, NaN,
					// false or "".
					JSONObject fieldJ = fieldsJArr.optJSONObject(i);
					String name = fieldJ.optString("name");
					String type = fieldJ.optString("type");
					if ("int".equalsIgnoreCase(type)){
						cgs.put(name, Integer.valueOf(eventParamsJ.optInt(name)));
					}else if ("long".equalsIgnoreCase(type)) {
						cgs.put(name, Long.valueOf(eventParamsJ.optLong(name)));
					} else if ("float".equalsIgnoreCase(type)) {
						cgs.put(name, Float.valueOf((float) eventParamsJ.optDouble(name)));
					} else if ("double".equalsIgnoreCase(type)) {
						cgs.put(name, Double.valueOf(eventParamsJ.optDouble(name)));
					} else if ("boolean".equalsIgnoreCase(type)) {
						cgs.put(name, Boolean.valueOf(eventParamsJ.optBoolean(name)));
					}else if ("string".equalsIgnoreCase(type)){
						cgs.put(name, eventParamsJ.optString(name));
					}
				}
				// Validation runs before any byte is written, so a record that fails it produces
				// no request at all.
				if (!GenericData.get().validate(schema, cgs)) {
					UniSdkUtils.d(TAG, eventName + " eventParams do not fill the schema");
					return;
				}
				writer.write(cgs, encoder);
				// Without this flush the buffered Avro bytes would be missing from
				// baos.toByteArray() below.
				encoder.flush();
				baos.flush();
				// Sending is asynchronous: this returns as soon as the thread starts, and the
				// result is only logged there.
				postMultipartMixed(url, baos.toByteArray(), fingerprint);// 发后台
				baos.close();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
	}
  	
  	/**
  	 * Concatenates bt1 followed by bt2, so a 3-byte and a 5-byte array give an 8-byte array with
  	 * bt1 at indices 0 to 2.
  	 */
  	private byte[] byteMerger(byte[] bt1, byte[] bt2){ 
  		byte[] bt3 = new byte[bt1.length+bt2.length]; 
  		System.arraycopy(bt1, 0, bt3, 0, bt1.length); 
  		System.arraycopy(bt2, 0, bt3, bt1.length, bt2.length); 
  		return bt3; 
	}
  	
  	/**
  	 * ByteBuffer is big-endian by default, so 1L becomes seven 0x00 bytes followed by 0x01.
  	 */
  	private byte[] longToBytes(long x) {
	    ByteBuffer buffer = ByteBuffer.allocate(8);
	    buffer.putLong(x);
	    return buffer.array();
  	}
  	
  	public void postMultipartMixed(final String url, final byte[] avroBytes, final long fingerprint) {  		
  		// Each call starts its own thread; failures are only printed, and nothing is reported back
  		// to the caller.
  		new Thread(new Runnable() {
  			
  	    	@Override
  	    	public void run() {
  	    		HttpURLConnection httpConn = null;
  	    		try {
  	    			// The body is the start boundary, then the 8 fingerprint bytes, then the Avro
  	    			// bytes, then the closing boundary. The boundary text must match the boundary
  	    			// parameter of the Content-type header set below.
  	    			byte[]  startBoundaryBytes = "\r\n--abcdefghijklmn\r\n\r\n".getBytes();
  	    			byte[]  fgBytes = longToBytes(fingerprint);
  	    			byte[]  endBoundaryBytes = "\r\n--abcdefghijklmn--\r\n".getBytes();
  	    			byte[]  bodyBytes = byteMerger(startBoundaryBytes, byteMerger(fgBytes, avroBytes));
  	    			bodyBytes = byteMerger(bodyBytes, endBoundaryBytes);//total body
  	    		
  	                httpConn = (HttpURLConnection) new URL(url).openConnection();
  	                httpConn.setDoOutput(true);
  	                httpConn.setUseCaches(false);
  	                // The connect timeout is 5000 ms and the read timeout is 10000 ms.
  	                httpConn.setConnectTimeout(CONNECTION_TIMEOUT);  
  	                httpConn.setReadTimeout(SO_TIMEOUT);
  	                
  	                httpConn.setRequestMethod("POST");  
  	                httpConn.setRequestProperty("Content-type", "multipart/mixed;boundary=abcdefghijklmn");  
  	                httpConn.setRequestProperty("X-Swarm-Ticket", "swarm_token");
  	                
  	                httpConn.connect();  
  	                
  	    			OutputStream out = httpConn.getOutputStream();
  	    			out.write(bodyBytes);
  	    			out.flush();
  	    			out.close();
  	    			
  	    			// For an HTTP error status, getInputStream throws an IOException, which the
  	    			// catch below prints. A successful response body is only logged.
  	    			InputStream responseIs = httpConn.getInputStream();
  	    			byte[] b = readAll(responseIs);
  					String strResponse = new String(b, "UTF-8");
  					UniSdkUtils.d(TAG, "response result=" + strResponse);
  					responseIs.close();
  	    		
  	    		} catch (Exception e) {
  	    			e.printStackTrace();
  	    		} finally {
  	              	// Runs on both success and failure, releasing the connection however the
  	              	// request ended.
  	              	if(httpConn != null){
  	              		httpConn.disconnect();
  	              	}
  	    		}
  	    	}
  	    }).start();
	}

	/**
	 * Reads the stream to its end in 16384-byte chunks. If an IOException occurs, it returns the
	 * bytes read up to that point instead of throwing.
	 */
	public byte[] readAll(InputStream is) {
		ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
		byte[] buffer = new byte[16384];
		int nRead;
		try {
			while ((nRead = is.read(buffer, 0, buffer.length)) != -1) {
				bytestream.write(buffer, 0, nRead);
			}
			bytestream.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bytestream.toByteArray();
	}  	
}
