/*
 * Fetches one page of recharge records using request code 209 and returns them as a PagedResult.
 * queryRechargeRecords stores the page number, size, month, context and callback, and creates the
 * listeners. It then encodes PageNo, PageSize and QueryMonth through RequestEncoder and posts the
 * body to the address CommandRegistry gives for that code. ResponseParser reads the reply; result
 * 0 leads to parseRecords. Every failure still returns a PagedResult whose pagination echoes the
 * requested page.
 */
package com.nd.commplatform.account;

import android.content.Context;

import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.entry.NdPagination;
import com.nd.commplatform.entry.NdReChargingRecord;
import com.nd.commplatform.entry.PagedResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RechargeRecordRequest extends BaseRequest
{
    /**
     * Sent in the encoded body header and used to look up the target address.
     */
    private final short requestCode = 209;

    private int pageNo;
    private int pageSize;
    private String queryMonth;

    private NetCallback listener;
    private ResponseParser response;
    /**
     * A raw map keyed by request id; its values are PendingRequest buffers cast on read.
     */
    private HashMap pendingRequests = new HashMap();
    private int requestId;

    private void registerListeners()
    {
        listener = new NetCallback();

        listener.setResponseListener(new NetCallback.OnCompleteListener()
        {
            @Override
            public void onResponse(int inRequestId, int tag)
            {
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
                if (statusCode != 0 && inRequestId == requestId)
                {
                    deliverResult(response, -2, buildPagination());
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

                if (tag != 0)
                {
                    deliverResult(response, -2, buildPagination());
                }
            }
        });
    }

    /**
     * Every result, failures included, gets a fresh PagedResult that carries the requested pageNo
     * and pageSize.
     */
    private PagedResult buildPagination()
    {
        PagedResult page = new PagedResult();

        NdPagination pagination = new NdPagination();

        pagination.setPageIndex(pageNo);
        pagination.setPageSize(pageSize);

        page.setPagination(pagination);

        return page;
    }

    private void handleResponse(int inRequestId)
    {
        // Must be read before cancelRequest removes the entry.
        PendingRequest request = (PendingRequest) this.pendingRequests.get(inRequestId);

        cancelRequest();

        byte[] data = request.getData();

        if (data == null || data.length == 0)
        {
            deliverResult(response, -3, buildPagination());

            return;
        }

        response = new ResponseParser(request.getData());

        // A body the parser rejects reports -3, the same as an empty body, but the new parser is
        // passed to deliverResult.
        if (!response.isValid())
        {
            Logger.error(tag, "Invalid data!", context);

            deliverResult(response, -3, buildPagination());

            return;
        }

        // getSessionId carries the server result code here. Code 0 parses the records, and code 2
        // also clears the SessionState2 active flag and ticket. Any other code is passed to the
        // caller unchanged.
        int code = response.getSessionId();

        switch (code)
        {
        case 0:
            Logger.debug(tag, "success request data!", context);

            parseRecords(code);

            break;
        case 2:
            Logger.error(tag, "this error code is " + code, context);

            SessionState2.sessionActive = false;

            SessionState2.sessionTicket = null;

            deliverResult(response, code, buildPagination());

            break;
        default:
            Logger.error(tag, "this error code is " + code, context);

            deliverResult(response, code, buildPagination());

            break;
        }
    }

    private void cancelRequest()
    {
        try
        {
            NetworkEngine.getInstance().attachHandler(requestId, listener);

            pendingRequests.remove(Integer.valueOf(requestId));
        }
        catch (Exception inErr)
        {
            inErr.printStackTrace();
        }
    }

    private void parseRecords(int code)
    {
        PagedResult pagination = buildPagination();

        String tmpStr = response.getField("TotalCount");
        // A missing TotalCount gives 0; a non-numeric value throws NumberFormatException from
        // here.
        pagination.setPosition(tmpStr == null ? 0 : Integer.parseInt(tmpStr));

        String tmpStrs = response.getField("Data");

        List list = new ArrayList();

        // Data holds records separated by ';', each with the comma fields channel, order id,
        // status and amount. Example: "A,1,ok,12.5;B,2,fail,3" yields two records with amounts
        // 12.5 and 3.0. A missing or blank Data field leaves the list empty.
        if (tmpStrs != null && !tmpStrs.trim().equals("".trim()))
        {
            String[] items = tmpStrs.split(";");

            for (int i = 0; i < items.length; i++)
            {
                NdReChargingRecord record = new NdReChargingRecord();

                // Each item needs at least four fields; fewer throws
                // ArrayIndexOutOfBoundsException, and any extra fields are ignored.
                String[] fields = items[i].split(",");

                record.setChannel(fields[0]);
                record.setOrderId(fields[1]);
                record.setStatus(fields[2]);
                record.setAmount(Double.parseDouble(fields[3]));

                list.add(record);
            }
        }

        pagination.setItems(list);

        deliverResult(response, code, pagination);
    }

    private int sendRequest()
    {
        PendingRequest request = new PendingRequest();

        NetworkEngine engine = NetworkEngine.getInstance();

        String addressName = CommandRegistry.getInstance().getAddressName(requestCode, ServiceType.serviceTokenD);

        // Each send replaces requestId, and the listeners compare against the newest value.
        requestId = engine.sendRequestWithBody(addressName, buildRequestBody(), request, null, listener, context);

        pendingRequests.put(requestId, request);

        return requestId;
    }

    private byte[] buildRequestBody()
    {
        return new RequestEncoder((byte) 0, requestCode, context).buildWithParams(buildParams());
    }

    private HashMap buildParams()
    {
        Logger.debug("TAG", "Set request parameters!", context);

        RequestParams params = new RequestParams();

        params.add("PageNo", String.valueOf(pageNo));
        params.add("PageSize", String.valueOf(pageSize));
        params.add("QueryMonth", queryMonth);

        return params;
    }

    public int queryRechargeRecords(int pageNo, int pageSize, String queryMonth, Context context, ResultCallback resultCallback)
    {
        this.pageNo = pageNo;
        this.pageSize = pageSize;
        this.queryMonth = queryMonth;
        this.context = context;
        this.callback = resultCallback;

        // The listeners must exist before sendRequest hands listener to the engine.
        registerListeners();

        Logger.debug(tag, "begin request data!", context);

        return sendRequest();
    }
}
