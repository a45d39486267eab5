/*
 * Fills one product row of a list from an NdProductInfo and an optional NdVirtualCurrency, and
 * fetches the row icon asynchronously through AccountService.queryGoods. bind and clear both
 * destroy any pending icon callback first, so iconCallback only ever holds the latest load. The
 * callback reads the product field when it is delivered, not a captured copy, so it works on
 * whatever product is bound at that moment. computeFeeType turns the fee rules into a code that
 * loadIcon maps to a badge drawable.
 */
package com.nd.commplatform.account;

import android.graphics.Bitmap;
import android.text.method.HideReturnsTransformationMethod;

import com.nd.commplatform.ResultCallback;
import com.nd.commplatform.entry.NdFeeInfo;
import com.nd.commplatform.entry.NdFeeInfoConsumer;
import com.nd.commplatform.entry.NdIcon;
import com.nd.commplatform.entry.NdProductInfo;
import com.nd.commplatform.entry.NdVirtualCurrency;
import com.nd.commplatform.widget.goods.NdGoodsListItem;

import java.text.DecimalFormat;

/**
 * 列表中的“道具”项目的数据，和项目的表示之间的绑定。
 * 注意，一个“道具”项目涉及的数据可能来自网络下载。因此，对于图标的显示，需要提供回调机制。
 *
 */
public class ProductItemBinder extends ListHolder {
	/**
	 * Null after clear or bind(null), which makes a late icon callback skip its update.
	 */
	private NdProductInfo product;
	private NdVirtualCurrency currency;
	private NdGoodsListItem itemView;

	public ProductItemBinder(NdGoodsListItem item) {
		itemView = item;
	}
	
	/**
	 * Shows the placeholder name, whereas bind(null) leaves the name empty.
	 */
	public void clear() {
		cancelIconLoad();
		
		product = null;
		itemView.iconView.setImageResource(ResourceIds.DrawableIds.default_product_icon);
		itemView.feeTypeView.setImageBitmap(null);
		itemView.nameText.setText(ResourceIds.StringRes.product_placeholder);
		itemView.priceText.setText("");
		itemView.descText.setText("");
	}
	
	/**
	 * 根据产品信息，来填充界面上的产品项目。会解决好图标加载问题。
	 */
	public void bind(NdProductInfo product, NdVirtualCurrency currency) {
		cancelIconLoad(); // 取消之前的图标加载
		
		this.product = product;
		this.currency = currency;
		if (this.product != null) {
			if (this.currency == null) {
				String text = itemView.getContext().getString(ResourceIds.StringRes.price_format);
				// DecimalFormat("0.00") renders a rate of 5 as 5.00 before it goes into the
				// price_format string.
				itemView.priceText.setText(String.format(text, new DecimalFormat("0.00").format(this.product.getRate())));
			} else {
				String rate = new DecimalFormat("0.00").format(this.product.getRate());
				String unit = this.currency.getUnit();
				String name = this.currency.getName();
				
				// With a currency the parts are joined with no separator: the formatted rate, then
				// the unit, then the currency name.
				itemView.priceText.setText(rate + unit + name);
			}
			
			itemView.descText.setText(this.product.getDescription()); //设置描述
			itemView.descText.setTransformationMethod(HideReturnsTransformationMethod.getInstance()); 
			itemView.nameText.setText(this.product.getName());
			
			loadIcon();
		} else {
			itemView.iconView.setImageResource(ResourceIds.DrawableIds.default_product_icon);
			itemView.feeTypeView.setImageBitmap(null);
			itemView.nameText.setText("");
			itemView.priceText.setText("");
			itemView.descText.setText("");
		}
		
	}
	
	private ResultCallback iconCallback;
	
	private void loadIcon() {
		itemView.iconView.setImageResource(ResourceIds.DrawableIds.default_product_icon); // 先用默认图标表示
		
		if (product == null) return;
		
		String productId = product.getProductId();

		// Without a product id no request is made, and the fee badge keeps whatever the previous
		// binding set.
		if (productId == null) return;
		String uri = product.getIconUri();
		if (uri == null) uri = "";
		
		// computeFeeType yields 0 to 4, and 0 clears the badge.
		int icon7Type = computeFeeType(product);
		switch (icon7Type) {
		case 1: // 消费单次
			itemView.feeTypeView.setImageResource(ResourceIds.DrawableIds.fee_single);
			break;
		case 2: // 消费定次
			itemView.feeTypeView.setImageResource(ResourceIds.DrawableIds.fee_timed);
			break;
		case 3: // 消费多次
			itemView.feeTypeView.setImageResource(ResourceIds.DrawableIds.fee_multiple);
			break;
		case 4: // 非消费
			itemView.feeTypeView.setImageResource(ResourceIds.DrawableIds.fee_discount);
			break;
		default:
			itemView.feeTypeView.setImageBitmap(null);
			break;
		}
		
		final AccountService accountService = AccountService.getInstance();
		iconCallback = new ResultCallback() {
			@Override
			public void callback(int result, Object data) {
				NdIcon iconInfo = (NdIcon) data;
				if (iconInfo != null) {
					Bitmap iconImage = iconInfo.getBitmap();
					// The returned URL is written back onto the product before the bitmap is
					// shown.
					if (iconImage != null && product != null) {
						product.setIconUri(iconInfo.getUrl());
						itemView.iconView.setImageBitmap(iconImage);
					}
				}
			}
		};
		accountService.queryGoods(productId, uri, 1, itemView.getContext(), iconCallback);
	}
	
	private void cancelIconLoad() {
		if (iconCallback != null) {
			iconCallback.destroy();
			iconCallback = null;
		}
	}
	
	/**
	 * 根据产品的消费方式的不同，决定图标
	 */
	private int computeFeeType(NdProductInfo product) {
		// Consumer rules come first: a count of 0 gives 1, a positive count gives 2, and a
		// negative count with at least one item id gives 3.
		int feeType7Type = 0;
		
		NdFeeInfo feeInfo = product.getFeeInfo();
		if (feeInfo != null) {
			NdFeeInfoConsumer info = feeInfo.getConsumer();
			if (info != null) {
				int max = info.getCount();
				if (max == 0) { // 单次
					feeType7Type = 1;
				} else if (max > 0) { // 定次
					feeType7Type = 2;
				} else {
					String[] consumer = info.getItemIds();
					if (consumer != null && consumer.length > 0) { // 多次
						feeType7Type = 3;
					}
				}
			}
		}
		// With no consumer code, a discount gives 4: an origin price of 10.00 and a rate of 8.00
		// differ by 2.00, which is at least 0.001, while equal prices leave 0.
		if (feeType7Type == 0) {
			double total = product.getOriginPrice();
			double rate  = product.getRate();
			
			if (total - rate >= 0.001f)
				feeType7Type = 4;
		}
		return feeType7Type;
	}

}
