/*
 * Builds a code from four random digits, each |nextInt| mod 10, appended as text so leading zeros
 * stay.
 */
package com.welmerix.dataclass;

import java.util.Random;

public class DataofRandom {
	public String datarandom(){
		String datadata="";
		int m;
		int p;
		Random random =new Random();
		for(int i=0;i<4;i++){
			m=random.nextInt();
			p=Math.abs(m)%10;
			datadata=datadata+p;
		}
		return datadata;
		
	}
		

}
