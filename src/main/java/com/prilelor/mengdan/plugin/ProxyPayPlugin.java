/*
 * Pay plugin that hands each payment request to the ProxyPluginSDK singleton. Its static helper
 * builds a key-sorted map from the pay request and asks PartnerController for a parent order id.
 * It then relays success or failure to an optional caller callback.
 */
package com.prilelor.mengdan.plugin;

import android.content.Context;

import com.obnetia.framework.bean.DcPayParam;
import com.obnetia.framework.httpcontroller.PartnerController;
import com.obnetia.framework.plugin.IPayPlugin;
import com.obnetia.framework.util.StringUtil;
import com.obnetia.openapi.JyslSDK;
import com.prilelor.mengdan.ProxyPluginSDK;

import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class ProxyPayPlugin implements IPayPlugin {
	@Override
	public void pay(DcPayParam payParam) {
		ProxyPluginSDK.getInstance().pay(payParam);
	}

	public static void payOrderId(Context context, String userId, final DcPayParam payParam, final PartnerController.SuccessCallback callback) {
		// TreeMap keeps the entries ordered by key name, which fits the SortedMap the order
		// request takes.
		SortedMap<String, String> sdkParam = new TreeMap<String, String>();
		sdkParam.put("userID", userId);
		sdkParam.put("productId", payParam.getProductId());
		sdkParam.put("productName", payParam.getProductName());
		// The price is turned into its string form by concatenation with an empty string.
		sdkParam.put("money", payParam.getPrice()+"");
		sdkParam.put("roleID", payParam.getRoleId());
		sdkParam.put("roleName", payParam.getRoleName());
		sdkParam.put("extension", payParam.getExtension());

		PartnerController.SdkParentOrderId(sdkParam, payParam, new PartnerController.SuccessCallback() {
			@Override
			public void onSuccess(JSONObject jsObj) {
				if (callback != null)
					callback.onSuccess(jsObj);
			}

			@Override
			public void onFaile(String msg) {
				// Failure is reported with code 11 and a fixed message to the JyslSDK result
				// callback. This happens before the caller's callback and even when that callback
				// is null.
				JyslSDK.getInstance().getResultCallback().onResult(11, StringUtil.toJSON("{msg:'获取订单号失败'}"));
				if (callback != null)
					callback.onFaile(msg);
			}
		});
	}
}
