/*
 * Submits seven profile values with command 104 on serviceTokenB and reports the outcome both to
 * the callback and to SessionState2.extraParams. submitProfile stores the values, context and
 * callback, registers listeners filtered by requestId, and sends the values as encoded parameters.
 * Every exit path calls saveResultCode before deliverResult, so the mapped code is stored under
 * value1 before the callback runs. On a parsed reply, result 2 clears the session, and a balance
 * field, when present, is saved and delivered as a Double.
 */
package com.nd.commplatform.account;

import android.content.Context;

import com.nd.commplatform.ResultCallback;

import java.util.HashMap;

public class SubmitProfileRequest extends BaseRequest
{
	private NetCallback listener;
	private ResponseParser response;
	private HashMap pendingResults = new HashMap();
	private int requestId;	
	
    /**
     * The seven values are sent in order under the parameter names in buildParameters; value1 is
     * also the key that saveResultCode uses.
     */
    private String value1;
    private String value2;
    private String value3;
    private String value4;
    private String value5;
    private String value6;
    private String value7;
	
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
				if(statusCode != 0 && networkId == requestId)
				{
				    // The -2 outcome is recorded before delivery, so extraParams is updated even
				    // for network failures.
				    saveResultCode(-2);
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
	                saveResultCode(-2);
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
    	// Read before unregisterListener removes the entry from pendingResults.
    	PendingRequest pending = (PendingRequest) pendingResults.get(networkId);
    	unregisterListener();

        if (pending.getData() == null || pending.getData().length == 0)
        {        	
            saveResultCode(-3);
        	deliverResult(response, -3,
					 null);
            return;
        }
        response = new ResponseParser(pending.getData());
        if (!response.isValid())
        {
            Logger.error(tag, "Invalid data!", context);
            saveResultCode(-3);
            deliverResult(response, -3,
					 null);
            return;
        }
        // Unlike the other requests, the result code comes from a named response field, not
        // getSessionId. If that field is missing or blank, -3 is recorded and delivered.
        String RESULT = response.getField(BitmapUtil.decode("AD9A8C8A938BBC909B9A"));
        if(RESULT == null || RESULT.trim().equals("".trim()))
        {
            saveResultCode(-3);
            deliverResult(response, -3,
					 null);
            return;
        }
    	// Example: a field value of "2" gives result code 2, which clears the session below.
    	int resultCode = Integer.valueOf(RESULT);
		switch(resultCode)
		{
		case 0:
	        Logger.debug(tag, "success request data!", context);
			break;
		case 2:
            Logger.error(tag, "this error code is " + resultCode, context);
			SessionState2.sessionActive = false;
			SessionState2.sessionTicket = null;
			break;
		default:
            Logger.error(tag, "this error code is " + resultCode, context);
		}
		
		// Stored for every parsed code, including 0, before any delivery.
		saveResultCode(resultCode);
		String balance = response.getField(BitmapUtil.decode("BD9E939E919C9A"));
		// The raw balance text is stored before parsing. If parsing fails, the callback gets
		// the code with null data, although balanceText has already changed.
		if (balance != null)
		{
        	SessionState2.balanceText = balance;
            try			        
            {
        	    Double value = Double.parseDouble(balance);
                deliverResult(response, resultCode, value);		// return double value instead of string
            }
            catch (NumberFormatException e)
            {
                deliverResult(response, resultCode, null);
            }
        }
        else
        {
            deliverResult(response, resultCode, null);
        }

    }
	
	private int sendRequest()
	{
		PendingRequest loginPending = new PendingRequest();
		NetworkEngine network = NetworkEngine.getInstance();
		CommandRegistry.getInstance();
		String address = CommandRegistry.getAddressName(104, ServiceType.serviceTokenB);
		requestId = network.sendRequestWithBody(address,
				buildRequestBody(), loginPending, null, listener, context);
		pendingResults.put(requestId, loginPending);
		return requestId;
	}
	
	// remembers the mapped result code keyed by the first request value
	private void saveResultCode(int errorCode)
	{
	    // extraParams is created on first use and shared through SessionState2; a repeated value1
	    // overwrites the earlier entry.
	    if(SessionState2.extraParams == null)
	    {
	        SessionState2.extraParams = new HashMap();
	    }
	    
	    // ErrorCodes.map converts the raw code first, and the map holds the string form of the
	    // mapped value.
	    SessionState2.extraParams.put(value1, String.valueOf(ErrorCodes.map(errorCode)));
	}
	
	private byte[] buildRequestBody()
	{
		// 104 matches the command used for the address in sendRequest.
		RequestEncoder encoder = new RequestEncoder((byte) 2, 
				(short) 104, context);
		return encoder.buildWithParams(buildParameters());
	}
	
	private HashMap buildParameters()
	{
		Logger.debug("TAG", "Set request parameters!", context);
		RequestParams params = new RequestParams();
		
        // Parameters are added in order from value1 to value7, each passed to RequestParams as
        // given.
        params.add(BitmapUtil.decode("BC9090B08D9B9A8DAC9A8D969E93"), value1);
        params.add(BitmapUtil.decode("AF8D909B8A9C8BB69B"), value2);
        params.add(BitmapUtil.decode("AF8D909B8A9C8BB19E929A"), value3);
        params.add(BitmapUtil.decode("AF8D909B8A9C8BAF8D969C9A"), value4);
        params.add(BitmapUtil.decode("AF8D909B8A9C8BB08D9896919E93AF8D969C9A"), value5);
        params.add(BitmapUtil.decode("AF8D909B8A9C8BBC908A918B"), value6);
        params.add(BitmapUtil.decode("AF9E86BB9A8C9C8D968F8B969091"), value7);
		
		return params;
	}
	
    /**
     * Overwrites all seven values and the callback on this instance before sending; returns the
     * engine id.
     */
    public int submitProfile(String value1, String value2, String value3, String value4, String value5, String value6, String value7, Context context,
            ResultCallback callback)
    {
        this.value1 = value1;
        this.value2 = value2;
        this.value3 = value3;
        this.value4 = value4;
        this.value5 = value5;
        this.value6 = value6;
        this.value7 = value7;
        this.context = context;
    	this.callback = callback;
    	registerListeners();
        Logger.debug(tag, "begin request data!", context);		
        return sendRequest();
    }	
}
