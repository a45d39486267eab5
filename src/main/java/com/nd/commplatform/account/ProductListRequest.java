/*
 * Fetches a page of products with command 603 and returns them as a PagedResult that carries the
 * caller's pagination, the parsed items and the server's total count. requestProductList stores
 * the filters and pagination, creates the listener and sends a body built from them. The returned
 * id keys pendingRequests and gates every listener callback. Completed responses are checked for
 * data and validity, server code 2 clears the shared session state, and code 0 parses the
 * ProductList array item by item. Transport status or error codes reach the callback as -2, and
 * missing or invalid data as -3.
 */
package com.nd.commplatform.account;

import android.content.Context;

import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.entry.NdFeeInfo;
import com.nd.commplatform.entry.NdFeeInfoConsumer;
import com.nd.commplatform.entry.NdFeeInfoSubscribe;
import com.nd.commplatform.entry.NdPagination;
import com.nd.commplatform.entry.NdProductInfo;
import com.nd.commplatform.entry.NdVirtualCurrency;
import com.nd.commplatform.entry.PagedResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductListRequest extends BaseRequest {
    /**
     * Maps a request id to the PendingRequest holding its response bytes; filled in sendRequest
     * and emptied in cancelRequest.
     */
    private HashMap pendingRequests = new HashMap();
    private final short requestType = 603;
    /**
     * Each listener compares incoming ids with this value, so responses for other requests on the
     * shared engine are ignored.
     */
    private int requestId;
    private NetCallback listener;
    private ResponseParser response;
    private int appId;
    /**
     * Optional filter, left out of the request parameters when null.
     */
    private String cateId;
    private int feeType;
    private int packageId;
    /**
     * Supplies PageNo and PageSize to the request and is attached unchanged to the result, so it
     * must be non-null when buildParams runs.
     */
    private NdPagination pagination;

    public ProductListRequest() {
    }

    private void setupListeners() {
        this.listener = new NetCallback();
        this.listener.setResponseListener(new NetCallback.OnCompleteListener() {
            @Override
            public void onResponse(int id, int code) {
                if(id == ProductListRequest.this.requestId) {
                    ProductListRequest.this.handleResponse(id);
                }

            }
        });
        this.listener.setStatusListener(new NetCallback.CodeListener() {
            @Override
            public void onStatus(int id, int code) {
                if(code != 0 && id == ProductListRequest.this.requestId) {
                    ProductListRequest.this.deliverResult(ProductListRequest.this.response, -2, null);
                }

            }
        });
        this.listener.setErrorListener(new NetCallback.ExceptionListener() {
            @Override
            public void onError(int id, int code, Exception error) {
                if(id == ProductListRequest.this.requestId && code != 0) {
                    ProductListRequest.this.deliverResult(ProductListRequest.this.response, -2, null);
                }

            }
        });
    }

    private void cancelRequest() {
        try {
            NetworkEngine engine = NetworkEngine.getInstance();
            // Hands the id and listener to the engine, then drops the pending entry, printing and
            // ignoring any exception.
            engine.attachHandler(this.requestId, this.listener);
            this.pendingRequests.remove(Integer.valueOf(this.requestId));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void handleResponse(int id) {
        // Read before cancelRequest removes the entry, so the data stays available for parsing.
        PendingRequest pending = (PendingRequest)this.pendingRequests.get(id);
        this.cancelRequest();
        if(pending.getData() != null && pending.getData().length != 0) {
            this.response = new ResponseParser(pending.getData());
            if(!this.response.isValid()) {
                Logger.error(tag, "Invalid data!", this.context);
                this.deliverResult(this.response, -3, null);
            } else {
                // getSessionId supplies the server result code that is passed to the callback.
                int code = this.response.getSessionId();
                switch(code) {
                    case 0:
                        Logger.debug(tag, "success request data!", this.context);
                        this.parseProductList(code);
                        break;
                    case 2:
                        Logger.error(tag, "this error code is " + code, this.context);
                        // Code 2 clears the shared session flag and ticket before the failure is
                        // reported.
                        SessionState2.sessionActive = false;
                        SessionState2.sessionTicket = null;
                        this.deliverResult(this.response, code, null);
                        break;
                    default:
                        Logger.error(tag, "this error code is " + code, this.context);
                        this.deliverResult(this.response, code, null);
                }
            }
        } else {
            this.deliverResult(this.response, -3, null);
        }

    }

    private int sendRequest() {
        PendingRequest pending = new PendingRequest();
        NetworkEngine engine = NetworkEngine.getInstance();
        CommandRegistry registry = CommandRegistry.getInstance();
        // The listener must already be built, so requestProductList calls setupListeners first.
        this.requestId = engine.sendRequestWithBody(registry.getAddressName(603, ServiceType.serviceTokenJ), this.buildRequestBody(), pending, null, this.listener, this.context);
        this.pendingRequests.put(this.requestId, pending);
        return this.requestId;
    }

    private void parseProductList(int code) {
        List products = new ArrayList();
        JSONArray productArray = this.response.getArray("ProductList");
        // A missing or empty array still yields a result, with an empty item list and the total
        // count.
        if(productArray != null && productArray.length() > 0) {
            int length = productArray.length();

            for(int index = 0; index < length; ++index) {
                JSONObject item;
                try {
                    // Each item is parsed in its own try, so a malformed entry is printed and
                    // skipped while the rest are still added. Required keys such as ProductId,
                    // OriginPrice, SalePrice and FeeType make an item fail when absent.
                    item = productArray.getJSONObject(index);
                    NdProductInfo product = new NdProductInfo();
                    product.setProductId(item.getString("ProductId"));
                    product.setCode(item.getString("ProductName"));
                    // Optional fields use optString with null as the fallback, and here the prices
                    // are read as JSON numbers, not rounded strings.
                    product.setName(item.optString("CateId", null));
                    product.setPrice(item.getDouble("OriginPrice"));
                    product.setRate(item.getDouble("SalePrice"));
                    product.setCategory(item.optString("CheckSum", null));
                    String value = item.optString("Unit", null);
                    // The literal text "null" counts as missing and becomes an empty string, as it
                    // does for GoodsDesc.
                    if(value != null && !"null".equals(value.trim())) {
                        product.setIcon(value);
                    } else {
                        product.setIcon("");
                    }

                    value = item.optString("GoodsDesc", null);
                    if(value != null && !"null".equals(value.trim())) {
                        product.setProductName(value);
                    } else {
                        product.setProductName("");
                    }

                    NdFeeInfo fee = new NdFeeInfo();
                    int itemFeeType = item.getInt("FeeType");
                    fee.setFlags(itemFeeType);
                    JSONObject feeJson;
                    NdFeeInfoSubscribe subscribe;
                    String limitPeriod;
                    NdFeeInfoConsumer consumer;
                    // Bit 2: subscription fee, bit 4: consumable fee
                    if((itemFeeType & 2) != 0) {
                        try {
                            feeJson = item.getJSONObject("FeeInfo");
                            subscribe = new NdFeeInfoSubscribe();
                            subscribe.setPeriod(feeJson.getInt("AuthCntPerGoods"));
                            subscribe.setDuration(feeJson.getInt("TimeLong"));
                            fee.setSubscribe(subscribe);
                            this.applyFeeInfo(fee, feeJson);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if((itemFeeType & 4) != 0) {
                        try {
                            // FeeInfo is a nested JSON object here. A missing or malformed FeeInfo
                            // drops only the fee details, and the product is still added with its
                            // flags.
                            feeJson = item.getJSONObject("FeeInfo");
                            consumer = new NdFeeInfoConsumer();
                            consumer.setType(feeJson.getInt("BuyLimitPerUser"));
                            limitPeriod = feeJson.optString("LimitTimePeriod", null);
                            // LimitTimePeriod "a,b" gives two item ids, and a missing, empty or
                            // "null" value gives an empty array.
                            if(limitPeriod != null && limitPeriod.length() > 0 && !"null".equals(limitPeriod.trim())) {
                                consumer.setItemIds(limitPeriod.split(","));
                            } else {
                                consumer.setItemIds(new String[0]);
                            }

                            consumer.setCount(feeJson.getInt("StockCount"));
                            fee.setConsumer(consumer);
                            this.applyFeeInfo(fee, feeJson);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // With neither bit set, only the currency and the Limited flag are read
                        // from FeeInfo.
                        try {
                            feeJson = item.getJSONObject("FeeInfo");
                            this.applyFeeInfo(fee, feeJson);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    product.setFeeInfo(fee);
                    products.add(product);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // TotalCount defaults to "0" when missing or blank, so "37" sets position 37. A
        // non-numeric value throws NumberFormatException here.
        String totalCount = this.response.getField("TotalCount");
        if(totalCount == null || totalCount.trim().equals("".trim())) {
            totalCount = "0";
        }

        PagedResult result = this.createResult();
        result.setPosition(Integer.parseInt(totalCount));
        result.setItems(products);
        this.deliverResult(this.response, code, result);
    }

    private void applyFeeInfo(NdFeeInfo fee, JSONObject feeJson) throws JSONException {
        // Money "1" selects CUSTOM, while "0", a blank or any other value keeps BEAN91. A missing
        // Money or Limited throws, and the item's fee catch absorbs it.
        String money = feeJson.getString("Money");
        // "1" selects the custom currency, anything else the default one
        NdVirtualCurrency.CurrencyType currency = NdVirtualCurrency.CurrencyType.BEAN91;
        if(money != null && !money.trim().equals("".trim()) && !money.equals("0")) {
            if(money.equals("1")) {
                currency = NdVirtualCurrency.CurrencyType.CUSTOM;
            }
        } else {
            currency = NdVirtualCurrency.CurrencyType.BEAN91;
        }

        fee.setCurrency(currency);
        boolean limited = feeJson.getInt("Limited") != 0;
        // A nonzero Limited value reaches setFree as true.
        fee.setFree(limited);
    }

    private PagedResult createResult() {
        PagedResult result = new PagedResult();
        // The same pagination object given to requestProductList is attached, so callers see the
        // page index and size they asked for.
        result.setPagination(this.pagination);
        return result;
    }

    private byte[] buildRequestBody() {
        RequestEncoder encoder = new RequestEncoder((byte)0, (short)603, this.context);
        return encoder.buildWithParams(this.buildParams());
    }

    private HashMap buildParams() {
        Logger.debug("TAG", "Set request parameters!", this.context);
        HashMap params = new HashMap();
        params.put("AppId", String.valueOf(this.appId));
        // CateId is sent only when given. The other parameters are always sent, with numbers as
        // decimal strings.
        if(this.cateId != null) {
            params.put("CateId", this.cateId);
        }

        params.put("FeeType", String.valueOf(this.feeType));
        params.put("PageNo", String.valueOf(this.pagination.getPageIndex()));
        params.put("PageSize", String.valueOf(this.pagination.getPageSize()));
        params.put("PackageId", String.valueOf(this.packageId));
        return params;
    }

    public int requestProductList(int appId, String cateId, int feeType, int packageId, NdPagination pagination, Context context, ResultCallback callback) {
        // All fields must be stored before sendRequest, which builds the parameters from them.
        this.context = context;
        this.callback = callback;
        this.appId = appId;
        this.cateId = cateId;
        this.feeType = feeType;
        this.packageId = packageId;
        this.pagination = pagination;
        this.setupListeners();
        Logger.debug(this.tag, "begin request data!", context);
        return this.sendRequest();
    }
}
