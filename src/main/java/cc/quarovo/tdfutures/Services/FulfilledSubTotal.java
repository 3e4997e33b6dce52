/*
 * Accumulates buy and sell quantities and price-weighted sums from FulfilledEntry records, then
 * turns them into a net figure and "qty @avg" strings. The call order is ClearOrder (or the
 * constructor), then AddOrder for each entry, then CompleteOrder.
 */
package cc.quarovo.tdfutures.Services;

public class FulfilledSubTotal {
	public int buyOrderCount;
	public int buyOrderSum;
	public int sellOrderCount;
	public int sellOrderSum;
	public int diff;
	
	
	public String buyOrderString,sellOrderString;
	
	public FulfilledSubTotal()
	{
		ClearOrder();
	}
	
	public void ClearOrder()
	{
		buyOrderCount = 0;
		buyOrderSum = 0;
		sellOrderCount = 0;
		sellOrderSum = 0;
		diff = 0;
		buyOrderString = "0";
		sellOrderString = "0";

		
	}
	/**
	 * A non-empty bQty marks a buy; otherwise sQty is negated, so the sell count and sum go
	 * negative. Totals change only after every parse succeeds, so an entry with a non-integer
	 * quantity or price is skipped without a trace.
	 */
	public void AddOrder(FulfilledRequest.FulfilledEntry item)
	{
		
		
		try{
			boolean isBuy = false;
			int itemOrderCount = 0;
			int itemTradedPrice = 0;
			
			int orderCount =0;
			int orderSum = 0;
			
			if (item.bQty.length() > 0)
			{
				isBuy = true;
				itemOrderCount = Integer.parseInt(item.bQty);
				orderCount = buyOrderCount;
				orderSum = buyOrderSum;
				
			}
			else
			{
				isBuy = false;
				itemOrderCount = -Integer.parseInt(item.sQty);
				orderCount = sellOrderCount;
				orderSum = sellOrderSum;
			}
			itemTradedPrice = Integer.parseInt(item.tradedPrice);
			orderSum += itemOrderCount * itemTradedPrice;
			orderCount += itemOrderCount;
			if(isBuy) {
				buyOrderCount = orderCount;
				buyOrderSum = orderSum;
			} else {
				sellOrderCount = orderCount;
				sellOrderSum = orderSum;
			}
			

			
		} catch(Exception e){
			
		}

	}
	
	public void CompleteOrder()
	{
		
		// Buys of 2 @ 15000 and 1 @ 15030 (count 3, sum 45030) and a sell of 1 @ 15020 give a diff
		// of 2 and a buy string of "3 @15010". The negative sell sum over the negative count gives
		// "-1 @15020". Averages truncate toward zero.
		diff = buyOrderCount + sellOrderCount;
		
		if (buyOrderCount > 0)
		{
			buyOrderString = "" + buyOrderCount + " @" + (buyOrderSum/buyOrderCount);
		}
		
		if (sellOrderCount < 0)
		{
			sellOrderString = "" + sellOrderCount + " @" + (sellOrderSum/sellOrderCount);
		}

	}

}
