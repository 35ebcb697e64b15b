/*
 * Helpers for WeChat signing: an epoch timestamp in milliseconds, and a random string drawn from
 * selectable character groups, built by splitting each group into one-character strings and
 * picking from the combined list.
 */
package cn.fenrovex.agp.module.mobile.wechat;

import cn.fenrovex.agp.platform.utils.StringUtils;

import java.security.SecureRandom;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class WxHelper
{
	public long getTimeStamp() {
		// The UTC offset does not change the instant, so this is plain epoch milliseconds.
		return OffsetDateTime.now(ZoneOffset.UTC).toInstant().toEpochMilli();
	}

	public String getRandomString(int length, boolean useNum, boolean useLow, boolean useUpp, boolean useSpe,
			String custom) {
		byte[] b = new byte[4];

		Random r = new SecureRandom();
		r.nextInt();
		List<String> charsets = new ArrayList<String>();
		StringBuilder stringBuilder = new StringBuilder();

		if (useNum == true) {
			charsets.addAll(stringToList("0123456789"));
		}
		if (useLow == true) {
			charsets.addAll(stringToList("abcdefghijklmnopqrstuvwxyz"));
		}
		if (useUpp == true) {
			charsets.addAll(stringToList("ABCDEFGHIJKLMNOPQRSTUVWXYZ"));
		}
		if (useSpe == true) {
			charsets.addAll(stringToList("!\"#$%&'()*+,-./:;<=>?@[\\]^_`{|}~"));
		}
		if (!StringUtils.isBlank(custom)) {
			// Custom characters are appended as they are, so a repeated character weighs more in
			// the draw.
			charsets.addAll(stringToList(custom));
		}

		for (int i = 0; i < length; i++) {
			// Each pick is a secure random int modulo the pool size. With every group off and
			// custom blank the pool is empty and the modulo throws ArithmeticException, unless
			// length is 0 and the loop never runs.
			stringBuilder.append(charsets.get(Math.abs(r.nextInt()) % charsets.size()));
		}

		return stringBuilder.toString();

	}

	private List<String> stringToList(String s) {
		return Stream.of(charArrayToStrAraay(s.toCharArray())).map(String::valueOf).collect(Collectors.toList());
	}

	private String[] charArrayToStrAraay(char[] chars) {

		if (chars != null) {
			String[] result = new String[chars.length];
			int i = 0;
			while (i < chars.length) {
				result[i] = String.valueOf(chars[i]);
				i++;
			}
			return result;
		}

		return new String[0];
	}
}
