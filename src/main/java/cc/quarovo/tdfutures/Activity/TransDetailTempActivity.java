/*
 * Shows a series of pages in a SwipeView and fills only the current page and its two neighbours
 * with content. The title, page count, starting page, layout id and scroll panel id come from
 * getter calls, and UpdateContentView fills each inflated view. onCreate finds the views and then
 * builds the pages. The prev/next buttons only scroll the SwipeView, and onPageChanged moves the
 * filled window of pages. Store change events are posted through a Handler and passed to
 * DataChanged for four change types.
 */
package cc.quarovo.tdfutures.Activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import cc.quarovo.tdfutures.Common.TDFutureAppInfo;
import cc.quarovo.tdfutures.Framework.UniqueItem.TDFutureLog;
import cc.quarovo.tdfutures.Model.FutureDataStore;
import cc.quarovo.tdfutures.R;
import cc.quarovo.tdfutures.widget.SwipeView;

 public abstract class TransDetailTempActivity extends Tempate_Activity 
 implements View.OnClickListener, IShow_Item, FutureDataStore.TDDataStoreChangeListener, SwipeView.OnPageChangedListener{

 private String myTitleString;
 /**
  * pageCurrent is zero-based; the counter shows it plus one.
  */
 private int pageCurrent,pageTotal,layoutID,scrollPanelID;
 private ImageButton doNextBtn,doPrevBtn;
 private TextView pageTextView;
 private SwipeView swipFlipper;
 
 
 
 /**
  * swipFlipper must already be found, because inFlateScrollView adds pages to it.
  */
 private void initAll(){
	 myTitleString = GetTitle();
	 pageTotal = GetPageTotal();
	 pageCurrent = GetPageCur();
	 layoutID = GetLayoutID();
	 scrollPanelID =GetScrollPanelID();
	 inFlateScrollView(); 
 }
 
  /**
   * Inflates a new copy of layoutID with no parent. UpdateContentView then fills it for page
   * findIndex, and isCurr marks whether that page is the visible one.
   */
  View CreateContentView(int findIndex,boolean isCurr)
 {
    LayoutInflater inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
    View view  = inflater.inflate(layoutID, null);

    UpdateContentView(view, findIndex, isCurr);

    return view;
 }
 
 /**
  * Passes the page's FrameLayout wrapper itself, not the inflated view inside it, to
  * UpdateContentView.
  */
 public void RefreshCurPage(){
	 View view = swipFlipper.getChildContainer().getChildAt(pageCurrent);
	 UpdateContentView(view, pageCurrent, true);
 }
 

 
 /**
  * Throws away the current page's content and builds it again, then refreshes the counter and
  * button visibility.
  */
 public void SetCurPage(){ 
	 View view = CreateContentView(pageCurrent,true);
     int cur = pageCurrent;
     ((FrameLayout)swipFlipper.getChildContainer().getChildAt(cur)).removeAllViews();
     ((FrameLayout)swipFlipper.getChildContainer().getChildAt(cur)).addView(view);
     updatePageInfo(pageCurrent);
 }
 
 /**
  * Adds one empty frame per page and fills only pages cur-1, cur and cur+1. For example, with 5
  * pages starting at 0, only frames 0 and 1 get content. With 0 pages nothing is added and no page
  * listener is set.
  */
 private void inFlateScrollView(){
	 int pageAllCount = pageTotal;
	 int cur = pageCurrent;
	 View v;
	 
	 if(pageAllCount > 0){
		 for(int i=0;i < pageAllCount;i ++){
			 swipFlipper.addView(new FrameLayout(actContext));
		 }

		 //前一页(动态加载) 
		  if(cur - 1 >= 0){
			  v = CreateContentView(cur-1,false);
		      ((FrameLayout)swipFlipper.getChildContainer().getChildAt(cur-1)).addView(v); 
		  } 
	      
	      //当前页(动态加载)
	      v = CreateContentView(cur,true);
	      ((FrameLayout)swipFlipper.getChildContainer().getChildAt(cur)).addView(v); 
	      
	      //下一页(动态加载)
	     if(cur + 1 < pageAllCount){
	      v = CreateContentView(cur+1,false);
	      ((FrameLayout)swipFlipper.getChildContainer().getChildAt(cur+1)).addView(v); 
	      } 
	     
	     swipFlipper.scrollToPage(pageCurrent);
	     updatePageInfo(pageCurrent);
	     swipFlipper.setOnPageChangedListener(this);
	     }
 }
 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transdetail);
  
        swipFlipper = (SwipeView)findViewById(R.id.transdetailsv);
        doPrevBtn   = (ImageButton)findViewById(R.id.transdetail_doPrevBut);
        doNextBtn 	= (ImageButton)findViewById(R.id.transdetail_doNextBut);
        pageTextView= (TextView)findViewById(R.id.transdetail_page);
  
        initAll();
        this.findViewById(R.id.transdetail_backBut).setOnClickListener(this);
        doPrevBtn.setOnClickListener(this);
        doNextBtn.setOnClickListener(this);
        LanguageTextModify(TDFutureAppInfo.IsChinese());
        
        debugMode = false;
    }
     
     /**
      * Created with the activity and used to run store callbacks later on this handler's thread.
      */
     Handler handler = new Handler();
    
    /**
     * Sets the title and counter text. For example, pageCurrent 2 of 5 gives "3/5".
     */
    private void LanguageTextModify(boolean bChinese){
    	 TextView tx = (TextView)findViewById(R.id.transdetail_title);
    	 tx.setText(myTitleString);
    	 tx = (TextView)findViewById(R.id.transdetail_page);
    	 tx.setText((pageCurrent+1)+"/"+pageTotal);
    	 
    }
 
    /**
     * The parameter hides the field of the same name. INVISIBLE keeps each button's space in the
     * layout. With a single page, both buttons are hidden.
     */
    private void updatePageInfo(int pageCurrent){
    	pageTextView.setText((pageCurrent+1)+"/"+ pageTotal);
    	if(pageCurrent > 0)
    		doPrevBtn.setVisibility(View.VISIBLE);
    	else
    		doPrevBtn.setVisibility(View.INVISIBLE);
    	
    	if(pageCurrent+1 < pageTotal)
    		doNextBtn.setVisibility(View.VISIBLE);
    	else
    		doNextBtn.setVisibility(View.INVISIBLE);
    }
 
	@Override
	public void onClick(View v) {
		try{
				switch(v.getId()){
				case R.id.transdetail_backBut:
					 SwitchBackActivity();
				 break;
				 case R.id.transdetail_doNextBut:
					 // The target page comes from the SwipeView's own position, not from
					 // pageCurrent; pageCurrent only changes in onPageChanged.
					 if(pageCurrent+1 < pageTotal){
							int cur;
							cur = swipFlipper.getCurrentPage()+1;
							if(cur >= swipFlipper.getPageCount())
								return;
							swipFlipper.smoothScrollToPage(cur);	
						}
				 break;
				 case R.id.transdetail_doPrevBut:
					 if(pageCurrent > 0){
							int cur;
							cur = swipFlipper.getCurrentPage();
							if(cur==0)
								return;
							swipFlipper.smoothScrollToPage(cur-1);	
						}
				 break;
				}
			}catch(Exception e){
				e.printStackTrace();
	        	TDFutureLog.w("TimDebug", "TransDetailTempActivity onClick Exception: "+e.toString());			
			}	
	}
	 
			
	@Override
	public void OnStoreDataChange(final FutureDataStore.StoreDataChangeType changeType) {
		// Posting delays the switch until the handler runs it, rather than running it inside the
		// store's call.
		handler.post(new Runnable(){
			public void run(){
				switch (changeType){
				case OrderBook:
				case Position:
				case FulFilled:
				case FulFilledHistory:
					DataChanged();
				break;
				// All other change types are ignored.
				default:
				break;
				}
			}
		});
	}
	
	@Override
	public void onPageChanged(int OldPage,int newPage) {
		  // Moving forward from 2 to 3 of 6 pages loads page 4 and clears page 1, which leaves 2,
		  // 3 and 4 filled. Equal page numbers fall into the backward branch.
		  if(OldPage < newPage){
			  //向后翻页：加载下一页，清空前一页
			  int pageCnt = swipFlipper.getPageCount();
			  if(newPage != pageCnt-1){
			      View v = CreateContentView(newPage+1,false);
			      ((FrameLayout)swipFlipper.getChildContainer().getChildAt(newPage+1)).addView(v); 
			  }
			  
			  if(OldPage != 0)
				  ((FrameLayout)swipFlipper.getChildContainer().getChildAt(OldPage-1)).removeAllViews();  
		  }else{
			  //向前翻页：加载前一页，清空后一页
			  int pageCnt = swipFlipper.getPageCount();
			  if(newPage!=0){
			      View v = CreateContentView(newPage-1,false);
			      ((FrameLayout)swipFlipper.getChildContainer().getChildAt(newPage-1)).addView(v); 
			  }

			  if(OldPage != pageCnt-1){
				  ((FrameLayout)swipFlipper.getChildContainer().getChildAt(OldPage+1)).removeAllViews();
			  }
		  }
		  // Must be set before SetCurPage, which reads pageCurrent.
		  pageCurrent = newPage;
		  
		  SetCurPage();
		  // Looks for the scroll panel inside the new page and resets it to the top; if the layout
		  // has no such panel, the lookup gives null and nothing is scrolled.
		  ScrollView s = (ScrollView)(swipFlipper.getChildContainer().getChildAt(newPage).findViewById(scrollPanelID));
		  if(s!=null){
			  s.scrollTo(0, 0);
		  }
	}
}
