/*
 * Base for a widget's settings screen, opened either by the host when a widget is placed or by a
 * controller's launchActivity, which adds the appWidgetLaunched flag. onCreate reads the widget
 * id, sets a cancelled result so that backing out leaves the widget unconfigured, then builds the
 * layout and wires the OK and Cancel buttons to their listeners. saveAndApply runs on OK: it
 * returns RESULT_OK and starts the widget's service with an update intent that the subclass
 * extends in onPrepareUpdate.
 */
package valrarix._engine30.appwidget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import valrarix._engine30.AppContext;
import valrarix._engine30.BaseActivity;

public abstract class AppWidgetConfigActivity extends BaseActivity {
	/**
	 * Zero means there is no widget. saveAndApply resets the id to zero, so a second OK press
	 * sends nothing.
	 */
	protected int widgetId = 0;
	
	protected void saveAndApply() {
		if (widgetId != 0) {
			Intent resultIntent = new Intent();
			Intent updateIntent = new Intent(AppContext.getContext(), getWidgetClass());
			resultIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
			updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
			setResult(RESULT_OK, resultIntent);
			// The subclass adds its settings as extras here, before the service receives the
			// update.
			onPrepareUpdate(updateIntent);
			startService(updateIntent);	
			widgetId = 0;
		}		
	}
	
	protected abstract Class<? extends AppWidgetService> getWidgetClass();
	protected abstract void onConfigureLaunch(Intent intent);	
	protected abstract void onPrepareUpdate(Intent intent);	
	protected int getLayoutId() {
		return AppContext.getResourceId("baseappwidget_configurationactivity", "layout");
	}	
	protected void onCancel() {		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean launched = false;
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			// Falls back to INVALID_APPWIDGET_ID when the extra is absent.
			widgetId = extras.getInt(
					AppWidgetManager.EXTRA_APPWIDGET_ID, 
					AppWidgetManager.INVALID_APPWIDGET_ID);
			launched = extras.getBoolean("appWidgetLaunched");
		}				
	
	    if (widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
	        Intent resultValue = new Intent();
	        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
	        // The cancelled result carries the id, so a host that opened this screen for a new
	        // widget drops that widget if setup is abandoned.
	        setResult(RESULT_CANCELED, resultValue);
	    } else {
	    	setResult(RESULT_CANCELED);	    	
	    	onCancel();
	        finish();
	    }
	    
	    // The flag is only set when a controller opened the screen, not when the host did.
	    if (launched) {
	    	onConfigureLaunch(intent);
	    }
	    
	    setContentView(getLayoutId());
	    
	    View btnOK = findViewById(AppContext.getResourceId("baseappwidget_configurationactivity_ok_button", "id"));
	    View btnCancel = findViewById(AppContext.getResourceId("baseappwidget_configurationactivity_cancel_button", "id"));
	    
	    btnOK.setOnClickListener(new OkClickListener(this));
	    btnCancel.setOnClickListener(new CancelClickListener(this));

	}
}
