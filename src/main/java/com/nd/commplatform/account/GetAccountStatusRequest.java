/*
 * Asks the server for the current account status with command 40 and reports only the result code
 * to the callback. requestAccountStatus stores the context and callback, registers listeners
 * filtered by the request id, and sends a packet with no parameters. A completed reply is checked
 * for data and validity, and its result code is then delivered with null data; result 2 also ends
 * the local session in SessionState2.
 */
package com.nd.commplatform.account;

import android.content.Context;

import com.nd.commplatform.ResultCallback;

import java.util.HashMap;

public class GetAccountStatusRequest extends BaseRequest
{
	private NetCallback listener;
	private ResponseParser response;
	/**
	 * Used both for the address lookup and for the encoder header.
	 */
	private final short commandCode = 40;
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
				// A nonzero status or an error for this request delivers -2 with no data.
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
    	// The pending entry is read before unregisterListener removes it from the map.
    	PendingRequest pending = (PendingRequest) pendingResults.get(networkId);
    	unregisterListener();

        // Empty reply data delivers -3 and stops, as does invalid data just below.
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

    	final int resultCode = response.getSessionId();
		switch(resultCode)
		{
		case 0:
	        Logger.debug(tag, "success request data!", context);
			break;
		// Result 2 resets sessionActive and clears sessionTicket, as in the other requests.
		case 2:
            Logger.error(tag, "this error code is " + resultCode, context);
			SessionState2.sessionActive = false;
			SessionState2.sessionTicket = null;
			break;
		default:
            Logger.error(tag, "this error code is " + resultCode, context);
		}
		// Every parsed reply, including result 0, reaches this single delivery with null data.
		deliverResult(response, resultCode, null);
    }
	
	private int sendRequest()
	{
		PendingRequest loginPending = new PendingRequest();
		NetworkEngine network = NetworkEngine.getInstance();
		CommandRegistry.getInstance();
		String address = CommandRegistry.getAddressName(commandCode, ServiceType.serviceTokenA);
		requestId = network.sendRequestWithBody(address,
				buildRequestBody(), loginPending, null, listener, context);
		pendingResults.put(requestId, loginPending);
		return requestId;
	}
	
    private byte[] buildRequestBody()
    {
        RequestEncoder encoder = new RequestEncoder((byte) 0, 
        		commandCode, context);
        // buildPacket carries no request parameters; the command alone selects the query.
        return encoder.buildPacket();
    }
    
    /**
     * registerListeners runs first because sendRequest passes the listener to the engine; returns
     * the engine id.
     */
    public int requestAccountStatus(Context context, ResultCallback callback)
    {
    	this.context = context;
		this.callback = callback;
    	registerListeners();
        Logger.debug(tag, "begin request data!", context);		
        return sendRequest();
    }	
}
