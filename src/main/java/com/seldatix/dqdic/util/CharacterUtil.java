package com.seldatix.dqdic.util;

public class CharacterUtil
{
	// 배열의 문자들을 그 자리에서 대문자로 바꾸는 메소드
	public static void toUpper(char[] chars){
		int to = chars.length;
		for(int i=0; i<to; i++){
			chars[i] = Character.toUpperCase(chars[i]);
		}
	}
}
