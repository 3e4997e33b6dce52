/*
 * Reads a decimal option string as bit flags. isTPlus1 is true when the mask-1 bit is set, so "5"
 * gives true and "4" gives false. Any parse failure, including null, gives false.
 */
package cc.quarovo.tdfutures.Common;

public class OrderBookOptions {
	
	public static boolean isTPlus1(String optionString){
		boolean isTP1=false;
		try{
			int optionValue= Integer.parseInt(optionString);
			int theMask=optionMask.isTPlus1.getValue();
			if ( (optionValue & theMask) == theMask){
				isTP1=true;
			}
		}catch(Exception e){
			
		}
		return isTP1;
	}
	
	private enum optionMask{
		isTPlus1(1);
		int value;
		optionMask(int value){
		this.value=value;
		}
		public int getValue(){
			return this.value;
		}
	}
	
}
