/*
 * Expands run-length strings in which a count comes before a bracketed group, as in 3[ab], and
 * groups may nest. check makes one pass that follows only digits and bracket depth. decode assumes
 * its input is already well formed. decode uses a list as a stack of Integer counts, '[' markers
 * and String pieces. Each ']' folds its group into the text that came before it.
 */
package com.misalix.stickboy.newworld;

import java.util.ArrayList;
import java.util.List;

/**
 * Pattern: [\d+\[\w\]]
 * <p>
 * Valid Example
 * <p>
 * 12[ab]
 * <p>
 * 7[ab4[xy]3[k]]
 * <p>
 * <b>Construction is ignored, make sure the string correctly.</b>
 *
 * Don't use Pattern
 */
public class StringDecoder {
    //LL(1) possible check. may be wrong check
    public static boolean check(CharSequence s) {
        if (s == null || s.length() == 0) {
            // Null or empty input counts as valid.
            return true;
        }
        int len = s.length();
        int nest = 0;
        for (int i = 0; i < len; ++i) {
            char ch = s.charAt(i);
            //未明确，视为correct
            if (!((ch >= 'a' && ch <= 'z')
                    || (ch >= 'A' && ch <= 'Z'))) {
                // A count must be followed directly by '['. The do loop consumes digits and leaves
                // i one past the first non-digit. Reaching the end or finding anything other than
                // '[' fails: "3a[" fails, and so does "3[", because its '[' is the last character.
                if (ch >= '0' && ch <= '9') {
                    do {
                        ch = s.charAt(i++);
                    } while (ch >= '0' && ch <= '9' && i < len);
                    if (i == len || ch != '[') {
                        return false;
                    }
                    nest++;
                    // step back so the loop's ++i lands right after '['
                    i--;
                } else if (ch == ']') {
                    // A ']' without an open counted group drives nest below zero and fails. A bare
                    // '[' is never counted, so "[a]" fails here.
                    nest--;
                    if (nest < 0) {
                        return false;
                    }
                }
            }
        }
        // Every counted group must be closed.
        return nest == 0;
    }

    /**
     * 不做检查是否合法的操作, 请自行检查是否合理.
     *
     * @param s 要解析的字符串, 压缩格式的字符串
     * @return 解析后的结果
     */
    public static String decode(CharSequence s) {
        StringBuilder tempBuilder = new StringBuilder();
        List<Object> tempList = new ArrayList<Object>();
        // 8[ab3[xy]]
        // <8> [ <abxyxyxy>
        // ] -> <roll>
        // <abxyxyxyabxyxyxy> ] -> <roll>
        int len = s.length();
        int index = 0;
        char ch;
        // Trace 2[ab3[x]]: the list becomes 2,'[',"ab",3,'[',"x". The first ']' pops "x", '[' and
        // 3 and prepends "ab", giving "abxxx". The second ']' pops that with '[' and 2, giving
        // "abxxxabxxx".
        while (index < len) {
            ch = s.charAt(index);
            if (ch >= '0' && ch <= '9') {
                // Multi-digit counts accumulate, so 12[a] pushes 12.
                int i = ch - '0';
                while (++index < len && (ch = s.charAt(index)) >= '0' && ch <= '9') {
                    i = i * 10 + ch - '0';
                }
                tempList.add(i);
            } else if ((ch >= 'a' && ch <= 'z')
                    || (ch >= 'A' && ch <= 'Z')) {
                tempBuilder.setLength(0);
                // Merges with a String on top of the list so adjacent text stays one piece. After
                // a count or '[' a new piece starts.
                if (tempList.size() > 0) {
                    Object o = tempList.get(tempList.size() - 1);
                    if (o instanceof String) {
                        tempBuilder.append(tempList.remove(tempList.size() - 1));
                    }
                }
                tempBuilder.append(ch);
                while (++index < len && ((ch = s.charAt(index)) >= 'a' && ch <= 'z'
                        || (ch >= 'A' && ch <= 'Z'))) {
                    tempBuilder.append(ch);
                }
                //to get "xxxxx"
                tempList.add(tempBuilder.toString());
            } else if (ch == '[') {
                tempList.add('[');
                index++;
            } else if (ch == ']') {
                // Each ']' needs a count, '[' and text above it. The top entry is cast to String,
                // so every group must contain letters.
                if (tempList.size() < 3) {
                    throw new IllegalArgumentException("not matched pair");
                }
                String unit = (String) tempList.remove(tempList.size() - 1);
                Object pair = tempList.remove(tempList.size() - 1);
                if (!pair.equals('[')) {
                    throw new IllegalArgumentException("bad char, no matched [");
                }
                int loop = (Integer) tempList.remove(tempList.size() - 1);
                // try include previous string
                tempBuilder.setLength(0);
                // Text left before the count is joined in front, so a2[b] becomes "abb".
                if (tempList.size() > 0) {
                    Object o = tempList.get(tempList.size() - 1);
                    if (o instanceof String) {
                        tempBuilder.append(tempList.remove(tempList.size() - 1));
                    }
                }
                for (int i = 0; i < loop; i++) {
                    tempBuilder.append(unit);
                }
                tempList.add(tempBuilder.toString());
                index++;
            } else {
                // Characters other than digits, letters and brackets are skipped.
                index++;
            }
        }
        // For well-formed input the pieces have all merged into this first entry. Empty input
        // makes this get throw.
        return (String) tempList.get(0);
    }

}
