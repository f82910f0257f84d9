/*
 * Lets the user pick the auto-kill timeout in minutes on a cyclic wheel and saves each change to
 * Prefs. The wheel has two change listeners, one that switches the unit label and one that stores
 * and logs the value. They are added in a fixed order around setCurrentItem. The back button
 * finishes with a custom transition.
 */
package com.fennero.taskkiller;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.enlightment.common.LanguageActivity;
import com.enlightment.common.widget.NumericWheelAdapter;
import com.enlightment.common.widget.OnWheelChangedListener;
import com.enlightment.common.widget.WheelView;

public class AutoKillActivity extends LanguageActivity implements View.OnClickListener
{    
    /**
     * Loaded in onCreate before any wheel listener can read them.
     */
    private String singularLabel;
    private String pluralLabel;
    LinearLayout adContainer;

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        switch (id)
        {
            case R.id.back_btn:
                finish();
                // Runs after finish so that the closing uses these animations instead of the
                // default ones.
                overridePendingTransition(R.anim.anim_activity_enter_sup, R.anim.anim_activity_exit_sup); 
                break;
            default:
            	break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auto_kill_activity);

        findViewById(R.id.back_btn).setOnClickListener(this);

        singularLabel = getResources().getString(R.string.timeout_min);
        pluralLabel = getResources().getString(R.string.timeout_mins);
        
        final WheelView minsWheel = findViewById(R.id.mins);
        // The adapter is given the bounds 0 and 10, and the cyclic setting lets the wheel wrap
        // between its ends.
        minsWheel.setViewAdapter(new NumericWheelAdapter(0, 10));
        minsWheel.setLabel(pluralLabel);
        minsWheel.setCyclic(true);
        minsWheel.setVisibleItems(3);
        updateLabel(minsWheel);
        // Set before the saving listener is added, so restoring the stored value does not write
        // it back; the label listener already hears it.
        minsWheel.setCurrentItem(Prefs.getAutoKillTimeout(this));
        minsWheel.addChangingListener(new OnWheelChangedListener()
        {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue)
            {
            	// Reads the wheel's current item rather than newValue, then stores it and logs it.
            	int timeout = minsWheel.getCurrentItem();
                Prefs.setAutoKillTimeout(AutoKillActivity.this, timeout);
                EventLog.log("timeout:" + timeout);
            }
        });
        
        adContainer = findViewById(R.id.ad_container);
        loadAd();
    }
    
    @Override
    protected void onResume() {
        loadAd();
    	super.onResume();
    }
    
    // Switches between the singular and plural unit label
    private void updateLabel(final WheelView wheel)
    {
        wheel.addChangingListener(new OnWheelChangedListener()
        {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue)
            {
                // Example: a new value of 1 gives the singular label; 0 or 2 give the plural.
                wheel.setLabel(newValue == 1 ? singularLabel : pluralLabel);
            }
        });
    }
    
	void loadAd() {
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
