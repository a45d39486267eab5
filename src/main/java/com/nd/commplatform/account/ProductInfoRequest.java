/*
 * Fetches one product's details from the server with command 610 and turns the flat response
 * fields into an NdProductInfo with its fee data. requestProduct stores the context, callback and
 * product id, builds a fresh NetCallback and sends the encoded body. The returned request id is
 * kept in requestId and used as the key of pendingRequests. The listeners ignore ids other than
 * requestId: a completed response goes through handleResponse, while a nonzero status or error
 * code reaches the callback as -2. handleResponse maps empty or invalid data to -3, server code 2
 * clears the shared session state, and code 0 parses the product.
 */
package com.nd.commplatform.account;

import android.content.Context;

import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.entry.NdFeeInfo;
import com.nd.commplatform.entry.NdFeeInfoConsumer;
import com.nd.commplatform.entry.NdFeeInfoSubscribe;
import com.nd.commplatform.entry.NdProductInfo;
import com.nd.commplatform.entry.NdVirtualCurrency;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductInfoRequest extends BaseRequest {
    /**
     * Maps a request id to the PendingRequest that the network engine fills with response bytes.
     * Entries are added in sendRequest and removed in cancelRequest.
     */
    private HashMap pendingRequests = new HashMap();
    private final short requestType = 610;
    /**
     * Only callbacks whose id equals this value are acted on, so one instance tracks one request
     * at a time, and a new requestProduct overwrites it.
     */
    private int requestId;
    private NetCallback listener;
    /**
     * Set only in handleResponse, so a -2 result from the status or error listener carries
     * whatever response was parsed last, or null if none was.
     */
    private ResponseParser response;
    private String productId;

    public ProductInfoRequest() {
    }

    private void setupListeners() {
        this.listener = new NetCallback();
        this.listener.setResponseListener(new NetCallback.OnCompleteListener() {
            @Override
            public void onResponse(int id, int code) {
                if(id == ProductInfoRequest.this.requestId) {
                    ProductInfoRequest.this.handleResponse(id);
                }

            }
        });
        this.listener.setStatusListener(new NetCallback.CodeListener() {
            @Override
            public void onStatus(int id, int code) {
                if(code != 0 && id == ProductInfoRequest.this.requestId) {
                    ProductInfoRequest.this.deliverResult(ProductInfoRequest.this.response, -2, null);
                }

            }
        });
        this.listener.setErrorListener(new NetCallback.ExceptionListener() {
            @Override
            public void onError(int id, int code, Exception error) {
                if(id == ProductInfoRequest.this.requestId && code != 0) {
                    ProductInfoRequest.this.deliverResult(ProductInfoRequest.this.response, -2, null);
                }

            }
        });
    }

    private void cancelRequest() {
        try {
            NetworkEngine engine = NetworkEngine.getInstance();
            // Passes this request's id and listener to the engine, then drops the pending entry.
            // Any exception is printed and ignored, so response handling goes on.
            engine.attachHandler(this.requestId, this.listener);
            this.pendingRequests.remove(Integer.valueOf(this.requestId));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void handleResponse(int id) {
        // The pending entry is fetched before cancelRequest removes it, so its data is still
        // reachable below.
        PendingRequest pending = (PendingRequest)this.pendingRequests.get(id);
        this.cancelRequest();
        if(pending.getData() != null && pending.getData().length != 0) {
            this.response = new ResponseParser(pending.getData());
            if(!this.response.isValid()) {
                Logger.error(tag, "Invalid data!", this.context);
                this.deliverResult(this.response, -3, null);
            } else {
                // The result code is read from the response through getSessionId and passed on
                // unchanged.
                int code = this.response.getSessionId();
                switch(code) {
                    case 0:
                        Logger.debug(tag, "success request data!", this.context);
                        this.parseProduct(code);
                        break;
                    case 2:
                        Logger.error(tag, "this error code is " + code, this.context);
                        // Code 2 also clears the shared session flag and ticket before the failure
                        // is delivered.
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
            // Missing or zero-length data is reported as -3, the same as data that fails to parse.
            this.deliverResult(this.response, -3, null);
        }

    }

    private int sendRequest() {
        PendingRequest pending = new PendingRequest();
        NetworkEngine engine = NetworkEngine.getInstance();
        CommandRegistry registry = CommandRegistry.getInstance();
        // The listener passed here must already exist, which is why requestProduct calls
        // setupListeners before sendRequest.
        this.requestId = engine.sendRequestWithBody(registry.getAddressName(610, ServiceType.serviceTokenJ), this.buildRequestBody(), pending, null, this.listener, this.context);
        this.pendingRequests.put(this.requestId, pending);
        return this.requestId;
    }

    private void parseProduct(int code) {
        NdProductInfo product = new NdProductInfo();
        product.setProductId(this.response.getField("ProductId"));
        product.setCode(this.response.getField("ProductName"));
        String value = this.response.getField("CateId");
        // A blank CateId becomes null rather than an empty string.
        if(value.trim().equals("".trim())) {
            value = null;
        }

        product.setName(value);
        value = this.response.getField("OriginPrice");
        if(value != null && !value.trim().equals("".trim())) {
            // The price is rounded to two decimals with US symbols, so the dot separator parses
            // back. For example "3.456" becomes "3.46" and is stored as 3.46. A null or blank
            // value skips rounding and reaches parseDouble unchanged.
            double originPrice = Double.parseDouble(value);
            value = (new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US))).format(originPrice);
        }

        product.setPrice(Double.parseDouble(value));
        value = this.response.getField("SalePrice");
        if(value != null && !value.trim().equals("".trim())) {
            double salePrice = Double.parseDouble(value);
            value = (new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US))).format(salePrice);
        }

        product.setRate(Double.parseDouble(value));
        String checkSum = this.response.getField("CheckSum");
        product.setCategory(!checkSum.trim().equals("".trim()) ? checkSum : null);
        value = this.response.getField("Unit");
        // The literal text "null" counts as missing and becomes an empty string, as it does for
        // GoodsDesc below.
        if(value != null && !"null".equals(value.trim())) {
            product.setIcon(value);
        } else {
            product.setIcon("");
        }

        value = this.response.getField("GoodsDesc");
        if(value != null && !"null".equals(value.trim())) {
            product.setProductName(value);
        } else {
            product.setProductName("");
        }

        NdFeeInfo fee = new NdFeeInfo();
        String feeTypeValue = this.response.getField("FeeType");
        int feeType;
        // A missing or blank FeeType counts as 0, which sets no bit and leads to the plain FeeInfo
        // branch below.
        if(feeTypeValue != null && !feeTypeValue.trim().equals("".trim())) {
            feeType = Integer.parseInt(feeTypeValue);
        } else {
            feeType = 0;
        }

        fee.setFlags(feeType);
        JSONObject feeJson;
        NdFeeInfoSubscribe subscribe;
        // Bit 2: subscription fee
        if((feeType & 2) != 0) {
            try {
                // FeeInfo arrives as a JSON string and is parsed again in each branch. A JSON
                // error is printed and leaves the fee partly filled rather than failing the
                // request.
                feeJson = new JSONObject(this.response.getField("FeeInfo"));
                subscribe = new NdFeeInfoSubscribe();
                subscribe.setPeriod(feeJson.getInt("AuthCntPerGoods"));
                subscribe.setDuration(feeJson.getInt("TimeLong"));
                fee.setSubscribe(subscribe);
                this.applyFeeInfo(fee, feeJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        NdFeeInfoConsumer consumer;
        String limitPeriod;
        // Bit 4: consumable fee
        if((feeType & 4) != 0) {
            try {
                feeJson = new JSONObject(this.response.getField("FeeInfo"));
                consumer = new NdFeeInfoConsumer();
                consumer.setType(feeJson.getInt("BuyLimitPerUser"));
                // LimitTimePeriod is split on commas: "a,b" gives two item ids, and a missing,
                // empty or "null" value gives an empty array.
                limitPeriod = feeJson.optString("LimitTimePeriod", null);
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
            try {
                feeJson = new JSONObject(this.response.getField("FeeInfo"));
                this.applyFeeInfo(fee, feeJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        product.setFeeInfo(fee);
        // On this path the code is always 0, so the product is delivered as a success.
        this.deliverResult(this.response, code, product);
    }

    private void applyFeeInfo(NdFeeInfo fee, JSONObject feeJson) throws JSONException {
        // getString and getInt throw if Money or Limited is absent, and the caller's catch
        // swallows it. Example: Money "1" gives CUSTOM, while "0", a blank or any other value
        // keeps BEAN91.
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
        // A nonzero Limited value is passed to setFree as true, and zero as false.
        fee.setFree(limited);
    }

    private byte[] buildRequestBody() {
        RequestEncoder encoder = new RequestEncoder((byte)0, (short)610, this.context);
        return encoder.buildWithParams(this.buildParams());
    }

    private HashMap buildParams() {
        Logger.debug("TAG", "Set request parameters!", this.context);
        HashMap params = new HashMap();
        params.put("ProductId", this.productId);
        return params;
    }

    public int requestProduct(String productId, Context context, ResultCallback callback) {
        // The context, callback and product id must be set before sendRequest builds the body from
        // them.
        this.context = context;
        this.callback = callback;
        this.productId = productId;
        this.setupListeners();
        Logger.debug(tag, "begin request data!", context);
        return this.sendRequest();
    }
}
