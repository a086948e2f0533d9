/*
 * Checks strings against anchored regular expressions; each method returns whether the whole
 * string matches. Passing null makes matcher throw a NullPointerException.
 */
package com.prilavex.utils;

import java.util.regex.Pattern;

/**
 * 正则校验工具类，true表示格式正确
 */
public class RexUtil {
	/** 银行卡号：16-19位数字 */
	private static final Pattern BANK_CARD = Pattern.compile("^\\d{16,19}$");
	/** 身份证号：18位，前17位数字，末位数字或X */
	private static final Pattern ID_CARD = Pattern.compile("^\\d{17}[\\dXx]$");
	/** 手机号：1开头的11位数字，第二位为3-9 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
	/** 固定电话：可带区号（0开头3-4位，可加"-"），号码7-8位 */
	private static final Pattern PHONE = Pattern.compile("^(0\\d{2,3}-?)?\\d{7,8}$");
	/** 密码：6-16位字母或数字 */
	private static final Pattern PWD = Pattern.compile("^[A-Za-z0-9]{6,16}$");

	public static boolean checkBankCard(String bankCard) {
		return BANK_CARD.matcher(bankCard).matches();
	}

	public static boolean checkIdCard(String idCard) {
		return ID_CARD.matcher(idCard).matches();
	}

	/**
	 * E.g. "13812345678" passes, while "12812345678" fails on its second digit.
	 */
	public static boolean checkMobile(String mobile) {
		return MOBILE.matcher(mobile).matches();
	}

	/**
	 * 校验固定电话；手机号由checkMobile校验
	 */
	public static boolean checkPhone(String phone) {
		// The area code and its dash are both optional, so "010-12345678", "01012345678" and
		// "12345678" all pass.
		return PHONE.matcher(phone).matches();
	}

	public static boolean checkPwd(String pwd) {
		return PWD.matcher(pwd).matches();
	}
}
