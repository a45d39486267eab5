/*
 * Subclass of NdAppPromotion that adds no members or behavior.
 */
package com.nd.commplatform.account;

import com.nd.commplatform.entry.NdAppPromotion;

public class PromotionInfo extends NdAppPromotion {

}
