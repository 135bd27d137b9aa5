/*
 * Fetches a list of promoted apps from a server, picks the first one not installed on the device,
 * stores its package name, image link and show flag in shared preferences, and downloads its image
 * to a folder on external storage. RecieveAdList is the entry point. It first checks whether the
 * previously stored app has since been installed, clearing the stored data and posting an install
 * log if the ad had been clicked. The HTTP work runs in AsyncTasks, whose onPostExecute callbacks
 * run on the UI thread and write preferences and files.
 */
package com.galvoria.baby.coloring.book.game;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAdClass extends Activity {

    private String thisPackName;
    private String androidVersion;
    private String phoneManufacturer;
    private String phoneModel;
	
	/**
	 * These are filled by RecieveListDataTask on its background thread and read in its
	 * onPostExecute. They stay null until a response parses as a JSON array.
	 */
	private String[] adPackageName;
	private String[] adLink;
	private int[] showAd;
	
	private ContentResolver mContentResolver;
	/**
	 * Read once in the constructor, so a later change to the preference is not seen by this
	 * instance. MyInterstatial sets it to "true" when its OK button launches the store.
	 */
	private String isAdClickedBefore;
	/**
	 * Defaults to "false" when no ad has been stored, and becomes "non" after ClearSaveData. It
	 * names the image file used by ImageSave and GetImageFromFile.
	 */
	private String currentPackName;
	SharedPreferences mPrefs;
    SharedPreferences.Editor mEditor;
    PackageManager pm ; 
	
    /**
     * Leaves every field null. The four-argument constructor is the one that sets preferences and
     * package lookups.
     */
    public MyAdClass()
    {
    	
    }
    
	public MyAdClass(String packName, 
					 SharedPreferences sharedPreferences, 
					 PackageManager pManager,
					 ContentResolver mContentR)
	{
		mContentResolver = mContentR;
		androidVersion = android.os.Build.VERSION.RELEASE; 
		phoneManufacturer = android.os.Build.MANUFACTURER;
	    phoneModel = android.os.Build.MODEL;
		
		thisPackName = packName;
		mPrefs = sharedPreferences;
		pm = pManager;
		
		isAdClickedBefore = mPrefs.getString("isClickedBefore","false");
		currentPackName = mPrefs.getString("appPackageName","false");
	}
	
	public void RecieveAdList(int scrX, int scrY)
	{	
		// isAppInstalled returns false unless a package with the stored name is installed, so
		// defaults like "false" or "non" skip the clear.
		if ( isAppInstalled( currentPackName ) ) // if show ad currently installed, clear data to get fresh list
		{			     
			ClearSaveData();
			
			// isAdClickedBefore was read in the constructor, so the clear above does not reset the
			// flag tested here.
			if ( isAdClickedBefore.equals("true") )
				SendLog( currentPackName );
		}
		
		// The list is fetched on every call, whether or not anything was cleared.
		new RecieveListDataTask(thisPackName, scrX, scrY).execute(); 
		return;
	}
	
	public void SendLog(String installedPkName)
	{
		new SendInstalledPackLog(thisPackName, installedPkName, androidVersion, phoneManufacturer, phoneModel).execute();
		return;
	}
	
	public void SaveData(String appPackName, String adImageLink, int showA )
	{	
		// The in-memory name is updated too, because ImageSave runs later from the download task
		// and names the file after this package.
		currentPackName = appPackName;
		mEditor = mPrefs.edit();
		// Each newly chosen ad starts out unclicked.
		mEditor.putString("isClickedBefore", "false");
		mEditor.putString("appPackageName", appPackName);
		mEditor.putString("adImageLink", adImageLink);
		mEditor.putInt("showAd", showA);
		mEditor.commit();
	}
	
	public void ClearSaveData()
	{
		// The old name is read before it is overwritten, so its image file can still be deleted.
		// For example, stored "a.b" deletes ColoringAd/a.bcoloring_ad.ad.
		String oldPackName = mPrefs.getString("appPackageName","non");
		mEditor = mPrefs.edit();
		mEditor.putString("isClickedBefore", "false");
		mEditor.putString("appPackageName", "non");
		mEditor.putString("adImageLink", "non");
		mEditor.putInt("showAd", 0);
		mEditor.commit();
		
		DeleteFile( oldPackName );
	}
	
	public void DeleteFile(String packName)
	{		
		String folderName = "ColoringAd";
		// The suffix is appended to the package name without a separator.
		String filename = packName + "coloring_ad.ad";	
		
		String path = Environment.getExternalStorageDirectory().toString();		
		File file = new File(path , "/" + folderName +  "/" + filename);
		
		// Canonical paths are compared, so a name containing ".." or separators that resolves
		// outside ColoringAd returns without deleting.
		if ( !isInsideFolder(new File(path, folderName), file) )
			return;
		
		try
		{
			// File.delete reports failure by returning false rather than throwing, and that result
			// is ignored.
			file.delete(); 
		}
		catch(Error e)
		{
			
		}
	}
	
	public void ImageSave(Bitmap mBitmap)
	{
		
		String folderName = "ColoringAd";
		String filename = currentPackName + "coloring_ad.ad";	
		
		String path = Environment.getExternalStorageDirectory().toString();
		
	    File myNewFolder = new File(path + "/" + folderName);
	    // mkdirs creates any missing parent folders and returns false if the folder already
	    // exists; the result is not checked.
	    myNewFolder.mkdirs();
		
		File file = new File(path , "/" + folderName +  "/" + filename); 
		
		if ( !isInsideFolder(myNewFolder, file) )
			return;
		
		try {
            OutputStream fOut = new FileOutputStream(file);
            // PNG is lossless, so Bitmap.compress ignores the quality value 85 for this format.
            mBitmap.compress(Bitmap.CompressFormat.PNG, 85, fOut);
            fOut.flush();
            fOut.close();
            
            
            // A copy is also added to the device's media store, with the file name as both title
            // and description.
            MediaStore.Images.Media.insertImage(mContentResolver,
                    file.getAbsolutePath(), // absolute path
                    file.getName(), // file name
                    file.getName() // description
            );
            
            // The path is stored relative to the external storage root, and only after the write
            // succeeded. If the write fails, the previous stored value stays.
            mEditor = mPrefs.edit();
			mEditor.putString("adImageFilePath", "/" + folderName +  "/" + filename);
			mEditor.commit();
           
		} 
		catch (FileNotFoundException e)
        {
            e.printStackTrace();
        } 
		catch (IOException e) 
		{
            e.printStackTrace();
        }
	}
	
	public Bitmap GetImageFromFile()
	{
		// Null is returned when the file is missing, outside the folder, or not decodable.
		Bitmap mBitmap = null;
		
		String folderName = "ColoringAd";
		String filename = currentPackName + "coloring_ad.ad";	

		
		String path = Environment.getExternalStorageDirectory().toString();
		String fullPath = path + "/" + folderName +  "/" + filename;
		
		
		try
		{			    
			File file = new File(fullPath);
			
			if ( !isInsideFolder(new File(path, folderName), file) )
				return null;
		     
		    FileInputStream in = new FileInputStream(file);
		     
		    BitmapFactory.Options options = new BitmapFactory.Options();
		     
		    // decodeStream returns null for data it cannot decode, and that null is passed on to
		    // the caller.
		    mBitmap = BitmapFactory.decodeStream(in, null, options);	    
		    in.close();
		} 
		catch (IOException e) 
		{
			return null;      
		} 
		catch (NullPointerException e) 
		{
			return null;      
		}
		
		return mBitmap;
	}
		
		/**
		 * Downloads one image off the UI thread. Any IOException leaves image_b null, and
		 * onPostExecute then skips saving. Otherwise ImageSave runs on the UI thread.
		 */
		class LoadImageFromWeb extends AsyncTask< Void, Integer, Void> 
		{
	
		    Bitmap image_b ;
		    URL imageUrl;
		    
		    public LoadImageFromWeb(URL url)
		    {
		    	this.imageUrl = url;
		    }
	
		    @Override
		    protected Void doInBackground(Void... params) {
		     
		     try {
		      HttpURLConnection connection = (HttpURLConnection) imageUrl.openConnection();
		      connection.setDoInput(true);
		      connection.connect();
		      InputStream input = connection.getInputStream();
	
		      image_b = BitmapFactory.decodeStream(input);
		      input.close();
		      connection.disconnect();
		      
		     } catch (IOException e) {
		     }
		     
		     return null;
		    }
		    
		    @Override
		    protected void onPostExecute(Void result) 
		    {
		    	if ( image_b != null )
		    		ImageSave(image_b);
		    }
		}

	/**
	 * Posts the sender package, the newly installed package and device details. The response body
	 * is read and then dropped, and the callbacks are empty, so the caller never learns whether it
	 * succeeded.
	 */
	private class SendInstalledPackLog extends AsyncTask<URL, Integer, Long> 
	{
		private String thisPackName;
		private String installedPackageName;
		private String androidVersion;
	    private String phoneManufacturer;
	    private String phoneModel;
	    		
		private boolean sStatus = false; 
		
		public SendInstalledPackLog(String thisPackN, String installedPackageN , String androidVer, String phoneManuf, String phoneM)
		{
			this.thisPackName = thisPackN;
			this.installedPackageName = installedPackageN;
			this.androidVersion = androidVer;
		    this.phoneManufacturer = phoneManuf;
		    this.phoneModel = phoneM;
		}
		
		protected Long doInBackground(URL... urls) 
		{  	
			InputStream is;
			
			try
			{
				ArrayList<NameValuePair> nameValPairs=new ArrayList<NameValuePair>();
	
                nameValPairs.add(new BasicNameValuePair("senderPackName",thisPackName));
                nameValPairs.add(new BasicNameValuePair("installedPackName",installedPackageName));
                nameValPairs.add(new BasicNameValuePair("androidVersion",androidVersion));
                nameValPairs.add(new BasicNameValuePair("phoneManufacturer",phoneManufacturer));
                nameValPairs.add(new BasicNameValuePair("phoneModel",phoneModel));
				
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost("https://ads.publisher.example/installed_log.php"); 
				
				// The pairs are sent as an application/x-www-form-urlencoded body.
				httppost.setEntity(new UrlEncodedFormEntity(nameValPairs));
	               
                HttpResponse response = httpclient.execute(httppost);					    
                HttpEntity entity = response.getEntity();
                    
                is = entity.getContent();				
			}
			
			catch(Exception e)  
			{ 				
	        	return null;	
			}
			
			try
			{
				// ISO-8859-1 maps every byte to one char, so decoding cannot fail on unexpected
				// bytes. 8 is the reader's buffer size in chars.
				BufferedReader reader= new BufferedReader(new InputStreamReader(is,"iso-8859-1"),8);
                StringBuilder sb = new StringBuilder();
                String line = null;
                
                while ((line = reader.readLine()) != null)
                {
                	sb.append(line + "\n");
                }
                
                is.close();
                sStatus = true; // if data is sent succesfully
			}
			
			catch(Exception e)
			{ 
				return null;
				
			}
			
			return null;		
		}

		protected void onProgressUpdate(Integer... progress)
		{

		}
		protected void onPostExecute(Long result) 
		{
			
		}
	}
	
	
	/**
	 * Posts the package name and screen size, then parses the reply into the adPackageName, adLink
	 * and showAd arrays. onPostExecute uses them to choose and store an ad.
	 */
	private class RecieveListDataTask extends AsyncTask<URL, Integer, Long> 
	{
		private String thisPackName;
		private String screenX;
		private String screenY;
		
		public RecieveListDataTask(String thisPackN , int scrX, int scrY)
		{
			this.thisPackName = thisPackN;
			// The ints become strings because BasicNameValuePair holds only string values.
			this.screenX = "" + scrX;
			this.screenY = "" + scrY;
		}
		
		protected Long doInBackground(URL... urls) 
		{  	
			InputStream is;
			String result = "";			
			
			try
			{
				ArrayList<NameValuePair> nameValPairs=new ArrayList<NameValuePair>();

				nameValPairs.add(new BasicNameValuePair("senderPackName",thisPackName));
				nameValPairs.add(new BasicNameValuePair("screenX",screenX));
				nameValPairs.add(new BasicNameValuePair("screenY",screenY));
				
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost("https://ads.publisher.example/get_list.php"); 		
				httppost.setEntity(new UrlEncodedFormEntity(nameValPairs));
				HttpResponse response = httpclient.execute(httppost);					    
                HttpEntity entity = response.getEntity();   
                is = entity.getContent();			
			}
			
			catch(Exception e)  
			{ 
				return null;	
			}
			
			try
			{
				BufferedReader reader= new BufferedReader(new InputStreamReader(is,"iso-8859-1"),8);
                StringBuilder sb = new StringBuilder();
                String line = null;
                
                while ((line = reader.readLine()) != null)
                {
                	sb.append(line + "\n");
                }
                
                is.close();
                // If reading fails, result stays empty, and the JSONArray parse below throws
                // before any array is assigned.
                result=sb.toString();
			}
			
			catch(Exception e)
			{ 
				
			}
            
			try
			{		
				// Expects an array of objects with AdPackName, AdImageLink and ShowAd. For
				// example, a two-element reply gives parallel arrays of length 2, indexed alike.
				JSONArray jArray = new JSONArray(result);	
				int arrayLnght = jArray.length();
				
				adPackageName = new String[arrayLnght];
				adLink = new String[arrayLnght];
				showAd = new int[arrayLnght];
				
				for(int i=0; i<jArray.length(); i++)
				{
					JSONObject json_data = jArray.getJSONObject(i);      		     		
					adPackageName[i] = json_data.getString("AdPackName");
					adLink[i] = json_data.getString("AdImageLink");
					showAd[i] = json_data.getInt("ShowAd");					
				}				
			}
			
			catch(JSONException e)
			{
				return null;
			} 
			
			catch(Exception e)
			{
				return null;
			}
			
			return null;		
		}

		protected void onProgressUpdate(Integer... progress)
		{

		}
		protected void onPostExecute(Long result) 
		{
			
			if ( adPackageName != null )
			{
					// Takes the first listed package that is not installed. -1 means every listed
					// app is installed, and the stored ad is left unchanged.
					int position = GetNotInstalledPackPosition( adPackageName  );
					
					if ( position != -1 )
					{	
						// A different package replaces the stored ad and downloads its image. The
						// same package keeps its file and only refreshes the show flag.
						if ( ! currentPackName.equals( adPackageName[position] ) )
						{
							SaveData( adPackageName[position], adLink[position], showAd[position]);
							GetImage( adLink[position] );
														
						}
						else // same package name, don't reload image or if data deleted we couldn't get image
						{		
							// Re-downloads only when the stored file is missing or cannot be
							// decoded.
							Bitmap tempImage = GetImageFromFile();
							
							if ( tempImage  == null ) // if we have no ad(deleted), get image
							{
								GetImage( adLink[position]);
							}
							
							mEditor = mPrefs.edit();
							mEditor.putInt("showAd", showAd[position]);
							mEditor.commit();
						}
					}
			}
		}
	}

	private void GetImage(String uri)
	{
		 try
		  {   
		    URL imageUrl = new URL(uri);
		    // SaveData has already updated currentPackName, so the file this task later writes
		    // carries the new package's name.
		    new LoadImageFromWeb(imageUrl).execute();
		  }
		  catch (MalformedURLException e)
		  {
		    e.printStackTrace();
		  }
	}
	
	/**
	 * Returns the index of the first name the package manager cannot find. For example, with
	 * ["a","b","c"], where only "a" is installed, the result is 1; with all three installed it is
	 * -1.
	 */
	public int GetNotInstalledPackPosition(String [] packNames)
	{
		int arrayLnght = packNames.length ;
		int notInstalledPosition = -1;

		for (int i=0;i<arrayLnght;++i)
		{			
			try 
			{
				pm.getPackageInfo(packNames[i], PackageManager.GET_ACTIVITIES);
			}
			catch (PackageManager.NameNotFoundException e) 
			{
				notInstalledPosition = i;
				break;
			}
		}
		return notInstalledPosition;
		}
	
	private boolean isInsideFolder(File folder, File file)
	{
		try
		{
			// The trailing separator stops a sibling such as ColoringAdX from passing the prefix
			// test for ColoringAd.
			String base = folder.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		}
		catch (IOException e)
		{
			// A path that cannot be resolved is treated as outside the folder, so callers skip the
			// file.
			return false;
		}
	}
	
	public boolean isAppInstalled(String packName)
	{
		boolean app_installed = false; 
		try
		{
			// Only whether NameNotFoundException is thrown matters; the returned info is
			// discarded.
			pm.getPackageInfo(packName, PackageManager.GET_ACTIVITIES ); 
			app_installed = true; 
		}
		catch ( PackageManager.NameNotFoundException e) 
		{ 
			app_installed = false; 
		} 
		return app_installed;
	}
}
