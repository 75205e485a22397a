/*
 * Splash screen that fetches a JSON album list over HTTP in the background, keeps it in shared
 * preferences, and then opens AlbumListActivity with that JSON before finishing. onCreate loads
 * the last stored JSON into jsonString and calls downloadData. If the network check passes,
 * JsonParser requests the list file, accepts a gzip-compressed reply, and replaces jsonString once
 * the body parses. onPostExecute then saves jsonString and calls initData. Without a network, a
 * dialog offers only an Exit button. jsonString is written on the background thread and read
 * afterwards on the UI thread.
 */
package kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.zip.GZIPInputStream;

import kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.activity.AlbumListActivity;
import kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.domain.JsonResult;
import kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.domain.ListInfo;
import kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.utils.Constants;
import kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.utils.Utility;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * This activity downloads the album list and then
 * opens the album list activity.
 */
public class LaunchActivity extends Activity {
	private TextView textView;
	private TextView studioTextShow;
	/**
	 * Refers to this activity, so the dialog button listener can start another activity from it.
	 */
	private Context mContext=this;
	private ImageView imageView;
	private ProgressBar progressBar;
	/**
	 * Holds the stored copy from onCreate until a successfully parsed download replaces it.
	 */
	private String jsonString;
	private SharedPreferences config;
	private JsonResult jsonResult;
	
	private int totalCount;
	
	/**
	 * Extra key under which initData passes the JSON text to AlbumListActivity.
	 */
	public static final String JSON_STRING="jsonString";
	public static final String TOTAL_PICS_COUNT="totalPicsCount";
	/**
	 * Dialog id that onCreateDialog maps to the update-failure dialog.
	 */
	private static final int UPDATE_FAIL = 2;
	

	
	/** Called when the activity is first created. */
@Override
protected void onCreate(Bundle savedInstanceState) {
	setFullscreen();
	super.onCreate(savedInstanceState);
	setContentView(R.layout.launch_activity);
	
	imageView = (ImageView) findViewById(R.id.launch_imageView);
	textView=(TextView) findViewById(R.id.launch_textview);
	studioTextShow=(TextView) findViewById(R.id.studio_textview);
	imageView.setImageResource(R.drawable.icon);
	textView.setText("Updating new levels. Wait a sec.");
	studioTextShow.setText("Puzzle all in one. -By Example Studio.");
	progressBar=(ProgressBar) findViewById(R.id.launch_progress);
	
	config=this.getSharedPreferences(Constants.LIST_INFO_PREFERENCE, MODE_PRIVATE);

	// Falls back to an empty string when nothing has been stored yet.
	jsonString=config.getString(Constants.LIST_INFO_TOTAL_JSONSTRING, "");
	
	downloadData();
	
}

public void downloadData() {
		if (Utility.isNetworkAvailable(this)) {
			// The argument is the path part; JsonParser passes an empty suffix to its constructor,
			// so the request goes to the base address plus this path.
			new JsonParser().execute("list/allinonepro.txt");
		} else {
			AlertDialog.Builder builders = new AlertDialog.Builder(this);
			builders.setTitle("Could not connect :(");
			View convertView = LayoutInflater.from(this).inflate(R.layout.conn_error, null);
			builders.setView(convertView);
			builders.setPositiveButton("Exit", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			builders.show();

		}
} 


/**
 * finish() after startActivity removes the splash screen from the back stack.
 */
public void initData() throws Exception {
	Intent intent = new Intent(LaunchActivity.this, AlbumListActivity.class);
	intent.putExtra(JSON_STRING,jsonString);
	startActivity(intent);
	finish();
}
	
	abstract class BaseParser extends AsyncTask<String, Integer, ListInfo> {
		String urlStr="http://www.puzzle-host.example/jigsaw/";
		
		protected BaseParser(String urlStr) {
			// Appends the constructor suffix to the base address; every later request is built on
			// the result.
			this.urlStr+=urlStr;

		}
		
		/**
		 * Concatenates base and pattern; with an empty suffix and pattern "list/allinonepro.txt",
		 * the request goes to the base address followed by that path.
		 */
		private String makeUrlString(String pattern) {
			StringBuilder buffer = new StringBuilder();
			buffer.append(urlStr);
			buffer.append(pattern);
			return buffer.toString();
		}

		protected InputStream getData(String pattern) throws Exception {
			HttpClient client = new DefaultHttpClient();
			HttpGet request = new HttpGet(new URI(makeUrlString(pattern)));
			request.addHeader("Accept-Encoding", "gzip");
			HttpResponse response = client.execute(request);
			InputStream is = response.getEntity().getContent();
			final Header encoding = response.getFirstHeader("Content-Encoding");

			// The reply is decompressed only when the server declares gzip in Content-Encoding;
			// otherwise the raw stream is returned. The caller must close it.
			if (encoding != null && encoding.getValue().equalsIgnoreCase("gzip")) {
                is = new GZIPInputStream(is);
             }

			return is;
		}
			
		@Override
		protected void onPostExecute(ListInfo result) {
			try {
				// Runs on the UI thread after doInBackground. Because exceptions are caught here,
				// hideProgress still runs if saving or starting the next activity throws.
				SharedPreferences.Editor editor = config.edit();
				editor.putString(Constants.LIST_INFO_TOTAL_JSONSTRING, jsonString);
				editor.commit();
				initData();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			
			hideProgress(progressBar);
		}
		
	}//end of the BaseParser
	
	private class JsonParser extends BaseParser {

		public JsonParser() {
			super("");
		}

		@Override
		protected void onPreExecute() {
			showProgress(progressBar);
		}

		@Override
		protected ListInfo doInBackground(String... params) {
			InputStream is = null;
			try {
				StringBuilder builder = new StringBuilder();
				is = getData(params[0]);
				
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(is));
				// Lines are joined without separators, which JSON parsing does not need.
				String line = reader.readLine();
				for (; line != null; line = reader.readLine()) {
					builder.append(line);
				}
				 JSONObject jsonObj = new JSONObject(builder.toString());
				 // Assigned only after the JSONObject parses, so malformed text leaves the stored
				 // copy in jsonString.
				 jsonString=builder.toString();
				boolean isSuccess=jsonObj.getBoolean("success");
				if(isSuccess){
					// totalCount changes only when the reply reports success.
					totalCount=jsonObj.getInt("albumCount");

				}

				
		  }catch(Exception e){
			  Log.e("Launch updating error", "Exception getting JSON data", e);
			  return null;
		  }
			finally {
				// Closing happens in finally, so the stream is released on both the normal path
				// and the exception path.
				if (is != null) {
					try {
						is.close();
						System.gc();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return null;
		}

    }//end of the JsonParser
		
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		
		// Only UPDATE_FAIL builds a dialog; any other id yields null.
		switch(id){
		
		case UPDATE_FAIL:
			dialog= new AlertDialog.Builder(this)
            .setTitle("")
            .setMessage("Update new items failed, please " +
					"check your network :( ")
            .setPositiveButton(R.string.ok, 
            		new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        // The OK button moves on to IndexActivity and closes this screen.
                        Intent intent = new Intent(mContext,IndexActivity.class);
                        mContext.startActivity(intent);
        				finish();
                            }
                        })
           .create(); 
			
			break;
		default:
			dialog=null;
		}
		
		return dialog;
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}
	@Override
	protected void onPause() {

		super.onPause();
	}
	@Override
	protected void onStop() {

		super.onStop();
	}
    public void setFullscreen() {
        // Window features must be requested before content is set; onCreate calls this before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        WindowManager.LayoutParams.FLAG_FULLSCREEN); 
    }
    public void setNoTitle() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
     }

	

	private void hideProgress(ProgressBar progressBar) {
		// Changes visibility only when it differs; showProgress below follows the same pattern.
		if (progressBar.getVisibility() != View.GONE) {
			progressBar.setVisibility(View.GONE);
		}
	}

	private void showProgress(ProgressBar progressBar) {
		if (progressBar.getVisibility() != View.VISIBLE) {
			progressBar.setVisibility(View.VISIBLE);
		}
	}
    
}
