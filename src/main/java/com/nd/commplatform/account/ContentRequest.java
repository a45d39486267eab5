/*
 * Sends a one-shot request for a path under ServiceType.serviceBaseUrl and returns the reply body
 * as a UTF-8 string through deliverResult. fetchContent stores the context, path and callback,
 * builds the NetCallback listeners, and then calls sendRequest, which records a PendingRequest
 * under the id the engine issues. The listeners answer only for that id. On completion,
 * handleResponse looks up the buffered request, drops it through cancelRequest and decodes its
 * bytes.
 */
package com.nd.commplatform.account;

import android.content.Context;

import com.nd.commplatform.ResultCallback;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class ContentRequest extends BaseRequest
{
    private NetCallback listener;
    private ResponseParser response;
    /**
     * Maps a request id to the buffer the engine fills; only the entry for the current requestId
     * is ever added or read here.
     */
    private HashMap<Integer, PendingRequest> pendingRequests = new HashMap<Integer, PendingRequest>();
    private int requestId;
    private String path;
    private Context context2;

    private void registerListeners()
    {
        listener = new NetCallback();

        listener.setResponseListener(new NetCallback.OnCompleteListener()
        {
            @Override
            public void onResponse(int inRequestId, int tag)
            {
                // Callbacks that carry any other id are ignored, so only the request this instance
                // started last is answered.
                if (inRequestId == requestId)
                {
                    handleResponse(inRequestId);
                }
            }
        });
        listener.setStatusListener(new NetCallback.CodeListener()
        {
            @Override
            public void onStatus(int inRequestId, int statusCode)
            {
                // Any non-zero status for the current request ends it with code -2 and null data.
                if (statusCode != 0 && inRequestId == requestId)
                {
                    deliverResult(response, -2, null);
                }
            }
        });
        listener.setErrorListener(new NetCallback.ExceptionListener()
        {
            @Override
            public void onError(int inRequestId, int tag, Exception inErr)
            {
                if (inRequestId != requestId)
                    return;

                // An error with tag 0 is ignored here; any other tag ends the request with -2 and
                // null data.
                if (tag != 0)
                {
                    deliverResult(response, -2, null);
                }
            }
        });
    }

    private void cancelRequest()
    {
        try
        {
            // This runs before the map removal; if it throws, the entry stays in pendingRequests
            // and the stack trace is only printed.
            NetworkEngine.getInstance().attachHandler(requestId, listener);

            pendingRequests.remove(Integer.valueOf(requestId));
        }
        catch (Exception inErr)
        {
            inErr.printStackTrace();
        }
    }

    private void handleResponse(int inRequestId)
    {
        // The buffer must be read before cancelRequest, because that call removes it from
        // pendingRequests.
        PendingRequest request = (PendingRequest) this.pendingRequests.get(inRequestId);

        cancelRequest();

        byte[] data = request.getData();

        // A null or zero-length body gives -3. Any bytes at all reach the decode below and give
        // code 0, because Java's String decoding replaces malformed UTF-8 instead of failing.
        if (data == null || data.length == 0)
        {
            deliverResult(response, -3, null);

            return;
        }

        try
        {
            String result = new String(request.getData(), "utf-8");

            deliverResult(response, 0, result);
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
    }

    private int sendRequest()
    {
        PendingRequest request = new PendingRequest();

        StringBuilder sb = new StringBuilder(String.valueOf(ServiceType.serviceBaseUrl));
        sb.append(this.path);

        NetworkEngine engine = NetworkEngine.getInstance();

        // Each send overwrites requestId, so the listeners accept only the newest id.
        requestId = engine.sendRequest(sb.toString(), request, null, listener, context2);
        pendingRequests.put(requestId, request);

        return requestId;
    }

    public int fetchContent(Context context, String path, ResultCallback callback)
    {
        this.context2 = context;
        this.path = path;
        this.callback = callback;

        // The listeners must exist before sendRequest, which passes listener to the engine.
        registerListeners();

        Logger.debug(tag, "begin request data!", context);

        return sendRequest();
    }
}
