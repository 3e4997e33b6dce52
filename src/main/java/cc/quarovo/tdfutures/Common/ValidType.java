/*
 * Order validity types, each with a numeric code. Parse accepts either the code or the constant's
 * name. GetString returns localized text for Today, Fak, Fok and GTC and falls back to the
 * constant's name for the rest.
 */
package cc.quarovo.tdfutures.Common;

import android.content.Context;

import cc.quarovo.tdfutures.R;

public enum ValidType
  {
    Today(0),
    Fak(1),
    Fok(2),
    GTC(3),
    GTD(4),
    Error(5),
    Unknown(-1);

    int value;

    ValidType(int value) {
      this.value = value;
    }

    public int getValue() {
      return value;
    }

    /**
     * For each constant in order, it checks the code first and then the name. "3" and "GTC" both
     * give GTC, while "gtc" gives Unknown because the comparison is case-sensitive. str must not
     * be null.
     */
    public static ValidType Parse(String str){
       for (ValidType v : values()) {
           if(str.equals(String.valueOf(v.value)))
               return v;
           if(str.equals(v.toString()))
               return v;
        }
        return Unknown;
      }

    public static String GetString(Context theContext, ValidType v) {
		String theString = null;
		switch (v) {
		case Today:
			theString = theContext.getResources().getString(R.string.ValidTypeTodayText);
			break;
		case Fak:
			theString = theContext.getResources().getString(R.string.ValidTypeFakText);
			break;
		case Fok:
			theString = theContext.getResources().getString(R.string.ValidTypeFokText);
			break;
		case GTC:
			theString = theContext.getResources().getString(R.string.ValidTypeGTCText);
			break;
		// GTD, Error and Unknown have no resource text, so they show their raw names.
		default :
			theString = v.toString();
			break;
		}
	    return theString;
	}

  }
