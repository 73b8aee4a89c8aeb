package com.seldatix.dqdic.util;

public class OwnUtil
{
	// 분산을 구하는 메소드
	public static float getVariance(int[] WordCntArray){
		float variance = 0;
		float dev = 0;
		float dev2 = 0;
		
		float avg = getAverage(WordCntArray);
		int numberOfBucket = WordCntArray.length;
		
		for(int i=0; i<numberOfBucket; i++){
			dev = (float)(WordCntArray[i] - avg);
			dev2 += dev * dev;
		}
		// Population variance: divides by n, not n-1.
		variance = dev2/numberOfBucket;
		
		return variance;
		
	
	}
	
	// 평균을 구하는 메소드
	public static float getAverage(int[] WordCntArray){
		float avg = 0;
		int numberOfBucket = WordCntArray.length;
		int sum = getSum(WordCntArray);
		// An empty array gives 0/0, which is NaN in float.
		avg = (float)sum/numberOfBucket;
		
		return avg;
	}
	
	// 합계를 구하는 메소드
	public static int getSum(int[] WordCntArray){
		int sum = 0;
		int to = WordCntArray.length;
		for(int i=0; i<to; i++){
			// int sum wraps silently on overflow.
			sum += WordCntArray[i];
		}
		
		return sum;
		
		
	}
}
