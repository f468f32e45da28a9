/*
 * Sends a payment order to the server and follows it up. goToPay checks connectivity and shows a
 * blocking progress dialog. post then encodes, compresses and posts the order, and routes the
 * reply to an immediate success, a browser, a web view activity or HybridHttp. The static
 * PayOrderId, PAY_GAMEORDER and needCheck record what must be verified later. QueryPayState,
 * called from an activity's onResume, posts delayed messages to handler, which calls checkPay;
 * checkPay clears all three before reporting to the SDK pay listener. Because this state is
 * static, only the most recent order is tracked.
 */
package com.privalor.sdk.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.privalor.sdk.ErrorUtils;
import com.privalor.sdk.JJWManager;
import com.privalor.sdk.UserInfo;
import com.privalor.sdk.activity.WxH5WebViewActivity;
import com.privalor.sdk.http.HttpCallBackInterface;
import com.privalor.sdk.http.HttpUtils;
import com.privalor.sdk.hybrid.HybridHttp;
import com.privalor.sdk.login.LoginManager;
import com.privalor.sdk.utils.DeviceUtils;
import com.privalor.sdk.utils.Encrypt;
import com.privalor.sdk.utils.JsonUtils;
import com.privalor.sdk.utils.OtherUtils;
import com.privalor.sdk.utils.ZipUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PayFunc {
	/**
	 * Compared with pay_platform to choose how the server reply is handled.
	 */
	public static final String PAY_STYLE_ALI_APP = "11"; //支付宝app支付
	public static final String PAY_STYLE_ALI_WEB = "12"; //支付宝web支付
	public static final String PAY_STYLE_WX_HFB = "51";
	public static final String PAY_STYLE_WX_WEB = "31"; //微信web支付
	public static final String PAY_STYLE_ZFB_WEB = "41"; //支付宝web支付
	
	/**
	 * Mode values, also sent as payChannelType; PayActivity sends platform "0" only for
	 * PAY_MODE_VQS.
	 */
	public static final int PAY_MODE_ZFB = 12;
	public static final int PAY_MODE_WX = 13;
	public static final int PAY_MODE_VQS = 666;
	
	/**
	 * Set only for PAY_STYLE_WX_HFB orders and read by handler message 1.
	 */
	public static String PAY_GAMEORDER = "";//保存 游戏内订单号
	/**
	 * Set from the reply for the web platforms and read by handler message 0; empty means no
	 * order-number check is pending.
	 */
	public static String PayOrderId = "";//保存 支付订单号
	
	/**
	 * True only after a PAY_STYLE_WX_HFB order; it makes QueryPayState schedule the game-order
	 * check.
	 */
	private static boolean needCheck = false;
	
	public static void goToPay(final Activity activity,final String mhtOrderName,final String mhtOrderAmt,final String payChannelType,
			final String paygameorder,final  String pay_style, final  String customparameter,final  String pay_platform,final  String origin_amt){
		// Without an active, connected network only a toast is shown and nothing is sent.
		ConnectivityManager connector = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connector.getActiveNetworkInfo();
		if(info != null && info.isConnected()){
			final ProgressDialog progressDialog = new ProgressDialog(activity);
			progressDialog.setTitle("进度提示");
			progressDialog.setMessage("支付安全环境扫描");
			// The user cannot close it; every reply path in post closes it, with dismiss on a page
			// launch and cancel otherwise.
			progressDialog.setCancelable(false);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.show();
			
			post(activity,progressDialog,payChannelType,mhtOrderAmt,mhtOrderName,paygameorder,pay_style,customparameter,pay_platform,origin_amt);
		}else{
			Toast.makeText(activity, "请检查网络配置", Toast.LENGTH_LONG).show();
		}
	}
	
	private static void post(final Activity activity,final ProgressDialog progressDialog,final String payChannelType,final String mhtOrderAmt,final String mhtOrderName,final  String paygameorder,final  String pay_style,final  String customparameter,final  String pay_platform, final String origin_amt) {
		UserInfo userInfo = LoginManager.getInstance().getUserInfo();
		// Builds the request from alternating key and value arguments, mixing device, user and
		// order fields.
		String jsonString= JsonUtils.String2Json(
				"game_id",DeviceUtils.gameid ,
				"player_id",userInfo.getPlayerid(),
				"member_id",userInfo.getMemberid(),
				"channel_name",DeviceUtils.Gamechannel,
				"payChannelType",payChannelType,
				"mhtOrderAmt",mhtOrderAmt,
				"mhtOrderName",mhtOrderName,
				"paygameorder",paygameorder,
				"pay_style",pay_style,
				"customparameter",customparameter,
				"pay_platform",pay_platform,
				"game_package",activity.getPackageName(),
				"origin_amt",origin_amt
				).toString();
		// The JSON is encoded first, and those bytes are then compressed to form the request body.
		String jiami = Encrypt.encode(jsonString);
		// The static check state is reset on every request, so any earlier pending game-order
		// check is dropped.
		if(pay_platform.equals(PAY_STYLE_WX_HFB)){
			needCheck = true;
			PAY_GAMEORDER = paygameorder;
		}else{
			needCheck = false;
			PAY_GAMEORDER = "";
		}
		
		byte [] entity = ZipUtils.compress(jiami.getBytes());
		HttpUtils.Post("https://v5.pay.example/api/Payinfo/Paynew", new HttpCallBackInterface() {
			
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject json = new JSONObject(Encrypt.decode(result));
					// An error of "1" shows the server message; any other value is treated as
					// accepted.
					if(json.getString("error").equals("1")){
						String msg = json.getString("msg");
						ErrorUtils.Error(activity, msg);
						progressDialog.cancel();
					}else{
						JSONObject data = json.getJSONObject("data");
						// A pay_style of "2" is treated as already paid, so success is reported
						// without opening any page.
						if(data.getString("pay_style").equals("2")){
							Toast.makeText(activity, "支付成功", Toast.LENGTH_SHORT).show();
							JJWManager.getInstance().getPayListener().PaySuccess("平台币success");
							activity.finish();
							progressDialog.cancel();
						}else{
							String datas = data.getString("data");
							if(pay_platform.equals(PAY_STYLE_ALI_WEB)){
								// Takes exactly 16 characters after "mhtOrderNo=" as the order
								// number, e.g. "...mhtOrderNo=ABCDEFGH12345678&..." yields
								// ABCDEFGH12345678; the whole string is then opened as a URL.
								int start = datas.indexOf("mhtOrderNo=")+"mhtOrderNo=".length();
								PayOrderId = datas.substring(start, start+16);
								Web_Pay(activity, datas);
							}else if(pay_platform.equals(PAY_STYLE_WX_WEB) || pay_platform.equals(PAY_STYLE_ZFB_WEB)){
								PayOrderId = data.optString("order_num");
								Intent intent = new Intent(activity,WxH5WebViewActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.putExtra("data", data.toString());
								activity.startActivity(intent);
							}else{
								// No order-number check follows the hybrid path.
								PayOrderId = "";
								HybridHttp.setCallback(activity, datas, pay_platform);
							}
							progressDialog.dismiss();
						}
					}
				} catch (Exception e) {
					// Any parse error or missing key ends in a failure report.
					JJWManager.getInstance().getPayListener().PayFailure("");
					Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
					progressDialog.cancel();
				}
			}
			
			@Override
			public void onFailure(String errorID) {
				progressDialog.cancel();
				Toast.makeText(activity, "链接异常", Toast.LENGTH_SHORT).show();
			}
		},entity);
	}
	
	public static void hfb_wxPay(final Activity context,String token_id){
	}
	
	/**
	 * Message 0 checks PayOrderId, and message 1 checks PAY_GAMEORDER with the game and player
	 * ids, skipping the check when it is empty. msg.obj must be the Activity to finish on success.
	 */
	@SuppressLint("HandlerLeak") static Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			Activity activity = (Activity) msg.obj;
			if(msg.what == 0){
				byte [] entity = Encrypt.encryptWithABC(PayOrderId);
				checkPay(0,entity,activity);
			}else if(msg.what == 1){
				if(!OtherUtils.isEmpty(PAY_GAMEORDER)){
					UserInfo info = LoginManager.getInstance().getUserInfo();
					byte [] entity = Encrypt.encryptWithABC(PAY_GAMEORDER,DeviceUtils.gameid,info.getPlayerid());
					checkPay(1,entity,activity);
				}
			}
		};
	};
	
	/**
	 * Schedules the order-number check after 2 seconds and the game-order check after 3 seconds;
	 * each is skipped when its state is unset.
	 */
	public static void QueryPayState(final Activity activity) {
		if(!OtherUtils.isEmpty(PayOrderId)){
			Message msg = Message.obtain();
			msg.what = 0;
			msg.obj = activity;
			handler.sendMessageDelayed(msg, 2000);
		}
		if(needCheck){
			Message msg = Message.obtain();
			msg.obj = activity;
			msg.what = 1;
			handler.sendMessageDelayed(msg, 3000);
		}
	}
	
	/**
	 * A what of 0 selects the order-number endpoint; any other value selects the game-order
	 * endpoint.
	 */
	public static void checkPay(int what, byte[] entity, final Activity activity) {
		String url = "";
		if(what == 0){
			url = "https://api.sdk.example/api/payinfo/checkpay";
		}else{
			url = "https://api.sdk.example/api/payinfo/checkGamePay";
		}
		
		HttpUtils.Post(url, new HttpCallBackInterface() {
			
			@Override
			public void onSuccess(String result) {
				try {
					// Pending state is cleared before parsing, so once a reply arrives a later
					// resume does not check the same order again.
					PayOrderId = "";
					PAY_GAMEORDER = "";
					needCheck = false;
					JSONObject json = new JSONObject(Encrypt.decode(result));
					if(json.optString("error").equals("0")){
						int have_pay = json.optJSONObject("data").optInt("have_pay");
						// A have_pay of 0 is reported as a cancel; any other value reports success
						// and finishes the activity.
						if(have_pay == 0){
							JJWManager.getInstance().getPayListener().PayCancel("");
						}else{
							Toast.makeText(activity, "支付状态：成功" , Toast.LENGTH_SHORT).show();
							JJWManager.getInstance().getPayListener().PaySuccess("success");
							activity.finish();
						}
					}else{
						JJWManager.getInstance().getPayListener().PayCancel("");
					}
				} catch (JSONException e) {
					JJWManager.getInstance().getPayListener().PayCancel("");
					e.printStackTrace();
				}
				
			}
			
			@Override
			public void onFailure(String errorID) {
				// A network failure also clears the state and reports a cancel.
				PayOrderId = "";
				PAY_GAMEORDER = "";
				needCheck = false;
				JJWManager.getInstance().getPayListener().PayCancel("");
			}
		}, entity);
		
	}
	
	/**
	 * Opens the URL in whatever app handles ACTION_VIEW, leaving this app; the outcome is picked
	 * up later through QueryPayState.
	 */
	public static void Web_Pay(Activity context, String url) {
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		context.startActivity(intent);
	}
	
	
}
