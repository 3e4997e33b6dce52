/*
 * Turns a product symbol and a ';'-separated option string into display settings: premium flag,
 * underlying product code, chart type, icon flag and night-trade checkbox flag. The constructor
 * splits the string and sends each item to a private setter chosen by its first letter. Setters
 * only switch flags on or assign values, so options that never appear keep their defaults: false,
 * null and None. The no-argument constructor leaves every default in place.
 */
package cc.quarovo.tdfutures.Model;

public class ProductAttribute {
    private boolean showPremium = false;

    /**
     * Stays null until a "U" item sets it. "U0" sets it to an empty string, which callers can tell
     * apart from null.
     */
    private String underlyingProduct = null;
    public enum ChartType {
        TypeA,
        TypeB,
        TypeC,
        TypeD,
        None;
    }
    private ChartType chartType = ChartType.None;

    private boolean showTDstockPROIcon = false;
    private boolean showNightTradeCheckbox = false;

    public ProductAttribute(){

    }


    // iMsg is a ';'-separated list of commands, each selected by its first letter.
    public ProductAttribute(String symbol, String iMsg ) {
        String msg = iMsg;

        if ( msg != null ){
            // A null message is skipped. Empty items, such as those from "P;;T", match no prefix
            // and are ignored.
            String[] eachArrayItems  = msg.split(";");
            if (eachArrayItems != null && eachArrayItems.length > 0){

                for(int i = 0; i < eachArrayItems.length; i++){

                    // Matching is case-sensitive, and an item starting with any other letter is
                    // skipped. A later item of the same kind overrides an earlier one, so "CA;CB"
                    // ends as TypeB. For example, "P;U2;CA" gives showPremium true,
                    // underlyingProduct "HSI" and chartType TypeA.
                    if(eachArrayItems[i].startsWith("P"))
                        setShowPremium();
                    else if(eachArrayItems[i].startsWith("U"))
                        setUnderlyingProduct(symbol,eachArrayItems[i]);
                    else if(eachArrayItems[i].startsWith("C"))
                        setChartCount(eachArrayItems[i]);
                    else if(eachArrayItems[i].startsWith("T"))
                        setShowTDstockPROIcon();
                    else if(eachArrayItems[i].startsWith("N"))
                        setShowNightTradeCheckbox();
                }
            }
        }
    }

    public boolean isShowPremium() {
        return showPremium;
    }

    private void setShowPremium() {
        showPremium = true;
    }

    public String getUnderlyingProduct() {
        return underlyingProduct;
    }

    private void setUPFirst3(String symbol){
        // A null symbol or one shorter than three characters leaves the current value unchanged.
        // For example, "HSIF5" gives "HSI".
        if (symbol != null && symbol.length() >= 3){
            underlyingProduct = symbol.substring(0,3);
        }
    }

    private void setUnderlyingProduct(String symbol, String iMsg ) {
        String msg = iMsg;

        if (msg != null){
            // Drops the leading letter, so "U6ABC" becomes "6ABC" and "U" becomes "".
            msg = msg.substring(1, msg.length());

            if (msg.equals("0")){
                this.underlyingProduct = "";

            }else if(msg.equals("1")){
                setUPFirst3(symbol);

            }else if(msg.equals("2")){
                this.underlyingProduct = "HSI";

            }else if(msg.equals("3")){
                this.underlyingProduct = "MHI";

            }else if(msg.equals("4")){
                this.underlyingProduct = "HHI";

            }else if(msg.equals("5")){
                this.underlyingProduct = "MCH";

            }else if(msg.startsWith("6")){
                // Code 6 takes the rest of the item as is: "U6ABC" gives "ABC" and "U6" gives "".
                // Any other code, such as "U7", leaves the value unchanged.
                this.underlyingProduct = msg.substring(1, msg.length());
            }
        }
    }

    public ChartType getChartType() {
        return chartType;
    }

    private void setChartCount(String iMsg ) {

        String msg = iMsg;

        if (msg != null){
            // "CA" becomes "A". A letter other than A to D, or a bare "C", leaves chartType
            // unchanged.
            msg = msg.substring(1, msg.length());

            if (msg.equals("A"))
                this.chartType = ChartType.TypeA;

            else if (msg.equals("B"))
                this.chartType = ChartType.TypeB;

            else if (msg.equals("C"))
                this.chartType = ChartType.TypeC;

            else if (msg.equals("D"))
                this.chartType = ChartType.TypeD;
        }
    }

    public boolean isShowTDstockPROIcon() {
        return showTDstockPROIcon;
    }

    private void setShowTDstockPROIcon() {
        showTDstockPROIcon = true;
    }

    public boolean isShowNightTradeCheckbox() {
        return showNightTradeCheckbox;
    }

    private void setShowNightTradeCheckbox() {
        showNightTradeCheckbox = true;
    }
}
