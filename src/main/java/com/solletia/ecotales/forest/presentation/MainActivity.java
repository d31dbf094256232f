package com.solletia.ecotales.forest.presentation;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.solletia.ecotales.forest.R;
import com.solletia.ecotales.forest.dialog.DialogMessageActivity;
import com.solletia.ecotales.forest.dialog.DialogPlayActivity;
import com.solletia.ecotales.forest.support.Log;
import com.solletia.ecotales.forest.support.suRateDialog;
import com.solletia.ecotales.forest.support.suSys;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener 
{  
    public static final String TAG = "MainActivity";

    // URLs of Facebook and Twitter pages to be shown when clicking specific link on splash scren.
    public static final String urlFBPage="https://www.facebook.com/samplestudiopage",
                               urlTwitterPage="https://twitter.com/samplestudiopage";
    
    //AdMob ad unit of the top banner
    private static final String AD_UNIT_ID_TOP = "ca-app-pub-0000000000000000/0000000000";
    
    //StartActivityForResult() request codes
    private static final int REQCODE_BUYFULLVERSION = 110,
    		                 REQCODE_GOOGLEPLAY     = 220;
    public static final int REQCODE_PLEASERATE     = 200;
    
    //Google Play in-app billing
    private IInAppBillingService grBillingService;		//Handles connection to the Google service
    private ServiceConnection grBillingServiceConn;
    private static final String cDEV_PAYLOAD = "DEVELOPER_PAYLOAD_PLACEHOLDER";
    public String gsFullVerPrice;   //Price of full version in local currency. Empty if not avaiable.
    
    //Banner for advertisement
    private AdView grAdView;
    /**
     * Set when the first loaded ad is added to grLayout, and never reset.
     */
    private boolean gbAdViewAddedToLayout = false;
    private Point grDefaultAdVewSize;	//Size of ad view if it is not yet loaded
    
	private GameView grGameView;
	private RelativeLayout grLayout;
	private MainActivity grActivity;
	
	private final Handler grHandler = new Handler(Looper.getMainLooper());
	
	private final Runnable rrStartGameView = new Runnable() { 
				        	                                    @Override
				        	                                    public void run() 
				        	                                    {
				        	                                    	// The GameView must exist before billing is bound,
				        	                                    	// because the connection callback writes
				        	                                    	// gbFullVersion into it and starts the price lookup.
				        	                                    	grGameView = new GameView(grActivity, null);
				        	                                    	grLayout.addView(grGameView);
				        	                                    	
				        	                                    	//in-app billing
				        	                                    	createBillingConnection();
				        	                                        bindBillingService();
				        	                                    }
	                                                         },
                                rrUpdatePrice = new Runnable()
		                                         {
		                                            @Override
		                                            public void run()
		                                            {
		                                                // An empty price means the lookup failed or
		                                                // formatItemPrice rejected it; SavePrice is not
		                                                // called then.
		                                                if (grGameView != null && !TextUtils.isEmpty(gsFullVerPrice) )
		                                                {
		                                                	//Display price on Options screen
		                                                	grGameView.SavePrice(gsFullVerPrice);
		                                                }
		                                            }
		                                         },
		        rrCheckRateDialog = new Runnable()
		                                    {
		                                        @Override
		                                        public void run()
		                                        {
		                                        	suRateDialog.checkRateDialog(MainActivity.this);
		                                        }
		                                    },
                grShowGooglePlayAppDetail = new Runnable()
		                                    {
		                                        @Override
		                                        public void run()
		                                        {
		                                        	suSys.showGooglePlayAppDetail(MainActivity.this);
		                                        }
		                                    };
	
	public void onCreate(Bundle savedInstanceState)
	{
        Log.d(TAG, "MainActivity_create");
		// requestWindowFeature has to run before setContentView; otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                             WindowManager.LayoutParams.FLAG_FULLSCREEN);//hide Android status bar
        super.onCreate(savedInstanceState);
        
        grLayout = new RelativeLayout(this);
        grLayout.setBackgroundColor(Color.BLACK);
        setContentView(grLayout);
        grActivity = this;
        
        //GameView is created via handler a bit later, so that onResume is called first
        grHandler.postDelayed(rrStartGameView, 100);  
	}      
    
    /**
     * Called by GameView when screen orientation is changed and new padding is calculated.
     */
    public void setLayoutPadding(int inLeft, int inRight)
    {
    	// Only horizontal padding changes; top and bottom stay 0.
    	grLayout.setPadding(inLeft, 0, inRight, 0);
    }
    
    private void createBillingConnection()
    {
        grBillingServiceConn = new ServiceConnection() 
        {
            @Override
            public void onServiceDisconnected(ComponentName name) 
            {
            	grBillingService = null;
            }

			@Override
			public void onServiceConnected(ComponentName name,
					IBinder service) 
	        {
				grBillingService = IInAppBillingService.Stub.asInterface(service);
				consumePurchase(grBillingService);
			    // Purchases must be evaluated before the price lookup. findItemPricesThread reads
			    // gbFullVersion and skips the lookup once the full version is owned.
			    evaluatePurchases();	//control if full version was bought
			    
			    //get item price in own thread
				findItemPricesThread();
			}
        };   
    }
    
    /**
     * Price retrieval is time-consuming (internet connection).
     * Therefore should not be called in main thread.
     */
    private void findItemPricesThread()
    {
    	if (grGameView != null && !grGameView.gbFullVersion)
    	{
    		Thread t = new Thread()
    		{
    			@Override
    			public void run()
    			{
    				// The worker thread only writes gsFullVerPrice. The GameView itself is updated
    				// through grHandler on the main thread.
    				gsFullVerPrice = findItemPrice();
    				grHandler.post(rrUpdatePrice);
    			}
    		};
    		t.start();
    	}
    }
    
    private void bindBillingService()
    {
	    Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
	    serviceIntent.setPackage("com.android.vending");
	    // setPackage makes the intent explicit and limits binding to the Play Store package.
	    bindService(serviceIntent, grBillingServiceConn, Context.BIND_AUTO_CREATE);
    }
    
    private void evaluatePurchases()
    {
    	if (grBillingService != null)
		{	
    		//get the list of owned and valid items
			ArrayList<String> lrOwnedSkus = null,
			                  lrPurchaseDataList = null;
			Bundle lrOwnedItems = null;
			
			try 
			{
				// A null continuation token asks for only the first page of owned items.
				lrOwnedItems = grBillingService.getPurchases(3, getPackageName(), "inapp", null);
			} catch (RemoteException e) 
			{
				e.printStackTrace();
			}
			
			if (lrOwnedItems != null)
			{	
				int lnResponse = lrOwnedItems.getInt("RESPONSE_CODE");
				if (lnResponse == 0) 
				{
					lrOwnedSkus = lrOwnedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
					lrPurchaseDataList = lrOwnedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				
					JSONObject lrPurchaseObject;
					boolean lbFullVersion = false;
					// The two lists are parallel: entry i of the data list belongs to SKU i.
					for (int i=0; i<lrOwnedSkus.size(); i++)
					{
						if (lrOwnedSkus.get(i).equals("full_version"))
						{
							try {
								
								lrPurchaseObject = new JSONObject(lrPurchaseDataList.get(i));
								// A full_version entry counts only if its payload matches the one
								// passed to getBuyIntent in buyFullVersion.
								if (TextUtils.equals(lrPurchaseObject.getString("developerPayload"), cDEV_PAYLOAD))
								{
									lbFullVersion = true;
									break;   //do not contnue search if full version has been found
								}
								
							} catch (JSONException e) 
							{
								e.printStackTrace();
							}
						}
					}	
				
					// This is reached only on RESPONSE_CODE 0. A failed query leaves gbFullVersion
					// and the ad view as they were.
					setFullVersion(lbFullVersion);
				}
			}
		}
    }
    
    public String formatItemPrice(String isCurrency, String isAmountMicro)
    {
    	// This stays empty when either input is empty, the amount is not a number, or the text
    	// fails the filter. Callers treat empty as "no price".
    	String lsFullVerPrice = "";
    	
    	if (!TextUtils.isEmpty(isCurrency) && !TextUtils.isEmpty(isAmountMicro))
        {
        	try
        	{
	        	long lnFullAmount = Long.valueOf(isAmountMicro);
	        	// Google sends prices in micro-units, one million per currency unit. For example,
	        	// "1990000" splits into amount 1 and change 990000.
	        	long lnAmount = lnFullAmount / 1000000L,   //ID, longer part of price in currency
        			 lnChange = lnFullAmount % 1000000L;   //the smallest unit of currency, e.g. cents for USD
	        	
	        	Log.d(TAG, "Price: "+String.valueOf(lnAmount)+" change: "+String.valueOf(lnChange)+" curr: "+isCurrency);
	        	
	        	String lsPrice = String.valueOf(lnAmount);
	        	// With zero change no decimals are added, so 2000000 micros in USD becomes "USD
	        	// 2".
	        	if (lnChange > 0)
	        	{
	        		// Locale.US keeps the digits ASCII, so they pass the character filter below.
	        		// 990000 stays "990000", and 5000 becomes "005000".
	        		String lsChange = String.format(Locale.US, "%06d", lnChange);
	        		lsChange = lsChange.trim();
	        		
	        		int i;
	        		// Trailing zeros are stripped, but the loop stops at index 1, so at least two
	        		// decimals remain. "990000" gives "99", "500000" gives "50", and "005000"
	        		// gives "005".
	        		for (i=lsChange.length()-1; (lsChange.charAt(i) == '0') && (i > 1); i--);
	        		lsChange = lsChange.substring(0, i+1); //remove zeros from the end of string
	        		lsPrice = lsPrice + "." + lsChange;
	        	}
	        	// The code is upper-cased with the default locale. If that yields characters
	        	// outside A-Z, the filter below rejects the whole price.
	        	lsPrice = isCurrency.toUpperCase(Locale.getDefault()).trim() + " " + lsPrice.trim();
	        	
	        	Log.d(TAG, "Price2: "+lsPrice);
	        	
	        	//only accept the price if it contains just uppercase letters, numbers, space and dot
	        	//(e.g. a price with euro sign is rejected)
	        	if (TextUtils.equals(lsPrice, lsPrice.replaceAll("([^A-Z0-9. ])", "")))
	        	{
	        		Log.d(TAG, "Price3: "+lsPrice);
	        		lsFullVerPrice = lsPrice;
	        	}
	        	
        	} catch(NumberFormatException e)
        	{
        		Log.e(TAG, "Invalid price amount: " + isAmountMicro);
        	}
        }  
       
    	return lsFullVerPrice;
    }
    
    /**
     * 
     * @return price from Google in local currency, but as String.
     * This function should be called from non-main thread to avoid application freezes!
     */
	private String findItemPrice()
	{
		String lsFullVerPrice = "";
		
		//Set up the skuList to query  
	    ArrayList<String> grSkuList = new ArrayList<String>();
	    grSkuList.add("full_version");
	    Bundle grQuerySkus = new Bundle();
	    grQuerySkus.putStringArrayList("ITEM_ID_LIST", grSkuList);
	    
		IInAppBillingService lrBillingService = grBillingService; //the main thread sets null on disconnect
		if (lrBillingService == null)
			return lsFullVerPrice;
		try 
		{
			Bundle grSkuDetails = lrBillingService.getSkuDetails(3, getPackageName(), "inapp", grQuerySkus);
			int lnResponse = grSkuDetails.getInt("RESPONSE_CODE");
			
		    if (lnResponse == 0) 
		    {
		       ArrayList<String> lrResponseList = grSkuDetails.getStringArrayList("DETAILS_LIST");

		       JSONObject lrJO;
							       
		       for (String lsItem : lrResponseList) 
		       {
		    	   lrJO = new JSONObject(lsItem);
		    	   // If the item appears more than once, the last price wins. A missing productId
		    	   // jumps to the JSONException handler, which returns whatever was found so far.
		    	   if ( TextUtils.equals(lrJO.getString("productId"), "full_version"))
		    	   {
		    		   lsFullVerPrice = formatItemPrice(lrJO.optString("price_currency_code"), lrJO.optString("price_amount_micros"));
		    	   }
		       }
		       
		       return lsFullVerPrice;
		    }
		    else
		    	return lsFullVerPrice;
		    
		} catch (RemoteException e) 
		{
			e.printStackTrace();
			return lsFullVerPrice;
		} catch (JSONException e) 
		{
			e.printStackTrace();
			return lsFullVerPrice;
		}
	}
	
	/**
	 * Show or hide ad or record that full version is active.
	 * @param ibFullVersion True if full version is active.
	 */
	private void setFullVersion(boolean ibFullVersion)
	{
		Log.d(TAG, "setFullVersion "+String.valueOf(ibFullVersion));
		
		if (grGameView != null)
		   grGameView.gbFullVersion = ibFullVersion;		 
			
		// The ad view is created at most once and only for the free version. It is not loaded
		// here; loading starts in showAdView.
		if (!ibFullVersion && grAdView == null)
		{
		   createAdView();
		}
	}
	
	/**
	 * Every path that does not open the Play purchase dialog calls buyDialogClosed, so GameView
	 * always learns the attempt ended.
	 */
	public void buyFullVersion()
	{
		if (grBillingService != null)
		{
			Bundle lrBuyIntentBundle = null;
			try 
			{
				lrBuyIntentBundle = grBillingService.getBuyIntent(3, getPackageName(), 
						                                          "full_version", "inapp", 
						                                          cDEV_PAYLOAD);
			} catch (RemoteException e) 
			{
				e.printStackTrace();
				buyDialogClosed();  //was not able to start
			}
			
			// After a RemoteException the bundle stays null, so buyDialogClosed is not called a
			// second time.
			if (lrBuyIntentBundle != null)
			{
				int lnResponse = lrBuyIntentBundle.getInt("RESPONSE_CODE");
				if (lnResponse == 0)
				{
					//Start Google Play purchase dialog
					PendingIntent lrPendingIntent = lrBuyIntentBundle.getParcelable("BUY_INTENT");
					try 
					{
						startIntentSenderForResult(lrPendingIntent.getIntentSender(), 
		                                           REQCODE_BUYFULLVERSION, 
		                                           new Intent(), 
		                                           Integer.valueOf(0),
		                                           Integer.valueOf(0), 
		                                           Integer.valueOf(0));
					} catch (IntentSender.SendIntentException e) 
					{
						e.printStackTrace();
						buyDialogClosed();  //was not able to start
					}
				}
				else
				{
					buyDialogClosed();  //was not able to start
				}
			}
		}
		else
		{
			Toast.makeText(this, getResources().getString(R.string.billing_not_available), Toast.LENGTH_LONG).show();
			buyDialogClosed();  //was not able to start
		}
	}
	
	/**
	 * Called after trying to open Google Play dialog.
	 */
	private void buyDialogClosed()
	{
		if (grGameView != null)
		{
			boolean lbFullVersion = grGameView.gbFullVersion;
			
			if (lbFullVersion) 
			{
				hideAdView();
			}
			
			grGameView.buyDialogClosed(lbFullVersion);
		}
	}
	
	/**
	 * Creates the banner ad view. It is added to the layout when an ad has been loaded.
	 */
	public void createAdView()
	{
		//Creating advert
		grAdView = new AdView(this);
		addAdListener();
		grAdView.setAdSize(AdSize.BANNER);
		grAdView.setAdUnitId(AD_UNIT_ID_TOP);
		
	    //Set banner to the top right corner
	    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	    lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	    grAdView.setLayoutParams(lp);
	}
	
	/**
	 * Send new ad request to Google (and display ad when loaded into memory, see AdListener)
	 */
	private void loadAd()
	{
		Log.d(TAG, "ADVERT_loadAd, AdViewAddedToLayout: "+String.valueOf(gbAdViewAddedToLayout));
		
		// No new request is made once an ad is in the layout, so repeated showAdView calls do not
		// reload it.
		if (grAdView != null && !gbAdViewAddedToLayout)
		{
		    //Start loading advert
		    AdRequest lrAdRequest = new AdRequest.Builder()
		    		                      .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
		    		                      .addTestDevice("387CA4C6EEB507F56369E68E3D7EC639") //Nexus 4
		    		                      .addTestDevice("D28BA7801DACA8E69F4CD72BBCA7E079") //Samsung Galaxy S4
		    		                      .build();
		    
		    grAdView.loadAd(lrAdRequest);
		    
		    Log.d(TAG, "ADVERT_start loading ad");
		}
	}
	
	/**
	 * Called from Options window
	 */
	public void hideAdView()
	{
		if (grAdView!=null)
			if (grAdView.getVisibility() == View.VISIBLE)
				grAdView.setVisibility(View.GONE);
		
		// This runs even without an ad view, so grGameView must already be set.
		grGameView.AdjustHUDtoAdView();
	}
	
	/**
	 * Called from Options window
	 */
	public void showAdView()
	{
		if (grAdView != null && !grGameView.gbFullVersion)
		{
			if (grAdView.getVisibility() == View.GONE)
			   grAdView.setVisibility(View.VISIBLE);	    
			
			loadAd();
		}
		grGameView.AdjustHUDtoAdView();	    
	}
	
	/**
	 * 
	 * @return: x is width and y is height of AdView. Both are zero if AdView is not visible (Ad has not been loaded)
	 */
	public Point getAdViewSize()
	{
		Point lrResult = new Point(0,0);
		
		// The size is zero before the first ad is added to the layout, for the full version, and
		// while the ad view is hidden.
		if (gbAdViewAddedToLayout && grAdView != null && !grGameView.gbFullVersion && grAdView.getVisibility() != View.GONE)
		{
			lrResult.x = grAdView.getWidth();
			lrResult.y = grAdView.getHeight(); 
			
			//on freshly created AdView and if it is not yet containing any ads, height and width is zero and it is necessary to
			//get some default ad size (in case ad gets loaded later).
			if (lrResult.x == 0) 
			{
				if (grDefaultAdVewSize == null)
				{					
					//size unit: pixels. The same units pixels are used in AdView layout properties. 
					grDefaultAdVewSize = new Point();
												
					//Count pixels from AdSize.BANNER size in density-independent pixels:
					//BANNER		 - Mobile Banner Ad (320 x 50)
					Resources r = getResources();													
					// 320 x 50 dp is the BANNER size, which gives 640 x 100 pixels at density 2.0.
					// The result is computed once and cached.
					grDefaultAdVewSize.x = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 
							                                                    320f, //INDP
							                                                    r.getDisplayMetrics()));	
					grDefaultAdVewSize.y = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				            													50f,  //INDP
				            													r.getDisplayMetrics()));
				}
				
				lrResult.x = grDefaultAdVewSize.x;
				lrResult.y = grDefaultAdVewSize.y;
			}
		}
		
		return lrResult;
	}
	
	private void addAdListener()
	{
		grAdView.setAdListener(new AdListener() 
	    {
	        @Override
	        public void onAdLoaded() 
	        {
	            super.onAdLoaded();
	            
	            Log.d(TAG, "ADVERT_onAdLoaded");
	            
	            //Add ad view to layout when ad has been loaded
	            if (!gbAdViewAddedToLayout)
	            {
	               grLayout.addView(grAdView);
	               gbAdViewAddedToLayout = true;
	            }
	            
	            grGameView.AdjustHUDtoAdView();
	        }

	        @Override
	        public void onAdFailedToLoad(int errorCode) 
	        {
	            super.onAdFailedToLoad(errorCode);
	            Log.d(TAG, "ADVERT_onAdFailedToLoad");
	        }

	        public void onAdOpened() 
	        {
	            super.onAdOpened();
	            Log.d(TAG, "ADVERT_onAdOpened");
	        };
	        
	        @Override 
	        public void onAdClosed() 
	        {
	            super.onAdClosed();
	            Log.d(TAG, "ADVERT_onAdClosed");  
	        }

	        @Override public void onAdLeftApplication() 
	        {
	            super.onAdLeftApplication();
	            Log.d(TAG, "ADVERT_onAdClosed");  
	        }
	    });
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
    	// The purchase request is handled for any result code, so a cancelled purchase still
    	// reaches buyDialogClosed. Other requests are handled only on RESULT_OK.
    	if (resultCode == Activity.RESULT_OK || requestCode == REQCODE_BUYFULLVERSION) 
    	{
	       switch (requestCode) 
	       {
	           case REQCODE_BUYFULLVERSION: 
		                                   if (resultCode == Activity.RESULT_OK)
		                                   {
		                                	   //Might have to wait to receive updated downloable items from Google Play
		                                	   Toast.makeText(this, getResources().getString(R.string.purchase_successful), Toast.LENGTH_LONG).show();
		                                	   evaluatePurchases();
		                                   }          
		                                   
		                                   buyDialogClosed();
		                                   
		                                   break;
	           case REQCODE_PLEASERATE:
	        	                            // Five stars or more leads to the Play prompt, 1 to 4
	        	                            // stars to a message dialog, and 0 or a missing extra
	        	                            // to nothing.
	        	                            int lnStars = data.getIntExtra("rateStars", 0);
	        	                            if (lnStars >= 5)
	        	                            {
	        	                            	Intent lrIntent = new Intent(this, DialogPlayActivity.class);
	        	                            	startActivityForResult(lrIntent, REQCODE_GOOGLEPLAY );	
	        	                            }
	        	                            else if (lnStars > 0)
	        	                            {
	        	                            	Intent lrIntent = new Intent(this, DialogMessageActivity.class);
	        	                            	startActivity(lrIntent);
	        	                            }
	        	                            
	        	                            break;
	        	                            
	           case REQCODE_GOOGLEPLAY:
	           	                            grHandler.postDelayed(grShowGooglePlayAppDetail, 300);
	        	                            
	        	                            break;
	           
	           default:  
	        	         super.onActivityResult(requestCode, resultCode, data);
	       }
    	}
    	else
    	{
    		super.onActivityResult(requestCode, resultCode, data);
    	}
    }
	
	@Override
	public void onClick(View view) 
	{
	    Log.d(TAG, "unknown click "+view.getId());
	}
	
	@Override
	protected void onPause() 
	{
		Log.d(TAG, "onPause");

		super.onPause();
		
		// Game and ad are paused after the framework's onPause; onResume resumes them after the
		// framework's onResume.
		if ( grGameView != null )
		{
		   grGameView.pause();
		}
		
		if (grAdView != null)
		{
		   grAdView.pause();
		}

	}
	
	@Override
	protected void onResume() 
	{
		Log.d(TAG, "onResume");

		super.onResume();
		
		if ( grGameView != null )
		{
		   grGameView.resume();
		}
		
		if (grAdView != null)
		{
		   grAdView.resume();
		}
	}
	
	@Override
    public void onBackPressed() 
    {
		boolean lbResult = false;
		if (grGameView != null)
		{
			// GameView returns true when it handled Back; otherwise the default behaviour finishes
			// the activity.
			lbResult = grGameView.onBackPressed();
		}
		
		if (!lbResult)
			super.onBackPressed();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) 
	{
		Log.d(TAG, "onSaveInstanceState");
	    super.onSaveInstanceState(outState);
	    
	    // GameView appends its state to the same bundle, after the framework's own state.
	    if (grGameView != null)
	    	grGameView.customSaveState(outState);
	}
	
	@Override
	protected void onDestroy()
	{
		Log.d(TAG, "onDestroy");
		
		if (grAdView != null)
		   grAdView.destroy();
		
		// The connection exists only after rrStartGameView has run, so the activity unbinds only
		// in that case.
		if ( grBillingServiceConn != null )
		   unbindService(grBillingServiceConn);   
		
		super.onDestroy();
	}
	
	public void OpenURL(String isURL) 
	{
	    startActivity(new Intent(android.content.Intent.ACTION_VIEW, 
	                             Uri.parse(isURL)));		
	}
	
    public final static String cScoreFileName = "score.jpg";
	public void shareScoreBitmap(String isName, Bitmap irScoreBitmap)
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		irScoreBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);	
		
		// The image is always written under the same file name, replacing the previous score. A
		// write failure is only logged, and the share chooser still opens.
		File f = new File(getFilesDir()+File.separator+cScoreFileName);
		try 
		{
			f.createNewFile();
			FileOutputStream fo = new FileOutputStream(f);
			try 
			{
				fo.write(bytes.toByteArray());
			} finally
			{
				// Flushed and closed in finally, so the stream is released even if the write
				// fails.
				fo.flush();
				fo.close();
			}
			
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		
		
		Intent shareIntent = new Intent();
	    shareIntent.setAction(Intent.ACTION_SEND);
	    shareIntent.setType("image/jpeg");
	    
	    shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_desc));
	    
	    //Image is served by the app's content provider
	    shareIntent.putExtra(Intent.EXTRA_STREAM, 			    		                   			    		               
	    					 Uri.parse("content://com.solletia.ecotales.forest.imageprovider"+
	    					           File.separator+"img"+
	    					           File.separator+isName));
	    	    
	    //grant read permission for the shared image URI
	    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	    
	    startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_chooser_label)));
	}

	public void checkRateDelayed()
	{
		// The rate check runs one second later on the main thread.
		grHandler.postDelayed(rrCheckRateDialog, 1000);
	}
	
	
}
