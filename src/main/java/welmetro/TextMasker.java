/*
 * Masks text for log output. maskString replaces every second matched character with '*', and the
 * wrappers either mask or pass a message through before writing it to the Android log. Null or
 * empty messages are skipped or returned as they are.
 */
package welmetro;

import android.text.TextUtils;
import android.util.Log;

import java.util.regex.Pattern;

/**
 * 日志脱敏工具：匹配到的数字、英文和中文字符隔位替换为 '*'，只有一个字符时整体返回 "*"。
 */
public abstract class TextMasker {

    /**
     * The pattern is used on single-character strings. It accepts digits, characters from the
     * bracketed letter class and characters from U+4E00 to U+9FA5.
     */
    public static final Pattern VALID_CHAR_PATTERN = Pattern
            .compile("[0-9]*[a-z|A-Z]*[\u4e00-\u9fa5]*");

    public static String maskString(String text) {
        // A null or empty string is returned unchanged.
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        int textLength = text.length();
        if (1 == textLength) {
            // Any one-character string becomes "*", whether or not that character matches the
            // pattern.
            return String.valueOf('*');
        } else {
            // 匹配到的字符中，从第二个起每隔一个替换为 '*'
            int count = 1;
            StringBuilder builder = new StringBuilder(textLength);
            for (int i = 0; i < textLength; i++) {
                char mask = text.charAt(i);
                String maskString = String.valueOf(mask);
                if (VALID_CHAR_PATTERN.matcher(maskString).matches()) {
                    // Only matching characters advance count, so other characters are copied and
                    // do not shift the pattern. Example: "ab-12" becomes "a*-1*": b is the second
                    // match and 2 the fourth, while '-' stays.
                    if (0 == count % 2) {
                        mask = '*';
                    }
                    count++;
                }
                builder.append(mask);
            }
            return builder.toString();
        }
    }

    /**
     * The tag is appended as it is and only contents is masked. Null or empty parts are skipped,
     * so two empty inputs give "".
     */
    public static String maskWithSuffix(String tag, String contents) {
        StringBuilder builder = new StringBuilder(512);
        if (!TextUtils.isEmpty(tag)) {
            builder.append(tag);
        }
        if (!TextUtils.isEmpty(contents)) {
            builder.append(maskString(contents));
        }
        return builder.toString();
    }

    public static String maskIfNeeded(String contents, boolean needMask) {
        StringBuilder builder = new StringBuilder(512);
        if (!TextUtils.isEmpty(contents)) {
            // When needMask is false, the text is copied unchanged. A null or empty input gives
            // "".
            if (needMask) {
                builder.append(maskString(contents));
            } else {
                builder.append(contents);
            }
        }
        return builder.toString();
    }

    public static void logError(String tag, String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        // needMask is false here, so the message is logged without masking.
        Log.e(tag, maskIfNeeded(message, false));
    }

    public static void logErrorPair(String tag, String prefix, String message) {
        // Logs when either part is present. Only the message part is masked.
        if (TextUtils.isEmpty(prefix) && TextUtils.isEmpty(message)) {
            return;
        }
        Log.e(tag, maskWithSuffix(prefix, message));
    }

    public static void logInfo(String tag, String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        // As in logError, the message is logged at info level without masking.
        Log.i(tag, maskIfNeeded(message, false));
    }
}
