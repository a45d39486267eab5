/*
 * Payment centre screen for a game order or a coin exchange: it reads the order from the launching
 * intent, asks the server for the account balance and the pay channels, lays out one tappable
 * entry per channel, and routes taps to a balance payment, an exchange form, a card entry form, a
 * web payment page or an amount picker. The order amount decides the mode: a value of "0" makes
 * getPayType switch isPayMode off, and most of the class then branches on that flag and on whether
 * the balance covers the amount. Control runs from onCreate to initViews, loadPayChannels,
 * ChannelDetailCallback.onRequestSucceeded and buildPaymentChannels, and then waits for
 * channelClickListener. Sub-panels replace the single child of contentLayout after pushing it onto
 * viewHistory, and onKeyDown and the close button read viewHistory, isExchangeShown,
 * isOrderSubmitted, isPaymentStarted and isNetworkError to choose between going back, finishing
 * and asking before aborting.
 */
package com.bridetra.platform.account2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.NumberKeyListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.bridetra.platform.ActionLogger;
import com.bridetra.platform.AppContext;
import com.bridetra.platform.OrientationType;
import com.bridetra.platform.alipay.AlipayManager;
import com.bridetra.platform.bean.SessionInfo;
import com.bridetra.platform.result.BaseResult;
import com.bridetra.platform.entity.ChannelDetailResult;
import com.bridetra.platform.entity.ExchangeResult;
import com.bridetra.platform.entity.OrderResult;
import com.bridetra.platform.entity.PayChannel;
import com.bridetra.platform.login.LoginManager;
import com.bridetra.platform.login.LoginService;
import com.bridetra.platform.login.LoginServiceImpl;
import com.bridetra.platform.net.NetworkManager;
import com.bridetra.platform.net.NetworkUtils;
import com.bridetra.platform.net.RequestListener;
import com.bridetra.platform.protocol.DeviceInfoProvider;
import com.bridetra.platform.session.SessionManager;
import com.bridetra.platform.user.UserInfoHolder;
import com.bridetra.platform.p.DeviceInfo;
import com.bridetra.platform.p.NumberRounder;
import com.bridetra.platform.p.PreferenceStore;
import com.bridetra.platform.p.ResourceUtil;
import com.bridetra.platform.p.SimInfo;
import com.bridetra.platform.p.ToastUtil;
import com.bridetra.platform.p.ViewPool;
import com.bridetra.platform.view.DKFlowLayout;
import com.bridetra.platform.view.DKLineFeedLayout;
import com.bridetra.platform.view.MarqueeTextView;
import com.bridetra.platform.view.PayWebView;
import com.bridetra.platform.view.PayWebViewListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 支付中心
 */
public class PaymentActivity extends PayBaseActivity
{
    /**
     * Request id returned by NetworkManager.sendRequest for the card order; payRequestId below
     * holds the id of the latest balance payment or exchange request.
     */
    private int orderRequestId;
    private int payRequestId;
    /**
     * Written only by getPayType: "1" for a payment and "0" for an exchange. It stays null until
     * getPayType first runs with a non-empty amount.
     */
    private String payType;
    /**
     * Order amount from the "cpAmount" extra, kept as a string. "0" selects exchange mode. It is
     * parsed with Double.parseDouble, Float.parseFloat and Integer.valueOf in different places, so
     * it has to be numeric, and integral wherever Integer.valueOf reads it.
     */
    private String amount;
    /**
     * Balance text written by ChannelDetailCallback, rounded to two places and without ".0" when
     * whole. The layout choice, the entry list, the kubi tap and validateExchangeAmount compare
     * against it, and all of them run after that callback has set it.
     */
    private String balance;
    private String orderId;
    /**
     * Multiplier from an amount to game coins as an integer string. It starts as the intent extra,
     * ChannelDetailCallback replaces it with the server ratio when that is non-zero, and
     * showExchangeSuccess and showKubiExchange read it with Integer.valueOf.
     */
    private String exchangeRatio;
    private String payDesc;
    /**
     * Coin name shown next to coin counts; the intent value is kept when the server sends none.
     */
    private String gameCoinName;
    /**
     * Text of the highlighted card, passed to validateCardInput as its title when the card pay
     * button is pressed.
     */
    private String selectedCardName;
    /**
     * Accepted card number lengths for the highlighted card, one decimal string per length.
     * setCardHints fills it and the pay button hands it to validateCardInput; cardPasswordRules
     * pairs with it by position for mobile cards.
     */
    private String[] cardNumberRules;
    private String[] cardPasswordRules;
    /**
     * Customer service label with the number in a coloured font. It is built once in initViews and
     * reused by the card and amount panels, and it is never set when initViews takes the
     * amount-too-large branch.
     */
    private String serviceHtml;
    /**
     * Number of card columns in portrait. Each card view is sized to the list width divided by
     * this value, so a 720 px list gives 240 px cards.
     */
    private int columnCount = 3;
    /**
     * Position of the highlighted card in cardListLayout, equal to that card view's tag.
     * submitGameCardOrder reads the child at this position to get the channel id.
     */
    private int selectedCardIndex = 0;
    /**
     * Position of the highlighted face value in the amount layout, which fillAmountOptions also
     * uses as each button's id. Callers reset it to 0 whenever the list is rebuilt, because the
     * first entry starts highlighted.
     */
    private int selectedAmountIndex = 0;
    private long lastClickTime = 0;
    /**
     * True when the server gave no usable default channel, meaning selectedChannel is zero or
     * below, including "-1". buildPaymentChannels then shows entries in fixed slot order instead
     * of putting the default first.
     */
    private boolean isChannelUnset = true;
    /**
     * Starts true and changes only as a side effect of getPayType. loadPayChannels calls
     * getPayType before the channel request, so the flag is settled before any callback reads it.
     */
    private boolean isPayMode = true;
    private boolean isLandscape = true;
    /**
     * Set while the kubi exchange form is shown, so the back key hides that form and shows the
     * channel list again instead of leaving.
     */
    private boolean isExchangeShown = false;
    /**
     * Set once a card order or an exchange has been accepted. From then on back and close finish
     * with success instead of asking to abort.
     */
    private boolean isOrderSubmitted = false;
    /**
     * Set while the error panel is showing, either after a failed channel load or for an amount
     * above 99999. Back and close then finish with failure without the abort dialog.
     */
    private boolean isNetworkError = false;
    /**
     * Label for the rounded balance with a unit appended, filled by ChannelDetailCallback.
     */
    private TextView balanceView;
    private TextView accountNameView;
    private TextView goodsNameView;
    private TextView goodsMoneyView;
    private EditText exchangeAmountInput;
    private Button backToGameButton;
    /**
     * Progress area shown until the channel list loads; only a successful load hides it.
     */
    private FrameLayout progressLayout;
    /**
     * Content area whose single child is swapped by the sub-panels. The back key puts the child
     * that viewHistory returns back into it.
     */
    private LinearLayout contentLayout;
    /**
     * Parent of the inflated mode layout, kept at child 0, and of the exchange form, added at
     * child 1 when it is opened.
     */
    private LinearLayout paymentModeLayout;
    private LinearLayout currentAccountLayout;
    private LinearLayout payCardLayout;
    private LinearLayout kubiCardLayout;
    private LinearLayout wealthCardLayout;
    private LinearLayout bankCardLayout;
    private LinearLayout rechargeCardLayout;
    private LinearLayout gameCardLayout;
    /**
     * Container of the card views in the current card panel: a DKLineFeedLayout in portrait and a
     * LinearLayout in landscape. GameCardClickListener and submitGameCardOrder look up its
     * children by position.
     */
    private ViewGroup cardListLayout;
    private LayoutInflater inflater;
    private ImageView closeButton;
    private Handler handler;
    private int itemWidth = 0;
    /**
     * Stack of content views replaced by sub-panels. Each panel pushes the current child of
     * contentLayout before clearing it, and the back key pops it back.
     */
    private ViewPool viewHistory;
    /**
     * Entry titles collected in server order by buildPaymentChannels before they are sorted into
     * slot order.
     */
    private ArrayList visibleChannels;
    private LoginService session;
    private String[] paymentNames;
    private String[] cardTypeNames;
    private int[] paymentIcons;
    /**
     * Maps slot numbers 0 to 5 to the six entry layouts, in the same order as paymentNames and
     * paymentIcons. The keys are used both as display positions and, through the tags, as the
     * action a tap runs.
     */
    private LinkedHashMap paymentLayouts;
    /**
     * Server channels keyed by Integer id: ids 1 to 3 go to chargeCards, ids 4 to 17 to gameCards
     * and ids 101 to 106 to payCards. Each map keeps server order, which showGameCardPanel uses
     * for the card list.
     */
    private LinkedHashMap chargeCards;
    private LinkedHashMap gameCards;
    private LinkedHashMap payCards;
    /**
     * Maps a channel id to the title of the entry that should be shown first. Besides the default
     * channel it can also hold id 103 with the kubi title when the balance covers the order, and
     * buildPaymentChannels looks that entry up to place kubi second.
     */
    private LinkedHashMap defaultChannelMap;
    /**
     * Default channel id as a string, or "-1" for none. Many places parse it with Integer.valueOf,
     * so it must hold an integer string after the channel callback.
     */
    private String selectedChannel;
    /**
     * Indices 0 to 17 hold the ids 0 to 17, and indices 18 to 21 hold 103, 101, 106 and 102.
     * checkChannelAvailable reads the slices 1–3 and 4–17, and buildPaymentChannels reads index 18
     * as the id 103.
     */
    private int[] channelIds = new int[]
    {
            0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16,17, 103, 101, 106, 102
    };
    /**
     * Separator between lengths in a card rule string, so a rule such as "15,17" means either
     * length is accepted.
     */
    private final String separator = ",";
    private final int constZero = 0;
    private final int constOne = 1;
    /**
     * Set when a web payment page is opened. Back and close then show the abort dialog with
     * success true, unless isWebPayShown or isWebPayFinished is set, in which case they finish at
     * once.
     */
    private boolean isPaymentStarted = false;
    private boolean isWebPayShown = false;
    private boolean isWebPayFinished = false;
    private long delayMillis = 1500;

    /**
     * Shows one channel entry. The layout at display position visiblePosition gets the name and
     * icon of the slot stored at layoutIndex in the given id list, so a layout can show a slot
     * other than its own. For example, ids [1, 3, 5] with layoutIndex 2 and visiblePosition 0 put
     * the game card name and icon into the first layout. It only makes layouts visible and never
     * hides any.
     */
    private void bindChannelItem(int layoutIndex, int visiblePosition, ArrayList visibleChannels2)
    {
        LinearLayout layout = (LinearLayout) paymentLayouts.get(visiblePosition);
        TextView nameView = (TextView) layout.findViewById(ResourceUtil.getViewId(this, "dk_tv_payment_text"));
        ImageView iconView = (ImageView) layout.findViewById(ResourceUtil.getViewId(this, "dk_iv_payment_icon"));
        nameView.setText(paymentNames[((Integer) visibleChannels2.get(layoutIndex)).intValue()]);
        iconView.setImageResource(paymentIcons[((Integer) visibleChannels2.get(layoutIndex)).intValue()]);
        layout.setVisibility(View.VISIBLE);
    }

    /**
     * Turns the failure code of a balance payment or exchange request into a dialog. 504 shows the
     * timeout text; 1001 offers retry and network settings when offline and a generic error
     * otherwise; 1004 shows the session prompt. Any other code shows nothing, and the progress
     * dialog has already been dismissed by the caller. cardNumber is the amount that the retry
     * resubmits.
     */
    private void handleErrorCode(int error,String cardNumber)
    {
        switch (error)
        {
        case 504:
            // The title depends on the mode, and the timeout text is formatted with the label of
            // the back button.
            showErrorDialog(isPayMode ? getString(ResourceUtil.getStringId(this, "dk_tip_payment_fail"))
                                     : getString(ResourceUtil.getStringId(this, "dk_tip_exchange_fail")),
                    String.format(getString(ResourceUtil.getStringId(this, "dk_tip_payment_network_time_out")),
                            getString(ResourceUtil.getStringId(this, "dk_btn_string_back"))));
            break;
        case 1001:
            String title;
            if (isPayMode)
            {
                title = getString(ResourceUtil.getStringId(this, "dk_tip_payment_fail"));
            }
            else
            {
                title = getString(ResourceUtil.getStringId(this, "dk_tip_exchange_fail"));
            }
            // Offline case: the two dialog buttons are relabelled. The back button retries, and
            // the cancel button opens Wi-Fi settings without dismissing the dialog, so the user
            // can still retry after returning.
            if (!NetworkUtils.isNetworkConnected())
            {
                final Dialog dialog = createDialog(title, getString(ResourceUtil.getStringId(this, "dk_tip_payment_network_error")));
                LinearLayout titleLayout = (LinearLayout) dialog.findViewById(ResourceUtil.getViewId(this, "dk_layout_dialog_tip_title"));
                Button wifiSetting = (Button) dialog.findViewById(ResourceUtil.getViewId(this, "dk_btn_dialog_back"));
                Button repayBtn = (Button) dialog.findViewById(ResourceUtil.getViewId(this, "dk_btn_dialog_cancel"));
                titleLayout.setVisibility(View.VISIBLE);
                wifiSetting.setText(getString(ResourceUtil.getStringId(this, "dk_btn_string_repay")));
                repayBtn.setText(getString(ResourceUtil.getStringId(this, "dk_btn_string_check_network")));
                repayBtn.setBackgroundResource(ResourceUtil.getDrawableId(this, "dk_payment_btn_retry_selector"));
                repayBtn.setTextColor(ResourceUtil.getColorId(this, "dk_color_333333"));
                repayBtn.setVisibility(View.VISIBLE);
                wifiSetting.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        dialog.dismiss();
                        // The retry goes through submitKubiExchange with the same amount. In pay
                        // mode that method ignores the argument and posts the field amount
                        // instead.
                        submitKubiExchange(cardNumber);
                    }
                });
                repayBtn.setOnClickListener(new View.OnClickListener()
                {
                    
                    @Override
                    public void onClick(View v)
                    {
                        // startActivity throws when no activity handles ACTION_WIFI_SETTINGS. The
                        // exception is only printed, so the dialog stays usable.
                        try
                        {
                            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                            startActivity(intent);
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                        
                    }
                });
                dialog.show();
            }
            else
            {
                // With a connection present, code 1001 gets the generic error text and the
                // finishing error dialog.
                showErrorDialog(title, getString(ResourceUtil.getStringId(this, "dk_tip_payment_other_error")));
            }
            break;
        case 1004:
            showSessionInvalid();
            break;
        }
    }

    // 检查支付通道是否可用
    private void checkChannelAvailable(String removedChannel, List userType)
    {

        // 若没有可用通道则返回
        if ("-1".equals(removedChannel) || !isPayMode)
        {
            // There is nothing to check when there is no default channel or the screen is in
            // exchange mode, so selectedChannel stays as it is.
            return;
        }

        // 判断是否为点卡渠道
        boolean  isNewDianKaChannel = false;
        // Tests whether the default id is among channelIds[1..3], the ids 1 to 3, or among
        // channelIds[4..17], the ids 4 to 17. Any other id, such as 101, returns without change.
        // The caller has already matched the id against channelIds, so Integer.valueOf gets an
        // integer string.
        for (int i = 1; i <= 3; i++)
        {
            if (channelIds[i] == Integer.valueOf(removedChannel).intValue())
            {
                // 为点卡渠道
            	isNewDianKaChannel = true;
            	break;
            }
        }
        
        // 判断是否为游戏点渠道
        boolean  isGamePointChannel = false;
        for (int i = 4; i <= 17; i++)
        {
            if (channelIds[i] == Integer.valueOf(removedChannel).intValue())
            {
                // 为游戏点渠道
            	isGamePointChannel = true;
            	break;
            }
        }
        
        if(!isGamePointChannel && !isNewDianKaChannel)
        {
        	return;
        }
      
        // 获取全部点卡或游戏点当中最大值
        int cardMaxAmount = 0;
        // Finds the largest face value on offer. For a default id from 1 to 3 it reads channels
        // whose id is 3 or less; for 4 to 17 it reads channels whose id is 17 or less, so that
        // case also counts ids 1 to 3. Face values are integer strings, and channels without an
        // amount list are skipped.
        for (int i = 0; i < userType.size(); i++)
        {
        	PayChannel asChannels = (PayChannel) userType.get(i);    
        	List asAmounts = asChannels.getAmounts();
        	
    		if(isNewDianKaChannel && null != asAmounts)
    		{
    			if(Integer.valueOf(asChannels.getChannelId()).intValue() > 3)
    			{
    				continue;
    			}
    			
    			for(int j = 0; j < asAmounts.size(); j++)
    			{
					if (Integer.valueOf((String) asAmounts.get(j)).intValue() > cardMaxAmount)
					{
						cardMaxAmount = Integer.valueOf((String) asAmounts.get(j));
					}
    			}
    		}
    		else if(isGamePointChannel && null != asAmounts)
    		{
    			if(Integer.valueOf(asChannels.getChannelId()).intValue() > 17)
    			{
    				continue;
    			}
    			
    			for(int j = 0; j < asAmounts.size(); j++)
    			{
					if (Integer.valueOf((String) asAmounts.get(j)).intValue() > cardMaxAmount)
					{
						cardMaxAmount = Integer.valueOf((String) asAmounts.get(j));
					}
    			}
    		}
        	
		}
        
    	// 非点卡或点卡不满足条件    
        if((!isNewDianKaChannel && !isGamePointChannel ) || (Integer.valueOf(amount).intValue() <= cardMaxAmount) ){
        	// Integer.valueOf requires the order amount to be an integer string here.
        	return;
        }
        
        // The default is dropped when the order exceeds every face value of its group. For
        // example, with default 5 and face values 10, 30 and 50, an order of 100 gives a maximum
        // of 50, and selectedChannel becomes "-1".
        selectedChannel = "-1";
    }

    // 向支付宝发送充值请求
    private void startWebPay(Activity context, String amount, String userType, String appName, String gameCoin)
    {
        // DeviceInfo.getSdkValue() goes in as the second argument. The exchange-mode picker in
        // submitAlipayPayment sets it to exchangeRatio before it can call this method.
        AlipayManager.getInstance().startPay(context, DeviceInfo.getSdkValue(), amount, userType, appName, gameCoin);
    }

    // 支付公告
    private void showPaymentNotice(View contentView, String message)
    {
        LinearLayout noticeLayout = (LinearLayout) contentView.findViewById(ResourceUtil.getViewId(this, "dk_layout_payment_notice"));
        ImageView noticeIcon = (ImageView) contentView.findViewById(ResourceUtil.getViewId(this, "dk_iv_payment_notice"));
        MarqueeTextView notice = (MarqueeTextView) contentView.findViewById(ResourceUtil.getViewId(this, "dk_tv_payment_notice"));
        // A null or empty notice leaves the notice area as the layout defines it; only real text
        // fills it and makes it visible.
        if (message != null && !"".equals(message))
        {
            notice.setText(message);
            notice.requestFocus();
            noticeLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Handles the reply to the channel request sent by loadPayChannels. On success it stores the
     * balance, coin name, ratio and default channel, inflates the mode layout and builds the
     * channel entries. On failure it shows the error panel or a prompt. Each retry from that panel
     * goes through loadPayChannels with a new instance.
     */
    private class ChannelDetailCallback implements RequestListener
    {
        @Override
        public void onRequestFailed(int requestIdentfier, int versionCode, int currVersion, String versionTips)
        {
            // Only currVersion carries the failure code. For 504 the panel text becomes the
            // timeout message formatted with an empty argument. For 1030 the server text is
            // toasted and the progress view keeps showing. Unknown codes change nothing.
            switch (currVersion)
            {
            case 504:
                TextView noticenetwork = (TextView) findViewById(ResourceUtil.getViewId(PaymentActivity.this, "dk_tv_network_error"));
                noticenetwork.setText(String.format(getString(ResourceUtil.getStringId(PaymentActivity.this, "dk_tip_payment_network_time_out")), ""));
                showNetworkError();
                break;
            case 1001:
                showNetworkError();
                break;
            case 1004:
                showSessionInvalid();
                break;
            case 1030:
                ToastUtil.showText(PaymentActivity.this, versionTips);
                break;
            }
        }

        @Override
        public void onRequestSucceeded(int requestIdentfier, BaseResult result, int currVersion)
        {
            isNetworkError = false;
            ChannelDetailResult infoResult = (ChannelDetailResult) result;
            // Asks NumberRounder for two places with BigDecimal.ROUND_HALF_UP, so a balance of
            // "12.345" becomes 12.35. Double.parseDouble throws if the server sends a non-numeric
            // balance.
            String userBalance = new StringBuilder(String.valueOf(NumberRounder.roundDouble(Double.parseDouble(infoResult.getBalance()), 2, BigDecimal.ROUND_HALF_UP))).toString();

            balance = userBalance;
            // A whole balance loses its decimal part, so 12.0 is kept as "12" and 12.5 as "12.5".
            // Later Float and Double comparisons parse either form.
            if (Double.valueOf(userBalance) == (int) Double.parseDouble(userBalance))
            {
                balance = new StringBuilder(String.valueOf((int) Double.parseDouble(userBalance))).toString();
            }
            // Only the displayed text gets a label after a space; the balance field itself keeps
            // just the number.
            userBalance = new StringBuilder(String.valueOf(balance)).append(" ").append(getString(ResourceUtil.getStringId(PaymentActivity.this, "")))
                    .toString();
            balanceView.setText(userBalance);

            // An empty or missing coin name from the server keeps the name passed in the intent.
            if (!"".equals(infoResult.getCoinName()) && null != infoResult.getCoinName())
            {
                gameCoinName = infoResult.getCoinName();
                goodsNameView.setText(infoResult.getCoinName());
            }
            else
            {
                goodsNameView.setText(gameCoinName);
            }
            // The server ratio is truncated to an integer, so "10.0" becomes "10". A zero ratio
            // keeps the intent value.
            if (!"".equals(infoResult.getExchangeRatio()))
            {
                if (Double.parseDouble(infoResult.getExchangeRatio()) != 0)
                {
                    exchangeRatio = new StringBuilder(String.valueOf((int) Double.parseDouble(infoResult.getExchangeRatio()))).toString();
                }
            }
            // An empty default, or one that is not in channelIds, becomes "-1"; for example "105"
            // is not in the table and is replaced. The loop ends with main_count equal to the
            // table length only when nothing matched.
            selectedChannel = infoResult.getDefaultChannel();
            if ("".equals(selectedChannel))
            {
                selectedChannel = "-1";
            }
            int main_count = 0;
            for (main_count = 0; main_count < channelIds.length; main_count++)
            {
                if (channelIds[main_count] == Integer.valueOf(selectedChannel).intValue())
                {
                    break;
                }
            }
            if (main_count == channelIds.length)
            {
                selectedChannel = "-1";
            }

            // checkChannelAvailable may still reset the default before isChannelUnset is derived,
            // so the layout choice and the entry order both see the final value.
            checkChannelAvailable(selectedChannel, infoResult.getChannels());
            inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            int contentViewId = 0;
            // A default of "0" counts as unset just like "-1".
            if (Integer.valueOf(selectedChannel).intValue() <= 0)
            {
                isChannelUnset = true;
            }
            else
            {
                isChannelUnset = false;
            }
            // Picks one of three layouts for the current orientation. The account is "short" when
            // the balance is zero in exchange mode, or when the amount is above the balance in pay
            // mode. With no default, short gives "first" and otherwise "nofix_first". With a
            // default, short gives "nofix_first", or "first" for channel 103; not short gives
            // "nofirst", or "nofix_first" for 103. For example, pay mode with amount 30, balance
            // 12 and default 5 gives "nofix_first".
            if (!isPayMode)
            {
                if (isChannelUnset)
                {
                    contentViewId = 0.0F == Float.parseFloat(balance)? selectLayoutId("dk_payment_layout_first"
                            , "dk_payment_layout_first_landscape") : selectLayoutId("dk_payment_layout_nofix_first", "dk_payment_layout_nofix_first_landscape");
                }
                else
                {
                    contentViewId = 0.0F == Float.parseFloat(balance) ? !selectedChannel.equals("103") ? selectLayoutId("dk_payment_layout_nofix_first"
                            , "dk_payment_layout_nofix_first_landscape")
                            : selectLayoutId("dk_payment_layout_first", "dk_payment_layout_first_landscape") : !selectedChannel.equals("103") ? selectLayoutId("dk_payment_layout_nofirst"
                            , "dk_payment_layout_nofirst_landscape") : selectLayoutId("dk_payment_layout_nofix_first", "dk_payment_layout_nofix_first_landscape");
                }
            }
            else
            {
                if (isChannelUnset)
                {
                    contentViewId = Float.parseFloat(amount) > Float.parseFloat(balance) ? selectLayoutId("dk_payment_layout_first"
                            , "dk_payment_layout_first_landscape") : selectLayoutId("dk_payment_layout_nofix_first", "dk_payment_layout_nofix_first_landscape");
                }
                else
                {
                    contentViewId = Float.parseFloat(amount) > Float.parseFloat(balance) ? !selectedChannel.equals("103") ? selectLayoutId("dk_payment_layout_nofix_first"
                            , "dk_payment_layout_nofix_first_landscape")
                            : selectLayoutId("dk_payment_layout_first", "dk_payment_layout_first_landscape") : !selectedChannel.equals("103") ? selectLayoutId("dk_payment_layout_nofirst"
                            , "dk_payment_layout_nofirst_landscape") : selectLayoutId("dk_payment_layout_nofix_first", "dk_payment_layout_nofix_first_landscape");
                }
            }
            // The chosen layout is inserted at index 0, where showKubiExchange and the back key
            // expect it. It must be attached before buildPaymentChannels runs, because that method
            // finds the six entry layouts through the activity's findViewById.
            paymentModeLayout.addView(inflater.inflate(contentViewId, null), 0);
            // The notice views are looked up inside the newly added layout.
            showPaymentNotice(paymentModeLayout.getChildAt(0), infoResult.getNotice());
            buildPaymentChannels(infoResult.getChannels());
            // Only a successful load swaps the progress view for the content.
            progressLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public void onProgressChanged(long current, long total, int requestIdentfier)
        {
        }

        @Override
        public void onStatusChanged(RequestListener.Status status, int identifier)
        {
        }
    }

    /**
     * Finds the six entry layouts in the activity's view tree and keys them 0 to 5 in slot order.
     * The parameter is a list of slot numbers, not the field of the same name. The first size()
     * layouts get the slot at the same position as their tag, plus the shared click listener: with
     * [1, 3, 5], layout 0 is tagged 1, layout 1 is tagged 3 and layout 2 is tagged 5. Later
     * layouts get no tag or listener, and buildPaymentChannels may overwrite tags afterwards.
     */
    private void bindPaymentLayouts(ArrayList visibleChannels)
    {
        kubiCardLayout = (LinearLayout) findViewById(ResourceUtil.getViewId(this, "dk_layout_kubi_card"));
        rechargeCardLayout = (LinearLayout) findViewById(ResourceUtil.getViewId(this, "dk_layout_recharge_card"));
        payCardLayout = (LinearLayout) findViewById(ResourceUtil.getViewId(this, "dk_layout_pay_card"));
        bankCardLayout = (LinearLayout) findViewById(ResourceUtil.getViewId(this, "dk_layout_bank_card"));
        wealthCardLayout = (LinearLayout) findViewById(ResourceUtil.getViewId(this, "dk_layout_wealth_card"));
        gameCardLayout = (LinearLayout) findViewById(ResourceUtil.getViewId(this, "dk_layout_game_card"));
        paymentLayouts = new LinkedHashMap();
        paymentLayouts.put(0, kubiCardLayout);
        paymentLayouts.put(1, rechargeCardLayout);
        paymentLayouts.put(2, payCardLayout);
        paymentLayouts.put(3, bankCardLayout);
        paymentLayouts.put(4, wealthCardLayout);
        paymentLayouts.put(5, gameCardLayout);
        for (int i = 0; i < visibleChannels.size(); i++)
        {
            ((LinearLayout) paymentLayouts.get(i)).setTag(visibleChannels.get(i));
            ((LinearLayout) paymentLayouts.get(i)).setOnClickListener(channelClickListener);
        }
    }

    /**
     * Turns the server channel list into the visible entries. It first records the title of the
     * default channel, and the kubi title when the account is not short, in defaultChannelMap. It
     * then sorts channels into chargeCards, gameCards and payCards, collects one title per entry,
     * puts the titles into slot order and binds the layouts. With a default, that entry goes to
     * position 0; when the account is not short and the default is not 103, kubi follows at
     * position 1 and the rest start at position 2.
     */
    private void buildPaymentChannels(List channelList)
    {
        String title_kubi = getString(ResourceUtil.getStringId(this, ""));
        String title_kubicard = getString(ResourceUtil.getStringId(this, ""));
        String title_recharge = getString(ResourceUtil.getStringId(this, "dk_recharge_card"));
        String title_paycard = getString(ResourceUtil.getStringId(this, "dk_pay_card"));
        String title_bankcard = getString(ResourceUtil.getStringId(this, "dk_bank_card"));
        String title_wealthcard = getString(ResourceUtil.getStringId(this, "dk_wealth_card"));
        String title_gamecard = getString(ResourceUtil.getStringId(this, "dk_game_card"));
        // In pay mode the kubi entry uses the kubicard title, otherwise the plain kubi title.
        // paymentNames and defaultChannelMap both receive this chosen value, so the contains and
        // indexOf calls below compare the same strings.
        title_kubi = isPayMode? title_kubicard : title_kubi;
        // 按通道编号取名称
        cardTypeNames = new String[]
        {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "",
                title_kubi, title_paycard, title_bankcard, title_wealthcard
        };
        boolean[] showLayouts = new boolean[]
        {
                false, true, true, true, true, true, true, true, true, true,
                false, true, true, true, true, false, false, false, true, true,
                true, true
        };
        // Icon and name for each slot, in the order kubi, recharge card, pay card, bank card,
        // wealth card, game card, matching the keys of paymentLayouts. bindChannelItem indexes
        // both arrays with a slot number. cardTypeNames, by contrast, is indexed by channel id in
        // showGameCardPanel, which is why it has 22 entries.
        paymentIcons = new int[]
        { ResourceUtil.getDrawableId(PaymentActivity.this, ""), ResourceUtil.getDrawableId(PaymentActivity.this, "dk_img_chongzhika"), ResourceUtil.getDrawableId(PaymentActivity.this, ""),
                ResourceUtil.getDrawableId(PaymentActivity.this, ""), ResourceUtil.getDrawableId(PaymentActivity.this, "dk_img_caifutong"), ResourceUtil.getDrawableId(PaymentActivity.this, "") };
        paymentNames = new String[]
        { title_kubi, title_recharge, title_paycard, title_bankcard, title_wealthcard, title_gamecard };
        chargeCards = new LinkedHashMap();
        gameCards = new LinkedHashMap();
        payCards = new LinkedHashMap();
        defaultChannelMap = new LinkedHashMap();
        visibleChannels = new ArrayList();

        // visibleChannels2 will hold the same titles in slot order, and visibleChannelsId the
        // matching slot numbers.
        ArrayList visibleChannels2 = new ArrayList();
        ArrayList visibleChannelsId = new ArrayList();

        // With a default set, ids 1 to 3 map to the recharge title and ids 4 to 17 to the game
        // card title, because each group shares a single entry. With no default these loops add
        // nothing.
        for (int i = 1; i <= 3; i++)
        {
            if (isChannelUnset)
            {

            }
            else
            {
                if (Integer.valueOf(selectedChannel).intValue() == i)
                {
                    defaultChannelMap.put(i, title_recharge);
                }
            }
        }
        for (int i = 4; i <= 17; i++)
        {
            if (isChannelUnset)
            {

            }
            else
            {
                if (Integer.valueOf(selectedChannel).intValue() == i)
                {
                    defaultChannelMap.put(i, title_gamecard);
                    break;
                }
            }
        }

        // Indices 18 to 21 cover the ids 103, 101, 106 and 102. At index 18 the kubi title is
        // stored under 103 whenever the account is not short, whatever the default is; the later
        // kubiRemovedType lookup finds that entry. The switch then adds the title of a default
        // among those four ids, with 103 only when the account is not short. containsKey keeps the
        // first title stored for an id.
        for (int i = 18; i <= 21; i++)
        {
            if (isChannelUnset)
            {

            }
            else
            {
                if (i == 18)
                {
                    if ((isPayMode && Float.parseFloat(amount) > Float.parseFloat(balance)) || 0 == Float.parseFloat(balance))
                    {
                        if (isPayMode && Float.parseFloat(amount) <= Float.parseFloat(balance) && !defaultChannelMap.containsKey(channelIds[i]))
                        {
                            defaultChannelMap.put(channelIds[i], title_kubi);
                        }
                    }
                    else
                    {
                        if (!defaultChannelMap.containsKey(channelIds[i]))
                        {
                            defaultChannelMap.put(channelIds[i], title_kubi);
                        }
                    }
                }
                if (channelIds[i] == Integer.valueOf(selectedChannel).intValue())
                {
                    switch (Integer.valueOf(selectedChannel))
                    {
                    case 101:
                        if (!defaultChannelMap.containsKey(channelIds[i]))
                        {
                            defaultChannelMap.put(channelIds[i], title_paycard);
                        }
                        break;
                    case 106:
                        if (!defaultChannelMap.containsKey(channelIds[i]))
                        {
                            defaultChannelMap.put(channelIds[i], title_bankcard);
                        }
                        break;
                    case 103:
                        if ((isPayMode && Float.parseFloat(amount) > Float.parseFloat(balance)) || 0 == Float.parseFloat(balance))
                        {
                        }
                        else
                        {
                            if (!defaultChannelMap.containsKey(channelIds[i]))
                            {
                                defaultChannelMap.put(channelIds[i], title_kubi);
                            }
                        }
                        break;
                    case 102:
                        if (!defaultChannelMap.containsKey(channelIds[i]))
                        {
                            defaultChannelMap.put(channelIds[i], title_wealthcard);
                        }
                        break;

                    }
                }
            }
        }

        // 充值卡和游戏点卡各只显示一个入口
        boolean needChargeCard = true;
        // The first charge card (ids 1 to 3) and the first game card (ids 4 to 17) in server order
        // each add one title, and later cards of the same group are only added to their map. Pay
        // card ids add their own title, except 103 when the account is short. Ids 104 and 105
        // enter payCards without a title, and ids outside every range are ignored.
        boolean needGameCard = true;
        for (int i = 0; i < channelList.size(); i++)
        {
            Integer channelId = Integer.valueOf(((PayChannel) channelList.get(i)).getChannelId());
            if (channelId.intValue() >= 1 && channelId.intValue() <= 3)
            {
                chargeCards.put(channelId, (PayChannel) channelList.get(i));
            }
            else if (channelId.intValue() >= 4 && channelId.intValue() <= 17)
            {
                gameCards.put(channelId, (PayChannel) channelList.get(i));
            }
            else if (channelId.intValue() >= 101 && channelId.intValue() <= 106)
            {
                payCards.put(channelId, (PayChannel) channelList.get(i));
            }
            if (chargeCards.containsKey(channelId) && needChargeCard)
            {
                needChargeCard = false;
                visibleChannels.add(title_recharge);
            }
            else if (gameCards.containsKey(channelId) && needGameCard)
            {
                needGameCard = false;
                visibleChannels.add(title_gamecard);
            }
            else if (payCards.containsKey(channelId))
            {
                switch (channelId)
                {
                case 101:
                    visibleChannels.add(title_paycard);
                    break;
                case 102:
                    visibleChannels.add(title_wealthcard);
                    break;
                case 103:
                    if ((isPayMode && Float.parseFloat(amount) > Float.parseFloat(balance)) || 0 == Float.parseFloat(balance))
                    {
                    }
                    else
                    {
                        visibleChannels.add(title_kubi);
                    }
                    break;
                case 106:
                    visibleChannels.add(title_bankcard);
                    break;
                }
            }
        }
        // A default whose title did not come from the server list, such as the game card title for
        // default 5 when no game card was listed, is added so that it can still be shown first.
        if (defaultChannelMap.size() != 0 && !visibleChannels.contains(defaultChannelMap.get(Integer.valueOf(selectedChannel))))
        {
            visibleChannels.add((String) defaultChannelMap.get(Integer.valueOf(selectedChannel)));
        }
        // Puts the titles into slot order and records their slot numbers. For example, titles
        // [game, recharge, bank] give visibleChannels2 [recharge, bank, game] and
        // visibleChannelsId [1, 3, 5]. A title that matches no paymentNames entry is dropped here.
        for (int i = 0; i < paymentNames.length; i++)
        {
            if (visibleChannels.contains(paymentNames[i]))
            {
                visibleChannels2.add(paymentNames[i]);
            }
        }
        for (int i = 0; i < paymentNames.length; i++)
        {
            if (visibleChannels2.contains(paymentNames[i]))
            {
                visibleChannelsId.add(i);
            }
        }
        // Tags and listeners are set first. The branches below only change names, icons and, for
        // reordered positions, tags.
        bindPaymentLayouts(visibleChannelsId);
        if (visibleChannels2 != null)
        {
            // With no default, each entry is shown at its own position in slot order.
            if (isChannelUnset)
            {

                for (int i = 0; i < visibleChannels2.size(); i++)
                {
                    bindChannelItem(i,i, visibleChannelsId);
                }
            }
            else
            {
                // The default entry takes position 0, tagged with its slot, and is removed from
                // the copies so the loops below do not show it twice.
                int removedType = Integer.valueOf(selectedChannel);
                int main_count = visibleChannels2.indexOf(defaultChannelMap.get(removedType));
                if (main_count != -1)
                {
                    ((LinearLayout) paymentLayouts.get(0)).setTag(visibleChannelsId.get(main_count));
                    bindChannelItem(main_count, 0, visibleChannelsId);
                }
                // Copies are taken because the indexOf lookups below still need the full lists.
                ArrayList tempVisibileChannels2 = (ArrayList) visibleChannels2.clone();
                ArrayList tempVisibileChannelsId = (ArrayList) visibleChannelsId.clone();
                if (main_count != -1)
                {
                    tempVisibileChannels2.remove(defaultChannelMap.get(Integer.valueOf(removedType)));
                    // indexOf returns an int, so ArrayList.remove(int) removes by position here,
                    // while the title list uses remove(Object); both drop the same entry. For
                    // example, [recharge, bank, game] with the default title game removes position
                    // 2 from [1, 3, 5], which leaves [1, 3].
                    tempVisibileChannelsId.remove(visibleChannels2.indexOf(defaultChannelMap.get(Integer.valueOf(removedType))));
                }

                // Short account: kubi is not listed. With default 103 nothing was placed at
                // position 0, because defaultChannelMap has no title for it, so the remaining
                // entries fill from position 0. With any other default they fill from position 1,
                // after the default.
                if ((isPayMode && Float.parseFloat(amount) > Float.parseFloat(balance)) || 0 == Float.parseFloat(balance))
                {
                    if (!selectedChannel.equals("103"))
                    {
                        if (tempVisibileChannels2 != null && tempVisibileChannels2.size() > 0)
                        {
                            for (int i = 0; i < tempVisibileChannels2.size(); i++)
                            {
                                ((LinearLayout) paymentLayouts.get(i + 1)).setTag(tempVisibileChannelsId.get(i));
                                bindChannelItem(i, i + 1, tempVisibileChannelsId);
                            }
                        }
                    }
                    else
                    {
                        if (tempVisibileChannels2 != null && tempVisibileChannels2.size() > 0)
                        {
                            for (int i = 0; i < tempVisibileChannels2.size(); i++)
                            {
                                ((LinearLayout) paymentLayouts.get(i)).setTag(tempVisibileChannelsId.get(i));
                                bindChannelItem(i, i, tempVisibileChannelsId);
                            }
                        }
                    }
                }
                else
                {
                    // Account not short. With a default other than 103, the kubi entry stored
                    // under 103 goes to position 1 and the rest start at position 2. With default
                    // 103, kubi is already at position 0 and the rest start at position 1. The
                    // kubi lookup relies on the server having listed channel 103, because its
                    // index is passed to visibleChannelsId.get.
                    if (!selectedChannel.equals("103"))
                    {
                        int kubiRemovedType = channelIds[18];
                        main_count = visibleChannels2.indexOf(defaultChannelMap.get(kubiRemovedType));
                        ((LinearLayout) paymentLayouts.get(1)).setTag(visibleChannelsId.get(main_count));
                        bindChannelItem(main_count, 1, visibleChannelsId);
                        tempVisibileChannels2.remove(defaultChannelMap.get(kubiRemovedType));
                        tempVisibileChannelsId.remove(visibleChannels2.indexOf(defaultChannelMap.get(kubiRemovedType)));

                        if (tempVisibileChannels2 != null && tempVisibileChannels2.size() > 0)
                        {
                            for (int i = 0; i < tempVisibileChannels2.size(); i++)
                            {
                                ((LinearLayout) paymentLayouts.get(i + 2)).setTag(tempVisibileChannelsId.get(i));
                                bindChannelItem(i, i + 2, tempVisibileChannelsId);
                            }
                        }
                    }
                    else
                    {
                        if (tempVisibileChannels2 != null && tempVisibileChannels2.size() > 0)
                        {
                            for (int i = 0; i < tempVisibileChannels2.size(); i++)
                            {
                                ((LinearLayout) paymentLayouts.get(i + 1)).setTag(tempVisibileChannelsId.get(i));
                                bindChannelItem(i, i + 1, tempVisibileChannelsId);
                            }
                        }
                    }
                }
            }
        }
    }

    // 绑定支付方式点击事件
    private OnClickListener channelClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // The tag, not the tapped view, chooses the action. The tag is a slot number, and the
            // layout stored under that slot is compared by identity. A tap on position 1 tagged 3
            // resolves to bankCardLayout and opens showPaymentPanel, even though the tapped layout
            // is rechargeCardLayout.
            LinearLayout layout = (LinearLayout) paymentLayouts.get(Integer.valueOf(v.getTag().toString()));
            // Kubi entry: in exchange mode it opens the exchange form, and in pay mode it pays
            // from the balance.
            if (layout == kubiCardLayout)
            {
                if (!isPayMode)
                {
                    showKubiExchange();
                }
                else
                {
                    // In pay mode with too little balance the tap does nothing except count the
                    // event.
                    if (Float.parseFloat(balance) >= Float.parseFloat(amount))
                    {
                        submitKubiToGameMoney(); // 酷币支付
                    }
                }
                // Each counted tap calls StatService.onEvent with its own event id, the app id
                // stored under "mAppid" and a count of 1. Wealth card taps are not counted.
                StatService.onEvent(PaymentActivity.this, "cp_kubi_statistic", PreferenceStore.getInstance(PaymentActivity.this).getString("mAppid"), 1);
            }
            else if (layout == rechargeCardLayout)
            {
                showGameCardPanel(false); // 充值卡信息输入
                StatService.onEvent(PaymentActivity.this, "cp_charge_statistic", PreferenceStore.getInstance(PaymentActivity.this).getString("mAppid"), 1);
            }
            else if (layout == payCardLayout)
            {
                submitAlipayPayment();
                StatService.onEvent(PaymentActivity.this, "cp_alipay_statistic", PreferenceStore.getInstance(PaymentActivity.this).getString("mAppid"), 1);
            }
            else if (layout == bankCardLayout)
            {
                showPaymentPanel(); // 弹出支付界面
                StatService.onEvent(PaymentActivity.this, "cp_bank_statistic", PreferenceStore.getInstance(PaymentActivity.this).getString("mAppid"), 1);
            }
            else if (layout == wealthCardLayout)
            {
                // 财付通不做处理
            }
            else if (layout == gameCardLayout)
            {
                showGameCardPanel(true);
                StatService.onEvent(PaymentActivity.this, "cp_game_statistic", PreferenceStore.getInstance(PaymentActivity.this).getString("mAppid"), 1);
            }

        }
    };
    
    /**
     * Shared by the service label and, in landscape, the logo area of each panel that shows them.
     * It reads the service number from resources and passes it to SimInfo.callPhone.
     */
    private OnClickListener serviceClickListener = new OnClickListener()
	{
		
		@Override
		public void onClick(View v)
		{
			String phoneNumber = getString(ResourceUtil.getStringId(PaymentActivity.this, "dk_custom_service_dialnum"));
			SimInfo.callPhone(PaymentActivity.this, phoneNumber);
			
		}
	};

    // 判断金额是否为数字
    private boolean isDigits(String str)
    {
        // matches() needs the whole string to be digits, so "12.5" and "-3" fail. The empty string
        // passes, which is why validateExchangeAmount tests for empty input first.
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher matcher = pattern.matcher(str);
        return matcher.matches();
    }

    // 显示网络异常
    private void showNetworkError()
    {
        // Setting the flag makes back and close finish with failure instead of asking. The retry
        // listener is installed again on each call, replacing the previous one; it clears the
        // flag, shows the progress view and reloads.
        isNetworkError = true;
        final LinearLayout progressView = (LinearLayout) findViewById(ResourceUtil.getViewId(this, "dk_layout_progress"));
        final LinearLayout errorView = (LinearLayout) findViewById(ResourceUtil.getViewId(this, "dk_layout_net_error"));
        Button retryButton = (Button) findViewById(ResourceUtil.getViewId(this, "dk_btn_payment_retry"));
        retryButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                isNetworkError = false;
                progressView.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
                loadPayChannels();
            }
        });
        progressView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }

    private boolean isBlank(String str)
    {
        return str.matches("");
    }

    // 截去多余的0
    private static String formatAmount(String amount)
    {
        // Only strings with a dot after their first character are changed. The reluctant "0+?"
        // anchored at the end still removes every trailing zero, so "12.500" becomes "12.5" and
        // "12.00" becomes "12.". showKubiExchange applies it to a whole formatted tip, so only
        // zeros at the very end of that text are removed.
        if (amount.indexOf(".") > 0)
        {
            amount = amount.replaceAll("0+?$", "");// 去掉后面无用的零
            amount = amount.replaceAll("", "");
        }
        return amount;
    }

    // 支付订单提交（游戏点卡）
    private void submitGameCardOrder(final DKFlowLayout layout, final String cardNumber, final String cardPassword)
    {
        // Sends the card order as request type 32. The channel id comes from the id of the card
        // view at selectedCardIndex, and the face value from the tag of the amount button at
        // selectedAmountIndex; showGameCardPanel and fillAmountOptions set both, so the two
        // indices must match the highlighted views. The local selectedChannel hides the field of
        // the same name, which stays unchanged.
        showProgressDialog(getString(ResourceUtil.getStringId(this, "dk_tip_progress_pay_info")), false);
        String selectedChannel = String.valueOf(((TextView) cardListLayout.getChildAt(selectedCardIndex)).getId());
        String selectedAmount = ((TextView) layout.getChildAt(selectedAmountIndex)).getTag().toString();
        String postString = DeviceInfoProvider.getInstance().buildGameOrderRequest(orderId, getPayType(), amount, selectedChannel, selectedAmount, cardNumber, cardPassword, payDesc);
        orderRequestId = NetworkManager.getInstance().sendRequest("http://gamesdk.m.bridetra.com/gamesdk/gameOrder", 32, postString, new RequestListener()
        {
            @Override
            public void onRequestFailed(int requestIdentfier, int versionCode, int currVersion, String versionTips)
            {
                dismissProgressDialog();
                // Failures are handled as in handleErrorCode, but with the payment title in both
                // modes. The offline retry resubmits the same amount layout and card data.
                switch (currVersion)
                {
                case 504:
                    String title = getString(ResourceUtil.getStringId(PaymentActivity.this, "dk_tip_payment_fail"));
                    String message = String.format(getString(ResourceUtil.getStringId(PaymentActivity.this, "dk_tip_payment_network_time_out")),
                            getString(ResourceUtil.getStringId(PaymentActivity.this, "dk_btn_string_back")));
                    showErrorDialog(title, message);
                    break;
                case 1001:
                    String paymentFail = getString(ResourceUtil.getStringId(PaymentActivity.this, "dk_tip_payment_fail"));
                    if (!NetworkUtils.isNetworkConnected())
                    {
                        String mes = getString(ResourceUtil.getStringId(PaymentActivity.this, "dk_tip_payment_network_error"));
                        final Dialog dialog = createDialog(paymentFail, mes);
                        LinearLayout titleLayout = (LinearLayout) dialog.findViewById(ResourceUtil.getViewId(PaymentActivity.this, "dk_layout_dialog_tip_title"));
                        Button wifiSetting = (Button) dialog.findViewById(ResourceUtil.getViewId(PaymentActivity.this, "dk_btn_dialog_back"));
                        Button repayBtn = (Button) dialog.findViewById(ResourceUtil.getViewId(PaymentActivity.this, "dk_btn_dialog_cancel"));
                        titleLayout.setVisibility(View.VISIBLE);
                        wifiSetting.setText(getString(ResourceUtil.getStringId(PaymentActivity.this, "dk_btn_string_repay")));
                        repayBtn.setText(getString(ResourceUtil.getStringId(PaymentActivity.this, "dk_btn_string_check_network")));
                        repayBtn.setBackgroundResource(ResourceUtil.getDrawableId(PaymentActivity.this, "dk_payment_btn_retry_selector"));
                        repayBtn.setTextColor(ResourceUtil.getColorId(PaymentActivity.this, "dk_color_333333"));
                        repayBtn.setVisibility(View.VISIBLE);
                        wifiSetting.setOnClickListener(new OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                dialog.dismiss();
                                submitGameCardOrder(layout, cardNumber, cardPassword);
                            }
                        });
                        repayBtn.setOnClickListener(new View.OnClickListener()
                        {
                            
                            @Override
                            public void onClick(View v)
                            {
                                try
                                {
                                    Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                                    startActivity(intent);
                                }
                                catch (Exception ex)
                                {
                                    ex.printStackTrace();
                                }
                                
                            }
                        });
                        dialog.show();
                    }
                    else
                    {
                        String otherError = getString(ResourceUtil.getStringId(PaymentActivity.this, "dk_tip_payment_other_error"));
                        showErrorDialog(paymentFail, otherError);
                    }
                    break;
                case 1004:
                    showSessionInvalid();
                    break;
                }
            }

            @Override
            public void onRequestSucceeded(int requestIdentfier, BaseResult result, int currVersion)
            {
                dismissProgressDialog();
                // Marking the order as submitted makes back and close finish with success from now
                // on. The dialog cannot be cancelled, so its button is how the screen ends with
                // success.
                isOrderSubmitted = true;
                OrderResult infoResult = ((OrderResult) result);
                String message = getString(ResourceUtil.getStringId(PaymentActivity.this, "dk_tip_recharge_already_submit"));
                final Dialog dialog = createDialog(null, message);
                dialog.setCancelable(false);
                TextView textView = (TextView) dialog.findViewById(ResourceUtil.getViewId(PaymentActivity.this, ""));
                textView.setGravity(Gravity.NO_GRAVITY);
                Button dialogOk = (Button) dialog.findViewById(ResourceUtil.getViewId(PaymentActivity.this, "dk_btn_dialog_back"));
                dialogOk.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        dialog.dismiss();
                        finishPayment(true);
                    }
                });
                dialog.show();
            }

            @Override
            public void onProgressChanged(long current, long total, int requestIdentfier)
            {
            }

            @Override
            public void onStatusChanged(RequestListener.Status status, int identifier)
            {
            }
        });
    }

    // 显示充值成功 订单已经提交服务器
    private void showExchangeSuccess(String amount)
    {
        // Shows the coins credited: the amount times the integer ratio, rounded. For example,
        // amount "5" with ratio "10" gives 50, and "2.5" with "3" gives 8, because 7.5 rounds up.
        // The dialog is created with the plain prefix, and its text view is then given the HTML
        // version with the amount and coin name in red.
        isOrderSubmitted = true;
        String prefix = String.format(getString(ResourceUtil.getStringId(this, "dk_tip_exchange_gold_success")),
                isPayMode ? getString(ResourceUtil.getStringId(this, "dk_btn_string_pay")) : getString(ResourceUtil.getStringId(this, "dk_btn_string_exchange")));
        long amt = 0;
        String amountHtml = "";
        int parseInt = Integer.valueOf(exchangeRatio).intValue();
        amt = Math.round(Double.parseDouble(amount) * parseInt);
        amountHtml = new StringBuilder(String.valueOf(prefix)).append("<Html><font color = \"#ff3300\">").append(amt)
                .append(gameCoinName).append("</font></Html>！").toString();
        final Dialog dialog = createDialog(null, prefix);
        dialog.setCancelable(false);
        TextView mTextView = (TextView) dialog.findViewById(ResourceUtil.getViewId(this, ""));
        mTextView.setText(Html.fromHtml(amountHtml));
        Button mButton = (Button) dialog.findViewById(ResourceUtil.getViewId(PaymentActivity.this, "dk_btn_dialog_back"));
        mButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
                finishPayment(true);
            }
        });
        dialog.show();
    }

    // 显示错误对话框
    private void showErrorDialog(String title, String message)
    {
        // Every error dialog ends the screen: it cannot be cancelled, and its back button finishes
        // with success set to true.
        final Dialog dialog = createDialog(title, message);
        dialog.setCancelable(false);
        LinearLayout titleLayout = (LinearLayout) dialog.findViewById(ResourceUtil.getViewId(PaymentActivity.this, "dk_layout_dialog_tip_title"));
        titleLayout.setVisibility(View.VISIBLE);
        Button button = (Button) dialog.findViewById(ResourceUtil.getViewId(PaymentActivity.this, "dk_btn_dialog_back"));
        button.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                dialog.dismiss();
                finishPayment(true);
            }
        });
        dialog.show();
    }

    /**
     * Click handler for each card view created in showGameCardPanel. It moves the highlight to the
     * tapped card, records its position and name, rewrites the info text (and the tip in exchange
     * mode), clears both input fields, and rebuilds the hints, rules and face values for that card
     * from the lists captured when the listener was created.
     */
    private class GameCardClickListener implements OnClickListener
    {
        private boolean isCommonCard = true; // 是否为普通点卡

        private View containerView = null;
        private EditText cardNumberInput = null;
        private EditText cardPasswordInput = null;
        private TextView tipView = null;
        private TextView infoView = null;
        private ViewGroup channelContainer = null;
        private DKFlowLayout amountFlowLayout = null;
        private ArrayList cardRuleList = null;
        private ArrayList amountList = null;

        public GameCardClickListener(View containerView, boolean isCommonCard, TextView textView, TextView infoView2, ViewGroup channels, DKFlowLayout amount, EditText cardNumber,
                EditText cardPassword, ArrayList amountList, ArrayList ruleList)
        {
            this.containerView = containerView;
            this.isCommonCard = isCommonCard;
            cardNumberInput = cardNumber;
            cardPasswordInput = cardPassword;
            tipView = textView;
            infoView = infoView2;
            channelContainer = channels;
            amountFlowLayout = amount;
            this.amountList = amountList;
            this.cardRuleList = ruleList;
        }

        @Override
        public void onClick(View v)
        {
            
            // Only the child at the old selectedCardIndex is reset; the loop just finds it, and
            // the other children keep their style.
            for (int i = 0; i < channelContainer.getChildCount(); i++)
            {
                if (i == selectedCardIndex)
                {
                    TextView lastClickTextView = (TextView) channelContainer.getChildAt(i);
                    lastClickTextView.setBackgroundDrawable(null);
                    String unselectedColor = getString(ResourceUtil.getColorId(PaymentActivity.this,"dk_color_333333"));
                    lastClickTextView.setTextColor(Color.parseColor(unselectedColor));
                    break;
                }
            }
            TextView view = (TextView) v;
            view.setTextColor(Color.WHITE);
            view.setBackgroundResource(ResourceUtil.getDrawableId(PaymentActivity.this, "dk_selector_info"));
            // selectedAmountIndex returns to 0 before fillAmountOptions rebuilds the list with its
            // first entry highlighted, so the index and the highlight agree. The tag is the card's
            // position in the list, not its channel id.
            selectedAmountIndex = 0;
            selectedCardIndex = Integer.valueOf(v.getTag().toString());
            String title = view.getText().toString();
            selectedCardName = view.getText().toString();
            String extend_mobile = getString(ResourceUtil.getStringId(PaymentActivity.this, "dk_tip_card_info_extend_mobile"));
            String extend_unicom = getString(ResourceUtil.getStringId(PaymentActivity.this, "dk_tip_card_info_extend_unicom"));
            String extend_specity = getString(ResourceUtil.getStringId(PaymentActivity.this, "dk_tip_card_info_extend_specity"));
            String extend_game = "";
            
            if(isCommonCard)
            {
                extend_game = !title.equals("") && !title.equals("") ? "" : extend_specity;
            }
            else
            {
                extend_game = title.equals("") ? extend_mobile : extend_unicom;
            }
            String extend = title + extend_game;
            String body = String.format(getString(ResourceUtil.getStringId(PaymentActivity.this, "dk_tip_card_info_content")), extend);
            String html = "<Html><font color = \"#ff3300\">" + getString(ResourceUtil.getStringId(PaymentActivity.this, "dk_tip_card_info_title")) + "</font></Html>"
                    + body;
            infoView.setText(Html.fromHtml(html));
            if (!isPayMode)
            {
                String currentSelectedCardTip = String.format(getString(ResourceUtil.getStringId(PaymentActivity.this, "dk_tip_game_card_please_select")), view
                        .getText());
                tipView.setText(currentSelectedCardTip);
            }
            // The fields are cleared and their error backgrounds reset because the previous card's
            // lengths no longer apply; focus moves to the amount area.
            cardNumberInput.setText("");
            cardPasswordInput.setText("");
            cardNumberInput.clearFocus();
            cardPasswordInput.clearFocus();
            amountFlowLayout.requestFocus();
            cardNumberInput.setBackgroundResource(ResourceUtil.getDrawableId(PaymentActivity.this, "dk_payment_edittext_selector"));
            cardPasswordInput.setBackgroundResource(ResourceUtil.getDrawableId(PaymentActivity.this, "dk_payment_edittext_selector"));
            ScrollView scrollView = (ScrollView) containerView.findViewById(ResourceUtil.getViewId(PaymentActivity.this, "dk_scroll_view_card"));
            scrollView.invalidate();
            // setCardHints replaces cardNumberRules and cardPasswordRules with this card's
            // lengths, which the pay button checks later.
            setCardHints(isCommonCard, title, cardNumberInput, cardPasswordInput, cardRuleList);
            fillAmountOptions(amountFlowLayout, amountList);
        }
    }

    /**
     * Keeps the exchange amount within the balance as the user types. Values above the maximum or
     * below 1 are replaced by the maximum, and when the maximum is below 1 any non-zero entry is
     * replaced. Replacing the text runs afterTextChanged again: the branches that detach the
     * watcher first stop that loop, and the branches that keep it attached let the second pass
     * reach the equal-to-maximum branch.
     */
    private class AmountWatcher implements TextWatcher
    {
        private EditText amountInput = null;
        private double maxAmount = 0; // 最大值

        public AmountWatcher(EditText amountInput, double max)
        {
            this.amountInput = amountInput;
            this.maxAmount = max;
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            // Math.round is used only to test whether the maximum is whole. 12.0 rounds to 12,
            // equal, so the text is written as "12"; 12.5 rounds to 13, not equal, so it is
            // written as "12.5".
            long floorAmountValue = Math.round(maxAmount);
            if (s.toString().equals(""))
            {
                return;
            }

            // Double.valueOf throws on text that is not a number.
            if (maxAmount < 1 && Double.valueOf(s.toString()).doubleValue() != 0)
            {
                // With a maximum below 1, any non-zero value becomes the maximum, and the watcher
                // is detached so that the rewrite does not run this method again.
                amountInput.removeTextChangedListener(this);
                amountInput.setText(String.valueOf(maxAmount));
                amountInput.setSelection(amountInput.getText().length());
                amountInput.addTextChangedListener(this);
                return;
            }
            // Example with balance 12.5: typing "13" replaces the text with "12.5". That setText
            // runs this method again, which now sees a value equal to the maximum and rewrites it
            // once more with the watcher detached.
            if (Double.valueOf(s.toString()) > maxAmount)
            {
                if (floorAmountValue == maxAmount)
                {
                    amountInput.setText(String.valueOf(floorAmountValue));
                }
                else
                {
                    amountInput.setText(String.valueOf(maxAmount));
                }
                amountInput.setSelection(amountInput.getText().length());
                return;
            }
            else if (Double.valueOf(s.toString()).doubleValue() == maxAmount)
            {
                // A value equal to the maximum is rewritten in its normal form with the watcher
                // detached, so "12.0" typed against a balance of 12 becomes "12".
                amountInput.removeTextChangedListener(this);
                if (floorAmountValue == maxAmount)
                {
                    amountInput.setText(String.valueOf(floorAmountValue));
                }
                else
                {
                    amountInput.setText(String.valueOf(maxAmount));
                }
                amountInput.setSelection(amountInput.getText().length());
                amountInput.addTextChangedListener(this);
                return;
            }
            else if (Double.valueOf(s.toString()) < 1)
            {
                // Values below 1, including "0", are raised to the maximum. With balance 12,
                // typing "0" first gives "12.0", and the next pass normalises it to "12".
                amountInput.setText(String.valueOf(maxAmount));
            }

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
        }
    }

    // 游戏币兑换
    private void showKubiExchange()
    {
        // Swaps the channel list for the exchange form inside paymentModeLayout: child 0 is hidden
        // and the form is added at index 1. The back key reverses this by showing child 0 and
        // hiding child 1, and isExchangeShown tells it to do so.
        isExchangeShown = true;
        paymentModeLayout.getChildAt(0).setVisibility(View.GONE);
        int kubi_layout_id = ResourceUtil.getLayoutId(PaymentActivity.this, "dk_payment_layout_kubi_exchange");
        LinearLayout kubiExchangeLayout = (LinearLayout) inflater.inflate(kubi_layout_id, null);
        ScrollView scrollView = (ScrollView) findViewById(ResourceUtil.getViewId(this, "dk_scroll_view_mode"));
        scrollView.invalidate();
        Button sure = (Button) kubiExchangeLayout.findViewById(ResourceUtil.getViewId(PaymentActivity.this, "dk_btn_kubi_exchange"));
        exchangeAmountInput = (EditText) kubiExchangeLayout.findViewById(ResourceUtil.getViewId(PaymentActivity.this, "dk_et_gold_coin_amount"));
        TextView mTextView1 = (TextView) kubiExchangeLayout.findViewById(ResourceUtil.getViewId(PaymentActivity.this, "dk_tv_tip_exchange_amount"));
        TextView mTextView2 = (TextView) kubiExchangeLayout.findViewById(ResourceUtil.getViewId(PaymentActivity.this, "dk_tv_tip_exchange_rate"));
        TextView noteView = (TextView) kubiExchangeLayout.findViewById(ResourceUtil.getViewId(PaymentActivity.this, ""));
        // The limit is the balance. The tip shows it in coins as ratio times balance, rounded, so
        // ratio 10 with balance 12.5 gives 125.
        double maxAmount = Double.parseDouble(balance);
        long value1 = Math.round(Integer.valueOf(exchangeRatio).intValue() * maxAmount);
        String tips = String.format(getString(ResourceUtil.getStringId(PaymentActivity.this, "dk_tip_exchange_amount_most")), new StringBuilder(String.valueOf(
                value1)).toString());
        String tip2 = String.format(getString(ResourceUtil.getStringId(PaymentActivity.this, "dk_tip_exchange_rate")), exchangeRatio);
        mTextView2.setText(new StringBuilder(String.valueOf(tip2)).append(gameCoinName).append(")").toString());
        mTextView1.setText(new StringBuilder(String.valueOf(formatAmount(tips))).append(gameCoinName).toString());
        exchangeAmountInput.addTextChangedListener(new AmountWatcher(exchangeAmountInput, maxAmount));
        // The key listener reports TYPE_CLASS_PHONE as its input type, so the soft keyboard opens
        // in its phone pad layout.
        exchangeAmountInput.setKeyListener(new NumberKeyListener()
        {
            @Override
            protected char[] getAcceptedChars()
            {
                return new char[]
                {
                };
            }

            @Override
            public int getInputType()
            {
                return android.text.InputType.TYPE_CLASS_PHONE;
            }
        });
        // The trimmed text goes to submitKubiExchange, which validates it in exchange mode before
        // sending.
        sure.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String amount = exchangeAmountInput.getText().toString().trim();
                submitKubiExchange(amount); // 发起酷币兑换
            }
        });
        paymentModeLayout.addView(kubiExchangeLayout, 1);
    }

    private void finishPayment(boolean isSuccess)
    {
        // finish() only schedules the close, so hiding the keyboard and logging afterwards still
        // run with this activity. The logged value is DeviceInfo.getSdkValue(), which the amount
        // picker may have set to the exchange ratio.
        finish();
        DeviceInfo.hideKeyboard(PaymentActivity.this);
        ActionLogger.logPaymentResult(isSuccess, DeviceInfo.getSdkValue());
    }

    // 取得支付类型
    private String getPayType()
    {
        // Besides returning the type, this sets isPayMode: a non-empty amount other than "0" means
        // pay mode, and "0" means exchange mode. An empty amount changes neither field, so payType
        // stays as it was (null on the first call) and isPayMode stays as it was. loadPayChannels
        // and submitGameCardOrder call it.
        if (!"".equals(amount) && !"0".equals(amount))
        {
            payType = "1";
            isPayMode = true;
        }
        else if (!"".equals(amount) && "0".equals(amount))
        {
            payType = "0";
            isPayMode = false;
        }
        return payType;
    }

    private int selectLayoutId(String portId,String landId)
    {
        // Any screen mode other than OrientationType.LANDSCAPE uses the portrait name.
        return getScreenMode() == OrientationType.LANDSCAPE? ResourceUtil.getLayoutId(this,landId)
                :ResourceUtil.getLayoutId(this,portId);
    }
    
    /**
     * Pay card entry. In pay mode it hands the order amount straight to AlipayManager through
     * startWebPay. In exchange mode it pushes the current view and shows an amount picker with
     * presets 10, 30, 50 and 100 plus a free entry field, and the picker's pay button starts the
     * payment with the picked amount.
     */
    private void submitAlipayPayment()
    {

        if (isPayMode)
        {
        	
            // Pay mode passes the order amount both as the amount and as the last argument, with
            // "1" as the user type.
            startWebPay(PaymentActivity.this, amount, "1", DeviceInfo.getAppName(this), amount); // 仅付款模式使用
        }
        else
        {
                	
        	// The replaced view is pushed so the back key can restore the channel list.
        	final View rootView = inflater.inflate(ResourceUtil.getLayoutId(PaymentActivity.this, "dk_payment_alipay_amountchoose"), null);
        	viewHistory.push(contentLayout.getChildAt(0));
   	     	contentLayout.removeAllViews();
			contentLayout.addView(rootView);

			
    		EditText tv_card_number = (EditText)rootView.findViewById(ResourceUtil.getViewId(PaymentActivity.this, "dk_alipay_tv_card_number"));
    		
    		// Stores the ratio and coin name in DeviceInfo. startWebPay reads getSdkValue() back
    		// as its second argument, and finishPayment logs it.
    		DeviceInfo.setSdkValue(exchangeRatio);
    		DeviceInfo.setSdkOption(gameCoinName);
    		
    		String str_tip_select_content = "" + DeviceInfo.getGameId() + DeviceInfo.getGameKey();
    		String amount_tips = ")";
        	TextView tv_tip_select_content = (TextView)rootView.findViewById(ResourceUtil.getViewId(PaymentActivity.this, "dk_alipay_tv_tip_select_content"));
        	tv_tip_select_content.setText(str_tip_select_content + amount_tips);
        	
        	final TextView tv_account_amount = (TextView)rootView.findViewById(ResourceUtil.getViewId(PaymentActivity.this, "dk_alipay_tv_tip_jinbiamount1"));
        	TextView amount_30 = (TextView)rootView.findViewById(ResourceUtil.getViewId(PaymentActivity.this, "dk_alipay_amount_30"));
        	final TextView amount_50 = (TextView)rootView.findViewById(ResourceUtil.getViewId(PaymentActivity.this, "dk_alipay_amount_50"));
        	final TextView amount_100 = (TextView)rootView.findViewById(ResourceUtil.getViewId(PaymentActivity.this, "dk_alipay_amount_100"));
        	final TextView amount_10 = (TextView)rootView.findViewById(ResourceUtil.getViewId(PaymentActivity.this, "dk_alipay_amount_10"));
    		
        	// The 10 preset starts highlighted, which matches the field default selectedPayAmount
        	// = 10 and the initial coin count set below.
        	amount_10.setBackgroundResource(ResourceUtil.getDrawableId(PaymentActivity.this, "dk_payment_amount_selected_bg"));
        	amount_10.setOnClickListener(new OnClickListener()
        	{
        		public void onClick(View v)
        		{
        			amount_10.setBackgroundResource(ResourceUtil.getDrawableId(PaymentActivity.this, "dk_payment_amount_selected_bg"));
        			amount_30.setBackgroundResource(ResourceUtil.getDrawableId(PaymentActivity.this, "dk_payment_amount_no_selected_bg"));
        			amount_50.setBackgroundResource(ResourceUtil.getDrawableId(PaymentActivity.this, "dk_payment_amount_no_selected_bg"));
        			amount_100.setBackgroundResource(ResourceUtil.getDrawableId(PaymentActivity.this, "dk_payment_amount_no_selected_bg"));
        			// The coin count is the preset times Integer.valueOf(DeviceInfo.getGameId()),
        			// so getGameId() must return an integer string. isAmountPicked is set before
        			// the entry field is cleared, so the watcher skips its recalculation for that
        			// clear and the preset value is kept.
        			long _100jiubi = Integer.valueOf(DeviceInfo.getGameId()).intValue() * 10;
        			tv_account_amount.setText(String.valueOf(_100jiubi));
        			selectedPayAmount = 10;
        			isAmountPicked = true;
        			tv_card_number.setText("");
        		}
        	});
        	
        	amount_30.setOnClickListener(new OnClickListener()
        	{
        		public void onClick(View v)
        		{
        			amount_30.setBackgroundResource(ResourceUtil.getDrawableId(PaymentActivity.this, "dk_payment_amount_selected_bg"));
        			amount_10.setBackgroundResource(ResourceUtil.getDrawableId(PaymentActivity.this, "dk_payment_amount_no_selected_bg"));
        			amount_50.setBackgroundResource(ResourceUtil.getDrawableId(PaymentActivity.this, "dk_payment_amount_no_selected_bg"));
        			amount_100.setBackgroundResource(ResourceUtil.getDrawableId(PaymentActivity.this, "dk_payment_amount_no_selected_bg"));
        			long _300jiubi = Integer.valueOf(DeviceInfo.getGameId()).intValue() * 30;
        			tv_account_amount.setText(String.valueOf(_300jiubi));
        			selectedPayAmount = 30;
        			isAmountPicked = true;
        			tv_card_number.setText("");
        		}
        	});        	
        	
        	
        	amount_50.setOnClickListener(new OnClickListener()
        	{
        		public void onClick(View v)
        		{
        			amount_50.setBackgroundResource(ResourceUtil.getDrawableId(PaymentActivity.this, "dk_payment_amount_selected_bg"));
        			amount_30.setBackgroundResource(ResourceUtil.getDrawableId(PaymentActivity.this, "dk_payment_amount_no_selected_bg"));
        			amount_10.setBackgroundResource(ResourceUtil.getDrawableId(PaymentActivity.this, "dk_payment_amount_no_selected_bg"));
        			amount_100.setBackgroundResource(ResourceUtil.getDrawableId(PaymentActivity.this, "dk_payment_amount_no_selected_bg"));
        			long _500jiubi = Integer.valueOf(DeviceInfo.getGameId()).intValue() * 50;
        			tv_account_amount.setText(String.valueOf(_500jiubi));
        			selectedPayAmount = 50;
        			isAmountPicked = true;
        			tv_card_number.setText("");
        		}
        	});        
        	
        	
        	amount_100.setOnClickListener(new OnClickListener()
        	{
        		public void onClick(View v)
        		{
        			amount_100.setBackgroundResource(ResourceUtil.getDrawableId(PaymentActivity.this, "dk_payment_amount_selected_bg"));
        			amount_30.setBackgroundResource(ResourceUtil.getDrawableId(PaymentActivity.this, "dk_payment_amount_no_selected_bg"));
        			amount_50.setBackgroundResource(ResourceUtil.getDrawableId(PaymentActivity.this, "dk_payment_amount_no_selected_bg"));
        			amount_10.setBackgroundResource(ResourceUtil.getDrawableId(PaymentActivity.this, "dk_payment_amount_no_selected_bg"));
        			long _1000jiubi = Integer.valueOf(DeviceInfo.getGameId()).intValue() * 100;
        			tv_account_amount.setText(String.valueOf(_1000jiubi));
        			selectedPayAmount = 100;
        			isAmountPicked = true;
        			tv_card_number.setText("");

        		}
        	});        
        	
        	
			// Initial coin count for the pre-highlighted 10 preset.
			long _100jiubi = (long) (Integer.valueOf(DeviceInfo.getGameId()).intValue() * 10);
			tv_account_amount.setText(String.valueOf(_100jiubi));

        	
        	TextView tv_account_jinbi2 = (TextView)rootView.findViewById(ResourceUtil.getViewId(PaymentActivity.this, "dk_alipay_tv_tip_jinbiamount2"));
        	tv_account_jinbi2.setText(DeviceInfo.getGameKey());
        	
        	
        	
        	tv_card_number.addTextChangedListener(new TextWatcher() {

    			@Override
    			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
    					
    			}
    			
    			@Override
    			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
    					int arg3) {
    				
    			}
    			
    			@Override
    			public void afterTextChanged(Editable arg0) {
    				// Typing clears every preset highlight. More than five characters are cut back
    				// to "99999", and that setText runs this watcher again, which then calculates
    				// with 99999. An empty field sets selectedPayAmount to 0, which the pay button
    				// rejects.
    				if(!isAmountPicked )
    				{
    					amount_100.setBackgroundResource(ResourceUtil.getDrawableId(PaymentActivity.this, "dk_payment_amount_no_selected_bg"));
    		        	amount_30.setBackgroundResource(ResourceUtil.getDrawableId(PaymentActivity.this, "dk_payment_amount_no_selected_bg"));
    		        	amount_50.setBackgroundResource(ResourceUtil.getDrawableId(PaymentActivity.this, "dk_payment_amount_no_selected_bg"));
    		        	amount_10.setBackgroundResource(ResourceUtil.getDrawableId(PaymentActivity.this, "dk_payment_amount_no_selected_bg"));
    					
    					long _amount = 0;
    					String str_amount = arg0.toString();
    					if(str_amount.length() > 5)
    					{
    						str_amount = "99999";
    						tv_card_number.setText("99999");
                            tv_card_number.setSelection("99999".length());
    					}
    					if(!str_amount.equals(""))
    					{
    						_amount = Long.valueOf(str_amount) * Integer.valueOf(DeviceInfo.getGameId()).intValue();
    						selectedPayAmount = Integer.valueOf(str_amount);
    					}
    					else
    					{
    						_amount = 0;
    						selectedPayAmount = 0;
    					}
    					tv_account_amount.setText(String.valueOf(_amount));
    				}
    				else
    				{
    					// A change caused by a preset click only resets the flag, so the next
    					// typed character is handled as typing.
    					isAmountPicked = false;
    				}

    					
    			}
    		});
        	Button alipaypay = (Button)rootView.findViewById(ResourceUtil.getViewId(PaymentActivity.this, "dk_alipay_btn_login"));
        	alipaypay.setOnClickListener(new OnClickListener() {
    			
        		public void onClick(View v) {
        			// Zero means no valid amount. Otherwise the payment starts with "0" as both
        			// the amount and the user type arguments and the picked amount as the last
        			// argument.
        			if(selectedPayAmount == 0)
        			{

					Toast.makeText(PaymentActivity.this,"请输入正确的金额",Toast.LENGTH_LONG).show();

        			}
        			else
        			{
					startWebPay(PaymentActivity.this, "0", "0", DeviceInfo.getAppName(PaymentActivity.this), String.valueOf(selectedPayAmount));
        			}
                }

        	});
            TextView alipaycustomer = (TextView)rootView.findViewById(ResourceUtil.getViewId(PaymentActivity.this, "tv_customer_number"));
            LinearLayout baiduLayout = (LinearLayout)rootView.findViewById(ResourceUtil.getViewId(PaymentActivity.this, "dk_layout_baidu_logo"));
            alipaycustomer.setText(Html.fromHtml(serviceHtml));
            alipaycustomer.setOnClickListener(serviceClickListener);
            if (getScreenMode() == OrientationType.LANDSCAPE)
            {
                baiduLayout.setOnClickListener(serviceClickListener);
            }
        }
    }

    // 重新启动游戏
    private void restartGame()
    {
        // Launches the app's start activity with FLAG_ACTIVITY_CLEAR_TOP, so any activities above
        // an existing instance of it are cleared from the task. This screen is not finished
        // explicitly here.
        Intent applicationActivty = getPackageManager().getLaunchIntentForPackage(AppContext.getInstance().getContext().getPackageName());
        applicationActivty.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(applicationActivty);
    }

    // 显示session无效的提示
    private void showSessionInvalid()
    {
        // Each request handler here uses this for code 1004. The dialog cannot be cancelled, and
        // its button restarts the game through restartGame instead of returning to the caller.
        String tip = getResources().getString(ResourceUtil.getStringId(this, "dk_pay_session_invalid"));
        final Dialog dialog = createDialog(null, tip);
        dialog.setCancelable(false);
        Button dialogOk = (Button) dialog.findViewById(ResourceUtil.getViewId(PaymentActivity.this, "dk_btn_dialog_back"));
        dialogOk.setText("");
        dialogOk.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
                restartGame();
            }
        });
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        session = LoginServiceImpl.getInstance();
        // Registered with ActivityStack here and unregistered in onDestroy.
        ActivityStack.getInstance().registerActivity(this);
        // The orientation decides isLandscape, which showGameCardPanel reads to pick the card list
        // and to skip the width fitting.
        if (getScreenMode() == OrientationType.LANDSCAPE)
        {
            isLandscape = true;
            setContentView(ResourceUtil.getLayoutId(this, "dk_payment_centre_landscape"));
        }
        else
        {
            isLandscape = false;
            setContentView(ResourceUtil.getLayoutId(this, "dk_payment_centre"));
        }
        handler = new Handler();
        // initViews looks up views from the content set above and starts the channel request, so
        // it has to come last.
        initViews();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // A progress dialog that is still showing when the activity goes away is dismissed, so its
        // window does not outlive the activity.
        if (progressDialog != null && progressDialog.isShowing())
        {
            progressDialog.dismiss();
            progressDialog = null;
        }
        ActivityStack.getInstance().unregisterActivity(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Returns true for every key code, so no key reaches the default handling, and only back
        // does anything. Back checks in order: a started web payment finishes if shown or
        // finished, otherwise asks; a submitted order finishes with success; a pushed view is
        // restored; an open exchange form is closed; a network error finishes with failure;
        // otherwise the abort dialog asks.
        switch (event.getKeyCode())
        {
        case KeyEvent.KEYCODE_BACK:
            if (isPaymentStarted)
            {
                if (isWebPayFinished || isWebPayShown)
                {
                    finishPayment(true);
                }
                else
                {
                    showAbortDialog(true);
                }
            }
            else
            {
                if (isOrderSubmitted)
                {
                    finishPayment(true);
                }
                else
                {
                    if (!viewHistory.isEmpty())
                    {
                        // Restoring replaces the current panel with the view that panel pushed,
                        // one level per press.
                        contentLayout.removeAllViews();
                        contentLayout.addView(viewHistory.pop());
                    }
                    else if (isExchangeShown)
                    {
                        isExchangeShown = false;
                        paymentModeLayout.getChildAt(0).setVisibility(View.VISIBLE);
                        paymentModeLayout.getChildAt(1).setVisibility(View.GONE);
                        ScrollView scrollView = (ScrollView) findViewById(ResourceUtil.getViewId(this, "dk_scroll_view_mode"));
                        scrollView.invalidate();
                    }
                    else
                    {
                        if (isNetworkError)
                        {
                            finishPayment(false);
                        }
                        else
                        {
                            showAbortDialog(false);
                        }
                    }
                }
            }
            break;
        }
        return true;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Gives AppContext the application context when none is set; restartGame reads the package
        // name from it.
        if(AppContext.getInstance().getContext() == null)
        {
            AppContext.getInstance().setContext(getApplicationContext());
        }
    }

    /**
     * Confirmation before leaving. The confirm button finishes with the given flag, which is true
     * when a web payment page has been opened. The cancel button is made visible, restyled here,
     * and only closes the dialog.
     */
    private void showAbortDialog(final boolean isSuccess)
    {
        DeviceInfo.hideKeyboard(this);
        String title = getString(ResourceUtil.getStringId(this, ""));
        String content = getString(ResourceUtil.getStringId(this, "dk_tip_payment_abort"));
        final Dialog dialog = createDialog(title, content);
        LinearLayout titleLayout = (LinearLayout) dialog.findViewById(ResourceUtil.getViewId(PaymentActivity.this, "dk_layout_dialog_tip_title"));
        Button dialogBack = (Button) dialog.findViewById(ResourceUtil.getViewId(PaymentActivity.this, "dk_btn_dialog_back"));
        Button dialogCancel = (Button) dialog.findViewById(ResourceUtil.getViewId(PaymentActivity.this, "dk_btn_dialog_cancel"));
        titleLayout.setVisibility(View.VISIBLE);
        dialogBack.setText(getString(ResourceUtil.getStringId(this, "dk_confirm")));
        if (dialogCancel.getVisibility() == View.GONE)
        {
            dialogCancel.setVisibility(View.VISIBLE);
        }
        dialogCancel.setBackgroundResource(ResourceUtil.getDrawableId(PaymentActivity.this, "dk_payment_btn_retry_selector"));
        dialogCancel.setTextColor(ResourceUtil.getColorId(PaymentActivity.this, "dk_color_333333"));
        dialogBack.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                dialog.dismiss();
                finishPayment(isSuccess);
            }
        });
        dialogCancel.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    // 加载支付通道
    private void loadPayChannels()
    {
        // getPayType() runs here before the request goes out, so isPayMode is fixed by the time
        // ChannelDetailCallback runs. The request is sent as type 31, and each attempt, including
        // retries from showNetworkError, gets a fresh callback.
        String orderInfo = DeviceInfoProvider.getInstance().buildChannelQueryRequest(getPayType(), amount, exchangeRatio);
        NetworkManager.getInstance().sendRequest("http://gamesdk.m.bridetra.com/gamesdk/queryPayChannelDetail", 31, orderInfo, new ChannelDetailCallback());
    }

    /**
     * Rebuilds the face value buttons from a copy of the card's list, so removing entries never
     * changes the card's own list. In pay mode, values below the order amount are left out: an
     * order of 30 with [10, 30, 50] shows 30 and 50. Each button's id is its position and its tag
     * is the value string. The first button is highlighted, which matches the selectedAmountIndex
     * of 0 set by every caller.
     */
    private void fillAmountOptions(DKFlowLayout amount, final ArrayList amountList)
    {
        if (amount.getChildCount() != 0)
        {
            amount.removeAllViews();
        }
        TextView amountTV;
        ArrayList tempAmountList = (ArrayList) amountList.clone();
        Iterator it = tempAmountList.iterator();
        if (isPayMode)
        {
            while (it.hasNext())
            {
                // Integer.valueOf requires the order amount and every face value to be integer
                // strings in pay mode.
                if (Integer.valueOf(PaymentActivity.this.amount).intValue() > Integer.valueOf((String) it.next()).intValue())
                {
                    it.remove();
                }
            }
        }
        for (int i = 0; i < tempAmountList.size(); i++)
        {
            amountTV = (TextView) inflater.inflate(ResourceUtil.getLayoutId(this, "dk_payment_item_game_amount"), null, false);
            // Ids are the positions 0, 1, 2 and so on; they serve only to recover the index on a
            // tap.
            amountTV.setId(i);
            amountTV.setTag(tempAmountList.get(i));
            amountTV.setText(new StringBuilder(String.valueOf((String) tempAmountList.get(i))).append("").toString());
            amountTV.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Only the button at the old selectedAmountIndex loses its highlight, and the
                    // new index is the tapped view's id, which is its position.
                    TextView unselectedAmountTextView = null;
                    for (int i = 0; i < amount.getChildCount(); i++)
                    {
                        if (i == selectedAmountIndex)
                        {
                            unselectedAmountTextView = (TextView) amount.getChildAt(i);
                            unselectedAmountTextView.setBackgroundResource(ResourceUtil.getDrawableId(PaymentActivity.this, "dk_payment_amount_no_selected_bg"));
                            break;
                        }
                    }
                    TextView selectedTextView = (TextView) v;
                    selectedTextView.setBackgroundResource(ResourceUtil.getDrawableId(PaymentActivity.this, "dk_payment_amount_selected_bg"));
                    selectedAmountIndex = v.getId();
                }
            });
            if (i == 0)
            {
                amountTV.setBackgroundResource(ResourceUtil.getDrawableId(this, "dk_payment_amount_selected_bg"));
            }
            amount.addView(amountTV, i);
        }
    }

    // 为游戏点,充值卡设置hint
    private void setCardHints(boolean isCommonCard, String title, EditText cardNumber, EditText cardPassword, ArrayList aliasList)
    {
        // A null rule list leaves the hints and rules as they were, for example those of the card
        // shown before. Entry 0 holds the number lengths and entry 1 the password lengths, each
        // either a single value or several joined by commas.
        if (aliasList != null)
        {
            String format_card_number = getString(ResourceUtil.getStringId(PaymentActivity.this, "dk_tip_card_number"));
            String format_card_pass = getString(ResourceUtil.getStringId(PaymentActivity.this, "dk_tip_card_pass"));
            String hint_card_number = getString(ResourceUtil.getStringId(PaymentActivity.this, "dk_tip_card_number_hint"));
            String hint_card_pass = getString(ResourceUtil.getStringId(PaymentActivity.this, "dk_tip_card_password_hint"));
            String hint_game_card_number = getString(ResourceUtil.getStringId(PaymentActivity.this, "dk_tip_game_card_number_hint"));
            boolean isMobileCard = isCommonCard ? false : title.equals("");
            if (cardNumberRules == null)
            {
                cardNumberRules = new String[0];
            }
            if (cardPasswordRules == null)
            {
                cardPasswordRules = new String[0];
            }
            // A value such as "15,17" is split into one rule per length, and every length goes
            // into the hint. A single value becomes a one-element array, so the rule array is
            // never empty here.
            if (-1 != ((String) aliasList.get(0)).indexOf(separator))
            {
                // 如果存在,则为多个号码长度的
                cardNumberRules = ((String) aliasList.get(0)).split(separator);
                String card_number_rule = "";
                String text1 = "";
                card_number_rule = String.format(format_card_number, cardNumberRules[0]);
                for (int i = 1; i < cardNumberRules.length; i++)
                {
                    card_number_rule = new StringBuilder(String.valueOf(card_number_rule)).append("").append(cardNumberRules[i]).append("").toString();
                }
                if (isCommonCard)
                {
                    text1 = String.format(hint_game_card_number, card_number_rule);
                }
                else
                {
                    text1 = String.format(hint_card_number, card_number_rule);
                }

                cardNumber.setHint(text1);
            }
            else
            {
                if (isCommonCard)
                {
                    String mes_card_number = String.format(hint_game_card_number, String.format(format_card_number, aliasList.get(0)));
                    cardNumber.setHint(mes_card_number);
                }
                else
                {
                    cardNumber.setHint(String.format(hint_card_number, String.format(format_card_number, aliasList.get(0))));
                }
                cardNumberRules = new String[]
                { (String) aliasList.get(0) }; // 否则内容就空了
            }
            // Password lengths follow the same split-or-single rule as number lengths.
            if (-1 != ((String) aliasList.get(1)).indexOf(separator))
            {
                cardPasswordRules = ((String) aliasList.get(1)).split(separator);
                String pass_rule = "";
                pass_rule = String.format(format_card_pass, cardPasswordRules[0]);
                for (int i = 1; i < cardPasswordRules.length; i++)
                {
                    pass_rule = new StringBuilder(String.valueOf(pass_rule)).append("").append(cardPasswordRules[i]).append("").toString();
                }
                cardPassword.setHint(String.format(hint_card_pass, pass_rule));
            }
            else
            {
                cardPassword.setHint(String.format(hint_card_pass, String.format(format_card_pass, aliasList.get(1))));
                cardPasswordRules = new String[]
                { (String) aliasList.get(1) }; // 否则内容就空了
            }
            // For the mobile card variant both hints are replaced by fixed mobile texts, while the
            // rules computed above still apply.
            if (isMobileCard)
            {
                cardNumber.setHint(getString(ResourceUtil.getStringId(this, "dk_tip_mobile_card_number_hint")));
                cardPassword.setHint(getString(ResourceUtil.getStringId(this, "dk_tip_mobile_card_password_hint")));
            }
        }
    }

    // 输入数量验证
    private boolean validateCardInput(boolean isCommonCard, String title, EditText cardNumber, EditText cardPassword, String[] numberRules, String[] passwordRules)
    {

        // Returns true only when both fields are filled and their lengths fit the rules. Each
        // failure focuses its field, marks it with the error background and toasts a hint. The pay
        // button passes the rule fields that setCardHints set for the highlighted card.
        boolean dialog = false;
        String card_number = cardNumber.getText().toString().trim();
        String card_password = cardPassword.getText().toString().trim();

        String hint_card_number = cardNumber.getHint().toString();
        String hint_card_pass = cardPassword.getHint().toString();
        boolean isMobileCard = isCommonCard ? false : title.equals("");
        // Empty fields are checked first, the number before the password, and only one problem is
        // reported per press.
        if ("".equals(card_number))
        {
            cardNumber.requestFocus();
            cardNumber.setBackgroundResource(ResourceUtil.getDrawableId(PaymentActivity.this, "dk_editview_pay_wrong"));
            ToastUtil.showText(PaymentActivity.this,cardNumber.getHint().toString());
        }
        else if ("".equals(card_password))
        {
            cardPassword.requestFocus();
            cardNumber.setBackgroundResource(ResourceUtil.getDrawableId(PaymentActivity.this, "dk_payment_edittext_selector"));
            cardPassword.setBackgroundResource(ResourceUtil.getDrawableId(PaymentActivity.this, "dk_editview_pay_wrong"));
            ToastUtil.showText(PaymentActivity.this,cardPassword.getHint().toString());
        }
        else
        {
            // Ordinary cards: the number length must equal one listed number length, and the
            // password length one listed password length, checked independently. A mismatch is
            // reported only when that field's hint text is non-empty; otherwise the check is
            // passed over.
            if (!isMobileCard)
            {
                // 是否可以根据输入内容判断出提示内容
                int cardNumberIndex = 0;
                int password_pos = 0;
                for (cardNumberIndex = 0; cardNumberIndex < numberRules.length; cardNumberIndex++)
                {
                    if (card_number.length() == Integer.valueOf(numberRules[cardNumberIndex]).intValue())
                    {
                        break;
                    }
                }

                for (password_pos = 0; password_pos < passwordRules.length; password_pos++)
                {
                    if (card_password.length() == Integer.valueOf(passwordRules[password_pos]).intValue())
                    {
                        break;
                    }
                }

                if (cardNumberIndex == numberRules.length && !"".equals(hint_card_number))
                {
                    cardNumber.requestFocus();
                    ToastUtil.showText(PaymentActivity.this,hint_card_number);
                    cardNumber.setBackgroundResource(ResourceUtil.getDrawableId(PaymentActivity.this, "dk_editview_pay_wrong"));
                    cardPassword.setBackgroundResource(ResourceUtil.getDrawableId(PaymentActivity.this, "dk_payment_edittext_selector"));
                }
                else if (password_pos == passwordRules.length && !"".equals(hint_card_pass))
                {
                    cardPassword.requestFocus();
                    ToastUtil.showText(PaymentActivity.this,hint_card_pass);
                    cardNumber.setBackgroundResource(ResourceUtil.getDrawableId(PaymentActivity.this, "dk_payment_edittext_selector"));
                    cardPassword.setBackgroundResource(ResourceUtil.getDrawableId(PaymentActivity.this, "dk_editview_pay_wrong"));
                }
                else
                {
                    dialog = true;
                }

            }
            else
            {
                // 根据cardnumber计算出rule的长度
                // 判断如果没有找到，则表示输入的号码不合法
                // 否则将rule中的pass提示列入hints
                // 找出提示相同的密码列表
                int length_pos = 0;
                // Mobile card rules are paired by position. The number length selects every
                // position with that length, and the password must match the password length at
                // one of those positions. Example: number rules [17, 17, 19] with password rules
                // [18, 19, 18] allow passwords of 18 or 19 characters for a 17-digit number, and
                // only 18 for a 19-digit number. passwordRules must have at least as many entries
                // as numberRules.
                for (length_pos = 0; length_pos < numberRules.length; length_pos++)
                {
                    if (card_number.length() == Integer.valueOf(numberRules[length_pos]).intValue())
                    {
                        break;
                    }
                }
                if (length_pos == numberRules.length)
                {
                    cardNumber.requestFocus();
                    cardNumber.setBackgroundResource(ResourceUtil.getDrawableId(PaymentActivity.this, "dk_editview_pay_wrong"));
                    cardPassword.setBackgroundResource(ResourceUtil.getDrawableId(PaymentActivity.this, "dk_payment_edittext_selector"));
                    ToastUtil.showText(PaymentActivity.this,getString(ResourceUtil.getStringId(PaymentActivity.this, "dk_tip_card_number_error")));
                }
                else
                {
                    // The hint lists the password length of each matching position, starting with
                    // the first one found.
                    String hint_card_pass_mobiles = getString(ResourceUtil.getStringId(PaymentActivity.this, "dk_tip_mobile_card_password_hint"));
                    String card_pos = String.format(getString(ResourceUtil.getStringId(PaymentActivity.this, "dk_tip_card_pass")), passwordRules[length_pos]);
                    hint_card_pass_mobiles = new StringBuilder(String.valueOf(hint_card_pass_mobiles)).append(card_pos).toString();
                    ArrayList pos_lists = new ArrayList();
                    for (int i = 0; i < numberRules.length; i++)
                    {
                        if (numberRules[length_pos].equals(numberRules[i]))
                        {
                            pos_lists.add(i);
                            if (length_pos != i)
                            {
                                hint_card_pass_mobiles = new StringBuilder(String.valueOf(hint_card_pass_mobiles)).append("").append(passwordRules[i]).append("")
                                        .toString();
                            }
                        }
                    }
                    int pass_pos;
                    for (pass_pos = 0; pass_pos < pos_lists.size(); pass_pos++)
                    {
                        if (card_password.length() == Integer.valueOf(passwordRules[((Integer) pos_lists.get(pass_pos)).intValue()]).intValue())
                        {
                            break;
                        }
                    }
                    if (pass_pos == pos_lists.size())
                    {
                        cardPassword.requestFocus();
                        cardNumber.setBackgroundResource(ResourceUtil.getDrawableId(PaymentActivity.this, "dk_payment_edittext_selector"));
                        cardPassword.setBackgroundResource(ResourceUtil.getDrawableId(PaymentActivity.this, "dk_editview_pay_wrong"));
                        ToastUtil.showText(PaymentActivity.this,hint_card_pass_mobiles);
                    }
                    else
                    {
                        dialog = true;
                    }
                }
            }
        }
        return dialog;
    }

	/**
	 * Amount picked in either amount picker, shared by the preset buttons, the entry watcher and
	 * the pay button. It starts at 10 to match the pre-highlighted preset and keeps its value from
	 * one picker to the next.
	 */
	int selectedPayAmount = 10;
	/**
	 * Set by a preset click just before it clears the entry field, so the watcher skips that one
	 * change and resets the flag.
	 */
	boolean isAmountPicked = false;

    // 提交酷币兑换或支付
    private void submitKubiExchange(final String amount_remind)
    {
        // Exchange mode validates the typed amount and sends it as request type 30. On success,
        // the session id from the reply is saved together with the current user id before the
        // success dialog. Pay mode ignores amount_remind, sends the order amount, and shows
        // success without saving a session.
        if (!isPayMode)
        {

            if (validateExchangeAmount(amount_remind))
            {
                final String postString = DeviceInfoProvider.getInstance().buildExchangeRequest(orderId, amount_remind, exchangeRatio, payDesc);
                showProgressDialog(getString(ResourceUtil.getStringId(this, "dk_tip_progress_pay_info")), false);
                payRequestId = NetworkManager.getInstance().sendRequest("http://gamesdk.m.bridetra.com/gamesdk/kubiToGameMoney", 30,
                        postString, new RequestListener()
                {
                    @Override
                    public void onRequestFailed(int requestIdentfier, int versionCode, int currVersion, String versionTips)
                    {
                        dismissProgressDialog();
                        handleErrorCode(currVersion, amount_remind);
                    }

                    @Override
                    public void onRequestSucceeded(int requestIdentfier, BaseResult result, int currVersion)
                    {
                        final String sessionid = ((ExchangeResult) result).getSessionId();
                        SessionInfo sessioninfo = new SessionInfo();
                        sessioninfo.setSessionId(sessionid);
                        sessioninfo.setUserId(session.getUserId());

                        SessionManager.getSession().saveSessionInfo(sessioninfo);
                        dismissProgressDialog();
                        showExchangeSuccess(amount_remind);
                    }

                    @Override
                    public void onProgressChanged(long current, long total, int requestIdentfier)
                    {
                    }

                    @Override
                    public void onStatusChanged(RequestListener.Status status, int identifier)
                    {
                    }
                });
            }
            else
            {
                // validateExchangeAmount has already toasted the reason, so here the field is only
                // focused and marked.
                exchangeAmountInput.requestFocus();
                exchangeAmountInput.setBackgroundResource(ResourceUtil.getDrawableId(this, "dk_editview_pay_wrong"));
            }
        }
        else
        {
            final String postString = DeviceInfoProvider.getInstance().buildExchangeRequest(orderId, amount, exchangeRatio, payDesc);
            showProgressDialog(getString(ResourceUtil.getStringId(this, "dk_tip_progress_pay_info")), false);
            payRequestId = NetworkManager.getInstance().sendRequest("http://gamesdk.m.bridetra.com/gamesdk/kubiToGameMoney", 30, postString,
                    new RequestListener()
            {
                @Override
                public void onRequestFailed(int requestIdentfier, int versionCode, int currVersion, String versionTips)
                {
                    dismissProgressDialog();
                    handleErrorCode(currVersion, amount);
                }

                @Override
                public void onRequestSucceeded(int requestIdentfier, BaseResult result, int currVersion)
                {
                    dismissProgressDialog();
                    showExchangeSuccess(amount);
                }

                @Override
                public void onProgressChanged(long current, long total, int requestIdentfier)
                {
                }

                @Override
                public void onStatusChanged(RequestListener.Status status, int identifier)
                {
                }
            });
        }

    }

    // 兑换验证
    private boolean validateExchangeAmount(String amount)
    {
        // Checks in order: empty, not all digits, zero, more than the balance. The first failure
        // toasts its message and returns false. isDigits accepts only digits, so "2.5" fails at
        // the second check; with balance 12.5, "13" fails at the last check and "12" passes.
        boolean dialog = false;
        String gold_coin_name = getString(ResourceUtil.getStringId(this, ""));
        if ("".equals(amount))
        {
            ToastUtil.showText(PaymentActivity.this,String.format(getString(ResourceUtil.getStringId(this, "dk_tip_exchange_gold_amount")), gold_coin_name));
        }
        else if (!isDigits(amount) && !isBlank(amount))
        {
            ToastUtil.showText(PaymentActivity.this,String.format(getString(ResourceUtil.getStringId(this, "dk_tip_exchange_gold_number")), gold_coin_name));
        }
        else if (Double.valueOf(amount) <= 0)
        {
            ToastUtil.showText(PaymentActivity.this,String.format(getString(ResourceUtil.getStringId(this, "dk_tip_exchange_gold_number")), gold_coin_name));
        }
        else if (Double.valueOf(balance) < Double.valueOf(amount))
        {
            // 余额不足
            ToastUtil.showText(PaymentActivity.this,getString(ResourceUtil.getStringId(this, "dk_tip_exchange_no_enough")));
        }
        else
        {
            dialog = true;
        }

        return dialog;
    }

    // 显示游戏点卡信息输入面板
    private void showGameCardPanel(final boolean isCommonCard)
    {
        // Builds the card entry panel for game cards (isCommonCard true) or charge cards,
        // replacing the channel view after pushing it onto viewHistory. It creates one card view
        // per entry of gameCards or chargeCards, so buildPaymentChannels must have filled those
        // maps, and it sets up the first card the way GameCardClickListener does on a tap.
        int game_card_layout_id = 0;
        viewHistory.push(contentLayout.getChildAt(0));
        contentLayout.removeAllViews();

        // 根据屏幕方向选择相应的layout
        game_card_layout_id = selectLayoutId("dk_payment_game_card",
                "dk_payment_game_card_landscape");

        final View rootView = inflater.inflate(game_card_layout_id, null);
        TextView gameCardTitle = (TextView) rootView.findViewById(ResourceUtil.getViewId(this, ""));
        TextView selecedAmountTips = (TextView) rootView.findViewById(ResourceUtil.getViewId(this, "dk_tv_tip_select_title")); // 选择金额
        TextView cardExchangeInfo = (TextView) rootView.findViewById(ResourceUtil.getViewId(this, "dk_tv_tip_select_content")); // 点卡对酷币汇率
        TextView cardInfo = (TextView) rootView.findViewById(ResourceUtil.getViewId(this, ""));
        final EditText cardNumber = (EditText) rootView.findViewById(ResourceUtil.getViewId(this, "dk_et_card_number")); // 卡号
        final EditText cardPassword = (EditText) rootView.findViewById(ResourceUtil.getViewId(this, "dk_et_card_password")); // 密码
        Button cardPay = (Button) rootView.findViewById(ResourceUtil.getViewId(this, "dk_btn_game_card_pay")); // 提交按钮

        if (isPayMode)
        {
        	gameCardTitle.setText(Html.fromHtml("<Html><font color = \"#ff3300\">" + "(" + "</font></Html>" + gameCardTitle.getText() + "<Html><font color = \"#ff3300\">" + ")" + "</font></Html>"));
        	gameCardTitle.setVisibility(View.VISIBLE);
        	
        }
        else
        {
        	gameCardTitle.setVisibility(View.GONE);
        }

        // 判断是否是普通点卡
        if (!isCommonCard)
        {
            // Charge cards get key listeners that report TYPE_CLASS_PHONE, so both fields open the
            // phone pad.
            cardNumber.setKeyListener(new NumberKeyListener()
            {
                @Override
                protected char[] getAcceptedChars()
                {
                    char[] numberChars =
                    {};
                    return numberChars;
                }

                @Override
                public int getInputType()
                {
                    return android.text.InputType.TYPE_CLASS_PHONE;
                }

            });
            cardPassword.setKeyListener(new NumberKeyListener()
            {
                @Override
                protected char[] getAcceptedChars()
                {
                    char[] numberChars =
                    {};
                    return numberChars;
                }

                @Override
                public int getInputType()
                {
                    return android.text.InputType.TYPE_CLASS_PHONE;
                }

            });

        }

        // Focusing a field clears any error background left by validateCardInput.
        cardNumber.setOnFocusChangeListener(new OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (hasFocus)
                {
                    cardNumber.setBackgroundResource(ResourceUtil.getDrawableId(PaymentActivity.this, "dk_payment_edittext_selector"));
                }
            }
        });
        cardPassword.setOnFocusChangeListener(new OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (hasFocus)
                {
                    cardPassword.setBackgroundResource(ResourceUtil.getDrawableId(PaymentActivity.this, "dk_payment_edittext_selector"));
                }
            }
        });
        LinearLayout amountPanel = null;

        // Landscape uses a single card list for both kinds. Portrait shows either the game or the
        // charge section, each with its own DKLineFeedLayout.
        if (isLandscape)
        {
            cardListLayout = (LinearLayout) rootView.findViewById(ResourceUtil.getViewId(this, "dk_layout_game_card_list")); // 点卡列表

        }
        else
        {
            LinearLayout gameLayout = (LinearLayout) rootView.findViewById(ResourceUtil.getViewId(this, "dk_layout_top_game_card"));
            LinearLayout chargeLayout = (LinearLayout) rootView.findViewById(ResourceUtil.getViewId(this, "dk_layout_top_charge_card"));
            if (isCommonCard)
            {
                gameLayout.setVisibility(View.VISIBLE);
                chargeLayout.setVisibility(View.GONE);
                cardListLayout = (DKLineFeedLayout) rootView.findViewById(ResourceUtil.getViewId(this, "dk_layout_game_card_list")); // 点卡列表
            }
            else
            {
                gameLayout.setVisibility(View.GONE);
                chargeLayout.setVisibility(View.VISIBLE);
                cardListLayout = (DKLineFeedLayout) rootView.findViewById(ResourceUtil.getViewId(this, "dk_layout_charge_card_list")); // 点卡列表
            }

        }
        amountPanel = (LinearLayout) rootView.findViewById(ResourceUtil.getViewId(this, "dk_layout_amout_select_panel")); // 金额选择面板
        final DKFlowLayout amount = (DKFlowLayout) rootView.findViewById(ResourceUtil.getViewId(this, "dk_layout_line_feed_panel")); // 面额
        // The exchange info shows the ratio followed by the coin name; in pay mode it is
        // overwritten for the first card below.
        cardExchangeInfo.setText("" + exchangeRatio + gameCoinName + ")");
        TextView customersTips = (TextView) rootView.findViewById(ResourceUtil.getViewId(this, "tv_customer_number"));
        LinearLayout mBaiduLogoLayout = (LinearLayout) rootView.findViewById(ResourceUtil.getViewId(this, "dk_layout_baidu_logo"));
        customersTips.setText(Html.fromHtml(serviceHtml));
        customersTips.setOnClickListener(serviceClickListener);
        if (getScreenMode() == OrientationType.LANDSCAPE)
        {
            mBaiduLogoLayout.setOnClickListener(serviceClickListener);
        }
        // Both indices restart at 0 because the first card and its first face value are
        // highlighted below.
        selectedCardIndex = 0;
        selectedAmountIndex = 0;

        int index = 0;
        LinkedHashMap cards = null;
        if (isCommonCard)
        {
            cards = gameCards;
        }
        else
        {
            cards = chargeCards;
        }

        // Each card view stores its position as its tag, read back as selectedCardIndex, and its
        // channel id as its view id, read by submitGameCardOrder.
        for (Iterator iterator = cards.entrySet().iterator(); iterator.hasNext(); index++)
        {
            Map.Entry entry = (Map.Entry) iterator.next();
            final String cardId = ((PayChannel) entry.getValue()).getChannelId();
            // cardTypeNames is indexed by channel id and has 22 entries, which covers the card ids
            // 1 to 17 held in these maps.
            final String cardName = cardTypeNames[Integer.valueOf(cardId).intValue()];
            final ArrayList cardRuleList = (ArrayList) ((PayChannel) entry.getValue()).getCardRules();
            final ArrayList amountList = (ArrayList) ((PayChannel) entry.getValue()).getAmounts();
            final TextView cardView = (TextView) inflater.inflate(ResourceUtil.getLayoutId(this, "dk_payment_item_game_card"), null, false);
            cardView.setTag(index);
            cardView.setText(cardName);
            cardView.setId(Integer.valueOf(cardId));

            // 横屏不需要设置宽度
            if (!isLandscape)
            {
                // Portrait only: after the first layout pass the card takes the list width divided
                // by columnCount, and the listener removes itself, so it runs once per card.
                cardListLayout.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener()
                {
                    @Override
                    public void onGlobalLayout()
                    {
                        itemWidth = cardListLayout.getWidth();
                        cardView.setWidth(itemWidth / columnCount);
                        cardListLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        int sdkInt = Build.VERSION.SDK_INT;
                    }
                });
            }
            cardView.setOnClickListener(new GameCardClickListener(rootView, isCommonCard, selecedAmountTips, cardInfo, cardListLayout, amount, cardNumber, cardPassword, amountList,
                    cardRuleList));
            if (index == 0)
            {
                cardView.setTextColor(Color.WHITE);
                cardView.setBackgroundResource(ResourceUtil.getDrawableId(this, "dk_selector_info"));
                // In pay mode the info text is replaced by the order amount.
                if (isPayMode)
                {
                    String tips = getString(ResourceUtil.getStringId(this, "dk_tip_current_amount"));
                    String showTips = String.format(tips, cardName);
                    selecedAmountTips.setText(showTips);
                    cardExchangeInfo.setText(new StringBuilder(String.valueOf(PaymentActivity.this.amount)).append("").toString());
                }
                else
                {

                	String currentSelectedCardTip = String.format(getString(ResourceUtil.getStringId(PaymentActivity.this, "dk_tip_game_card_please_select")), cardName);
                	selecedAmountTips.setText(currentSelectedCardTip);
                }
                selectedCardName = cardView.getText().toString();
                String extend_mobile = getString(ResourceUtil.getStringId(this, "dk_tip_card_info_extend_mobile"));
                String extend_unicom = getString(ResourceUtil.getStringId(this, "dk_tip_card_info_extend_unicom"));
                String extend = "";
                extend = isCommonCard ? "" : cardName.equals("") ? extend_mobile : extend_unicom;
                extend = cardName + extend;
                String tip = getString(ResourceUtil.getStringId(this, "dk_tip_card_info_content"));
                String showTip = String.format(tip, extend);
                String html = "<Html><font color = \"#ff3300\">" + getString(ResourceUtil.getStringId(this, "dk_tip_card_info_title")) + "</font></Html>" + showTip;
                cardInfo.setText(Html.fromHtml(html));

                // Same setup as a tap through GameCardClickListener: the face values, hints and
                // rules of the first card.
                fillAmountOptions(amount, amountList);
                setCardHints(isCommonCard, cardName, cardNumber, cardPassword, cardRuleList);

            }
            cardListLayout.addView(cardView, index);
        }
        cardPay.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                final String card_number = cardNumber.getText().toString().trim();
                String card_password = cardPassword.getText().toString().trim();
                // Validation uses the rule fields and the card name of the highlighted card.
                // Exchange mode submits at once, and pay mode goes through showPayConfirmDialog
                // first.
                if (validateCardInput(isCommonCard, selectedCardName, cardNumber, cardPassword, cardNumberRules, cardPasswordRules))
                {
                    cardNumber.setBackgroundResource(ResourceUtil.getDrawableId(PaymentActivity.this, "dk_payment_edittext_selector"));
                    cardPassword.setBackgroundResource(ResourceUtil.getDrawableId(PaymentActivity.this, "dk_payment_edittext_selector"));
                    if (!isPayMode)
                    {
                        submitGameCardOrder(amount, card_number, card_password);
                    }
                    else
                    {
                        if (isPayMode)
                        {
                            showPayConfirmDialog(amount, card_number, card_password);
                        }
                    }
                }
            }
        });

        contentLayout.addView(rootView);
    }

    // 显示支付确认对话框
    private void showPayConfirmDialog(final DKFlowLayout layout, final String cardNumber, final String cardPassword)
    {
        // Confirmation before a card payment. The dialog body is replaced by the extended layout
        // showing the face value, the order amount and their difference. Confirm submits through
        // submitGameCardOrder with the same layout and card data, and cancel only closes the
        // dialog.
        final Dialog dialog = createDialog(null, null);
        LinearLayout contentLayout = (LinearLayout) dialog.findViewById(ResourceUtil.getViewId(this, "dk_layout_dialog_content"));
        View extendLayout = inflater.inflate(ResourceUtil.getLayoutId(this, "dk_payment_layout_dialog_extend"), null);
        contentLayout.removeAllViews();
        contentLayout.addView(extendLayout);
        TextView allAmountTV = (TextView) contentLayout.findViewById(ResourceUtil.getViewId(this, "dk_tv_dialog_all_amount"));
        TextView goodPriceTV = (TextView) contentLayout.findViewById(ResourceUtil.getViewId(this, "dk_tv_dialog_good_price"));
        TextView handlingFeesTV = (TextView) contentLayout.findViewById(ResourceUtil.getViewId(this, ""));
        TextView isNotPayTV = (TextView) contentLayout.findViewById(ResourceUtil.getViewId(this, "dk_tv_dialog_is_not_pay"));
        Button agreeButton = (Button) dialog.findViewById(ResourceUtil.getViewId(this, "dk_btn_dialog_back"));
        Button cancelButton = (Button) dialog.findViewById(ResourceUtil.getViewId(this, "dk_btn_dialog_cancel"));

        // The face value is the tag of the highlighted amount button.
        String selectedAmountText = ((TextView) layout.getChildAt(selectedAmountIndex)).getTag().toString();
        String useTips = "<Html><font color = \"#ff3300\">" + selectedAmountText + "</font></Html>";
        allAmountTV.setText(Html.fromHtml(String.format(getString(ResourceUtil.getStringId(this, "dk_tip_pay_dialog_all_amount")), useTips)));
        goodPriceTV.setText(Html.fromHtml(String.format(getString(ResourceUtil.getStringId(this, "dk_tip_pay_dialog_good_price")), "<Html><font color = \"#ff3300\">" + amount
                + "</font></Html>")));
        // The extra charge is the face value minus the order amount, so a 50 card for a 30 order
        // gives 20. In pay mode fillAmountOptions hides values below the order, so the result is
        // not negative; both strings must be integers.
        int handlingfees = Integer.valueOf(selectedAmountText).intValue() - Integer.valueOf(amount).intValue();
        handlingFeesTV.setText(Html.fromHtml(String.format(getString(ResourceUtil.getStringId(this, "")), "<Html><font color = \"#ff3300\">"
                + handlingfees + "</font></Html>")));
        isNotPayTV.setText(ResourceUtil.getStringId(this, ""));
        if (getScreenMode() == OrientationType.PORTRAIT)
        {
            // In portrait the total line is widened to 80 % of the display width, for example 576
            // px on a 720 px screen.
            allAmountTV.setWidth((int) (getWindowManager().getDefaultDisplay().getWidth() * 0.8));

        }
        if (cancelButton.getVisibility() == View.GONE)
        {
            cancelButton.setVisibility(View.VISIBLE);
        }
        cancelButton.setBackgroundResource(ResourceUtil.getDrawableId(PaymentActivity.this, "dk_payment_btn_retry_selector"));
        cancelButton.setTextColor(ResourceUtil.getColorId(PaymentActivity.this, "dk_color_333333"));
        // These setText calls pass resource ids, and TextView resolves them to the strings.
        cancelButton.setText(ResourceUtil.getStringId(this, "dk_cancel"));
        agreeButton.setText(ResourceUtil.getStringId(this, "dk_confirm"));

        cancelButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });
        agreeButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
                submitGameCardOrder(layout, cardNumber, cardPassword);
            }
        });

        dialog.show();
    }

    // 酷币支付
    private void submitKubiToGameMoney()
    {
        // Pays the order amount from the balance as request type 30. On success the reply's
        // session id is saved with the current user id before the success dialog. Failures go to
        // handleErrorCode, whose retry goes through submitKubiExchange.
        final String postString = DeviceInfoProvider.getInstance().buildExchangeRequest(orderId, amount, exchangeRatio, payDesc);
        showProgressDialog(getString(ResourceUtil.getStringId(this, "dk_tip_progress_pay_info")), false);
        payRequestId = NetworkManager.getInstance().sendRequest("http://gamesdk.m.bridetra.com/gamesdk/kubiToGameMoney", 30, postString, new RequestListener()
        {
            @Override
            public void onRequestFailed(int requestIdentfier, int versionCode, int currVersion, String versionTips)
            {
                dismissProgressDialog();
                handleErrorCode(currVersion, amount);
            }

            @Override
            public void onRequestSucceeded(int requestIdentfier, BaseResult result, int currVersion)
            {
                final String sessionid = ((ExchangeResult) result).getSessionId();
                SessionInfo sessioninfo = new SessionInfo();
                sessioninfo.setSessionId(sessionid);
                sessioninfo.setUserId(session.getUserId());

                SessionManager.getSession().saveSessionInfo(sessioninfo);
                dismissProgressDialog();
                showExchangeSuccess(amount);
            }

            @Override
            public void onProgressChanged(long current, long total, int requestIdentfier)
            {
            }

            @Override
            public void onStatusChanged(RequestListener.Status status, int identifier)
            {
            }
        });
    }

    // 显示支付主面板
    private void showPaymentPanel()
    {
        // Bank card entry. When DeviceInfo.getGameSecret() is not "0", the web payment page opens
        // at once for the order amount. Otherwise the same amount picker as in submitAlipayPayment
        // is shown, and its pay button opens the page with the picked amount.
        if (!"0".equals(DeviceInfo.getGameSecret()))
        {
            // With isPaymentStarted set, back and close ask before aborting and then finish with
            // success.
            isPaymentStarted = true;
            viewHistory.push(contentLayout.getChildAt(0));
            contentLayout.removeAllViews();
            final int payment_layout = selectLayoutId("dk_payment_layout_debitcard",
                    "dk_payment_layout_debitcard");
    
            final View payment_layout_view = inflater.inflate(payment_layout, null);
            contentLayout.addView(payment_layout_view);
    
            final PayWebView webView = (PayWebView) payment_layout_view.findViewById(ResourceUtil.getViewId(this, ""));
            webView.setPayListener(new PayWebViewListener()
            {
            });
            // The page gets the order amount, order id and description, and the retry button
            // reloads it with the same values.
            webView.loadPayPage(amount, orderId, payDesc);
    
            Button webPayRetry = (Button) payment_layout_view.findViewById(ResourceUtil.getViewId(this, "dk_btn_payment_retry_webview"));
            webPayRetry.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    webView.loadPayPage(amount, orderId, payDesc);
                }
            });
            backToGameButton = (Button) payment_layout_view.findViewById(ResourceUtil.getViewId(this, "dk_btn_payment_backtogame_webview"));
            backToGameButton.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    finishPayment(true);
                }
            });
        }
        else
        {
            // Cleared so that the first change to the entry field is treated as typing.
            isAmountPicked = false;
            final View rootView = inflater.inflate(ResourceUtil.getLayoutId(PaymentActivity.this, "dk_payment_alipay_amountchoose"), null);
            viewHistory.push(contentLayout.getChildAt(0));
            contentLayout.removeAllViews();
            contentLayout.addView(rootView);

            String alipay_name2_str = "";
            TextView tv_alipay_name2 = (TextView)rootView.findViewById(ResourceUtil.getViewId(PaymentActivity.this, "dk_alipay_layout_paymethod_alipay"));
            tv_alipay_name2.setText(alipay_name2_str);
            
            final EditText tv_card_number = (EditText)rootView.findViewById(ResourceUtil.getViewId(PaymentActivity.this, "dk_alipay_tv_card_number"));
            
            DeviceInfo.setSdkValue(exchangeRatio);
            DeviceInfo.setSdkOption(gameCoinName);
            
            String str_tip_select_content = "" + DeviceInfo.getGameId() + DeviceInfo.getGameKey();
            String amount_tips = ")";
            TextView tv_tip_select_content = (TextView)rootView.findViewById(ResourceUtil.getViewId(PaymentActivity.this, "dk_alipay_tv_tip_select_content"));
            tv_tip_select_content.setText(str_tip_select_content + amount_tips);
            final TextView tv_account_amount = (TextView)rootView.findViewById(ResourceUtil.getViewId(PaymentActivity.this, "dk_alipay_tv_tip_jinbiamount1"));
            final TextView amount_30 = (TextView)rootView.findViewById(ResourceUtil.getViewId(PaymentActivity.this, "dk_alipay_amount_30"));
            final TextView amount_50 = (TextView)rootView.findViewById(ResourceUtil.getViewId(PaymentActivity.this, "dk_alipay_amount_50"));
            final TextView amount_100 = (TextView)rootView.findViewById(ResourceUtil.getViewId(PaymentActivity.this, "dk_alipay_amount_100"));
            final TextView amount_10 = (TextView)rootView.findViewById(ResourceUtil.getViewId(PaymentActivity.this, "dk_alipay_amount_10"));
            amount_10.setBackgroundResource(ResourceUtil.getDrawableId(PaymentActivity.this, "dk_payment_amount_selected_bg"));
            amount_10.setOnClickListener(new OnClickListener()
            {
                public void onClick(View v)
                {

                    amount_10.setBackgroundResource(ResourceUtil.getDrawableId(PaymentActivity.this, "dk_payment_amount_selected_bg"));
                    amount_30.setBackgroundResource(ResourceUtil.getDrawableId(PaymentActivity.this, "dk_payment_amount_no_selected_bg"));
                    amount_50.setBackgroundResource(ResourceUtil.getDrawableId(PaymentActivity.this, "dk_payment_amount_no_selected_bg"));
                    amount_100.setBackgroundResource(ResourceUtil.getDrawableId(PaymentActivity.this, "dk_payment_amount_no_selected_bg"));
                    long _100jiubi = Integer.valueOf(DeviceInfo.getGameId()).intValue() * 10;
                    tv_account_amount.setText(String.valueOf(_100jiubi));
                    selectedPayAmount = 10;
                    isAmountPicked = true;
                    tv_card_number.setText("");
                    
                }
            });
            
            amount_30.setOnClickListener(new OnClickListener()
            {
            	public void onClick(View v)
            	{
            		amount_30.setBackgroundResource(ResourceUtil.getDrawableId(PaymentActivity.this, "dk_payment_amount_selected_bg"));
                    amount_10.setBackgroundResource(ResourceUtil.getDrawableId(PaymentActivity.this, "dk_payment_amount_no_selected_bg"));
                    amount_50.setBackgroundResource(ResourceUtil.getDrawableId(PaymentActivity.this, "dk_payment_amount_no_selected_bg"));
                    amount_100.setBackgroundResource(ResourceUtil.getDrawableId(PaymentActivity.this, "dk_payment_amount_no_selected_bg"));
                    long _300jiubi = Integer.valueOf(DeviceInfo.getGameId()).intValue() * 30;
                    tv_account_amount.setText(String.valueOf(_300jiubi));
                    selectedPayAmount = 30;
                    isAmountPicked = true;
                    tv_card_number.setText("");
            	}
            });  
            
            amount_50.setOnClickListener(new OnClickListener()
            {
            	public void onClick(View v)
            	{
            		amount_50.setBackgroundResource(ResourceUtil.getDrawableId(PaymentActivity.this, "dk_payment_amount_selected_bg"));
                    amount_30.setBackgroundResource(ResourceUtil.getDrawableId(PaymentActivity.this, "dk_payment_amount_no_selected_bg"));
                    amount_10.setBackgroundResource(ResourceUtil.getDrawableId(PaymentActivity.this, "dk_payment_amount_no_selected_bg"));
                    amount_100.setBackgroundResource(ResourceUtil.getDrawableId(PaymentActivity.this, "dk_payment_amount_no_selected_bg"));
                    long _500jiubi = Integer.valueOf(DeviceInfo.getGameId()).intValue() * 50;
                    tv_account_amount.setText(String.valueOf(_500jiubi));
                    selectedPayAmount = 50;
                    isAmountPicked = true;
                    tv_card_number.setText("");
            	}
            });  
        
            amount_100.setOnClickListener(new OnClickListener()
            {
            	public void onClick(View v)
            	{
            		amount_100.setBackgroundResource(ResourceUtil.getDrawableId(PaymentActivity.this, "dk_payment_amount_selected_bg"));
                    amount_30.setBackgroundResource(ResourceUtil.getDrawableId(PaymentActivity.this, "dk_payment_amount_no_selected_bg"));
                    amount_50.setBackgroundResource(ResourceUtil.getDrawableId(PaymentActivity.this, "dk_payment_amount_no_selected_bg"));
                    amount_10.setBackgroundResource(ResourceUtil.getDrawableId(PaymentActivity.this, "dk_payment_amount_no_selected_bg"));
                    long _1000jiubi = Integer.valueOf(DeviceInfo.getGameId()).intValue() * 100;
                    tv_account_amount.setText(String.valueOf(_1000jiubi));
                    selectedPayAmount = 100;
                    isAmountPicked = true;
                    tv_card_number.setText("");

            	}
            });      
            
            
            long _100jiubi = (long) (Integer.valueOf(DeviceInfo.getGameId()).intValue() * 10);
            tv_account_amount.setText(String.valueOf(_100jiubi));
            
            TextView tv_account_jinbi2 = (TextView)rootView.findViewById(ResourceUtil.getViewId(PaymentActivity.this, "dk_alipay_tv_tip_jinbiamount2"));
            tv_account_jinbi2.setText(DeviceInfo.getGameKey());
            
            tv_card_number.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                        
                }
                
                @Override
                public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                        int arg3) {
                    
                }
                
                @Override
                public void afterTextChanged(Editable arg0) {
                    if(!isAmountPicked )
                    {
                        amount_100.setBackgroundResource(ResourceUtil.getDrawableId(PaymentActivity.this, "dk_payment_amount_no_selected_bg"));
                        amount_30.setBackgroundResource(ResourceUtil.getDrawableId(PaymentActivity.this, "dk_payment_amount_no_selected_bg"));
                        amount_50.setBackgroundResource(ResourceUtil.getDrawableId(PaymentActivity.this, "dk_payment_amount_no_selected_bg"));
                        amount_10.setBackgroundResource(ResourceUtil.getDrawableId(PaymentActivity.this, "dk_payment_amount_no_selected_bg"));
                        
                        long _amount = 0;
                        String str_amount = arg0.toString();
                        if(str_amount.length() > 5)
                        {
                            str_amount = "99999";
                            tv_card_number.setText("99999");
                            tv_card_number.setSelection("99999".length());
                        }
                        if(!str_amount.equals(""))
                        {
                            _amount = Long.valueOf(str_amount) * Integer.valueOf(DeviceInfo.getGameId()).intValue();
                            selectedPayAmount = Integer.valueOf(str_amount);
                            // An all-zero entry such as "000" is rewritten as "0" with the watcher
                            // detached, so the rewrite does not come back here, and the amount
                            // stays 0.
                            if(Double.valueOf(str_amount) == 0)
                            {
                                tv_card_number.removeTextChangedListener(this);
                                selectedPayAmount = 0;
                                tv_card_number.setText(new StringBuilder(String.valueOf(0)).toString());
                                tv_card_number.setSelection(tv_card_number.getText().length());
                                tv_card_number.addTextChangedListener(this);
                                _amount = 0;
                            }
                        }
                        else
                        {
                            selectedPayAmount = 0;
                            _amount = 0;
                        }
                        tv_account_amount.setText(String.valueOf(_amount));
                    }
                    else
                    {
                        isAmountPicked = false;
                    }

                        
                }
            });
            
            
            Button alipaypay = (Button)rootView.findViewById(ResourceUtil.getViewId(PaymentActivity.this, "dk_alipay_btn_login"));
            alipaypay.setOnClickListener(new OnClickListener() {
                
                public void onClick(View v) {
                    if(selectedPayAmount == 0)
                    {
                       	
                        Toast.makeText(PaymentActivity.this,"请输入正确的金额",Toast.LENGTH_LONG).show();
                       
                    }
                    else
                    {

						// The picker is not pushed onto viewHistory. With isPaymentStarted set,
						// back and close go to the abort dialog rather than back to the picker.
						isPaymentStarted = true;
						contentLayout.removeAllViews();

						final int payment_layout = selectLayoutId("dk_payment_layout_debitcard", "dk_payment_layout_debitcard");

						final View payment_layout_view = inflater.inflate(payment_layout, null);
						contentLayout.addView(payment_layout_view);

						final PayWebView webView = (PayWebView) payment_layout_view.findViewById(ResourceUtil.getViewId(PaymentActivity.this, ""));
						webView.setPayListener(new PayWebViewListener() {
						});
						// The page gets the picked amount instead of the order amount.
						webView.loadPayPage(String.valueOf(PaymentActivity.this.selectedPayAmount), orderId, payDesc);

						Button webPayRetry = (Button) payment_layout_view.findViewById(ResourceUtil.getViewId(PaymentActivity.this, "dk_btn_payment_retry_webview"));
						webPayRetry.setOnClickListener(new OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								webView.loadPayPage(amount, orderId, payDesc);
							}
						});
						backToGameButton = (Button) payment_layout_view.findViewById(ResourceUtil.getViewId(PaymentActivity.this, "dk_btn_payment_backtogame_webview"));
						backToGameButton.setOnClickListener(new OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								// Finishes with success, then detaches the page view.
								finishPayment(true);
								contentLayout.removeView(payment_layout_view);
							}
						});
                    }
                }
            });
            
            TextView alipaycustomer = (TextView)rootView.findViewById(ResourceUtil.getViewId(PaymentActivity.this, "tv_customer_number"));
            LinearLayout baiduLayout = (LinearLayout)rootView.findViewById(ResourceUtil.getViewId(PaymentActivity.this, "dk_layout_baidu_logo"));
            alipaycustomer.setText(Html.fromHtml(serviceHtml));
            alipaycustomer.setOnClickListener(serviceClickListener);
            if (getScreenMode() == OrientationType.LANDSCAPE)
            {
                baiduLayout.setOnClickListener(serviceClickListener);
            }
        }
    }

    // 初始化视图对象
    private void initViews()
    {
        // Reads the order from the intent extras. The amount must be numeric, because
        // Double.parseDouble reads it below.
        orderId = getIntent().getExtras().getString("");
        payDesc = getIntent().getExtras().getString("cpPayDesc");
        amount = getIntent().getExtras().getString("cpAmount");
        exchangeRatio = getIntent().getExtras().getString("cpExchageRatio");
        gameCoinName = getIntent().getExtras().getString("cpGameBiName");
        
        if ("".equals(amount))
        {
            amount = "";
        }
        // The view stack is created once and kept for the life of the activity.
        if (viewHistory == null)
        {
            viewHistory = new ViewPool();
        }
        progressLayout = (FrameLayout) findViewById(ResourceUtil.getViewId(this, "dk_frame_layout_progress"));
        contentLayout = (LinearLayout) findViewById(ResourceUtil.getViewId(this, "dk_layout_all_content"));
        closeButton = (ImageView) findViewById(ResourceUtil.getViewId(this, "dk_payment_iv_close"));
        
        // Close follows the same order as the back key, but it never restores a pushed view or
        // closes the exchange form: it always finishes or asks.
        closeButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (isPaymentStarted)
                {
                    // 网页支付
                    if (isWebPayFinished || isWebPayShown)
                    {
                        finishPayment(true);
                    }
                    else
                    {
                        showAbortDialog(true);
                    }
                }
                else
	                if (isOrderSubmitted)
	                {
	                    finishPayment(true);
	                }
	                else
	                {
	                    // 网络异常不再弹出对话框
	                    if (isNetworkError)
	                    {
	                        finishPayment(false);
	                    }
	                    else
	                    {
	                        showAbortDialog(false);
	                    }
	                }
            }
        });
        // Amounts above 99999 are refused, and no channel request is sent. The error panel is
        // reused with a warning icon and text, its button finishes with failure, and
        // isNetworkError makes back and close finish without asking.
        if(Double.parseDouble(amount) > 99999)
        {
            isNetworkError = true;
            ImageView exceptionImag = (ImageView) findViewById(ResourceUtil.getViewId(this, "dk_iv_network_error"));
            exceptionImag.setImageResource(ResourceUtil.getDrawableId(this, "dk_ic_amont_warning"));
            
            TextView exceptionTv = (TextView)findViewById(ResourceUtil.getViewId(this, "dk_tv_network_error"));
            exceptionTv.setText(ResourceUtil.getStringId(this, "dk_tip_recharge_amount_error"));
            
            Button btnRetry = (Button) findViewById(ResourceUtil.getViewId(this, "dk_btn_payment_retry"));
            btnRetry.setText(ResourceUtil.getStringId(this, "dk_btn_string_back"));
            btnRetry.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    finishPayment(false);
                }
            });
            LinearLayout progressView = (LinearLayout) findViewById(ResourceUtil.getViewId(this, "dk_layout_progress"));
            LinearLayout networkError = (LinearLayout) findViewById(ResourceUtil.getViewId(this, "dk_layout_net_error"));
            progressView.setVisibility(View.GONE);
            networkError.setVisibility(View.VISIBLE);
        }
        else
        {
            balanceView = (TextView) findViewById(ResourceUtil.getViewId(this, ""));
            accountNameView = (TextView) findViewById(ResourceUtil.getViewId(PaymentActivity.this, "dk_tv_current_account"));
            accountNameView.setText(UserInfoHolder.getInstance().getUserName());
            goodsNameView = (TextView) findViewById(ResourceUtil.getViewId(this, "dk_tv_merchandise_name"));
            goodsMoneyView = (TextView) findViewById(ResourceUtil.getViewId(this, "dk_tv_merchandise_money"));
            TextView customerServicesTv = (TextView)findViewById(ResourceUtil.getViewId(this, "tv_customer_number"));
            LinearLayout customerLayout = (LinearLayout)findViewById(ResourceUtil.getViewId(this, "dk_layout_baidu_logo"));
            String serviceTitle = getString(ResourceUtil.getStringId(PaymentActivity.this, "dk_customer_service_title"));
            // Built once here and reused as the service label by the amount and card panels.
            serviceHtml = serviceTitle + "<Html><font color = '#0066cc'>"+ getString(ResourceUtil.getStringId(PaymentActivity.this, "dk_customer_service_number"))+"</font><Html>";
            customerServicesTv.setText(Html.fromHtml(serviceHtml));
            customerServicesTv.setOnClickListener(serviceClickListener);
            if (getScreenMode() == OrientationType.LANDSCAPE)
            {
                customerLayout.setOnClickListener(serviceClickListener);
            }
            
            
            currentAccountLayout = (LinearLayout) findViewById(ResourceUtil.getViewId(this, "dk_layout_current_account"));
            // In exchange mode, when the amount is "0", the account and price row is hidden.
            if ("0".equals(amount))
            {
                currentAccountLayout.setVisibility(View.GONE);
            }
            else
            {
                currentAccountLayout.setVisibility(View.VISIBLE);
                if(Float.parseFloat(amount) > 99999)
                {
                    amount = "";
                }
                goodsMoneyView.setText(new StringBuilder(String.valueOf(amount)).append("").toString());
            }
            paymentModeLayout = (LinearLayout) findViewById(ResourceUtil.getViewId(this, "dk_layout_payment_mode"));
            // Starts the channel request; its callback fills in the rest of the screen.
            loadPayChannels();  
        }
    }

}
