/*
 * Holds app-wide constants: ARGB color ints for chart drawing, a password length limit, edit-box
 * error animation settings, and the text prefixes of websocket command messages. Nested enums name
 * the kinds of request sent and message received.
 */
package cc.quarovo.tdfutures.Common;

public class TDFutureAppConstant {
	/**
	 * Colors are 0xAARRGGBB ints, and the leading FF makes each one fully opaque. This array holds
	 * two chart break colors.
	 */
	public static final int[] ColorChartBreakArray = {
			0xFF99CCFF, // light blue
		    0xFFF96302  // orange
	};

	public static final int Color1 =  0xFF0080FF; // blue
	public static final int Color2 =  0xFFFF00FF; // pink
	public static final int Color3 =  0xFFFF8000; // orange

	public static final int ColorChartBolingerUpperBand = 0xFFFF00FF; 	// pink
	public static final int ColorChartBolingerMiddleBand = 0xFF00FFFF;  // cyan
	public static final int ColorChartBolingerLowerBand = 0xFFFF00FF;   // pink

	public static final int ColorChartMovingAverage1 = 0xFF0080FF;    // blue
	public static final int ColorChartMovingAverage2 = 0xFFFF00FF;    // pink
	public static final int ColorChartMovingAverage3 = 0xFFFF8000;    // orange

	public static final int ColorChartLunchBreak = 0xFF99CCFF; // light blue

	public static final int UpperBoundLineColor = 0xFF2EAE33;   // green
	public static final int LowerBoundLineColor = 0xFFD42627;       // red

	public static final int maxPasswordLength = 16;

	// animation resource id
	public static final int EDITBOX_ERROR_ANIMATE_TYPE = 2130771969;
	/**
	 * The error animation runs for 500 ms.
	 */
	public static final int EDITBOX_ERROR_ANIMATE_TIME = 500;  //  unit: ms

	/**
	 * Every prefix carries its own trailing separator, a space or a comma, except OK, which has
	 * none.
	 */
	public static class WebSocketCommandMessage {
		public static final String AKRequest = "ak,";
		public static final String DataMessageForex = "2 ";
		public static final String DataMessageMarket = "0 ";
		public static final String DataMessageSuffix = " ";
		public static final String DataMessageWorldIndex = "1 ";
		public static final String GroupList = "gl ";
		public static final String GroupMember = "gm ";
		public static final String GroupMessageStart = "ln ";
		public static final String GroupType = "gt ";
		public static final String GroupVersion = "gv ";
		public static final String KARequest = "ka,";
		public static final String NMRequest = "nr ";
		public static final String NameMap = "nm ";
		public static final String OK = "ok";
		public static final String RGAck = "ac ";
		public static final String RGRequest = "rg ";
		public static final String STRequest = "st ";
		public static final String SubGroupList = "gs ";
		public static final String SWRequest = "sw ";

		  /**
		   * Kinds of request, with None for no outstanding request.
		   */
		  public enum MessageReqType {
		    Position,
		    ProductList,
		    None
		  }

		  /**
		   * Kinds of received message. Most share a name with a prefix constant above, and Data
		   * and None have no matching prefix.
		   */
		  public enum MessageGotType {
		    GroupMessageStart,
		    GroupType,
		    GroupVersion,
		    GroupList,
		    SubGroupList,
		    GroupMember,
		    NameMap,
		    Data,
		    RGAck,
		    KARequest,
		    AKRequest,
		    None
		  }
	}
}
