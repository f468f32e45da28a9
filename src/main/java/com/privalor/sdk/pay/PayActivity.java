/*
 * Shows the payment choice screen for an order whose amount arrives in hundredths in the "money"
 * extra. It applies the logged-in user's rebate or discount type to work out the amount to charge,
 * and lets the user pick a payment mode before handing the order to PayFunc.goToPay. onCreate
 * works in a fixed order: views first, then amounts, then the welfare label, then setText and then
 * setMode. That order matters because setMode reads the payment and originalmoney values that
 * setText produces. Results reach the SDK pay listener from back presses, onActivityResult, or the
 * PayFunc checks started in onResume.
 */
package com.privalor.sdk.pay;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.privalor.sdk.JJWManager;
import com.privalor.sdk.UserInfo;
import com.privalor.sdk.http.HttpCallBackInterface;
import com.privalor.sdk.http.HttpUtils;
import com.privalor.sdk.login.LoginManager;
import com.privalor.sdk.utils.Encrypt;
import com.privalor.sdk.utils.OtherUtils;
import com.privalor.sdk.utils.ViewUtils;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 支付中心默认选择页 充值金额，充值币
 */
public class PayActivity extends Activity implements OnClickListener {
	
	/**
	 * Order amount in hundredths; it starts as the raw extra and Pay overwrites it with the
	 * charged amount times 100.
	 */
	private String mhtOrderAmt ;
	private String mhtOrderAmts ;
	private String mhtOrderName = "示例商品";
	private String originalmoney;
	private String payment;
	private String paygameorder;
	/**
	 * Unchanged copy of the raw amount extra, sent as origin_amt so the request also carries the
	 * value before any discount.
	 */
	private String origin_amt;
	/**
	 * Selected payment mode, one of the PayFunc.PAY_MODE_* values; it is also sent as
	 * payChannelType.
	 */
	private int mode = 0 ;
	/**
	 * Rebate type of the logged-in user; types 3 and 4 set a label, and only type 4 changes the
	 * charged amount.
	 */
	private int welfareType=0;
	/**
	 * Amount in whole units, e.g. the extra "600" gives 6.0 and money "6.0"; it stays null if
	 * parsing failed.
	 */
	private String money;
	private String DiscountStr;
	/**
	 * Rate read from user info for types 3 and 4; for type 4 it multiplies the price, so 0.8 means
	 * paying 80 percent.
	 */
	public double welfareRate;

	private TextView jjw_jjwpay_activity_back_tv;
	private TextView jjw_jjwpay_price_tv;
	private TextView jjw_jjwpay_jjw_tv;
	private TextView jjw_jjwpay_ali_tv;
	private TextView jjw_jjwpay_wechat_tv;
	private TextView jjw_jjwpay_qq_tv;
	private TextView jjw_pay_total_price_tv;
	private TextView jjw_pay_total_coin_tv;
	private TextView jjw_pay_topay_tv;
	private ImageView jjw_jjwpay_jjw_iv;
	private ImageView jjw_jjwpay_ali_iv;
	private ImageView jjw_jjwpay_wechat_iv;
	private ImageView jjw_jjwpay_qq_iv;
	private TextView jjw_jjwpay_coin_tv;
	private TextView jjw_jjwpay_ali_discount;
	private TextView jjw_jjwpay_wechat_discount;
	private TextView jjw_jjwpay_qq_discount;
	private TextView jjw_pay_activity_service_tv;
	/**
	 * Value taken from the intent and passed unchanged into the payment request.
	 */
	private String customparameter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ViewUtils.getIdByName(this, "layout", "jjw_pay_activity"));
		initView();
		
		Intent intent = getIntent();
		paygameorder = intent.getStringExtra("paygameorder");
		mhtOrderAmt = intent.getStringExtra("money");
		mhtOrderAmts = intent.getStringExtra("money");
		origin_amt = intent.getStringExtra("money");
		try {
			// A parse failure here skips the division and leaves money null; a toast is shown but
			// the screen keeps loading.
			welfareType = LoginManager.getInstance().getUserInfo().getRebate_type();
			float f_money = Float.valueOf(mhtOrderAmt)/100;
			money = String.valueOf(f_money);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "支付金额异常", Toast.LENGTH_SHORT).show();
		}
		customparameter = intent.getStringExtra("customparameter");
		
		// Types 1 and 2, and any other value, give no label text. Type 3 with a rate of 0.5 gives
		// a label containing 50.0, and type 4 with 0.8 gives one containing 8.0.
		switch (welfareType) {
		case 1:
			DiscountStr = "";
			break;
		case 2:
			DiscountStr = "";
			break;
		case 3:
			welfareRate = Double.valueOf(LoginManager.getInstance().getUserInfo().getRebate());
			DiscountStr = "(返利"+welfareRate*100+"%平台币)";
			break;
		case 4:
			welfareRate = Double.valueOf(LoginManager.getInstance().getUserInfo().getDiscount());
			DiscountStr = "("+welfareRate*10+"折)";
			break;
		}
		// setText must run before setMode, because setMode copies payment or originalmoney into
		// the total field.
		setText();
		setTextDiscount(DiscountStr);
		
		// Loads the service contact text asynchronously; the screen does not wait for it.
		getQQ();
		// PAY_MODE_ZFB is preselected, so a user who taps pay at once is charged the discounted
		// payment.
		setMode(PayFunc.PAY_MODE_ZFB);
		
	}
	
	/** 恢复后更新状态 **/
	@Override
	protected void onResume() {
		// Forces portrait each time the screen comes back to the foreground.
		if(getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// On return from an external payment page, PayFunc checks any order recorded by its last
		// request and may finish this activity.
		PayFunc.QueryPayState(this);
		super.onResume();
	}

	/**
	 * The same label is shown beside each of the three cash payment options.
	 */
	private void setTextDiscount(String discountStr) {
		jjw_jjwpay_ali_discount.setText(discountStr);
		jjw_jjwpay_wechat_discount.setText(discountStr);
		jjw_jjwpay_qq_discount.setText(discountStr);
	}

	/**
	 * Derives payment from money: type 4 with money "6.0" and rate 0.8 gives 4.8, formatted as
	 * "4.80"; every other type charges money unchanged.
	 */
	private void setText() {
		originalmoney = money;
		
		if(welfareType == 4){
			double ty = Double.valueOf(originalmoney);
			ty = ty * welfareRate;
			payment  = new DecimalFormat("0.00").format(ty);
		}else{
			payment = originalmoney;
		}
		jjw_jjwpay_price_tv.setText(originalmoney);
		jjw_pay_total_price_tv.setText(payment);
	}

	@SuppressWarnings("deprecation")
	private void initView() {
		
		jjw_jjwpay_activity_back_tv = (TextView) ViewUtils.find(this, "id", "jjw_jjwpay_activity_back_tv");
		jjw_jjwpay_price_tv = (TextView) ViewUtils.find(this, "id", "jjw_jjwpay_price_tv");
		jjw_jjwpay_jjw_tv = (TextView) ViewUtils.find(this, "id", "jjw_jjwpay_jjw_tv");
		jjw_jjwpay_ali_tv = (TextView) ViewUtils.find(this, "id", "jjw_jjwpay_ali_tv");
		jjw_jjwpay_wechat_tv = (TextView) ViewUtils.find(this, "id", "jjw_jjwpay_wechat_tv");
		jjw_jjwpay_qq_tv = (TextView) ViewUtils.find(this, "id", "jjw_jjwpay_qq_tv");
		jjw_pay_total_price_tv = (TextView) ViewUtils.find(this, "id", "jjw_pay_total_price_tv");
		jjw_pay_total_coin_tv = (TextView) ViewUtils.find(this, "id", "jjw_pay_total_coin_tv");
		jjw_pay_topay_tv = (TextView) ViewUtils.find(this, "id", "jjw_pay_topay_tv");
		jjw_jjwpay_jjw_iv = (ImageView) ViewUtils.find(this, "id", "jjw_jjwpay_jjw_iv");
		jjw_jjwpay_ali_iv = (ImageView) ViewUtils.find(this, "id", "jjw_jjwpay_ali_iv");
		jjw_jjwpay_wechat_iv = (ImageView) ViewUtils.find(this, "id", "jjw_jjwpay_wechat_iv");
		jjw_jjwpay_qq_iv = (ImageView) ViewUtils.find(this, "id", "jjw_jjwpay_qq_iv");
		jjw_jjwpay_coin_tv = (TextView) ViewUtils.find(this, "id", "jjw_jjwpay_coin_tv");
		jjw_jjwpay_ali_discount = (TextView) ViewUtils.find(this, "id", "jjw_jjwpay_ali_discount");
		jjw_jjwpay_wechat_discount = (TextView) ViewUtils.find(this, "id", "jjw_jjwpay_wechat_discount");
		jjw_jjwpay_qq_discount = (TextView) ViewUtils.find(this, "id", "jjw_jjwpay_qq_discount");
		jjw_pay_activity_service_tv = (TextView) ViewUtils.find(this, "id", "jjw_pay_activity_service_tv");
		
		
		UserInfo userinfo = LoginManager.getInstance().getUserInfo();
		jjw_jjwpay_coin_tv.setText(userinfo.getUsercoin());
		
		jjw_jjwpay_activity_back_tv.setOnClickListener(this);
		jjw_jjwpay_jjw_tv.setOnClickListener(this);
		jjw_jjwpay_ali_tv.setOnClickListener(this);
		jjw_jjwpay_wechat_tv.setOnClickListener(this);
		jjw_jjwpay_qq_tv.setOnClickListener(this);
		jjw_pay_topay_tv.setOnClickListener(this);
	}
	
	/**
	 * Hides every check mark, shows the one for the chosen mode and rewrites the total. The cash
	 * modes show payment with the currency unit, while PAY_MODE_VQS shows the undiscounted
	 * originalmoney with the coin unit. An unknown mode leaves all marks hidden.
	 */
	private void setMode(int position){
		mode = position ;
		jjw_jjwpay_jjw_iv.setVisibility(View.INVISIBLE);
		jjw_jjwpay_ali_iv.setVisibility(View.INVISIBLE);
		jjw_jjwpay_wechat_iv.setVisibility(View.INVISIBLE);
		jjw_jjwpay_qq_iv.setVisibility(View.INVISIBLE);
		jjw_pay_total_coin_tv.setText("元");
		switch (mode) {
		case PayFunc.PAY_MODE_ZFB:
			jjw_jjwpay_ali_iv.setVisibility(View.VISIBLE);
			jjw_pay_total_price_tv.setText(payment);
			break;
		case PayFunc.PAY_MODE_WX:
			jjw_jjwpay_wechat_iv.setVisibility(View.VISIBLE);
			jjw_pay_total_price_tv.setText(payment);
			break;
		case PayFunc.PAY_MODE_VQS:
			jjw_jjwpay_jjw_iv.setVisibility(View.VISIBLE);
			jjw_pay_total_price_tv.setText(originalmoney);
			jjw_pay_total_coin_tv.setText("平台币");
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Leaving through the back label reports a cancel before closing.
		if(OtherUtils.isclicked(v, jjw_jjwpay_activity_back_tv)){
			JJWManager.getInstance().getPayListener().PayCancel("cancel");
			finish();
		}else if(OtherUtils.isclicked(v, jjw_jjwpay_jjw_tv)){
			setMode(PayFunc.PAY_MODE_VQS);
		}else if(OtherUtils.isclicked(v, jjw_jjwpay_ali_tv)){
			setMode(PayFunc.PAY_MODE_ZFB);
		}else if(OtherUtils.isclicked(v, jjw_jjwpay_wechat_tv)){
			setMode(PayFunc.PAY_MODE_WX);
		}else if(OtherUtils.isclicked(v, jjw_pay_topay_tv)){
			Pay();
		}
	}

	/**
	 * Converts payment back to hundredths whichever mode is selected, e.g. "6.0" becomes "600.0";
	 * if parsing fails, mhtOrderAmt keeps its earlier value. The platform code comes from
	 * JJWManager for the cash modes and is "0" for PAY_MODE_VQS. Everything is then passed to
	 * PayFunc.goToPay with pay_style "1".
	 */
	private void Pay() {
		String pay_platform = "";
		try {
			double tys = Double.valueOf(payment)*100D;
			mhtOrderAmt = String.valueOf(tys);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		switch(mode){
		
			case PayFunc.PAY_MODE_ZFB:
				pay_platform = JJWManager.PAY_STYLE_ZFB;
				break;
			case PayFunc.PAY_MODE_WX:
				pay_platform = JJWManager.PAY_STYLE_WX;		
				break;
			case PayFunc.PAY_MODE_VQS:
				pay_platform = "0";
				break;
		}
		PayFunc.goToPay(this, mhtOrderName, mhtOrderAmt, String.valueOf(mode), paygameorder, "1",customparameter, pay_platform,origin_amt);
	}

	/**
	 * Handles the result extras from a payment component. "00" reports success and finishes, "02"
	 * reports a cancel, and "01" and "03" report failure with the error code and reason in the
	 * toast. Any other code shows an empty toast, and a null intent returns before anything is
	 * reported.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    /*
	     * 支付控件返回字段
	     */
	    if (data==null){
	        return;
	    }
	    String respCode =data.getExtras().getString("respCode");
	    String errorCode =data.getExtras().getString("errorCode");
	    String respMsg =data.getExtras().getString("respMsg");
	    StringBuilder temp = new StringBuilder();
	    if(respCode.equals("00")){
	        temp.append("交易状态:成功");
	        JJWManager.getInstance().getPayListener().PaySuccess("success");
	        finish();
	    }
	    
	    if(respCode.equals("02")){
	        temp.append("交易状态:取消");
	        JJWManager.getInstance().getPayListener().PayCancel("cancel");
	    }
	    
	    if(respCode.equals("01")){
	        temp.append("交易状态:失败")
	            .append("\n")
	            .append("错误码:" +errorCode)
	            .append("原因:" +respMsg);
	        JJWManager.getInstance().getPayListener().PayFailure("failure");
	    }
	    
	    if(respCode.equals("03")){
	        temp.append("交易状态:未知")
	            .append("\n")
	            .append("错误码:" +errorCode)
	            .append("原因:" +respMsg);
	        JJWManager.getInstance().getPayListener().PayFailure("failure");
	    }
	    
	    Toast.makeText(this, temp.toString(), Toast.LENGTH_SHORT).show();
	    super.onActivityResult(requestCode, resultCode, data);
	  }
	
	@Override
	public void onBackPressed() {
		// System back counts as a cancel, reported before the activity closes.
		JJWManager.getInstance().getPayListener().PayCancel("cancel");
		super.onBackPressed();
	}
	/**
	 * Decodes the reply and, when error is "0", fills the notice with up to two support numbers
	 * from the qq array plus the hotline. Missing entries show as empty, and any failure leaves
	 * the layout's own text in place.
	 */
	private void getQQ() {
		
		HttpUtils.Post("http://api.sdk.example/qqserver", new HttpCallBackInterface() {
			
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject json = new JSONObject(Encrypt.decode(result));
					String error = json.getString("error");
					if(!OtherUtils.isEmpty(error) && error.equals("0")){
						JSONObject data = json.getJSONObject("data");
						JSONArray qq = data.getJSONArray("qq");
						String qq1 = "";
						String qq2 = "";
						if(!OtherUtils.isEmpty(qq) && qq.length()>0){
							qq1 = qq.getJSONObject(0).getString("qq");
							if(qq.length()>1){
								qq2 = qq.getJSONObject(1).getString("qq");
							}
						}
						String phone = data.getString("hotline");
						jjw_pay_activity_service_tv.setText("温馨提示:\n支付成功后,可能会有5-10分钟延迟,如有问题请联系客服,现金支付没有获得福利的也请联系客服\n客服QQ1："+qq1+"   客服QQ2："+qq2+" \n24小时热线: "+phone);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			
			@Override
			public void onFailure(String errorID) {}
		});
	}
	
	
}
