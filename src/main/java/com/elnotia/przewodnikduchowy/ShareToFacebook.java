/*
 * Acts as a short-lived relay that shares one piece of text and then closes itself. It reads the
 * text from MySingleton, taking either the text currently shown or a liturgy text picked by the
 * stored share type and date, and strips its HTML. It then routes by the TYP extra: "facebook"
 * opens a Facebook SDK session and feed dialog, "twitter" offers only Twitter apps or the Twitter
 * web intent, and any other value or no extra uses the general share chooser. The Facebook path
 * depends on onActivityResult forwarding login results to UiLifecycleHelper and to the active
 * session.
 */
package com.elnotia.przewodnikduchowy;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.util.Log;
import android.widget.Toast;

import com.elnotia.app.MySingleton;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class ShareToFacebook extends Activity 
{
    /**
     * Created and given onCreate in onCreate, so that onActivityResult can forward results to it;
     * it is built with no session callback.
     */
    private UiLifecycleHelper uiHelper;
    /**
     * Defaults to "" so that a launch without extras falls through to shareStuff.
     */
    private String typ = "";
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        this.uiHelper = new UiLifecycleHelper(this, null);
        this.uiHelper.onCreate(savedInstanceState);
        
        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
        	this.typ = extras.getString("TYP");
        }
        
        if(typ.equals("facebook"))
        {
        	 facebookStuff();
        }
        
        else if(typ.equals("twitter"))
        {
        	 shareStuffTwitter();
        }
        
        else
        {
        	 shareStuff();
        }
        
    } 
    
    private void facebookStuff()
    {
		// The true argument allows a login UI to be shown; the feed dialog opens only from the
		// callback, once the session reports it is open.
		Session.openActiveSession(this, true, new Session.StatusCallback() 
		{
			@Override
			public void call(Session session, SessionState state, Exception exception)
			{
				if (session.isOpened()) 
				{
					publishFeedDialog(session);
				}
			}
		});
    }
    
    private void publishFeedDialog(Session session) 
    {
    	String[] text = null;
    	
    	// "text_widok" selects pobierzTextDoShare; any other value is passed as the liturgy type,
    	// along with getShareData(), to pobierzTextLiturgii.
    	String shareTyp = MySingleton.getInstance().getShareTyp();
    	
    	if(shareTyp.equals("text_widok"))
	    {
    		text = MySingleton.getInstance().pobierzTextDoShare(); 
	    }
	    
	    //tekst liturgii
	    else
	    {
	    	text = MySingleton.getInstance().getBaza().pobierzTextLiturgii(MySingleton.getInstance().getShareData(), shareTyp);
	    }
    	
		   // Only the first element is shared; Html.fromHtml turns markup into plain text, so
		   // "<b>Psalm</b><br>..." becomes "Psalm" followed by a line break.
		   CharSequence sequence = Html.fromHtml(text[0]);
		   String out = sequence.toString();
		   	
		   // The keys name, caption, description and link are the feed dialog parameters; the
		   // stripped text goes into the description.
		   Bundle postParams = new Bundle();
           postParams.putString("name", "Słowo Boże");
           postParams.putString("caption", "aplikacja dla systemu Android");
           postParams.putString("description", out);
           postParams.putString("link", "https://play.google.com/store/apps/details?id=com.elnotia.przewodnikduchowy");
           
           try
           {
               WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(ShareToFacebook.this,
                       Session.getActiveSession(),
                       postParams))
                       .setOnCompleteListener(new WebDialog.OnCompleteListener() 
                       {
                           @Override
                           public void onComplete(Bundle values, FacebookException error) 
                           {
                               // There are three handled outcomes: no error with a post_id shows
                               // success, no error without one shows the cancelled toast, and a
                               // cancel exception shows the same cancelled toast; any other error
                               // shows nothing.
                               if (error == null) 
                               {
                                   // When the story is posted, echo the success
                                   final String postId = values.getString("post_id");
                                   if (postId != null) 
                                   {
                                       Toast.makeText(ShareToFacebook.this, "Publikacja udana", Toast.LENGTH_SHORT).show();
                                   } 
                                   
                                   else 
                                   {
                                       // User clicked the Cancel button
                                       Toast.makeText(getApplicationContext(), "Publikacja odwołana", Toast.LENGTH_SHORT).show();
                                   }
                               } 
                               
                               else if (error instanceof FacebookOperationCanceledException) 
                               {
                                   // User clicked the "x" button
                                   Toast.makeText(getApplicationContext(), "Publikacja odwołana", Toast.LENGTH_SHORT).show();
                               } 
                               
                               // Every completion closes this relay activity, whatever the
                               // outcome.
                               finish();
                           }
                       })
                       .build();
               feedDialog.show();
           }
           
           catch(Exception ex)
           {
           }
   }
    
    private void shareStuffTwitter()
    {
    	try
        {
            // Collects one targeted ACTION_SEND intent for each matching Twitter app.
            List<Intent> targetedShareIntents = new ArrayList<Intent>();
            
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("text/*");
            
            List<ResolveInfo> resInfo = this.getPackageManager().queryIntentActivities(intent, 0);
            
            String[] text = null;
        	
        	String shareTyp = MySingleton.getInstance().getShareTyp();
        	
        	if(shareTyp.equals("text_widok"))
    	    {
        		text = MySingleton.getInstance().pobierzTextDoShare(); 
    	    }
    	    
    	    else
    	    {
    	    	text = MySingleton.getInstance().getBaza().pobierzTextLiturgii(MySingleton.getInstance().getShareData(), shareTyp);
    	    }
    		
            CharSequence sequence = Html.fromHtml(text[0]);
    	    String msg = sequence.toString();
            
            if (!resInfo.isEmpty())
            {
                for (ResolveInfo resolveInfo : resInfo) 
                {
                	Intent targetedShareIntent = new Intent(android.content.Intent.ACTION_SEND);
                	targetedShareIntent.setType("text/*");
                	
                    String packageName = resolveInfo.activityInfo.packageName;
                    String clazzName = resolveInfo.activityInfo.name;
                    
                    // The match is a case-insensitive substring test on either the package name or
                    // the activity class name, and each hit gets its own intent pinned to that
                    // package.
                    if(packageName.toLowerCase().contains("twitter") || clazzName.toLowerCase().contains("twitter")) 
                    {
                    	targetedShareIntent.putExtra(Intent.EXTRA_TITLE, "Słowo Boże");
                    	targetedShareIntent.putExtra(Intent.EXTRA_TEXT, msg);
                    	targetedShareIntent.setPackage(packageName);
                    	// LabeledIntent takes this app's package name and a resource icon to label
                    	// the entry in the chooser.
                    	targetedShareIntents.add(new LabeledIntent(targetedShareIntent, getPackageName(), "facebook", R.raw.ic_launcher));
                    }
                    
                }
            	
            	//brak aplikacji twittera, otwieramy strone w przegladarce
                if(targetedShareIntents.isEmpty())
                {
                    // The web fallback caps the text at 140 characters before URL-encoding it: a
                    // 200-character message keeps characters 0 to 139, and a 50-character one is
                    // kept whole.
                    String message = msg.substring(0, Math.min(140, msg.length()));
                	message = URLEncoder.encode(message, "UTF-8");
                	Uri uri = Uri.parse("https://twitter.com/intent/tweet?text=" + message);
                	Intent shareIntent = new Intent(Intent.ACTION_VIEW, uri);
                	shareIntent.putExtra(Intent.EXTRA_TITLE, "Słowo Boże");
                	this.startActivity(Intent.createChooser(shareIntent, "Wybierz aplikację"));
                }
                
                else
                {
                	// The first targeted intent becomes the chooser's main intent and is removed
                	// before the rest go in as EXTRA_INITIAL_INTENTS, so it is not listed twice;
                	// with two Twitter apps, one is the main intent and one is an extra.
                	Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Wybierz aplikację :)");
                	chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[] { }));
                	this.startActivity(chooserIntent);
                }
            }
            
            else
            {
            	// Same web fallback as above, used here when no app accepts text at all.
            	String message = msg.substring(0, Math.min(140, msg.length()));
            	message = URLEncoder.encode(message, "UTF-8");
            	Uri uri = Uri.parse("https://twitter.com/intent/tweet?text=" + message);
            	Intent shareIntent = new Intent(Intent.ACTION_VIEW, uri);
            	shareIntent.putExtra(Intent.EXTRA_TITLE, "Słowo Boże");
            	this.startActivity(Intent.createChooser(shareIntent, "Wybierz aplikację"));
            }
            
        } 
    	
        catch (Exception e) 
        {
            // Errors are only logged, and finish below still runs.
            Log.v("VM","Exception while sending image onAndroid " + e.getMessage());
        }
        
        // Finishing right after startActivity leaves the chooser or browser running on its own
        // while this activity closes.
        finish();
    }
    
    private void shareStuff()
    {
    	try
        {
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("text/plain");
            
            List<ResolveInfo> resInfo = this.getPackageManager().queryIntentActivities(intent, 0);
            
            String[] text = null;
        	
        	String shareTyp = MySingleton.getInstance().getShareTyp();
        	
        	if(shareTyp.equals("text_widok"))
    	    {
        		text = MySingleton.getInstance().pobierzTextDoShare(); 
    	    }
    	    
    	    else
    	    {
    	    	text = MySingleton.getInstance().getBaza().pobierzTextLiturgii(MySingleton.getInstance().getShareData(), shareTyp);
    	    }
    		
            CharSequence sequence = Html.fromHtml(text[0]);
    	    String msg = sequence.toString();

            
            // If no app accepts plain text, nothing is started and the activity just finishes.
            if (!resInfo.isEmpty())
            {
            	// With this flag, the chosen share screen is cleared from the task when the task
            	// is reset.
            	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            	
            	// Subject and title carry the app name, and EXTRA_TEXT carries the stripped text.
            	intent.putExtra(Intent.EXTRA_SUBJECT, "Słowo Boże");
            	intent.putExtra(Intent.EXTRA_TITLE, "Słowo Boże");
            	intent.putExtra(Intent.EXTRA_TEXT, msg);
    
            	startActivity(Intent.createChooser(intent, "Wybierz aplikację"));
            }
            
        } 
    	
        catch (Exception e) 
        {
            Log.v("VM","Exception while sending image onAndroid " + e.getMessage());
        }      
        
        finish();
    }
    
	@Override
	public void onBackPressed() 
	{
		this.finish();
		this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        // Results are forwarded twice: first to UiLifecycleHelper with a callback that only logs,
        // then to the active session so that a login started in facebookStuff can complete.
        super.onActivityResult(requestCode, resultCode, data);

        FacebookDialog.Callback callback =  new FacebookDialog.Callback() 
        {
			@Override
			public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle extras) 
			{
				Log.e("Activity", String.format("Error: %s", error.toString()));
			}

			@Override
			public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) 
			{
				Log.i("Activity", "Success!");
			}
		};
		
		this.uiHelper.onActivityResult(requestCode, resultCode, data, callback);
		
		try
		{
			// Any exception from this step is logged rather than thrown, so finish below still
			// runs.
			Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
		}
		
		catch(Exception ex)
		{
			Log.v("VM", "WYjatek przy callbacku " + ex.getMessage());
		}
	
		// The activity closes after every result it receives.
		finish();
    }
	
}
