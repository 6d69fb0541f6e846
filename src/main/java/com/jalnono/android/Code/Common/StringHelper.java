/*
 * Static string helpers for keyword matching in text, building a quoted list of package names, and
 * turning a package name into an image file path.
 */
package com.jalnono.android.Code.Common;

import android.os.Build;

import com.jalnono.android.Code.Helpers.ObfiscationHelper;

import java.util.List;

public class StringHelper {

    public static String space = " ";
    public static String package_replacedelimiter = "_";
    public static String packagedelimiter = ".";
    public static String file_delimieter = "/";
    public static String package_img_ext = ".png";

    /**
     * On API 24 and above this is a plain substring match that ignores word starts, so with item
     * "paid", "unpaid" matches there but not in containsWords.
     */
    public static boolean containsWords_v2(String inputString, List<String> items, Boolean ignorecase) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return items.stream().anyMatch(item -> ignorecase ? inputString.toLowerCase().contains(item.toLowerCase()) : inputString.contains(item));
        } else {
            return containsWords(inputString, items, ignorecase);
        }
    }

    /**
     * An item matches when it appears after a space or at the very start of the input. Its end is
     * not checked, so "pay" matches "bill payment". ignorecase must not be null, because it is
     * unboxed.
     */
    public static boolean containsWords(String inputString, List<String> items, Boolean ignorecase) {
        if (ignorecase) {
            inputString = inputString.toLowerCase();
        }
        for (String item : items) {
            if (ignorecase) {
                item = item.toLowerCase();
            }
            if (inputString.contains(space + item + space)) {
                return true;
            } else if (inputString.contains(space + item)) {
                return true;
            } else if (inputString.startsWith(item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matches the same way, but against the text returned by ObfiscationHelper rather than the raw
     * content.
     */
    public static boolean containsPatternWords(String content, List<String> items, Boolean ignorecase) {
        String patternString = ObfiscationHelper.getInstance().ObfisicateKeywordNumber(content);
        return containsWords(patternString, items, ignorecase);
    }

    /**
     * Each name is quoted and followed by " , ", and only the last comma is then removed. For
     * example, a and b give "a" , "b" followed by two spaces. An empty list gives an empty string.
     */
    public static String GetPackagecsv(List<String> packages) {
        String csv = "";
        if (packages.size() > 0) {
            StringBuilder names = new StringBuilder();
            for (String packageName : packages) {
                names.append("\"").append(packageName).append("\"").append(" , ");
            }
            names.deleteCharAt(names.lastIndexOf(","));
            csv = names.toString();
        }

        return csv;
    }

    /**
     * Every dot becomes an underscore: a.b.c gives /a_b_c.png.
     */
    public static String GetChild_FileSafeNamev2(String packageName) {
        String fileName = file_delimieter + packageName.replace(packagedelimiter, package_replacedelimiter) + package_img_ext;
        return fileName;
    }
}
