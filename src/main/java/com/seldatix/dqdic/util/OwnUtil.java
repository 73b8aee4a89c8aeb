/*
 * Computes the sum, mean and population variance of integer counts; the variance uses the average,
 * which uses the sum.
 */
package com.seldatix.dqdic.util;

public class OwnUtil
{
	// 분산을 구하는 메소드
	public static float getVariance(int[] wordCntArray){
		float variance = 0;
		float dev = 0;
		float dev2 = 0;
		
		float avg = getAverage(wordCntArray);
		int numberOfBucket = wordCntArray.length;
		
		for(int i=0; i<numberOfBucket; i++){
			dev = wordCntArray[i] - avg;
			dev2 += dev * dev;
		}
		// Divides by the element count, not count minus one; for {1,3}, the mean is 2 and the
		// variance is (1+1)/2 = 1.
		variance = dev2/numberOfBucket;
		
		return variance;
		
	
	}
	
	// 평균을 구하는 메소드
	public static float getAverage(int[] wordCntArray){
		float avg = 0;
		int numberOfBucket = wordCntArray.length;
		int sum = getSum(wordCntArray);
		// An empty array gives 0/0, which is NaN as a float.
		avg = (float)sum/numberOfBucket;
		
		return avg;
	}
	
	// 합계를 구하는 메소드
	public static int getSum(int[] wordCntArray){
		int sum = 0;
		int to = wordCntArray.length;
		for(int i=0; i<to; i++){
			sum += wordCntArray[i];
		}
		
		return sum;
		
		
	}
}
