/*
 * Sends one protocol-100 request through the shared NetworkEngine and reports the outcome through
 * deliverResult, which comes from BaseRequest. startRequest stores the context and callback,
 * builds the NetCallback listeners and then sends. sendRequest keeps the id the engine returns in
 * requestId and stores the PendingRequest in a map under that id. Every listener ignores events
 * whose id differs from requestId, so only the latest send is answered. On completion the response
 * bytes are taken from the map and parsed by ResponseParser: empty or invalid data gives -3, a
 * nonzero status or error gives -2, and otherwise the parsed session code is delivered.
 */
package com.nd.commplatform.account;

import android.content.Context;

import com.nd.commplatform.ResultCallback;

import java.util.HashMap;

public class DataRequest extends BaseRequest
{
    /**
     * Id returned by the engine for the latest send. The listeners compare incoming ids against
     * it, so once a second send on the same object replaces it, events for the first send are
     * dropped.
     */
    private int requestId;
    /**
     * Set only when a response body is parsed. It is also passed along on the -2 and -3 paths,
     * where it may still be null or still hold an earlier response.
     */
    private ResponseParser response;
    private final short protocolCode;
    /**
     * Maps an Integer request id to the PendingRequest given to the engine. getData on that object
     * holds the response body once the request completes.
     */
    private HashMap pendingRequests;
    private NetCallback listener;

    public DataRequest()
    {
        this.pendingRequests = new HashMap();
        this.protocolCode = 100;
    }

    /**
     * Must run before sendRequest, because sendRequest hands this.listener to the engine; a later
     * call replaces the listener.
     */
    private void registerListeners()
    {
        this.listener = new NetCallback();
        this.listener.setResponseListener(new NetCallback.OnCompleteListener()
        {
            @Override
            public void onResponse(int requestId, int statusCode)
            {
                // A stale id returns here, so responses to superseded sends never reach
                // handleResponse.
                if (requestId != DataRequest.this.requestId) {
                    return;
                }
                DataRequest.this.handleResponse(requestId);
            }
        });
        this.listener.setStatusListener(new NetCallback.CodeListener()
        {
            @Override
            public void onStatus(int requestId, int statusCode)
            {
                // Only a nonzero status for the current request is reported, as -2 with no
                // payload; a zero status is ignored and completion is left to onResponse.
                if (statusCode != 0)
                    if (requestId == DataRequest.this.requestId)
                        DataRequest.this.deliverResult(DataRequest.this.response, -2, null);
            }
        });
        this.listener.setErrorListener(new NetCallback.ExceptionListener()
        {
            @Override
            public void onError(int requestId, int errorCode, Exception e)
            {
                // Same id filter as onResponse; an error code of 0 is not reported.
                if (requestId != DataRequest.this.requestId)
                    return;
                if (errorCode != 0)
                    DataRequest.this.deliverResult(DataRequest.this.response, -2, null);
            }
        });
    }

    /**
     * Passes the listener to the engine under the current id and drops the pending entry. Any
     * exception is printed and swallowed, so handleResponse always goes on to check the data.
     */
    private void cancelRequest()
    {
        try
        {
            NetworkEngine.getInstance().attachHandler(this.requestId, this.listener);
            this.pendingRequests.remove(Integer.valueOf(this.requestId));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void handleResponse(int requestId)
    {
        // The entry must be read before cancelRequest removes it from the map; swapping these two
        // lines would leave pending null.
        PendingRequest pending = (PendingRequest)this.pendingRequests.get(Integer.valueOf(requestId));
        cancelRequest();
        // A null or zero-length body is reported as -3 without being parsed, so this.response
        // keeps its previous value.
        if ((pending.getData() == null) || (pending.getData().length == 0))
        {
            deliverResult(this.response, -3, null);
            return;
        }
        this.response = new ResponseParser(pending.getData());
        if (!this.response.isValid())
        {
            Logger.error(this.tag, "Invalid data!", this.context);
            deliverResult(this.response, -3, null);
            return;
        }
        // The session code from the parsed response only chooses the log line, except that code 2
        // also clears SessionState2's active flag and ticket. Every code, including 0 and 2, is
        // then delivered unchanged as the result code.
        int sessionCode = this.response.getSessionId();
        switch (sessionCode)
        {
            case 2:
                Logger.error(this.tag, "this error code is " + sessionCode, this.context);
                SessionState2.sessionActive = false;
                SessionState2.sessionTicket = null;
                break;
            case 0:
                Logger.info(this.tag, "success request data!", this.context);
                break;
            default:
                Logger.error(this.tag, "this error code is " + sessionCode, this.context);
        }
        deliverResult(this.response, sessionCode, null);
    }

    private int sendRequest()
    {
        PendingRequest req = new PendingRequest();
        NetworkEngine engine = NetworkEngine.getInstance();
        // Looks up the address for command 100 under serviceTokenB in the CommandRegistry
        // singleton.
        String address = CommandRegistry.getInstance().getAddressName(100, ServiceType.serviceTokenB);
        byte[] body = buildRequestBody();
        // The engine fills req with the response. The id is stored before the map entry is added,
        // so the listeners and handleResponse can match it.
        this.requestId = engine.sendRequestWithBody(address, body, req, null, this.listener, this.context);
        this.pendingRequests.put(Integer.valueOf(this.requestId), req);
        return this.requestId;
    }

    private byte[] buildRequestBody()
    {
        // Header built from byte 0, short 100 and the context; buildPacket yields the bytes that
        // are sent.
        RequestEncoder encoder = new RequestEncoder((byte)0, (short)100, this.context);
        return encoder.buildPacket();
    }

    /**
     * Returns the engine's request id. Calling this again on the same instance replaces the
     * callback, listener and requestId.
     */
    public int startRequest(Context ctx, ResultCallback listener)
    {
        this.context = ctx;
        this.callback = listener;
        registerListeners();
        Logger.info(this.tag, "begin request data!", ctx);
        return sendRequest();
    }
}
