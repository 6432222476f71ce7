package com.elnera.sdk.util;

/**
 * The input rules that the login, register and account screens state in their toasts.
 */
public class RegisterCheck {

	/** "账号由4-32位字母,数字,下划线组成，首位为字母或数字" */
	public static boolean isAccountNameUseful(String name) {
		// 4 to 32 characters in all: a letter or digit, then 3 to 31 letters, digits or
		// underscores. "_abc" fails, "a_bc" passes.
		return name != null && name.matches("[A-Za-z0-9][A-Za-z0-9_]{3,31}");
	}

	/** "密码由6-32位字母,数字,下划线组成，字母区分大小写" */
	public static boolean isPwdUseful(String password) {
		return password != null && password.matches("[A-Za-z0-9_]{6,32}");
	}

	/** A mainland mobile number: 11 digits, starting with 13 to 19. */
	public static boolean isMobileNO(String phone) {
		// matches() needs the whole text to match, so "+86" prefixes or spaces fail.
		return phone != null && phone.matches("1[3-9][0-9]{9}");
	}

	public static boolean isEmail(String email) {
		return email != null && email.matches("[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}");
	}

	/** A real name in Chinese characters, of two or more, parts of a minority name joined with "·". */
	public static boolean isName(String name) {
		// One character can pass the pattern but fails the length check.
		return name != null && name.length() >= 2 && name.matches("[\\u4e00-\\u9fa5]+(·[\\u4e00-\\u9fa5]+)*");
	}

	/** A resident ID card number: 15 digits, or 17 digits and a digit or X. */
	public static boolean isIdCard(String idCard) {
		// The 18th character may be X or x; the checksum is not checked.
		return idCard != null && idCard.matches("[0-9]{15}|[0-9]{17}[0-9Xx]");
	}
}
