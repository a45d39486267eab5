/*
 * Shows the purchase page for one product and submits the purchase. publishSelection stores the
 * product, app id and currency in a DataBundle under key 7061 and replaces page 604. When the
 * page's data loads, readArguments takes the bundle back out and removes it, then bindData fills
 * in the texts, fee rules and icon, and computeMaxCount sets the limit, starting quantity and tip.
 * The plus, minus and buy handlers parse the quantity box and clamp it to 1..maxCount.
 * submitPurchase disables the controls, calls PaymentManager and, on success, deducts the cost
 * from the cached currency amount.
 */
package com.nd.commplatform.account;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.method.HideReturnsTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.entry.CurrencyAmount;
import com.nd.commplatform.entry.NdFeeInfo;
import com.nd.commplatform.entry.NdFeeInfoConsumer;
import com.nd.commplatform.entry.NdFeeInfoSubscribe;
import com.nd.commplatform.entry.NdIcon;
import com.nd.commplatform.entry.NdProductInfo;
import com.nd.commplatform.entry.NdVirtualCurrency;
import com.nd.commplatform.entry.NdVirtualPayResult;
import com.nd.commplatform.widget.BasePage;

import java.text.DecimalFormat;

/**
 * 道具购买页面，进入道具支付流程。
 */
public class ProductPurchaseView extends BasePage implements View.OnClickListener {
	/**
	 * String resource for the limit toast; 0 makes showLimitTip quote maxCount and the product
	 * unit through max_count_tip instead.
	 */
	private int limitTipRes = 0;
	public static void publishSelection(int appId, NdProductInfo product, NdVirtualCurrency vc) {
		DataBundle bundle = new DataBundle(7061);
		bundle.setAttribute("Product", product);
		bundle.setAttribute("app", appId);
		bundle.setAttribute("spec", vc);
		MessageBus.replacePage(604, bundle);
	}
	
	private ImageView iconView;
	private ViewGroup quantityRow;
	private Button plusButton;
	private Button minusButton;
	private EditText quantityEdit;
	/**
	 * Upper bound on quantity, set by computeMaxCount; readQuantityInput also falls back to it
	 * when the box cannot be parsed.
	 */
	private int maxCount = 1;
	private TextView nameText;
	private TextView priceText;
	private TextView totalPriceText;
	private Button buyButton;
	private TextView subscribeCountText;
	private TextView subscribeDaysText;
	private TextView consumerListText;
	private TextView consumerCountText;
	private TextView productNoteText;
	private ProgressBar progressBar;
	
	public ProductPurchaseView(Context context) {
		super(context);
	}
	
	@Override
	protected View createView(LayoutInflater inflater) {
		return inflater.inflate(ResourceIds.LayoutRes.product_buy, null);
	}
	
	@Override
	protected void prepare() {
		Context ctx = getContext();
		cancelable = true;
		reloadable = true;
		label = ctx.getString(ResourceIds.StringRes.product_buy_title);
		dirty = false;
		animated = false;
		scrollable = false;
	}
	
	@Override
	protected void onViewCreated(View view) {
		iconView = (ImageView) findViewById(ResourceIds.IdRes.product_icon);
		quantityRow = (ViewGroup) findViewById(ResourceIds.IdRes.quantity_row);

		plusButton = (Button) findViewById(ResourceIds.IdRes.plus_button);
		plusButton.setOnClickListener(this);
		
		minusButton = (Button) findViewById(ResourceIds.IdRes.minus_button);
		minusButton.setOnClickListener(this);
		
		quantityEdit = (EditText) findViewById(ResourceIds.IdRes.quantity_edit);
		
		nameText = (TextView) findViewById(ResourceIds.IdRes.product_name);

		priceText = (TextView) findViewById(ResourceIds.IdRes.product_price);
		
		totalPriceText = (TextView) findViewById(ResourceIds.IdRes.product_total_price);
		
		buyButton = (Button) findViewById(ResourceIds.IdRes.buy_button);
		buyButton.setOnClickListener(this);
		
		subscribeCountText = (TextView) findViewById(ResourceIds.IdRes.subscribe_count);
		
		subscribeDaysText = (TextView) findViewById(ResourceIds.IdRes.subscribe_days);
		
		consumerListText = (TextView) findViewById(ResourceIds.IdRes.consume_list);
		
		consumerCountText = (TextView) findViewById(ResourceIds.IdRes.consume_count);
		productNoteText = (TextView)findViewById(ResourceIds.IdRes.product_note);
		
		progressBar = (ProgressBar) findViewById(ResourceIds.IdRes.progress_bar);
	}
	
	@Override
	protected void onDataLoaded(boolean downloaded, int dataFlag) {
		if (downloaded) {
			// On a completed load the pending state is cleared and the arguments read, and the
			// page is bound only if a product came through the bundle.
			SdkChecker.clearPending();
			readArguments();
			if (productInfo != null) {
				bindData();
			}
		} else if (SdkChecker.hasPending()) {
			// When the load did not complete but a check is pending, the error callback fires and
			// the pending flag is reset.
			ErrorLogger.fireCallback();
			SdkChecker.clearPending();
		}
	}
	
	@Override
	public void onClick(View view) {
		int id = view.getId();
		
		if (id == ResourceIds.IdRes.plus_button) { // 加号
			// readQuantityInput returns true on a parse failure after setting quantity to
			// maxCount, so the else branch writes maxCount into the box.
			if (! readQuantityInput()) { // 已经记录下了用户的输入量
				// Example with maxCount 10: typing 9 and pressing plus gives 10, while typing 10
				// or more leaves 10 and shows the limit tip.
				if (quantity < maxCount) {
					quantity++;
					quantityEdit.setText(String.valueOf(quantity));
				} else {
					quantity = maxCount;
					showLimitTip();
					quantityEdit.setText(String.valueOf(quantity));
				}
			} else { // 无法识别的输入
				quantityEdit.setText(String.valueOf(quantity)); // 还是把之前有效值记下来
			}
			
		} else if (id == ResourceIds.IdRes.minus_button) { 	// 减号
			if (! readQuantityInput()) { // 已经记录下了用户的输入量
				// Example with maxCount 10: typing 50 and pressing minus gives 49, which is
				// clamped to 10 with a tip; typing 1, 0 or leaving the box empty resets it to 1
				// with the minimum tip.
				if (quantity > 1) {
					quantity--;
					if (quantity > maxCount) {
						quantity = maxCount;
						showLimitTip();
					}
					quantityEdit.setText(String.valueOf(quantity));
				} else {
					ToastUtil.showMessage(getContext(), getContext().getString(ResourceIds.StringRes.min_count_tip, productInfo.getUnit()));
					quantity = 1;
					quantityEdit.setText(String.valueOf(quantity));
				}
			} else { // 无法识别的输入
				quantityEdit.setText(String.valueOf(quantity)); // 还是把之前有效值记下来
			}
			
		} else if (id == ResourceIds.IdRes.buy_button) { // 购买
			if (! readQuantityInput()) {
				if (quantity <= 0) { // 购买数量为0不行的
					quantity = 1;
					quantityEdit.setText(String.valueOf(quantity));
					ToastUtil.showMessage(getContext(), getContext().getString(ResourceIds.StringRes.min_count_tip, productInfo.getUnit()));
				} else if (quantity > maxCount) { // 购买很多不行
					quantity = maxCount;
					quantityEdit.setText(String.valueOf(quantity));
					showLimitTip();
				}
				else {
					// Only a quantity within 1..maxCount reaches submitPurchase.
					quantityEdit.setText(String.valueOf(quantity)); // 还是把之前有效值记下来
					// 启动购买流程
					submitPurchase();
				}
			} else { // 无法识别的输入
				quantityEdit.setText(String.valueOf(quantity)); // 还是把之前有效值记下来
			}
		}
	}
	
	private NdProductInfo productInfo;
	private NdVirtualCurrency virtualCurrency;
	private int appId;
	/**
	 * Each button handler re-reads this from the box first, so typed edits take effect on the next
	 * click.
	 */
	private int quantity = 1;
	
	private void readArguments() {
		// Key 7061 matches publishSelection; because the bundle is removed after reading, a later
		// load without a new publishSelection finds nothing and the previous fields stay as they
		// were.
		DataBundle bundle = MessageBus.getPage(7061);
		if (bundle != null) {
			productInfo = (NdProductInfo) bundle.getAttribute("Product");
			appId = (Integer) bundle.getAttribute("app");
			virtualCurrency = (NdVirtualCurrency) bundle.getAttribute("spec");
		}
		MessageBus.removePage(7061);
	}
	
	private void bindData() {
		loadIcon();
		
		nameText.setText(productInfo.getName());
		
		// The unit price line shows the origin price and the total line shows the rate, both
		// formatted to two decimals; with a currency, its unit and name are appended directly.
		if (virtualCurrency == null) {
			priceText.setText(String.format(getContext().getString(ResourceIds.StringRes.price_format), new DecimalFormat("0.00").format(productInfo.getOriginPrice())));
			totalPriceText.setText(String.format(getContext().getString(ResourceIds.StringRes.price_format), new DecimalFormat("0.00").format(productInfo.getRate())));
		} else {
			StringBuilder sb = new StringBuilder();
			sb.append(new DecimalFormat("0.00").format(productInfo.getOriginPrice()));
			sb.append(virtualCurrency.getUnit()).append(virtualCurrency.getName());
			priceText.setText(sb.toString());
			
			sb.delete(0, sb.length());
			sb.append(new DecimalFormat("0.00").format(productInfo.getRate()));
			sb.append(virtualCurrency.getUnit()).append(virtualCurrency.getName());
			totalPriceText.setText(sb.toString());
		}

		// computeMaxCount has already stored the limit in the field, and this local copy only
		// decides visibility: 0 or less hides the quantity row and the buy button, while 1 fills
		// in 1 and hides only the quantity row.
		int maxCount = computeMaxCount();
		if (maxCount <= 0) {
			quantityRow.setVisibility(View.GONE);
			buyButton.setVisibility(View.GONE); // 不能购买的时候，购买按钮就不显示了
		} else {
			if(maxCount == 1){ // 最多只能购买一个时也隐藏购买数量部分
				quantityEdit.setText(String.valueOf(maxCount));
				quantityRow.setVisibility(View.GONE);
			}
		}
		
		NdFeeInfo feeInfo = productInfo.getFeeInfo();
		if (feeInfo != null) {
			NdFeeInfoConsumer consumer = feeInfo.getConsumer();
			if (consumer != null) {
				// A count of -1 leaves the count text unset, so the emptiness check below can hide
				// its row.
				if (consumer.getCount() != -1) {
					consumerCountText.setText(String.format(getContext().getString(ResourceIds.StringRes.consume_count_format), consumer.getCount(), productInfo.getUnit()));
				}
				
				String[] consumerList = consumer.getItemIds();
				// Item ids are joined with commas: the ids a, b and c become "a,b,c".
				StringBuilder noteBulder = new StringBuilder();
				for (String data : consumerList) {
					if (noteBulder.length() == 0) {
						noteBulder.append(String.format("%s", data));
						} else {
						noteBulder.append(String.format(",%s", data));
						}
					}
				consumerListText.setText(noteBulder.toString());
			}
			
			NdFeeInfoSubscribe subscribe = feeInfo.getSubscribe();
			if (subscribe != null) {
				int days = subscribe.getDuration();
				// A negative duration shows the unlimited string instead of a day count.
				if (days >= 0) {
					subscribeDaysText.setText(String.format(getContext().getString(ResourceIds.StringRes.subscribe_days_format), String.valueOf(days)));
				} else {
					subscribeDaysText.setText(String.format(getContext().getString(ResourceIds.StringRes.subscribe_days_format), getContext().getString(ResourceIds.StringRes.subscribe_unlimited)));
				}
				
				subscribeCountText.setText(String.format(getContext().getString(ResourceIds.StringRes.subscribe_count_format), subscribe.getPeriod()));
			}
			// Flag bit 4 keeps the consumer rows, hiding only those whose text is empty, and bit 2
			// does the same for the subscription rows; without the bit, or without fee info, those
			// rows are hidden.
			int feeType = productInfo.getFeeInfo().getFlags();
			if ((feeType & 4) != 0) {
				if (consumerListText.getText().toString().trim().equals(""))
					((ViewGroup)consumerListText.getParent()).setVisibility(View.GONE);
				if (consumerCountText.getText().toString().trim().equals(""))
					((ViewGroup)consumerCountText.getParent()).setVisibility(View.GONE);
			}
			else {
				((ViewGroup)consumerListText.getParent()).setVisibility(View.GONE);
				((ViewGroup)consumerCountText.getParent()).setVisibility(View.GONE);
			}
			if ((feeType & 2) != 0) {
				if (subscribeDaysText.getText().toString().trim().equals(""))
					((ViewGroup)subscribeDaysText.getParent()).setVisibility(View.GONE);
				if (subscribeCountText.getText().toString().trim().equals(""))
					((ViewGroup)subscribeCountText.getParent()).setVisibility(View.GONE);
			}
			else {
				((ViewGroup)subscribeDaysText.getParent()).setVisibility(View.GONE);
				((ViewGroup)subscribeCountText.getParent()).setVisibility(View.GONE);
			}
		} else {
			((ViewGroup)subscribeDaysText.getParent()).setVisibility(View.GONE);
			((ViewGroup)subscribeCountText.getParent()).setVisibility(View.GONE);
			((ViewGroup)consumerListText.getParent()).setVisibility(View.GONE);
			((ViewGroup)consumerCountText.getParent()).setVisibility(View.GONE);
		}
		
		productNoteText.setText(productInfo.getDescription());
		productNoteText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
	}
	
	private int computeMaxCount() {
		// Only a product with a consumer rule gets a computed limit; every other product gets 1.
		NdFeeInfo feeInfo = productInfo.getFeeInfo();
		if (feeInfo != null) {
			NdFeeInfoConsumer consumer = feeInfo.getConsumer();
			if (consumer != null) {	
				double price = productInfo.getRate();
				// A rate below about 0.011 counts as free, with no limit and the free_limit_tip;
				// otherwise the limit keeps the total under 1,000,000, so a rate of 3.00 gives
				// 333333.
				if (price - 0.01f < 0.001f) {// 赠品
					limitTipRes = ResourceIds.StringRes.free_limit_tip;
					maxCount = Integer.MAX_VALUE;
				} else {
					maxCount = (int)(1000000 / price); // 默认总额上限一百万
					maxCount = maxCount < 0 ? 1 : maxCount;
					limitTipRes = ResourceIds.StringRes.max_amount_tip;
				}
				
				int maxc = consumer.getCount();
				// A consumer count other than -1 replaces the computed limit and clears the tip
				// resource, so a count of 5 makes maxCount 5 and the toast quotes that count.
				if (maxc != -1) { // -1 表示不限次数
					maxCount = maxc;
					limitTipRes = 0;
				}
				
				// A limit of 0 or less sets quantity to 0 and returns 0, which bindData uses to
				// hide the buy controls.
				if (maxCount <= 0) {
					quantity = 0;
					quantityEdit.setText(String.valueOf(quantity));
					return 0;
				}
				quantity = 1;
				quantityEdit.setText(String.valueOf(quantity)); // 准备刷新下
				
				return maxCount;
			}
		}
		
		maxCount = 1;
		return maxCount;
	}
	
	private void loadIcon() {
		String productId = productInfo.getProductId();
		String uri = productInfo.getIconUri();
		
		final AccountService accountService = AccountService.getInstance();
		ResultCallback iconCallback = new ResultCallback() {
			@Override
			public void callback(int result, Object data) {
				NdIcon iconInfo = (NdIcon) data;
				if (iconInfo != null) {
					Bitmap iconImage = iconInfo.getBitmap();
					if (iconImage != null && productInfo != null) {
						productInfo.setIconUri(iconInfo.getUrl());
						iconView.setImageBitmap(iconImage);
					}
				}
			}
		};
		
		accountService.queryGoods(productId, uri, 2, getContext(), iconCallback);
	}
	
	/**
	 * 读取用户在数量框中输入的数值，并记录供后续使用。如果无法解析，就取最大可购买数量。
	 * @return true表示输入无法解析，false表示读取是OK的。
	 */
	private boolean readQuantityInput() {
		boolean r = false;
		
		try {
			// An empty box yields 0 rather than a failure, while text such as "abc" or a number
			// past the int range throws and falls back to maxCount.
			String input = quantityEdit.getEditableText().toString().trim();
			if (input.length() == 0) {
				quantity = 0;
			} else {
				quantity = Integer.parseInt(input);
			}
		} catch (Exception e) {
			quantity = maxCount;
			r = true;
		}
		
		return r;
	}
	
	private void submitPurchase() {
		if (productInfo == null) return; // 存在么
		
		if (quantity <= 0 ) { // 有数量么?
			ToastUtil.showMessage(getContext(), ResourceIds.StringRes.quantity_zero_tip);
			return;
		}
		
		ResultCallback payCallback = new ResultCallback() {
			@Override
			public void callback(int result, Object data) {
				// The controls come back on every outcome, since they were disabled before the
				// request went out.
				progressBar.setVisibility(View.GONE);
				enableControls();
				
				NdVirtualPayResult payResult = (NdVirtualPayResult) data;
				if ((result != 0) || (payResult == null)) {
					// A result of -24003 triggers refreshCurrency; every other failure returns
					// without further action.
					if (result == -24003) {
						UserInfoManager.getInstance().refreshCurrency(getContext(), null, false);
					}
					
					return;
				}
				
				if (payResult.getResultCode() != 0) {
					return;
				}
				
				// 冲减余额
				CurrencyAmount currency = UserInfoManager.getInstance().getCurrencyInfo();
				if (currency != null) {
					// Only a CUSTOM currency balance is reduced locally, by rate times quantity,
					// so a rate of 2.50 and a quantity of 4 subtract 10.00; the buttons and box
					// stay disabled until this callback, so they cannot change quantity in the
					// meantime.
					if (currency.getCurrency().getType() == NdVirtualCurrency.CurrencyType.CUSTOM) {
						currency.setAmount(currency.getAmount() - productInfo.getRate() * quantity);
					}
				}
			}
		};
		
		addGlobalRequest(payCallback);
		
		progressBar.setVisibility(View.VISIBLE);
		disableControls();
		
		PaymentManager.getInstance().purchaseProduct(604, productInfo, quantity, getContext(), payCallback);
	}
	
	private void enableControls() {
		plusButton.setEnabled(true);
		minusButton.setEnabled(true);
		quantityEdit.setEnabled(true);
		buyButton.setEnabled(true);
	}
	
	private void disableControls() {
		plusButton.setEnabled(false);
		minusButton.setEnabled(false);
		quantityEdit.setEnabled(false);
		buyButton.setEnabled(false);
	}
	
	//出现需要提示的情况，统一显示吐司提示
	private void showLimitTip() {
		// limitTipRes is 0 when a consumer count set the limit or when computeMaxCount never set
		// it, and in that case the message quotes maxCount and the product unit.
		if (this.limitTipRes == 0) 
			ToastUtil.showMessage(getContext(), getContext().getString(ResourceIds.StringRes.max_count_tip, maxCount, productInfo.getUnit()));
		else 
			ToastUtil.showMessage(getContext(), getContext().getString(limitTipRes));
		
	}

}
