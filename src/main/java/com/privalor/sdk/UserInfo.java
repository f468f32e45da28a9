/*
 * Mutable holder for the logged-in account's data, filled through setters and read by the login
 * views and IDUtils. No setter validates its input. IDUtils.toUserInfo fills only username and
 * password, so every other field stays null, or 0 for rebate_type.
 */
package com.privalor.sdk;

/**
 * 当前登录用户的资料
 */
public class UserInfo {

	private String username;
	/**
	 * Holds whatever the caller stores; IDUtils supplies the saved hash, and AutoLoginView passes
	 * it to LoginFunc.Login without hashing it again.
	 */
	private String password;
	/**
	 * NoticeView loads this value as a URL into its WebView, so it must be a loadable address.
	 */
	private String notice;
	/**
	 * Member id sent as the first request value when BindView binds a phone.
	 */
	private String memberid;
	private String playerid;
	/**
	 * Set to "1" by BindView after the server confirms a phone binding.
	 */
	private String isbind;
	private String isphoneuser;
	private String phonenumber;
	private String usercoin;
	/**
	 * The only int field, so it defaults to 0 rather than null.
	 */
	private int rebate_type;
	private String rebate;
	private String discount;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getNotice() {
		return notice;
	}

	public void setNotice(String notice) {
		this.notice = notice;
	}

	public String getMemberid() {
		return memberid;
	}

	public void setMemberid(String memberid) {
		this.memberid = memberid;
	}

	public String getPlayerid() {
		return playerid;
	}

	public void setPlayerid(String playerid) {
		this.playerid = playerid;
	}

	public String getIsbind() {
		return isbind;
	}

	public void setIsbind(String isbind) {
		this.isbind = isbind;
	}

	public void setIsphoneuser(String isphoneuser) {
		this.isphoneuser = isphoneuser;
	}

	public void setPhonenumber(String phonenumber) {
		this.phonenumber = phonenumber;
	}

	public String getUsercoin() {
		return usercoin;
	}

	public void setUsercoin(String usercoin) {
		this.usercoin = usercoin;
	}

	public int getRebate_type() {
		return rebate_type;
	}

	public void setRebate_type(int rebate_type) {
		this.rebate_type = rebate_type;
	}

	public String getRebate() {
		return rebate;
	}

	public void setRebate(String rebate) {
		this.rebate = rebate;
	}

	public String getDiscount() {
		return discount;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}
}
