package syvavo.guardians;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Window;

import com.google.a.a.a.al;
import com.google.a.a.a.bh;

import java.util.Calendar;

/**
 * Paged tutorial screen; also records that the tutorial was seen and tracks first run.
 */
public class TutorialActivity extends FragmentActivity {
  	private bh tracker = null;
  	/**
  	 * Set in onCreate and never cleared here, so it keeps pointing at the last created instance.
  	 */
  	protected static TutorialActivity instance = null;
  	  	
  	protected ViewPager pager;
  	protected TutorialPagerAdapter pagerAdapter;
  	
  	protected int pageCount = -1;
  	protected boolean arrowNavigated = false;
  	protected int lastPage = 0;
  	protected PhraseGenerator phraseGenerator = null;
  	
  	
  	/**
  	 * Does nothing before onCreate creates the phrase generator or after onDestroy clears it.
  	 */
  	public void playRandomPhrase()
  	{
  		if (phraseGenerator != null)
  		{
  			final Calendar cal = Calendar.getInstance();
  			phraseGenerator.checkRandomPhrase(cal);
  		}
  	}

  	protected void runOnUi()
  	{
  		this.runOnUiThread(new ArrowUpdater(this));
  	}
  	
	// Called when the activity is first created.
	@Override
	protected void onCreate(Bundle savedInstanceState)	
	{
		valrarix._engine30.AppContext.setContext(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		final int SDK_VER = Build.VERSION.SDK_INT;
		if (SDK_VER >= Build.VERSION_CODES.GINGERBREAD) 
		{ 
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT); 
		}
		
		// Marked as viewed as soon as the screen opens, not when the last page is reached.
		final SharedPreferences.Editor prefs = getSharedPreferences("WallpaperPrefs", FirstRunTracker.prefsMode).edit();
    	prefs.putBoolean("pref_tutorial_viewed", true);
    	prefs.commit();

		super.onCreate(savedInstanceState);

		tracker = al.a(getApplicationContext()).a("UA-00000000-0");
		
		// Set before the phrase generator, adapter and listener are built, so they can find this activity
		// through it.
		instance = this;

		phraseGenerator = new PhraseGenerator(this);
		
		FirstRunTracker.trackFirstRun(valrarix._engine30.AppContext.getContext(), tracker);
		
 		  setContentView(R.layout.tutorial_pager_layout);
 		
		pager = (ViewPager) findViewById(R.id.tutorial_pager);
		pagerAdapter = new TutorialPagerAdapter(this, getSupportFragmentManager());
		// Pages appear in the order they are added here, not in numeric order.
		pagerAdapter.addPageType(2);
		pagerAdapter.addPageType(3);
		pagerAdapter.addPageType(6);
		pagerAdapter.addPageType(0);
		pagerAdapter.addPageType(4);
		pagerAdapter.addPageType(7);
		pagerAdapter.addPageType(8);
		pager.setAdapter(pagerAdapter);
		final TutorialPageListener pageListener = new TutorialPageListener(this);
		
		pager.setOnPageChangeListener(pageListener);

		// Posts the first arrow update after the pager and its listener are in place.
		runOnUi();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Cleared so playRandomPhrase calls after destruction are ignored.
		if (phraseGenerator != null)
		{
			phraseGenerator.destroy();
			phraseGenerator = null;
		}
	}
}
