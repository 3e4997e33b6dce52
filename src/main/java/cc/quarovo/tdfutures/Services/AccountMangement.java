/*
 * Keeps the app-wide login mode in static state: an enum of login kinds, an ordered list of the
 * kinds currently offered, and the one currently chosen. The list is rebuilt from three booleans
 * saved in SharedPreferences, and list positions convert to and from login types so a picker built
 * from getStringArray lines up with IndexToLoginType. The chosen type's value then indexes
 * parallel arrays to pick the trade, websocket and chart endpoints. The list and selection must be
 * filled, by the constructor or the init methods, before the getters run, since a null loginType
 * makes them throw.
 */
package cc.quarovo.tdfutures.Services;

import android.content.Context;
import android.content.SharedPreferences;

import cc.quarovo.tdfutures.R;
import cc.quarovo.tdfutures.TDFutureApplication;

import java.util.ArrayList;
import java.util.List;

public class AccountMangement {

    /**
     * Each value doubles as an array index: 0 to 2 select preference flags and endpoint entries,
     * Total's 3 sizes the flag array, and Unknown's -1 matches no array slot.
     */
    public enum LoginType
    {
        loginReal( 0,R.string.LogonoOptionRealText ,R.drawable.at_login_imgbut),
        loginDemo( 1,R.string.LogonoOptionDemoText ,R.drawable.at_login_demo_imgbtn),
        loginGame( 2, R.string.LogonoOptionGameText ,R.drawable.at_login_game_imgbtn),
        Total(3,-1,-1),
        Unknown( -1,-1,-1 );

        private int value;
        private int resID;
        private int imgResID;

        LoginType(int value,int resID ,int imgResID){
            this.value=value;
            this.resID=resID;
            this.imgResID=imgResID;
        }

        public int getValue() {
            return value;
        }

        public int getResID() {
            return resID;
        }

        public int getImgResID(){
            return  imgResID;
        }

        /**
         * Maps only 0, 1 and 2; any other number, including Total's 3, gives Unknown.
         */
        public static LoginType getLoginType( int theValue ) {
            LoginType theLoginType = Unknown;
            if (loginReal.value == theValue) {
                theLoginType = loginReal;
            } else  if (loginDemo.value == theValue) {
                theLoginType = loginDemo;
            } else if (loginGame.value == theValue) {
                theLoginType = loginGame;
            }
            return theLoginType;
        }
    }

    private static LoginType loginType;
    private static List<LoginType> loginList = new ArrayList<LoginType>();

    /**
     * Every new instance resets the shared static list to all three kinds and the selection to
     * real.
     */
    public AccountMangement(){
        loginListInit();
        loginType=LoginType.loginReal;
    }

    // Every login type whose index appears in disabledStr is stored as disabled.
    public static void storeLoginTypePreference(Context context, String disabledStr){
        // A null string is treated as empty, so all three kinds are stored as enabled.
        if(disabledStr==null) disabledStr="";
        boolean loginAvaliable[]=new boolean [LoginType.Total.getValue() ] ;

        for( int index=0 ; index <loginAvaliable.length;index++){
            // Matching is by substring, so "02" disables real and game and keeps demo; characters
            // other than 0, 1 and 2 have no effect.
            if(disabledStr.contains( String.valueOf(index) ) ){
                loginAvaliable[index]=false;
            } else {
                loginAvaliable[index]=true;
            }
        }

        SharedPreferences setting = context.getSharedPreferences("logintype", 0);
        SharedPreferences.Editor settingEdit = setting.edit();

        settingEdit.putBoolean("real",loginAvaliable[LoginType.loginReal.getValue() ]);
        settingEdit.putBoolean("demo", loginAvaliable[LoginType.loginDemo.getValue() ]);
        settingEdit.putBoolean("game", loginAvaliable[LoginType.loginGame.getValue() ]);

        // Only writes the flags; the in-memory list changes only when restoreLoginTypePreference
        // reads them back.
        settingEdit.commit();

    }

    // All enable as default.
    public static void restoreLoginTypePreference( Context context){
        SharedPreferences setting = context.getSharedPreferences("logintype",0);

        boolean  real   = setting.getBoolean("real",true);
        boolean  demo   = setting.getBoolean("demo",true);
        boolean  game   = setting.getBoolean("game",true);

        // Replaces the shared list, so a position taken from the earlier list may now name a
        // different kind.
        loginListSet( real,demo,game);

    }

    public static void loginListInit(Context context){
        restoreLoginTypePreference(context);
    }
    public static void loginListInit(){
        loginList.clear();
        loginList.add( LoginType.loginReal );
        loginList.add(LoginType.loginDemo);
        loginList.add( LoginType.loginGame);
    }
    /**
     * Keeps the fixed order real, demo, game and skips disabled kinds, so with demo off the list
     * is [real, game] and index 1 means game.
     */
    public static void loginListSet( boolean realEnabled,
                                     boolean demoEnalbed ,
                                     boolean gameEnabled){

        loginList.clear();

        if(realEnabled) {
            loginList.add(LoginType.loginReal);
        }
        if(demoEnalbed){
            loginList.add(LoginType.loginDemo);
        }
        if(gameEnabled){
            loginList.add(LoginType.loginGame);
        }
    }

    public static void setLoginType(LoginType theLoginType ) {
        loginType = theLoginType;
    }

    /**
     * An index outside the current list stores Unknown as the selection.
     */
    public static LoginType setLoginType( int index ) {
        loginType = IndexToLoginType(index);
        return loginType;
    }

    public static LoginType getLoginType( ) {return loginType;}

    public static int getResID() {return loginType.getResID();}
    public static int getImgResID() {    return loginType.getImgResID();  }


    public static int getLoginTypeResID( LoginType theLoginType ) {return theLoginType.getResID();}
    public static int getLoginTypeImgResID( LoginType theLoginType ) {return theLoginType.getImgResID();}



    public static boolean isLoginReal()        { return (loginType==LoginType.loginReal) ; }

    /**
     * With the list [real, game], index 1 gives loginGame and index 2 gives Unknown.
     */
    public static LoginType IndexToLoginType( int index){
        LoginType retLoginType=LoginType.Unknown;
        if( index>=0 && index<  loginList.size() ){
            retLoginType=loginList.get(index);
        }

        return retLoginType;
    }

    /**
     * With the list [real, game], loginGame gives 1.
     */
    public static int LoginTypeToIndex( LoginType loginType){
        for(int index=0;index<loginList.size();index++){
            if(loginList.get(index) == loginType ){
                return index;
            }
        }
        // Falls back to the first entry when the login type is not in the list.
        return 0;
    }

    /**
     * Resource IDs follow list order, so position n in the returned array is the kind
     * IndexToLoginType(n) returns.
     */
    public static int[] getResIDArray(){
        int[] retArr=new int[loginList.size() ];
        for(int index=0;index<retArr.length;index++){
            retArr[index]=loginList.get(index).getResID();
        }
        return retArr;
    }

    public static String[] getStringArray( Context context){
        int[] intArr=getResIDArray();

        String[] retArr = new String[intArr.length];
        for(int index=0;index<retArr.length;index++){
            retArr[index]=context.getString(  intArr[index]);
        }
        return retArr;
    }

    private static final String tradeURLReal    ="https://spmobile.broker.example/spwebapi/" ;
    private static final String tradeURLDev     = "https://spmobileuat.broker.example:8000/spwebapi/" ;
    private static final String tradeURLGame =  "https://sptrader.game.broker.example:8000/spwebapi/";

    private static final String tradeURLRealR8    ="https://spmobile.broker.example/spmobile/spwebapi/" ;
    private static final String tradeURLDevR8    ="https://spmobileuat.broker.example:8000/spmobile/spwebapi/" ;
    private static final String tradeURLGameR8 =   "https://sptrader.game.broker.example:8000/spmobile/spwebapi/"  ;

    private static final String[] tradeURLArray = {
            tradeURLReal ,
            tradeURLDev ,
            tradeURLGame
    };

    private static final String[] tradeURLArrayR8={
            tradeURLRealR8,
            tradeURLDevR8,
            tradeURLGameR8
    };

    private static final String webSocketDomainReal  ="wss://futures.broker.example/";
    private static final String webSocketDomainDev   ="wss://feeduat.broker.example/";
    private static final String webSocketDomainGame  ="wss://feed.game.broker.example/";
    private static final String[] webSocketDomainArray={
        webSocketDomainReal,
        webSocketDomainDev,
         webSocketDomainGame
    };

    private static final String chartDomainReal  ="https://futures.broker.example/";
    private static final String chartDomainDev   ="https://feeduat.broker.example/";
    private static final String chartDomainGame  ="https://feed.game.broker.example/";

    private static final String[] chartDomainArray={
            chartDomainReal,
            chartDomainDev,
            chartDomainGame
    };


    /**
     * A non-null TDFutureApplication.TDLoginURL overrides the per-mode address; otherwise the R8
     * entry at the selection's value is used, which exists only for real, demo and game.
     */
    public static String getTradeURL() {
        if(TDFutureApplication.TDLoginURL!=null) {
            return TDFutureApplication.TDLoginURL;
        }
        return tradeURLArrayR8[loginType.getValue()];
    }

    public static String getWebSocketDomain() {
        return webSocketDomainArray[ loginType.getValue() ];
    }

    public static String getChartDomain(){
        return chartDomainArray[loginType.getValue() ];
    }

    /**
     * The login and TD HTTPS domains are the same as the chart domain for the selected mode.
     */
    public static String getLoginDomain(){
        return getChartDomain();
    }

    public static String getTDHttpsDomain(){
        return getChartDomain();
    }

    public final  static String gameRegisterUrlProduction = "https://www.enroll-portal.example/enroll/tdsfgame.do";
    public final  static String gameRegisterUrlDemo      = "https://wwwd2.enroll-portal.example/enroll/tdsfgame.do";


    private static final String bannerPngProduction = "http://futures.broker.example/FuturesProBannerAd.png";
    private static final String bannerPngDev = "http://203.0.113.10/FuturesProBannerAd.png";

    private static final String bannerXmlProduction = "http://futures.broker.example/FuturesProBannerAd.xml";
    private static final String bannerXmlDev = "http://203.0.113.10/FuturesProBannerAd.xml";

    /**
     * Returns the production address whichever mode is selected.
     */
    public static String getBannerPng() {
        return bannerPngProduction;
    }

    public static String getBannerXml() {
        return bannerXmlProduction;
    }
}
