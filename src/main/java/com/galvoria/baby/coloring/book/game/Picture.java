/*
 * Runs a coloring screen: a picture from MyDataHolder is copied into a mutable bitmap and shown
 * full screen, and touches change it with a brush, a flood-fill bucket or an eraser. onTouchEvent
 * maps each touch from screen pixels to bitmap pixels and then acts on the active tool. Bucket
 * fills run in an AsyncTask, and the shared theTaskIsOn flag blocks other drawing until the fill
 * ends. A slide-up tool panel holds the buttons and a color palette; while it is up, touches in
 * the lower half pick a color. Tool flags and color are read from MyDataHolder at start and
 * written back when the screen is left.
 */
package com.galvoria.baby.coloring.book.game;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.File;
import java.util.Random;

public class Picture extends Activity implements View.OnClickListener {
	
	private static final String AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
	
	/**
	 * Button fields are bound in initialize() and clicks reach onClick; they are clickable only
	 * while the tool panel is raised.
	 */
	Button silgiBtn;
	Button fircaBtn;
	Button kovaBtn;
	Button saveBtn;
	Button shareBtn;
	Button magicBtn;
	Button slidingBtnUp;
	Button slidingBtnDown;
	
	private PictureManager myPictureManager;
	
	int screenWidth;
	int screenHeight;
	private int imageID;
	
	ImageView imageColorBox;
	ImageView myImageView;

	Point p;
	Bitmap myColors; 
	int myColorW;
	int myColorH;
	
	Paint paint;
	Canvas canvas;
	Bitmap colorbox;
	Bitmap colorPicker;
	/**
	 * Second bitmap at the picture's original size, made before any drawing, and passed to the
	 * eraser along with the working bitmap.
	 */
	Bitmap myYedekBitmap;
	LinearLayout myTools;
	LinearLayout ustBack;
	/**
	 * Working bitmap that the canvas draws on and that save and share write out.
	 */
	private static Bitmap myBitmap;
	
	int orgWidth;
	int orgHeight;
	int paletteWidth;
	int paletteHeight;
	AdRequest adRequest;
	
	/**
	 * True while the tool panel is raised; brush and eraser then do nothing and lower-half touches
	 * pick palette colors.
	 */
	boolean isSlidingUp = false;
	/**
	 * Colors that magic mode picks from at random on every touch event.
	 */
	int[] randomColors = { -1302059, -4123582, -7729284, -7988490, -16772376, -16735504, -16724756, -13504256, -15301374, -1970688, -1877503 };

	boolean isBrush = false;
	boolean isBucket = true;
	boolean isEraser = false;
	boolean isMagic = true;
	int myColor = -3270500;
	float brushSize = 20;
	/**
	 * Set by FloodFill's constructor and cleared in onPostExecute; while true, brush, eraser and
	 * new bucket fills are skipped.
	 */
	boolean theTaskIsOn = false;
	private String folderName = "ColoringGame"; 
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// Window features must be requested before setContentView, so this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picture);
		
		
		// Must run before the palette decode below, because it sets screenWidth and screenHeight
		// used as the decode size.
		initialize();
		myBitmap = MyDataHolder.getInstance().getImage();

		// colorbox keeps the decoded palette unchanged; getColor copies it on each pick so picker
		// markers never build up.
		myColors = colorbox = PictureManager.decodeSampledBitmapFromResource(this.getResources(), R.drawable.color_picker, screenWidth, screenHeight);
		colorPicker = BitmapFactory.decodeResource(this.getResources(),R.drawable.picker);
		
		paletteWidth = colorbox.getWidth();
		paletteHeight = colorbox.getHeight(); 
		
		orgWidth = myBitmap.getWidth();
		orgHeight = myBitmap.getHeight(); 

		myColors = myColors.copy(Bitmap.Config.ARGB_8888, true); 

		// Copied as mutable ARGB_8888, because a Canvas can only draw into a mutable bitmap.
		myBitmap = myBitmap.copy(Bitmap.Config.ARGB_8888, true);
		myYedekBitmap = Bitmap.createScaledBitmap(myBitmap, orgWidth,orgHeight, true);
		
		canvas = new Canvas(myBitmap);
		
		myColorW = myColors.getWidth();
		myColorH = myColors.getHeight();
		
		// render
		myImageView.setImageBitmap(myBitmap);
		imageColorBox.setImageBitmap(myColors);
		
		 
	}
	 
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// A new Point on each event, since a running FloodFill keeps the previous one and must not
		// see it change.
		p = new Point(); 		
		
		if (isMagic) {
			Random randomNumber = new Random();
			int randomNo = randomNumber.nextInt(randomColors.length);
			myColor = randomColors[randomNo];
			paint.setColor(myColor);
			// setColor replaces the alpha with the color's own, so the alpha is set again
			// afterwards.
			paint.setAlpha(75);
		}
		
		ResetPoint(event);
		
		if (isBrush && !isSlidingUp && !theTaskIsOn) {
			canvas.drawCircle(p.x, p.y, brushSize, paint);
			myImageView.setImageBitmap(myBitmap);
		}
		if (isEraser && !isSlidingUp && !theTaskIsOn) {
			myImageView.setImageBitmap(myPictureManager.Eraser(myBitmap, myYedekBitmap, p, screenWidth / 30));
		}
		
		// Palette picks only count in the lower half of the screen; getPixel throws
		// IllegalArgumentException for points outside the palette, and those touches are ignored.
		if (isSlidingUp && (int) event.getY()>screenHeight/2) {
			try {
				getColor((int) event.getX(), (int) event.getY());
			} catch (NullPointerException e) {
			} catch (IllegalArgumentException e) {
		}
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Only on ACTION_DOWN, so one press starts at most one fill, whatever moves follow.
			if (!isSlidingUp && isBucket && !theTaskIsOn) bucketColor();

			break;
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_UP:
			// Returns the paint to the alpha of 50 set in initialize() once the finger lifts.
			paint.setAlpha(50);
			break;
		}

		return super.onTouchEvent(event);
	}

	private void ResetPoint(MotionEvent event) {
		// Integer scaling from screen to bitmap, e.g. x 540, bitmap width 600, screenWidth 1080
		// gives 540*600/1080 = 300.
		p.x = (int) event.getX() * myBitmap.getWidth() / screenWidth;
		p.y = (int) event.getY() * myBitmap.getHeight() / screenHeight;

		// Clamps the upper edge only, so a touch at x equal to screenWidth maps to the last column
		// and not one past it.
		if (p.x >= myBitmap.getWidth())
			p.x = myBitmap.getWidth() - 1;
		if (p.y >= myBitmap.getHeight())
			p.y = myBitmap.getHeight() - 1;
	}

	private void bucketColor() {
		int myPix = myBitmap.getPixel(p.x, p.y);

		// Skips the fill when the touched pixel already has the current color, since nothing would
		// change.
		if (myPix != myColor) {
			try {
				new FloodFill(myBitmap, p, myPix, myColor).execute();
				} catch (Exception e) {
			}
		}
	}
 
	/**
	 * Fills the working bitmap off the UI thread and shows the result when done.
	 */
	class FloodFill extends AsyncTask<Void, Integer, Void> {
		Bitmap bmp;
		Point pt;
		int replacementColor, targetColor; 
 
		/**
		 * Sets theTaskIsOn at construction, so the block starts before execute() is even called.
		 */
		public FloodFill(Bitmap bitmap, Point point, int originalColor, int newColor) {
			bmp = bitmap;
			pt = point;
			replacementColor = newColor;
			targetColor = originalColor;
			theTaskIsOn = true;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		@Override
		protected Void doInBackground(Void... params) {
			// Changes bmp, the working bitmap itself, from the background thread.
			myPictureManager.floodFill(bmp, pt, targetColor, replacementColor);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) { 
				// Runs on the UI thread, so the view is refreshed and the flag cleared there.
				myImageView.setImageBitmap(myBitmap);
				theTaskIsOn = false;
		}

	}
	
	 

	private void getColor(int x, int y) {
		int[] viewCoords = new int[2];
		imageColorBox.getLocationOnScreen(viewCoords);
		// Turns screen coordinates into coordinates inside the palette view.
		int imageCoorX = x - viewCoords[0];
		int imageCoorY = y - viewCoords[1];
		// Takes the palette as running from its top to the bottom of the screen.
		int imageHeightOnScreen = screenHeight - viewCoords[1]; 
		 
		
		// Picking a palette color turns magic mode off, so the chosen color stays in use.
		if (isMagic) {
			magicBtn.setBackgroundResource(R.drawable.magic_n);
			isMagic = false;
		}  
		
		
		Bitmap renkler_temp = Bitmap.createBitmap(colorbox).copy(Bitmap.Config.ARGB_8888, true);
		// Scales the touch into the palette, e.g. paletteWidth 800, screenWidth 1080, touch x 540
		// gives pixel 400.
		myColor = renkler_temp.getPixel(paletteWidth*imageCoorX / screenWidth, paletteHeight*imageCoorY / imageHeightOnScreen);
		paint.setColor(myColor);
		
		Canvas c = new Canvas(renkler_temp);
		// Draws the picker marker on the fresh copy, shifted 20 pixels up and left from the chosen
		// pixel.
		c.drawBitmap(colorPicker, paletteWidth*imageCoorX / screenWidth - 20, paletteHeight*imageCoorY / imageHeightOnScreen - 20, null);
			 		 
		// The top bar's background shows the chosen color.
		ustBack.setBackgroundColor(myColor);
		imageColorBox.setImageBitmap(renkler_temp); 
	}

	private void initialize() {
		
		ustBack = findViewById(R.id.ll_ust);
		
		myTools = findViewById(R.id.tools);
		
		fircaBtn = findViewById(R.id.btn_firca);
		kovaBtn = findViewById(R.id.btn_kova);
		magicBtn = findViewById(R.id.btn_magic);
		shareBtn = findViewById(R.id.btn_share);
		saveBtn = findViewById(R.id.btn_save); 
		silgiBtn = findViewById(R.id.btn_silgi);
		
		slidingBtnUp = findViewById(R.id.btnSlidingUp);
		slidingBtnDown = findViewById(R.id.btnSlidingDown);
 
		magicBtn.setOnClickListener(this);
		shareBtn.setOnClickListener(this);
		saveBtn.setOnClickListener(this);
		silgiBtn.setOnClickListener(this); 
		fircaBtn.setOnClickListener(this);
		kovaBtn.setOnClickListener(this);
		
		slidingBtnUp.setOnClickListener(this);
		slidingBtnDown.setOnClickListener(this);
		
		 
		imageColorBox = findViewById(R.id.iv_colors);
		myImageView = findViewById(R.id.imageView);

		
		DisplayMetrics display = this.getResources().getDisplayMetrics();

		screenWidth = display.widthPixels;
		screenHeight = display.heightPixels; 
		
		myPictureManager = new PictureManager();
		
    	
		Animation anim = AnimationUtils.loadAnimation(this,  R.anim.move_down_slow);
		myTools.startAnimation(anim);
		
		// The panel starts lowered, so only the slide-up button accepts clicks.
		setClicable(false);
		
		// Restores the tool state saved by onBackPressed on an earlier visit.
		isBrush = MyDataHolder.getInstance().getIsBrush();
		isBucket = MyDataHolder.getInstance().getIsBucket();
		isEraser = MyDataHolder.getInstance().getIsEraser();
		isMagic = MyDataHolder.getInstance().getIsMagic();
		myColor = MyDataHolder.getInstance().getMyColor(); 
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(myColor);
		paint.setAlpha(50);
		// Clears every tool highlight first, then marks each tool whose flag is set.
		CleanButtonBack();
		if (isEraser) {
			silgiBtn.setBackgroundResource(R.drawable.silgi_d);
		} 
		if (isBrush) {
			fircaBtn.setBackgroundResource(R.drawable.firca_d);
		} 
		if (isBucket) {
			kovaBtn.setBackgroundResource(R.drawable.kova_d);
		}
	
		
		int status = GooglePlayServicesUtil
			    .isGooglePlayServicesAvailable(getApplicationContext());
		
		// show google play services admob if it's available
		if(status==ConnectionResult.SUCCESS){
		// Ads are set up only when Play Services is available; otherwise adView stays null.
		if (adView == null) {
			adView = new AdView(this);
			adView.setAdSize(AdSize.SMART_BANNER);
			adView.setAdUnitId(AD_UNIT_ID);

			LinearLayout layout = findViewById(R.id.bannerLayout);
			layout.addView(adView);

			 adRequest = new AdRequest.Builder()
					.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
					.addTestDevice("INSERT_YOUR_HASHED_DEVICE_ID_HERE")
					.build();

			adView.loadAd(adRequest);
		}
		}
	}
	

	private void setToolsDown() {
		Animation anim = AnimationUtils.loadAnimation(this,  R.anim.move_down);
		myTools.startAnimation(anim);	
		isSlidingUp = false;
		setClicable(false);
	
	}

	private void setToolsUp() {
		Animation anim = AnimationUtils.loadAnimation(this,  R.anim.move_up);
			myTools.startAnimation(anim);
			isSlidingUp = true;
			setClicable(true);		
	}
	
	/**
	 * The tool buttons and the slide-down button follow the flag, and the slide-up button gets the
	 * opposite, so exactly one of the two slide buttons is clickable.
	 */
	private void setClicable(boolean isClicable)
	{
		magicBtn.setClickable(isClicable);
		shareBtn.setClickable(isClicable);
		saveBtn.setClickable(isClicable); 
		silgiBtn.setClickable(isClicable); 
		fircaBtn.setClickable(isClicable);
		kovaBtn.setClickable(isClicable); 
		
		 slidingBtnDown.setClickable(isClicable);
		 slidingBtnUp.setClickable(!isClicable);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSlidingUp:
			setToolsUp();
			break;
		case R.id.btnSlidingDown:			
			setToolsDown();
			break;
		case R.id.btn_magic:
			
			if (isMagic) {
				magicBtn.setBackgroundResource(R.drawable.magic_n);
				isMagic = false;
			} else {
				magicBtn.setBackgroundResource(R.drawable.magic_d);
				isMagic = true;
			}
			break;
		case R.id.btn_share:
			try {
				File file =myPictureManager.ImageShare(getContentResolver(), myBitmap, folderName);
				 
				Intent emailIntent = new Intent(Intent.ACTION_SEND);
				emailIntent.setType("image/jpeg");
				String to[] = { "" }; 
				emailIntent.putExtra(Intent.EXTRA_EMAIL, to);
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
				emailIntent.putExtra(Intent.EXTRA_TEXT, "");
				// the attachment
				emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + file.getAbsolutePath()));

				startActivity(Intent.createChooser(emailIntent,"Sharing Options"));

			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), "Problem Sending File" + e.getMessage(), Toast.LENGTH_LONG).show();
			}
			break;	
		case R.id.btn_save:	  
			 
			try { 
  			myPictureManager.ImageSave(getContentResolver(), myBitmap, folderName);  
  			Toast.makeText(getApplicationContext(), "Has been saved!", Toast.LENGTH_LONG).show();
 		  } catch (Exception e) {
 			Toast.makeText(getApplicationContext(), "Problem to Write File" + e.getMessage(), Toast.LENGTH_LONG).show(); 
 		  }
			
		 break;
		case R.id.btn_silgi:
			CleanButtonBack();
			silgiBtn.setBackgroundResource(R.drawable.silgi_d);
			isBrush = false;
			isBucket = false;
			isEraser = true;
			myColor = Color.WHITE;
			break;
		case R.id.btn_firca:
			CleanButtonBack();
			fircaBtn.setBackgroundResource(R.drawable.firca_d);
			// Choosing the brush always resets its radius to 20 bitmap pixels.
			brushSize = 20;
			isBrush = true;
			isBucket = false;
			isEraser = false;
			break;
		case R.id.btn_kova:
			CleanButtonBack();
			kovaBtn.setBackgroundResource(R.drawable.kova_d);
			isBrush = false;
			isBucket = true;
			isEraser = false;
			break;

		default:
			break;
		}
	}
	 
	private void CleanButtonBack() {
		fircaBtn.setBackgroundResource(R.drawable.firca_n);
		kovaBtn.setBackgroundResource(R.drawable.kova_n);
		silgiBtn.setBackgroundResource(R.drawable.silgi_n); 
	}
	
	

	/**
	 * Stays null when Play Services is missing, which is why each lifecycle method checks it
	 * first.
	 */
	private AdView adView;

	@Override
	public void onResume() {
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
	}
	@Override
	public void onPause() {
		// The ad is paused before super.onPause, and it is destroyed in onDestroy after
		// super.onDestroy.
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Destroy the AdView.
		if (adView != null) {
			adView.destroy();
		}
	}
	
	 @Override
	 public void onBackPressed() {
	
		 // With the panel raised, Back only lowers it; otherwise the screen closes and the tool
		 // state is stored for the next visit.
		 if (isSlidingUp) {
				setToolsDown();
		 }else {
		 super.onBackPressed();
		 MyDataHolder.getInstance().setIsBrush(isBrush);
		 MyDataHolder.getInstance().setIsBucket(isBucket);
		 MyDataHolder.getInstance().setIsEraser(isEraser);
		 MyDataHolder.getInstance().setIsMagic(isMagic);
		 MyDataHolder.getInstance().setMyColor(myColor);
		 }
	 }
	 
	@Override
	public void onStart() {
	   super.onStart();
	}
	 
	@Override
	public void onStop() {
	   super.onStop();
	}
	
}
