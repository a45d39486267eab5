/*
 * Fetches phone-binding details with command 7, records them in SessionState2 and delivers the
 * user name on success. requestPhoneInfo stores the context and callback, registers listeners
 * filtered by the request id, and sends a packet with no parameters. handleResponse rejects empty
 * or invalid data with -3, then switches on the result code. Result 0 goes to parsePhoneInfo,
 * result 2 clears the session, and every code other than 0 is delivered with null data.
 */
package com.nd.commplatform.account;

import android.content.Context;

import com.nd.commplatform.ResultCallback;

import java.util.HashMap;

public class GetPhoneInfoRequest extends BaseRequest
{
	private NetCallback listener;
	private ResponseParser response;
	/**
	 * Shared by the address lookup and the encoder header.
	 */
	private final short commandCode = 7;
	private HashMap pendingResults = new HashMap();
	private int requestId;	
		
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
				// A status or error report with a nonzero code for this request delivers -2.
				if(statusCode != 0 && networkId == requestId)
				{
					deliverResult(response, -2,
							 null);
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
					deliverResult(response, -2,
							 null);
				}
			}
		});
	}
	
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
        // Fetched before unregisterListener removes the entry from pendingResults.
        PendingRequest pending = (PendingRequest) pendingResults.get(networkId);
        unregisterListener();

        if (pending.getData() == null || pending.getData().length == 0)
        {
            deliverResult(response, -3,
                     null);
            return;
        }
        response = new ResponseParser(pending.getData());
        if (!response.isValid())
        {
            Logger.error(tag, "Invalid data!", context);
            deliverResult(response, -3,
                     null);
            return;
        }

        // The result code is read through getSessionId, as in the other requests.
        final int resultCode = response.getSessionId();
        
        switch(resultCode)
        {
        case 0:
            Logger.debug(tag, "success request data!", context);
            parsePhoneInfo(resultCode);
            break;
        // Result 2 resets sessionActive and clears sessionTicket, then delivers null data.
        case 2:
            Logger.error(tag, "this error code is " + resultCode, context);
            SessionState2.sessionActive = false;
            SessionState2.sessionTicket = null;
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
		requestId = network.sendRequestWithBody(address,
				buildRequestBody(), postPending, null, listener, context);
		pendingResults.put(requestId, postPending);
		return requestId;
	}
	
	/**
	 * retCode is always 0, since only the success branch calls this method.
	 */
	private void parsePhoneInfo(int retCode)
	{
	    String pHasPhoneNum = response.getField("HasPhoneNum");
	    // A non-blank HasPhoneNum is parsed as an integer into loginType, so "1" gives 1; a
	    // missing or blank field gives 0.
	    if (pHasPhoneNum != null
	            && !pHasPhoneNum.trim().equals("".trim()))
	    {
	        SessionState2.loginType = Integer.valueOf(pHasPhoneNum);
	    }
	    else
	    {
	        SessionState2.loginType = 0;
	    }
	    String pUserName = response.getField("UserName");
		String pSMSNum = response.getField("SmsServerPhoneNum");
		// smsServerNumber changes only when SmsServerPhoneNum is non-blank. Otherwise the earlier value is
		// kept.
		if (pSMSNum != null
		        && !pSMSNum.trim().equals("".trim()))
		{
		    SessionState2.smsServerNumber = pSMSNum;
		}
		// The callback receives the UserName field, which is null when getField finds nothing.
		deliverResult(response, retCode, pUserName);
	}

	private byte[] buildRequestBody()
	{
		RequestEncoder encoder = new RequestEncoder((byte) 0, 
				commandCode, context);
		return encoder.buildPacket();
	}
	
	/**
	 * Listeners are registered before the send, because sendRequest hands the listener to the
	 * engine.
	 */
	public int requestPhoneInfo(Context context, ResultCallback callback)
	{	
		this.context = context;
		this.callback = callback;
		registerListeners();
		Logger.debug(tag, "begin request data!", context);
		return sendRequest();
	}
}
