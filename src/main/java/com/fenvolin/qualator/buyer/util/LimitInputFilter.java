package com.fenvolin.qualator.buyer.util;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LimitInputFilter implements InputFilter {

    private int MAX_EN; 
    private int length;
    private static String regEx = "[^\\x00-\\xff]"; //计算汉字的正则表达式
    
	public LimitInputFilter(int max_en) {
		MAX_EN = max_en;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {
		// 汉字按两个字符计算
		String kept = dest.toString().substring(0, dstart) + dest.toString().substring(dend);
		int destLen = kept.length() + getChineseCount(kept);
		String src = source.subSequence(start, end).toString();
		int sourceLen = src.length() + getChineseCount(src);
		if(destLen + sourceLen > MAX_EN){
			length = destLen;
			return "";
		}
		length = destLen + sourceLen;
		return source;
	}

    public static int getChineseCount(String str){
        Pattern pat=Pattern.compile(regEx);
        Matcher mat=pat.matcher(str);
        int count = 0;
        while(mat.find()){
            for(int j = 0; j <= mat.groupCount(); j++){
                count++;
            }
        }
        return count;
    }
	
	public int getLength(){
		return length;
	}
}
