/*
 * Hosts a cocos2d-x game in an Android activity and connects it to a banner ad, an intro video,
 * in-app billing and three analytics services. The public static methods are entry points that
 * either post a Message to the handler built in onCreate (ad, video, billing error dialog) or act
 * through the static mActivity reference. Billing objects are rebuilt in each onStart, the
 * purchase observer is unregistered on pause and registered again on resume, and purchase results
 * come back through PurchaseObserverClass, which unlocks content in native code and logs events.
 * Static flags make the pause work run once per pause, optionally without pausing the GL view.
 */
package com.dornero.tiltandmatch;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.ZenvaNia.api.ZenvaNia;
import com.ZenvaNia.api.TrackingConfig;
import com.ZenvaNia.api.TrackingFactory;
import com.dornero.tiltandmatch.BillingService.RequestPurchase;
import com.dornero.tiltandmatch.BillingService.RestoreTransactions;
import com.dornero.tiltandmatch.Consts.PurchaseState;
import com.dornero.tiltandmatch.Consts.ResponseCode;
import com.flurry.android.FlurryAgent;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.kontagent.Kontagent;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class ShockBlockAndroid extends Cocos2dxActivity {

	/**
	 * Values for Message.what; the handler created in onCreate switches on them to pick the UI
	 * action to run.
	 */
	public static final int SHOWAD = 5;
	public static final int HIDEAD = 6;
	public static final int CREATEMEDIA = 7;
    public static final int REMOVEMEDIA = 8;
	public static final int avaliableIap1 = 9;
	public static final int avaliableIap2 = 10;
	public static final int SHOWDIALOG = 11;
	
	/**
	 * Dialog id passed to showDialog and matched in onCreateDialog.
	 */
	private static final int DIALOG_BILLING_NOT_SUPPORTED = 1;
	
	/**
	 * Static so the static entry points can post to it; it exists only after onCreate, so showAD,
	 * hideAD, showVideo and showBillingError must not run before that.
	 */
	private static Handler handler;
	private static AdView _adView;
    private FrameLayout layout;
    private VideoView _videoView;
    private PurchaseObserverClass mPurchaseObserver;
    /**
     * Stays null until the setup in onStart succeeds, so every use checks it for null first.
     */
    public static ZenvaNia htTracking = null;
	private boolean billingSupported;
    /**
     * Set in onCreate and read by the static entry points, which call instance methods through it.
     */
    private static ShockBlockAndroid mActivity;
	private String mPayloadContents = null;
	private BillingService mBillingService;
	private Handler mBillingHandler;

	/**
	 * When true, onPauseFunctionality skips mGLView.onPause() but still pauses the native
	 * application; reset in onStart and onResume.
	 */
	private static boolean doNotCallNativeOnPause = false;
	/**
	 * Guards onPauseFunctionality so its teardown runs at most once until onStart or onResume
	 * clears it again.
	 */
	private static boolean onPauseAlreadyCalled = false;
    
	static {
		// Loaded once when the class initializes, before any native method declared below can be
		// called.
		System.loadLibrary("cocos2d");
		System.loadLibrary("cocosdenshion");
		System.loadLibrary("game_logic");
		System.loadLibrary("game");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
        // Must be set before any static entry point runs, since they all dereference it.
        mActivity = this;

        String packageName = getApplication().getPackageName();
        
		super.setPackageName(packageName);
        
		setContentView(R.layout.game_demo);
		
		mGLView = (Cocos2dxGLSurfaceView) findViewById(R.id.game_gl_surfaceview);
		mGLView.setTextField((EditText) findViewById(R.id.textField));
        
        // Full-screen overlay added on top of the game layout; it holds the banner and is added
        // back after the intro video closes.
        layout=new FrameLayout(this);
        addContentView(layout,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
        
        // Create the adView
        _adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
        // Pins the banner to the bottom centre of the overlay.
        _adView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        
        layout.addView(_adView);
        
        // Created on the thread that runs onCreate, so every message posted by the static methods
        // is handled on that thread, where views and dialogs may be touched.
        handler=new Handler(){
	            public void handleMessage(Message msg){
	                 switch(msg.what){     
		                   case SHOWAD:
		                	   // A fresh ad request is made each time the ad is shown, not only
		                	   // once.
		                	   _adView.loadAd(new AdRequest());
		                	   _adView.setVisibility(View.VISIBLE);
		                       break;
		                       
		                   case HIDEAD:
		                	   _adView.setVisibility(View.INVISIBLE);
		                       break;
		                       
		                   case CREATEMEDIA:
		                	   createMediaPlayer();
		                       break;
		                      
		                       case SHOWDIALOG:
		                    	   showDialog(DIALOG_BILLING_NOT_SUPPORTED);
		                    	   break;

		                       default:
		                           break;
		                 }
	             }
	       };
	}
    
    @Override
    protected void onStart() {
    	super.onStart();

    	// A new start clears any pause state left from an earlier stop.
    	doNotCallNativeOnPause = false;
    	onPauseAlreadyCalled = false;
    	
        // Create a handler for the purchaes observer
        mBillingHandler = new Handler();
        // Billing handler, observer and service are recreated on each start, so the observer
        // registered here is the one onPauseFunctionality unregisters later.
        mPurchaseObserver = new PurchaseObserverClass(mBillingHandler);

        // Create a core billing service instance
        mBillingService = new BillingService();
        mBillingService.setContext(this);
        
        // Check if the google applicatin billing in-app is supported
        try {
        	ResponseHandler.register(mPurchaseObserver);		
        } catch(Exception e) { }
        
        // Stays false if the check throws, which later makes purchaseItem show the billing error
        // instead of requesting a purchase, and keeps initializeOwnedItems from restoring.
        billingSupported = false;
        try {
			billingSupported = mBillingService.checkBillingSupported();
        } catch(Exception e) { }

        // Call Flurry start
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
        FlurryAgent.setLogEvents(true);
        
        // Register Kontagent
        Kontagent.startSession("YOUR_KONTAGENT_API_KEY", this, "production");
        
        try {
			Map<String, String> userInfo = new HashMap<String, String>();
			// Device and app details are sent once per session; any failure, such as a missing
			// package entry, is swallowed and the session goes on without them.
			userInfo.put("os", "Android" + android.os.Build.VERSION.RELEASE);
			userInfo.put("d", android.os.Build.MODEL);
			
			userInfo.put("v_maj", "Android" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
			Kontagent.userInformation(userInfo);
        } catch(Exception e) { }
        
        // Register ZenvaNia
        try {
            TrackingConfig config = new TrackingConfig();
            config.setApiKey("YOUR_ZENVANIA_API_KEY");
            config.setSecretKey("YOUR_ZENVANIA_SECRET_KEY");
            config.setSpace("Android");
            config.setLanguage(Locale.getDefault().toString());
            config.setVersion(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);

            // The secure ANDROID_ID is parsed as an unsigned base-16 number to form the tracking
            // id; if it is null or not hex the parse throws, the catch swallows it, and htTracking
            // keeps its previous value.
            htTracking = TrackingFactory.createFor(
        		Long.parseUnsignedLong(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID), 16), 
            	"127.0.0.1", config);
            
            htTracking.trackLogin();
        } catch(Exception e) { }

        
        // Register the already purchased in-apps
        initializeOwnedItems();
    }

	@Override
	protected void onStop() {
		super.onStop();
		
		// Call Flurry stop                 
        FlurryAgent.onEndSession(this);
		
		// Kontagent stop                 
		Kontagent.stopSession();
		
		// Honey Tracking logout
		if(htTracking != null) {
			// Pairs with trackLogin in onStart; skipped when tracking setup never succeeded.
			htTracking.trackLogout();
		}
	}
	
    /**
     * Runs the pause teardown without pausing the GL view: the flag is set first, then
     * onPauseFunctionality is looked up and invoked reflectively on mActivity; if the lookup or
     * call throws, the flag is cleared so a later pause behaves normally.
     */
    public static void callOnPauseFunctionality() {
    	
    	doNotCallNativeOnPause = true;
    	
    	try {
	        Method m = mActivity.getClass().getMethod(
	                "onPauseFunctionality");
	        
	        m.invoke(mActivity);
	        
    	} catch(Exception e) {
    		doNotCallNativeOnPause = false;
    	}
    }
    
	/**
	 * Both onPause and callOnPauseFunctionality reach this; whichever comes first does the work
	 * and the second only prints a message until onStart or onResume clears onPauseAlreadyCalled.
	 */
	public void onPauseFunctionality() {

		if(onPauseAlreadyCalled) {
			System.out.println("JAVA::but exited !!!");
		} else {
			onPauseAlreadyCalled = true;
			
			if (_videoView != null) {
                // Dismissing the video first restores the game layout, so mGLView below points at
                // the current surface view.
                removeMedia();
			}

			// Unregister for the purchase observer
	        try {
	        	ResponseHandler.unregister(mPurchaseObserver);
	        } catch (Exception e) { }
	        
	        // Unbind the core billing service instance
	        try {
		        mBillingService.unbind();
	        } catch (Exception e) { }
	        
	        // True only when reached through callOnPauseFunctionality; the native application is
	        // paused either way.
	        if(doNotCallNativeOnPause == false) {
	        	mGLView.onPause();
	        }
	        pauseApplication();
		}
	}
    
    @Override
    protected void onPause() {   
    	super.onPause();
            
        onPauseFunctionality();
    }
    
    @Override
    protected void onResume() {    
    	super.onResume();
    	
    	// Clearing both flags lets the next onPause run the full teardown, GL view included.
    	doNotCallNativeOnPause = false;
		onPauseAlreadyCalled = false;
    	
    	// The pause unregistered the purchase observer; without onStart() nothing else brings it back.
    	ResponseHandler.register(mPurchaseObserver);
    	
    	mGLView.onResume();
        resumeApplication();
    }
    
    /**
     * Restores earlier purchases only on the first run with billing support: newInstall defaults
     * to true and is set false in onRestoreTransactionsResponse after a successful restore, and
     * the restored items arrive through onPurchaseStateChange.
     */
    public void initializeOwnedItems() {
		if(billingSupported) {
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			boolean newInstall = prefs.getBoolean("newInstall", true);
	        
	        if(newInstall == true) {
				mBillingService.restoreTransactions();
	        }
		}
    }

    /**
     * Inner class so its callbacks can call the activity's getPreferences and the static unlock
     * methods; it is handed the billing handler from onStart.
     */
    public class PurchaseObserverClass extends PurchaseObserver {

    	public PurchaseObserverClass(Handler handler) {
    		super(ShockBlockAndroid.this, handler);
    	}
    	
    	@Override
		public void onBillingSupported(boolean supported) {
    		// The error dialog appears if billing is unsupported or the item data is unavailable.
    		if(supported == false || 
    	       BillingData.billingDataAvailable() == false) {
    			showBillingError();
            }
    	}
    	
    	@Override
    	public void onPurchaseStateChange(PurchaseState purchaseState, String itemId, int quantity, long purchaseTime, String developerPayload) {
    		// The item name logged below is the last dot-separated part of the id, so "a.b.pack"
    		// becomes "pack"; an id with no dots is used whole.
    		String[] splits = itemId.split("\\.");
    		String itemName = splits[splits.length-1];
    		
    		if(purchaseState == PurchaseState.PURCHASED) {
    			// Unlocking matches the full item id exactly; other ids are still logged below but
    			// unlock nothing.
    			if(itemId.equals(BillingData.LEVEL_PACK_1_ITEM)) {
    				avaliableiAP1Java();
    	    	} else if(itemId.equals(BillingData.LEVEL_PACK_2_ITEM)) {
    	    		avaliableiAP2Java();
	        	}

    			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        		// Read before it is set, so the first purchase on this install still sees false
        		// and gets the firstPurchase tag in all three services.
        		boolean hasPurchased = prefs.getBoolean("hasPurchased", false);
        		
        		// Remember that a purchase was made so later ones are not counted as the first
        		if(hasPurchased == false) {
        			SharedPreferences.Editor editor = prefs.edit();
	        		editor.putBoolean("hasPurchased", true);
	        		editor.commit();
        		}

        		Map<String, String> userInfo = new HashMap<String, String>();
        		userInfo.put("id", itemName);
        		if(hasPurchased == false) {
	        		userInfo.put("firstPurchase", "1");	        			
        		}
        		
        		// Flurry event
     			FlurryAgent.logEvent("iAPComplete", userInfo);
     			
     			
        		Map<String, String> userInfoKontagent = new HashMap<String, String>();
        		userInfoKontagent.put("v", "99");
        		userInfoKontagent.put("st1", "iAPComplete");
        		userInfoKontagent.put("st2", "levelPack");
        		if(hasPurchased == false) {
        			userInfoKontagent.put("st3", "firstPurchase");
        		}
        		// Register Kontagent
        		Kontagent.customEvent(itemName, userInfoKontagent);

        		// Kontagent revenue track
        		Kontagent.revenueTracking(99, null);
        		
        		// ZenvaNia
    			if(htTracking != null) {
    				htTracking.trackFeatureUsage(
    					"iAPComplete", itemName, hasPurchased == false? "firstPurchase" : "", 1);
    			}
        	} else if(purchaseState == PurchaseState.CANCELED) {
        		Map<String, String> userInfo = new HashMap<String, String>();
        		userInfo.put("id", itemName);

        		// Flurry event
     			FlurryAgent.logEvent("iAPCanceled", userInfo);

        		Map<String, String> userInfoKontagent = new HashMap<String, String>();
        		userInfoKontagent.put("st1", "iAPCanceled");
        		userInfoKontagent.put("st2", "levelPack");
        		
        		// Kontagent event
        		Kontagent.customEvent(itemName, userInfoKontagent);
        		
        		// ZenvaNia
    			if(htTracking != null) {
    				htTracking.trackFeatureUsage(
    					"iAPCanceled", itemName, "", 1);
    			}
        	}
    	}

    	@Override
		public void onRequestPurchaseResponse(RequestPurchase request, ResponseCode responseCode) {
    		// Uses the same last-segment naming as onPurchaseStateChange; RESULT_OK sends nothing
    		// here, since a success is reported through the purchase state change instead.
    		String[] splits = request.mProductId.split("\\.");
    		String itemName = splits[splits.length-1];
    		
			if(responseCode != ResponseCode.RESULT_OK) {
				if(responseCode == ResponseCode.RESULT_USER_CANCELED) {
					Map<String, String> userInfo = new HashMap<String, String>();
					userInfo.put("id", itemName);
					
					// Flurry Event
         			FlurryAgent.logEvent("iAPCanceled", userInfo);

					Map<String, String> userInfoKontagent = new HashMap<String, String>();
					userInfoKontagent.put("st1", "iAPCanceled");
					userInfoKontagent.put("st2", "levelPack");

					// Kontagent event
					Kontagent.customEvent(itemName, userInfoKontagent);
					
					// ZenvaNia
	    			if(htTracking != null) {
	    				htTracking.trackFeatureUsage(
	    					"iAPCanceled", itemName, "", 1);
	    			}
	        	} else {
					Map<String, String> userInfo = new HashMap<String, String>();
					userInfo.put("id", itemName);
					
					// Flurry Event
         			FlurryAgent.logEvent("iAPFailed", userInfo);

					Map<String, String> userInfoKontagent = new HashMap<String, String>();
					userInfoKontagent.put("st1", "iAPFailed");

					// Kontagent event
					Kontagent.customEvent(itemName, userInfoKontagent);

					// ZenvaNia
	    			if(htTracking != null) {
	    				htTracking.trackFeatureUsage(
	    					"iAPFailed", itemName, "", 1);
	    			}
				}
			}
    	}

		@Override
		public void onRestoreTransactionsResponse(
				RestoreTransactions request, ResponseCode responseCode) {		
    		// Only a successful restore clears newInstall; a failed one leaves it set, so the next
    		// onStart tries again.
    		if(responseCode == ResponseCode.RESULT_OK) {
    			
    			// Update preferences
    			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
    			if(prefs != null) {
    				SharedPreferences.Editor editor = prefs.edit();
    				if(editor != null) {
    					editor.putBoolean("newInstall", false);
    					editor.commit();
    				}
    			}
    		}
		}
    }
    
    
    /**
     * Replaced by removeMedia, which inflates the layout again, so code must read this field when
     * used and not keep an earlier reference.
     */
    private Cocos2dxGLSurfaceView mGLView;
    
    /**
     * Implemented in the native libraries loaded in the static block; paired with
     * resumeApplication from onResume.
     */
    private static native void  pauseApplication();

    private static native void  resumeApplication();

    /**
     * Tell the native game that level pack 1 or 2 is now owned; reached through the static *Java
     * wrappers below.
     */
    private static native void  avaliableiAP1();

    private static native void  avaliableiAP2();

    /*********************************************/
    /*    inApp billing Android                  */
    /*********************************************/
    
    public boolean purchaseItem(String Item) {
    	// Returns true when a purchase request was attempted, even if requestPurchase returned
    	// false (that case only shows the error dialog); false when the id has no parts or billing
    	// is unavailable.
    	boolean found = false;
    	
    	String[] splits = Item.split("\\.");
    	
		// Only an id made entirely of dots splits into zero parts, since split drops trailing
		// empty strings; an empty id gives one empty part.
		if(splits.length == 0) {
			found = false;
		} else {
		
			String itemName = splits[splits.length-1];
	        	
	        // Flurry event
	        Map<String, String> userInfo = new HashMap<String, String>();
	        userInfo.put("id", itemName);
	        // The begin event is logged before the billing check, so every call that gets past the
	        // split logs it.
	        FlurryAgent.logEvent("iAPBegin", userInfo);
			
			// Kontagent event
	        Map<String, String> userInfoKontagent = new HashMap<String, String>();
	        userInfoKontagent.put("st1", "iAPBegin");
	        Kontagent.customEvent(itemName, userInfoKontagent);
	                	
			// ZenvaNia
			if(htTracking != null) {
				htTracking.trackFeatureUsage(
					"iAPBegin", itemName, "", 1);
			}
			
			if(billingSupported && BillingData.billingDataAvailable()) {
				boolean result = false;

	            // No developer payload is sent with the request.
	            mPayloadContents = null;

	            // Request the purchase using the core billing service
	            try {
		            result = mBillingService.requestPurchase(Item, mPayloadContents);	            	
	            } catch (Exception e) { }

	            // Failed
	            if (!result) { 
	            	showBillingError();
	            }
				
				// Purchase request made
	        	found = true;
			} else {
				showBillingError();
	    	}
			
			// Else the purchase could not initiate the request
	        if (found == false) {
				
	        	// Flurry event
	            Map<String, String> userInfo1 = new HashMap<String, String>();
	            userInfo1.put("id", itemName);
	            FlurryAgent.logEvent("iAPFailed", userInfo1);
				
	            // Kontagent event
	            Map<String, String> userInfoKontagent1 = new HashMap<String, String>();
	            userInfoKontagent1.put("st1", "iAPFailed");
	            Kontagent.customEvent(itemName, userInfoKontagent1);
		                	
				// ZenvaNia
				if(htTracking != null) {
					htTracking.trackFeatureUsage(
						"iAPFailed", itemName, "", 1);
				}
			}
		}
        
        return found;
    }
    
    /*********************************************/
    /*    AD java                                */
    /*********************************************/
    
    public static void showAD(){
    	
        // Posting through the handler lets this run from any thread; the ad is loaded and shown
        // when the message is handled.
        Message mymsg=new Message();
        mymsg.what=SHOWAD;
        handler.sendMessage(mymsg);
    }
    
    public static void hideAD(){
        Message mymsg=new Message();
        mymsg.what=HIDEAD;
        handler.sendMessage(mymsg);
    }
    
    /*********************************************/
    /*    VIDEO java                             */
    /*********************************************/
    
    public static void showVideo(){
        Message mymsg=new Message();
        mymsg.what=CREATEMEDIA;
        handler.sendMessage(mymsg);
    }
    
    /**
     * Builds the intro video view once; while one is showing, further calls do nothing until
     * removeMedia clears _videoView.
     */
    public void createMediaPlayer() {
	    if (_videoView == null) {
	        _videoView = new VideoView(mGLView.getContext());
	        
	        
	        // Calculate the X/Y offset
	        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
		        // setX and setY exist only from Honeycomb on, so older devices show the video
		        // without an offset.
		        float scaleX = 0;
		        float scaleY = 0;
		        float offsetX = 0;
		        float offsetY = 0;
		        
		        if(mGLView.mRenderer.isUsingRetinaDisplay()) {
		        	
		        }
		        float screenXSize = 320;
		        
		        if(mGLView.mRenderer.isUsingRetinaDisplay()) {
		        	
		        }
		        float screenYSize = 480;
		        
		        // Calculate the scaling to the full screen
		        if(screenXSize != 0) {
		        	// Each scale is the size of the other axis when a 320x480 frame fills this
		        	// axis; for a 720x1280 view scaleX = 720/320*480 = 1080 and scaleY =
		        	// 1280/480*320 ≈ 853.
		        	scaleX = (mGLView.getWidth() / screenXSize) *  screenYSize;
		        }
		        if(screenYSize != 0) {
		        	scaleY = (mGLView.getHeight() / screenYSize) * screenXSize;
		        }
		        
		        // Lets fit in the scale from the perspective of scaleY
		        if(scaleY < mGLView.getWidth()) {
		        	// Height-limited fit with side bars: an 800x480 view gives scaleY =
		        	// 480/480*320 = 320 < 800, so offsetX = (800-320)/2 = 240.
		        	offsetX = ((mGLView.getWidth() - scaleY) / 2);
		        } else {
		        	// Lets fit in the scale from the perspective of scaleX           
		        	if(scaleX < mGLView.getHeight()) {
		        		// Width-limited fit with top and bottom bars: for 720x1280, scaleY ≈ 853
		        		// is not below 720, scaleX = 1080 < 1280, so offsetY = (1280-1080)/2 =
		        		// 100.
		        		offsetY = ((mGLView.getHeight() - scaleX) / 2);
		        	} else {
		        		// Leaves the scale and offset params as there is a match without the
		        		// need to attach bars onto the ends / top and bottom
		        	}
		        }
		        
		        _videoView.setX(offsetX);
		        _videoView.setY(offsetY);
	        }

	        
	    	// Any touch dismisses the video and returns to the game.
	    	_videoView.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					removeMedia();
					return true;
				}
			});

	        // Any key event also dismisses it; returning true consumes the event.
	        _videoView.setOnKeyListener(new OnKeyListener() {
  			
  			@Override
  			public boolean onKey(View v, int keyCode, KeyEvent event) {
  				removeMedia();
  				return true;
  			}
  			});

			_videoView.setOnErrorListener(new OnErrorListener() {
				
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					System.out.println("MediaPlayer error: " + mp + " " + what + " " + extra + " " + mp.getVideoWidth());
					removeMedia();
					
					// Returning false makes MediaPlayer also call the completion listener. That
					// listener then finds _videoView null, throws, and calls removeMedia() again,
					// which its null check makes a no-op.
					return false;
				}
			});
	        
	        
	        /* ToDo:
	         * Store the older activity layout
	         * After sucessful song completion/end of media clip then set the layout back to this previous state
	         * 
	         */
			_videoView.setOnCompletionListener(new OnCompletionListener() {
				// Starts playback again if it has stopped, so the clip keeps playing until the
				// user dismisses it; any exception here closes the video.
				public void onCompletion(MediaPlayer mediaPlayer) {
					try {
						if(_videoView.isPlaying() == false) {
							_videoView.start();
						}
					} catch(Exception e) {
						removeMedia();
					}
				}});

			_videoView.setOnPreparedListener(new OnPreparedListener() {
				public void onPrepared(MediaPlayer mediaPlayer) {
					try {
						if(_videoView.isPlaying() == false) {
							// Looping is set once the player is ready, alongside the first start.
							mediaPlayer.setLooping(true);
							_videoView.start();
						}
					} catch(Exception e) {
						removeMedia();
					}
				}});
			
	        mGLView.mRenderer.isUsingRetinaDisplay();
	        // The clip is the raw intro resource, addressed by its resource id through an
	        // android.resource URI.
	        _videoView.setVideoURI(Uri.parse("android.resource://com.dornero.tiltandmatch/" + R.raw.intro));
		    // A null controller means no playback controls are shown over the clip.
		    _videoView.setMediaController(null);
		    _videoView.setVisibility(View.VISIBLE);
		    // Replaces the whole content view, hiding the game and the ad overlay; removeMedia()
		    // inflates game_demo again and lays the overlay back over it.
		    setContentView(_videoView);
	    }
	}
	
	/**
	 * Safe to call more than once: the view swap runs only while a video exists, and the field is
	 * cleared afterwards in every case.
	 */
	public void removeMedia() {
		if (_videoView != null) {
			_videoView.setVisibility(View.INVISIBLE);
			_videoView.stopPlayback();
		    setContentView(R.layout.game_demo);
		    // The layout was inflated again, so the surface view and text field must be looked up
		    // and wired anew.
		    mGLView = (Cocos2dxGLSurfaceView) findViewById(R.id.game_gl_surfaceview);
		    mGLView.setTextField((EditText) findViewById(R.id.textField));
		    // Puts the ad overlay back above the game, as onCreate did.
		    addContentView(layout,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
		}
		_videoView = null;
	}
	
	/*********************************************/
    /*    iAPs avaliable                         */
    /*********************************************/
	   
    public static void beginiAP1(){
        // Static entry point for level pack 1; needs mActivity set by onCreate.
        mActivity.purchaseItem(BillingData.LEVEL_PACK_1_ITEM);
    }
    
    public static void beginiAP2(){
    	mActivity.purchaseItem(BillingData.LEVEL_PACK_2_ITEM);
    }
    
    /**
     * Static wrappers that call the private native unlock methods from PurchaseObserverClass.
     */
    public static void avaliableiAP1Java(){
        avaliableiAP1();
    }
    
    public static void avaliableiAP2Java(){
        avaliableiAP2();
    }
    
    /*********************************************/
    /*    misc                                   */
    /*********************************************/

    public static int getDeviceRotationJava() {
    	
    	// Returned when no application context is available; otherwise the result is the display's
    	// rotation constant from getRotation.
    	int deviceDisplayMode = -1;
    	
    	// Get the orientation mode from the context
    	Context context = mActivity.getApplicationContext();
    	if(context != null) {
    		WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
    		Display display = windowManager.getDefaultDisplay();
	    	deviceDisplayMode = display.getRotation();
    	}
    	
    	return deviceDisplayMode;
    }

    public static void trackLevelOpen(int level) {
    	// The level number is sent as a string: as the "level" parameter to Flurry, as the
    	// Kontagent event name and as the ZenvaNia feature name.
    	String levelStr = "" + level;
        // Flurry event
        Map<String, String> userInfo = new HashMap<String, String>();
        userInfo.put("level", levelStr);
        FlurryAgent.logEvent("LevelOpen", userInfo);
		
		// Kontagent event
        Map<String, String> userInfoKontagent = new HashMap<String, String>();
        userInfoKontagent.put("st1", "LevelOpen");
        Kontagent.customEvent(levelStr, userInfoKontagent);
                	
		// ZenvaNia
		if(htTracking != null) {
			htTracking.trackFeatureUsage(
				"LevelOpen", levelStr, "", 1);
		}
    }
    
    /**
     * Each result goes out as one Flurry event carrying all three values, three Kontagent events
     * with one value each under "l", and three ZenvaNia calls; level 3 won gives the Flurry event
     * "Level_3_Won", and the score argument is reported under the time labels.
     */
    public static void trackGameplay(boolean won, int level, int score, int stars, int moves) {
    	String scoreStr = "" + score;
    	String starsStr = "" + stars;
    	String movesStr = "" + moves;
		
        // Flurry event
        Map<String, String> userInfo = new HashMap<String, String>();
        userInfo.put("time", scoreStr);
        userInfo.put("stars", starsStr);
        userInfo.put("moves", movesStr);
        FlurryAgent.logEvent("Level_" + level +"_"+ (won ? "Won" : "Lost"), userInfo);
		
		// Kontagent event
        String levelStr = "Level_" + level;
        Map<String, String> userInfoKontagent = new HashMap<String, String>();
        userInfoKontagent.put("st1", "Gameplay");
        userInfoKontagent.put("st2", won ? "Won" : "Lost");
        userInfoKontagent.put("st3", "Time");
        userInfoKontagent.put("l", scoreStr);
        Kontagent.customEvent(levelStr, userInfoKontagent);
        
        levelStr = "Level_" + level;
        Map<String, String> userInfoKontagent2 = new HashMap<String, String>();
        userInfoKontagent2.put("st1", "Gameplay");
        userInfoKontagent2.put("st2", won ? "Won" : "Lost");
        userInfoKontagent2.put("st3", "Stars");
        userInfoKontagent2.put("l", starsStr);
        Kontagent.customEvent(levelStr, userInfoKontagent2);
        
        levelStr = "Level_" + level;
        Map<String, String> userInfoKontagent3 = new HashMap<String, String>();
        userInfoKontagent3.put("st1", "Gameplay");
        userInfoKontagent3.put("st2", won ? "Won" : "Lost");
        userInfoKontagent3.put("st3", "Moves");
        userInfoKontagent3.put("l", movesStr);
        Kontagent.customEvent(levelStr, userInfoKontagent3);
                	
		// ZenvaNia
		if(htTracking != null) {
			// For a win this gives the feature type "Gameplay.Won" with names such as
			// "Level_3.Stars".
			String featureType = "Gameplay." + (won ? "Won" : "Lost");
			levelStr = "Level_" + level;
			
			htTracking.trackFeatureUsage(
				featureType, levelStr + ".Stars", starsStr, 1);
			htTracking.trackFeatureUsage(
				featureType, levelStr + ".Time", scoreStr, 1);
			htTracking.trackFeatureUsage(
				featureType, levelStr + ".Moves", movesStr, 1);
		}
    }

    /**
     * Static so billing callbacks can call it; the dialog is shown when the handler on the main
     * thread processes the message.
     */
    public static void showBillingError() {
        Message mymsg=new Message();
        mymsg.what=SHOWDIALOG;
        handler.sendMessage(mymsg);
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch(id) {
            // Built the first time this id is shown; the activity reuses the managed dialog for
            // later showDialog calls.
            case DIALOG_BILLING_NOT_SUPPORTED: {
              AlertDialog.Builder adb = new AlertDialog.Builder(this);
              adb.setTitle("Billing Error");
              adb.setMessage(R.string.billing_error);
              adb.setNeutralButton(R.string.billing_error_ok_button, new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface dialog, int which) {
                   // Nothing to do, the dialog just closes
                 }
              });
              dialog = adb.create();
              break;
            }
            default:
             // Ids other than the billing dialog fall through to the default Activity handling.
             dialog = super.onCreateDialog(id);
       }
       return dialog;
    }
}
