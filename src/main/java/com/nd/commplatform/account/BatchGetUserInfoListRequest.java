/*
 * Sends one batch lookup of user profiles for a list of uins and turns the reply into a list of
 * NdUserInfo for the callback. requestUserInfoList stores the uins, the three flags, the context
 * and the callback. registerListeners then builds a NetCallback, and sendRequest posts the encoded
 * body and records the returned id in pendingResults. The listeners act only on that id: a status
 * or error with a nonzero code delivers -2, while a completed reply goes through handleResponse.
 * handleResponse checks the data, reads the result code and, on 0, has parseUserList build and
 * deliver the list.
 */
package com.nd.commplatform.account;

import android.content.Context;
import android.util.Log;

import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.entry.Gender;
import com.nd.commplatform.entry.NdUserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BatchGetUserInfoListRequest extends BaseRequest
{
	private NetCallback listener;
	private ResponseParser response;
	/**
	 * Command 20 is used both for the service address in sendRequest and for the encoder header in
	 * buildRequestBody, so the two always agree.
	 */
	private final short commandCode = 20;
	/**
	 * Maps the boxed request id to the PendingRequest that the engine fills with reply bytes; an
	 * entry lives from sendRequest until unregisterListener removes it.
	 */
	private HashMap pendingResults = new HashMap();
	/**
	 * Holds the id the engine returned for the latest send; every listener compares incoming
	 * network ids against it, so replies for other ids are ignored.
	 */
	private int requestId;	
	private List uinList;
	/**
	 * The three flags default to true, but requestUserInfoList overwrites them before every send;
	 * buildParameters turns each one into "1" or "0".
	 */
	private boolean getBaseInfo = true;
	private boolean getPoint = true;
	private boolean getEmotion = true;
	
	/**
	 * Must run before sendRequest, because the listener it creates is handed to the engine
	 * together with the request.
	 */
	private void registerListeners()
	{
		listener = new NetCallback();
		listener.setResponseListener(new NetCallback.OnCompleteListener()
		{
			@Override
			public void onResponse(int networkId, int commandId)
			{
				if(networkId == requestId)
				{
					handleResponse(networkId);
				}
			}
		});

		listener.setStatusListener(new NetCallback.CodeListener()
		{
			@Override
			public void onStatus(int networkId, int statusCode)
			{
				// Any nonzero status for this request ends it with -2 and no data; response still
				// holds whatever an earlier reply left, or null on the first request.
				if(statusCode != 0 && networkId == requestId)
				{
					deliverResult(response, -2, null);
				}
			}
		});

		listener.setErrorListener(new NetCallback.ExceptionListener()
		{
			@Override
			public void onError(int networkId, int statusCode, Exception ex)
			{
				if(networkId == requestId && statusCode != 0)
				{
					deliverResult(response, -2, null);
				}
			}
		});
	}

	/**
	 * Runs at the start of handleResponse; any exception is printed and swallowed, so the reply is
	 * still processed.
	 */
	private void unregisterListener()
	{
		try
		{
			NetworkEngine.getInstance().attachHandler(requestId, listener);
			pendingResults.remove(Integer.valueOf(requestId));
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
    private void handleResponse(int networkId)
    {
    	// networkId autoboxes to Integer, matching the key put in by sendRequest; the local
    	// variable keeps the PendingRequest after unregisterListener removes the map entry.
    	PendingRequest pending = (PendingRequest) pendingResults.get(networkId);
    	unregisterListener();

        // Missing or empty reply bytes end the request with -3 before any parsing.
        if (pending.getData() == null || pending.getData().length == 0)
        {        	
        	deliverResult(response, -3, null);
            return;
        }
        response = new ResponseParser(pending.getData());
        if (!response.isValid())
        {
            Logger.error(tag, "Invalid data!", context);
            deliverResult(response, -3, null);
            return;
        }

    	// The result code comes from getSessionId; only 0 leads to parsing, and every other value
    	// is delivered with null data.
    	final int resultCode = response.getSessionId();
		switch(resultCode)
		{
		case 0:
			Logger.debug(tag, "success request data!", context);
			parseUserList(resultCode);
			break;
		// Result 2 here only logs and delivers, leaving SessionState2 untouched.
		case 2:
        	Log.d("BatchGetUserInfoListact","true");
            Logger.error(tag, "this error code is " + resultCode, context);
			deliverResult(response, resultCode, null);
			break;
		default:
            Logger.error(tag, "this error code is " + resultCode, context);
			deliverResult(response, resultCode, null);
		}
    }
	
	private int sendRequest()
	{
		PendingRequest postPending = new PendingRequest();
		NetworkEngine network = NetworkEngine.getInstance();
		CommandRegistry.getInstance();
		String address = CommandRegistry.getAddressName(commandCode, ServiceType.serviceTokenA);
		// The id from the engine is stored first, then used as the pendingResults key and returned
		// to the caller, who can match it to later callbacks.
		requestId = network.sendRequestWithBody(address,
				buildRequestBody(), postPending, null, listener, context);
		pendingResults.put(requestId, postPending);
		return requestId;
	}
	
	/**
	 * Builds one NdUserInfo per entry of the UserList array; a missing or empty array delivers an
	 * empty list, not null. ret is always 0, since only the success branch calls this method.
	 */
	private void parseUserList(int ret)
	{
	    List pResult = new ArrayList();
	    JSONArray aJsonArray = response.getArray("UserList");
	    if (aJsonArray != null)
        {
            int pSize = aJsonArray.length();
            if(pSize > 0)
            {
                for(int i = 0; i < pSize; i++)
                {
                    // A JSONException on one entry is printed and that entry is skipped, so the
                    // delivered list can be shorter than the array.
                    try {
                        JSONObject json = aJsonArray.getJSONObject(i);
                        NdUserInfo aInfo = new NdUserInfo();
                        if(json.has("Uin")){
                            aInfo.setUserName(json.getString("Uin"));
                        }
                        else{
                            // fall back to the requested uin at the same position
                            aInfo.setUserName((String)uinList.get(i));
                        }
                        if(json.has("NickName")){
                            aInfo.setNickName(json.getString("NickName"));
                        }
                        if(json.has("BornYear")){
                            aInfo.setEmail(json.getString("BornYear"));
                        }
                        if(json.has("BornMonth")){
                            aInfo.setPhone(json.getString("BornMonth"));
                        }
                        if(json.has("BornDay")){
                            aInfo.setRealName(json.getString("BornDay"));
                        }
                        // Sex "1" becomes Male, "2" becomes Female, and any other text stays
                        // Gender.NULL; the value is stored through setBirthday.
                        if(json.has("Sex")){
                            String gender = json.getString("Sex");
                            Gender Birthday = Gender.NULL;
                            if (gender != null)
                            {
                                if(gender.equals("1"))
                                {
                                    Birthday = Gender.Male;
                                }
                                else if(gender.equals("2"))
                                {
                                    Birthday = Gender.Female;
                                }
                            }
                            aInfo.setBirthday(Birthday);
                        }
                        if(json.has("Province"))
                            aInfo.setAvatarId(json.getString("Province"));
                        if(json.has("City")){
                            aInfo.setRegionCode(json.getString("City"));
                        }
                        if(json.has("TrueName")){
                            aInfo.setSignature(json.getString("TrueName"));
                        }
                        if(json.has("Point")){
                            aInfo.setIdNumber(json.getString("Point"));
                        }
                        if(json.has("Emotion")){
                            aInfo.setVerifyToken(json.getString("Emotion"));
                        }
                        if(json.has("CheckSum")){
                            aInfo.setCity(json.getString("CheckSum"));
                        }
                        pResult.add(aInfo);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
		// Delivered once, after all entries are processed, with the original result code.
		deliverResult(response, ret, pResult);
	}

	private byte[] buildRequestBody()
	{
		RequestEncoder encoder = new RequestEncoder((byte) 0, 
				commandCode, context);
		return encoder.buildWithParams(buildParameters());
	}
	
	/**
	 * Example: a uinList of ["a","b"] is joined as "a,b" after the trailing comma is dropped; a
	 * null or empty list sends UinList as an empty string.
	 */
	private HashMap buildParameters()
	{
		Logger.debug("TAG", "Set request parameters!", context);
		RequestParams params = new RequestParams();
		String aUinList = "".trim();
		if(uinList != null)
		{
			StringBuffer aSb = new StringBuffer("".trim());
			Iterator iter = uinList.iterator();
			while(iter.hasNext())
			{
				String pValue = (String)iter.next();
				aSb.append(pValue);
				aSb.append(",");
			}
			
			// drop the trailing separator
			if(aSb.length() > 0)
			{
				aUinList = aSb.substring(0, aSb.length() - 1);
			}
		}
		params.add("UinList", aUinList);
        // Each flag maps to "1" for true and "0" for false; for example, getPoint false sends
        // GetPoint=0.
        String getBaseInfoStr = "";
        if (getBaseInfo == true)
        {
            getBaseInfoStr = "1";
        }
        else
        {
            getBaseInfoStr = "0";
        }
        params.add("GetBaseInfo", getBaseInfoStr);
        
        String getPointStr = "";
        if (getPoint == true)
        {
            getPointStr = "1";
        }
        else
        {
            getPointStr = "0";
        }
        params.add("GetPoint", getPointStr);
        
        String getEmotionStr = "";
        if (getEmotion == true)
        {
            getEmotionStr = "1";
        }
        else
        {
            getEmotionStr = "0";
        }
        params.add("GetEmotion", getEmotionStr);
		return params;
	}
	
	/**
	 * Overwrites every per-request field on this instance, so one object carries one request at a
	 * time; returns the engine's request id.
	 */
	public int requestUserInfoList(List uinList, boolean getBaseInfo, boolean getPoint, boolean getEmotion, Context context, ResultCallback callback)
	{	
		this.uinList = uinList;
		this.getBaseInfo = getBaseInfo;
		this.getPoint = getPoint;
		this.getEmotion = getEmotion;
		this.context = context;
		this.callback = callback;
		registerListeners();
		Logger.debug(tag, "begin request data!", context);
		return sendRequest();
	}
}
