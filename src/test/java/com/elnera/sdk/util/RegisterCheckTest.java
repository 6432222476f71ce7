/*
 * Checks RegisterCheck's rules for account names, passwords, mobile numbers, emails, real names
 * and ID numbers, each with accepted cases and with refused cases just past a limit or with one
 * wrong character.
 */
package com.elnera.sdk.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The input rules as the screens' toasts state them. */
@RunWith(RobolectricTestRunner.class)
public class RegisterCheckTest {
	/**
	 * 32 characters, the longest accepted; adding "2" gives 33, just too long.
	 */
	private static final String A32 = "a1234567890123456789012345678901";

	@Test
	public void accountNameIs4To32LettersDigitsOrUnderscoreStartingWithLetterOrDigit() {
		for (String ok : new String[] {"abcd", "1a_b", "Zq_w123", A32}) {
			assertTrue(ok, RegisterCheck.isAccountNameUseful(ok));
		}
		// Refused in turn: three characters, 33 characters, a leading underscore, a space, a
		// hyphen, non-ASCII letters and the empty string.
		for (String bad : new String[] {"abc", A32 + "2", "_abc", "ab cd", "ab-cd", "账号abcd", ""}) {
			assertFalse(bad, RegisterCheck.isAccountNameUseful(bad));
		}
	}

	@Test
	public void passwordIs6To32LettersDigitsOrUnderscore() {
		for (String ok : new String[] {"abc123", "_Ab_C_", A32}) {
			assertTrue(ok, RegisterCheck.isPwdUseful(ok));
		}
		// Refused: five characters, 33 characters, a punctuation mark, a space and non-ASCII
		// letters.
		for (String bad : new String[] {"abc12", A32 + "2", "abc12!", "abc 123", "密码abcdef"}) {
			assertFalse(bad, RegisterCheck.isPwdUseful(bad));
		}
	}

	@Test
	public void mobileNumberAndEmail() {
		assertTrue(RegisterCheck.isMobileNO("13800138000"));
		assertTrue(RegisterCheck.isMobileNO("19912345678"));
		// Refused: second digit 2, ten digits, twelve digits, a +86 prefix and a letter.
		for (String bad : new String[] {"12800138000", "1380013800", "138001380001", "+8613800138000", "1380013800a"}) {
			assertFalse(bad, RegisterCheck.isMobileNO(bad));
		}
		assertTrue(RegisterCheck.isEmail("a.b_c@example.com"));
		assertTrue(RegisterCheck.isEmail("user1@mail.example.cn"));
		// Refused: no @, no dot in the domain, a domain starting with a dot, a space and a
		// one-letter ending.
		for (String bad : new String[] {"ab.example.com", "a@b", "a@.com", "a b@example.com", "a@example.c"}) {
			assertFalse(bad, RegisterCheck.isEmail(bad));
		}
	}

	@Test
	public void realNameAndIdCard() {
		assertTrue(RegisterCheck.isName("张三"));
		assertTrue(RegisterCheck.isName("买买提·艾力"));
		// Refused: one character, Latin letters, a digit and a leading middle dot.
		for (String bad : new String[] {"张", "Zhang San", "张三1", "·张三"}) {
			assertFalse(bad, RegisterCheck.isName(bad));
		}
		// Eighteen digits, seventeen digits plus X, and fifteen digits are accepted; sixteen, a
		// trailing Y and nineteen are refused.
		for (String ok : new String[] {"110101199003071234", "11010119900307123X", "110101900307123"}) {
			assertTrue(ok, RegisterCheck.isIdCard(ok));
		}
		for (String bad : new String[] {"1101011990030712", "11010119900307123Y", "1101011990030712345"}) {
			assertFalse(bad, RegisterCheck.isIdCard(bad));
		}
	}
}
