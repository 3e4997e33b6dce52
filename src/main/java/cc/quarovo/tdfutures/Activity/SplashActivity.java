package cc.quarovo.tdfutures.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import cc.quarovo.tdfutures.Framework.UniqueItem.ScreenOrientationChangeListener;
import cc.quarovo.tdfutures.Framework.UniqueItem.TDFutureLog;
import cc.quarovo.tdfutures.R;

public class SplashActivity extends Tempate_Activity {	
    
    private Handler msgHandler = new Handler();

    private Runnable runObj = new Runnable(){
    	public void run(){
    		SwitchForwardActivity(LogonActivity.class);
    	}
    };
    
    //###############################################
    // On Create()
    //###############################################
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setDefaultOrientation();

        int flags = this.getIntent().getFlags();
        
        // The flags are logged before the check below, so a launch that is about to be dropped
        // still shows up in the log.
        TDFutureLog.i (GetIdentity(), "SplashActivity onCreate: " +
        		"getIntent().getFlags()="+getIntent().getFlags());

        // When an existing task is brought to the front, the splash closes at once instead of
        // showing again and opening the logon screen.
        if ((flags & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)!= 0){
        	finish();
        	return;
        }
        		
        setContentView(R.layout.splash);
        this.SetActivityToTop();        
        // LogonActivity opens 200 ms after the layout is shown.
        msgHandler.postDelayed(runObj, 200);
	}
	
	/**
	 * Back is ignored so the splash cannot be closed before it moves on.
	 */
	@Override
	public void onBackPressed() {
	}
	
	@SuppressWarnings("deprecation")
	private void setDefaultOrientation(){	
        // ******************************************
		// Set Natural screen orientation at the beginning
		// ******************************************
		
		// backup current mode
		int mOrigin =  getRequestedOrientation();
		
		// Temporarily change the requested orientation while reading the rotation
		setRequestedOrientation(5);

		int aRotation = displayObj.getOrientation();
		
		TDFutureLog.i(GetIdentity(),"Rotation Value=" + aRotation);
		
		// For landscape : width > height
		// For portrait  : height > width
		// Rotation 0, 180 is default.
		// Rotation 90, 270 is landscape.
		
		// Depends on rotation, while Rotation is not landscape
		// you need to swap height/width
		int aHeight = SplashActivity.fScrHeightPixel;
		int aWidth  = SplashActivity.fScrWidthPixel;
		
		// Rotation 0 and 180 swap the values; 90 and 270 keep them. For
		// example, with rotation 0, width 800 and height 480, aHeight becomes 800 and aWidth 480,
		// so the natural orientation is landscape.
		if (aRotation % 2 != 0){
			// 90, 270
			TDFutureLog.i(GetIdentity(), "Rotation is: 90 or 270");
		}else{		
			TDFutureLog.i(GetIdentity(),"Rotation is: 0 or 180");
			aHeight = SplashActivity.fScrWidthPixel;
			aWidth  = SplashActivity.fScrHeightPixel;				
		}	
				
		// Equal height and width count as portrait.
		if (aHeight > aWidth){
			// Natural Orientation is Landscape
			appHost.SetInitOrientation(ScreenOrientationChangeListener.SCR_ORIENTATION.LANDSCAPE);
			TDFutureLog.i(GetIdentity(), "*** Natural Orientation is landscape, isInvese=true");
		}else{
			// Natural Orientation is Potrait
			appHost.SetInitOrientation(ScreenOrientationChangeListener.SCR_ORIENTATION.PORTRAIT);
			TDFutureLog.i(GetIdentity(), "*** Natural Orientation is portrait, isInverse=false");
		}
		// Restore the default mode
		setRequestedOrientation(mOrigin);
	}		
}
