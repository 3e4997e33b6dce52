package cc.quarovo.tdfutures.Tools;

import android.content.Context;

import cc.quarovo.tdfutures.R;
import cc.quarovo.tdfutures.TDFutureApplication;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class StringTools {

    /**
     * Same as the three-argument form with forceGMT8 false.
     */
    public static String ServerTimeToTime(String strLastUpdatedDateTime, boolean IsFullTime ) {
        return ServerTimeToTime(strLastUpdatedDateTime, IsFullTime, false);
    }

    // n: forceGMT8 uses GMT+8 even when the time follows the locale
    public static String ServerTimeToTime(String strLastUpdatedDateTime, boolean IsFullTime, boolean forceGMT8 ) {
        String strTempDate=null;
        try {
            // time is given in seconds
            Double iAPITime = Double.parseDouble(strLastUpdatedDateTime);

            SimpleDateFormat dateformat;
            if (IsFullTime) {
                dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            } else {
                dateformat = new SimpleDateFormat("HH:mm:ss");
            }

            // Uses GMT+8 unless the app follows the device locale; forceGMT8 overrides that
            // setting.
            if( !TDFutureApplication.isTimeFollowLocale || forceGMT8 ) {
                dateformat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            }

            strTempDate = dateformat.format(new Date(iAPITime.longValue() * 1000));
        } catch (Exception e) {
        }

        // If the value is not numeric, it is parsed as a date string with Date(String). The result
        // is null if both attempts fail, including on null input.
        if (strTempDate  == null) {
            try {
                // return the date back
                Date newDate = new Date(strLastUpdatedDateTime);
                SimpleDateFormat dateformat;
                if (IsFullTime) {
                    dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                } else {
                    dateformat = new SimpleDateFormat("HH:mm:ss");
                }

                if( !TDFutureApplication.isTimeFollowLocale || forceGMT8 ) {
                    dateformat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                }

                strTempDate = dateformat.format(newDate);
            }catch (Exception e) {
            }
        }
        return strTempDate;

    }

    /**
     * Same conversion with a caller-given pattern. An invalid pattern also gives null.
     */
    public static String ServerTimeToTime(String strLastUpdatedDateTime, String timeformat ) {
        String strTempDate=null;
        try {
            Double iAPITime = Double.parseDouble(strLastUpdatedDateTime);
            SimpleDateFormat dateformat = new SimpleDateFormat(timeformat);

            if( TDFutureApplication.isTimeFollowLocale )
            {
                // n: according to the mobile local time
            }
            else {
                dateformat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            }

            strTempDate = dateformat.format(new Date(iAPITime.longValue() * 1000));
        } catch (Exception e) {
        }

        if (strTempDate  == null) {
            try {
                // return the date back
                Date newDate = new Date(strLastUpdatedDateTime);
                SimpleDateFormat dateformat = new SimpleDateFormat(timeformat);

                if( TDFutureApplication.isTimeFollowLocale )
                {
                    // n: according to the mobile local time
                }
                else {
                    dateformat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                }

                strTempDate = dateformat.format(newDate);
            }catch (Exception e) {
            }
        }
        return strTempDate;

    }


    // n: find out the index product code from a product code
    public static String FindIndexStringByProductCode(String productCode ) {
        // The index comes from the first three characters, with MHI mapped to HSI and MCH to HHI.
        // The result is null for null input or fewer than three characters.
        String id = null;
        if(productCode != null) {
            if(productCode.length() >= 3) {
                id = productCode.substring(0, 3);
                if (id.equals("MHI"))
                    id = "HSI";
                else if (id.equals("MCH"))
                    id = "HHI";
            }
        }
        return id;
    }


    // n: It is a combination composed by [Quantity @ Price]
    public static String[] SeparateOrderString( String orderString ){

        // n:: it is in fixed format
        String[] result = orderString.split("@");

        // n:: not correct input
        if( result.length != 2 ) {
            return new String[2];
        }

        return result;
    }

    // n: retrieve the order id from the orderString
    public static int FindOrderFromOrderString(String orderString) {
        int result = 0;
        try {
            String[] aryString = SeparateOrderString(orderString);
            // Null or non-numeric quantity gives 0.
            result = Integer.parseInt( aryString[0] );
        }catch( Exception ex ) {
            result = 0;
        }
        return result;
    }

    // get the string of buy sell value
    public static String GetBuySellString(Context context, Boolean IsBuy)
    {
        // A null IsBuy throws on unboxing.
        if (IsBuy)
        {
            return context.getString(R.string.dialogBuySellBuyText);
        }
        else
        {
            return context.getString(R.string.dialogBuySellSellText);
        }
    }

    // get the color of buy sell value
    public static int GetBuySellColor(Context context, Boolean IsBuy)
    {
        if (IsBuy)
        {
            return context.getResources().getColor(R.color.BuySellListBuy);
        }
        else
        {
            return context.getResources().getColor(R.color.BuySellListSell);
        }
    }

    // get the color of profit loss value
    public static int GetProfitLossColor( Context context, Boolean IsProfit ) {
        if( IsProfit) {
            return context.getResources().getColor(R.color.BuySellListProfit);
        } else {
            return context.getResources().getColor(R.color.BuySellListLoss);
        }
    }

    // get the background color of TPlus1
     public static int GetTPlus1BackColor( Context context ) {
            return context.getResources().getColor(R.color.TPlus1BackColor);
    }

    // get the fore color of TPlus1
    public static int GetTPlus1ForeColor( Context context ) {
            return context.getResources().getColor(R.color.TPlusForeColor);
    }

    // get the color resource id of BuySell
    public static int GetBuySellColorResID(boolean IsBuy)
    {
        if (IsBuy)
        {
            return R.color.BuySellListBuy;
        }
        else
        {
            return R.color.BuySellListSell;
        }
    }

    // n: format P&L
    private static String formatPL( double value ) {
        String result = null;
        try {
            // The literal " HKD" is part of the pattern. For example, 1234.5 gives "1,234.50 HKD".
            DecimalFormat formatter = new DecimalFormat("###,###,##0.00 HKD");
            result = formatter.format(value);
        }catch( Exception ex ) {

        }
        return result;
    }

    // n: format Price float
    public static String formatPrice( float value ) {
        String result = "";
        try {
            // Up to three decimals, no grouping, and trailing zeros dropped. For example, 12.50
            // gives "12.5".
            DecimalFormat formatter = new DecimalFormat("#.###");
            result = formatter.format(value);
        }catch( Exception ex ) {

        }
        return result;
    }

    // n: format Price double
    public static String formatPrice( double value ) {
        String result = "";
        try {
            DecimalFormat formatter = new DecimalFormat("#.###");
            result = formatter.format( value );
        }catch( Exception ex ) {

        }
        return result;
    }

    // n: get the P&L value
    private static Double GetPLValue( String pcode, String currentPrice,
                                   String quantity, String openPrice, String settlementPrice, String fee ) {
        Double result = null;
        try {
            double dCurPrice = Double.parseDouble(currentPrice);
            double dQuantity = Double.parseDouble(quantity);
            double dOpenPrice = Double.parseDouble(openPrice);
            double dSettlementPrice = Double.parseDouble(settlementPrice);

            // n:: format fee data
            // n::: PL format is "9,999.99 HKD"
            // n:::: Or, fee value is in format of "+2.45"
            int hkdPos = fee.indexOf(" ");
            String sFee = fee;
            if( hkdPos > -1 ) {
                sFee = fee.substring(0, hkdPos);
            }
            sFee = sFee.replace(",", "");
            double dFee = Double.parseDouble(sFee);


            // Codes starting with "H" use 50 per point; all others use 10.
            double multiplier = 10;
            if (pcode.startsWith("H"))
                multiplier = 50;

            double dPL = 0;
            // Measures from the open price only when both settlement and fee are zero; otherwise
            // it measures from the settlement price.
            if( dSettlementPrice == 0 && dFee == 0)
                dPL = (dCurPrice - dOpenPrice) * dQuantity;
            else
                dPL = (dCurPrice - dSettlementPrice) * dQuantity;

            // The point gain is truncated toward zero before the multiplier and fee are applied.
            // For example, (21500.5 - 21490) * 1 = 10.5 becomes 10, and 10 * 50 - 2.45 = 497.55.
            if (dPL > 0)
                dPL = Math.floor(dPL);
            else
                dPL = Math.ceil(dPL);

            // Any parse failure or null argument leaves the result null.
            result = Double.valueOf(dPL * multiplier + dFee);
        }catch( Exception ex ) {

        }
        return result;
    }


    // n : Total P&L = (Current Price - Open Price) * Quantity * Multiplier + Fee
    public static String GetPL( String pcode, String currentPrice,
                                String orderString, String settlementPrice, String fee ) {

        String result = null;
        try {
            String[] aryString = SeparateOrderString(orderString);
            String quantity = aryString[0];
            String openPrice = aryString[1];

            Double dResult = GetPLValue( pcode, currentPrice, quantity, openPrice, settlementPrice, fee );
            // A null value throws on unboxing, and the catch turns that into a null result.
            result = formatPL( dResult );
        }catch( Exception ex ){

        }

        return result;
    }


    // n: get the dollar format and string
    public static String FormatDollarString(String curInputValue) {
        return FormatDollarString( curInputValue, "$" );
    }

    // n: get the dollar format and string
    public static String FormatDollarString(String curInputValue, String curSign) {
        String finalValue = "";
        if( curInputValue != null && curInputValue.length() > 0 ) {

            // n: add the dollar sign in front of the value, and manage the +- sign
            if (curInputValue.startsWith("-")) {
                // The minus moves ahead of the sign. For example, "-1,234.50 HKD" becomes
                // "-$1,234.50".
                finalValue = "-"+ curSign + curInputValue.substring(1, curInputValue.length());
            }
            else {
                finalValue = curSign + curInputValue;
            }

            // n:: eliminate the HKD string
            int hkdPos = finalValue.indexOf(" HKD");
            if( hkdPos > -1 ) {
                finalValue = finalValue.substring( 0, hkdPos );
            }
        }

        return finalValue;
    }


    // n: add a leading space if the value is not negative
    public static String AddSpaceIfNotNegative( String input ) {

        String result = "";
        if( input != null ) {
            if( input.startsWith("-") ) {
                result = input;
            }
            else {
                result = " " + input;
            }
        }

        return result;
    }


    // n: change float string to integer string
    public static String GetIntegerString( String input, boolean addPlusSign) {
        String result = input;

        try {
            // n: cut off the decimal part
            int dotPosition = result.indexOf(".");
            // The digits are truncated, not rounded: "12.7" gives "12". A leading dot such as ".5"
            // is kept unchanged, and null input returns null.
            if (dotPosition > 0) {
                result = input.substring(0, dotPosition);
            }

            // n: manage The (+, -) sign
            // n:: if it is requested, and it is completely positive, add the "+" sign
            if (addPlusSign && result.length() > 0 && !result.startsWith("-") && !(result.startsWith("+")) && !(result.startsWith(" "))) {
                result = "+" + result;
            }
        } catch( Exception ex ){

        }

        return result;
    }

    // n: get the premium/discount text
    public static String GetPremiumDiscount( Context context, String pCode, String rt_last, String yLastClose )
    {
        String result = "";
        try {
            float dLastPrice = Float.parseFloat(rt_last);
            float dpY_LastPrice = Float.parseFloat(yLastClose);

            // n: no valid data
            if (dLastPrice == 0 || dpY_LastPrice == 0) {
                return result;
            }

            // The cast truncates toward zero, so a difference of -0.5 shows as premium 0.
            int dTemp = (int) (dLastPrice - dpY_LastPrice);
            if (dTemp >= 0) {
                result = context.getString(R.string.IndexPremiumText);
                result += " " + dTemp;
            } else {
                result = context.getString(R.string.IndexDiscountText);
                result += " " + (-dTemp);
            }
        }catch( Exception ex )
        {

        }
        return result;
    }

    /**
     * Returns nanTick for null or unparsable text.
     */
    public static Double GetDoubleTime( String timeText, Double nanTick ) {
        try {
            // deal with the data
            return  Double.parseDouble( timeText );
        } catch( Exception ex ) {

        }// catch

        return nanTick;
    }

    // n: get the time value, and add an input time value, note the input value will affect the minute
    public static Double GetDoubleTimeaAdd( String timeText, int initHour, int initMin, int initSec, Double nanTick ) {
        try {
            double xValue = Double.parseDouble( timeText );
            int hour = (int)( xValue / 10000 );
            int min = (int)( xValue % 10000 / 100 );
            int sec = (int)( xValue % 100 ) + initSec;
            if( sec >= 60 ) {
                sec -= 60;
                min++;
            }else if( sec < 0 ) {
                sec += 60;
                min--;
            }

            // deal with the data
            min += initMin;
            if( min >= 60 ) {
                min -= 60;
                hour++;
            }else if( min < 0 ) {
                min += 60;
                hour--;
            }

            return ( hour + initHour )* 10000.0 + min * 100.0 + sec;
        } catch( Exception ex ) {

        }// catch

        return nanTick;
    }


}
