package com.dravizo.view.page.userprofile.settings;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.dravizo.R;
import com.dravizo.androidutils.Fonts;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.androidutils.view.drawables.OLLRFBGDrawable;
import com.dravizo.androidutils.view.listeners.OLLAOnCheckListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.OnOffOptionView;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;

/**
 * 
 * An abstract subpage that represents a form for a tree of settings
 * flags that can be enables or disabled.<br>
 * The tree starts with a "On Off Settings View", and if it is turned on, 
 * some child settings options can be turned on and off.
 * 
 *
 */
public abstract class TreeSettingsSubPage extends AbstractSubPage{
    
    /**
     * Label shown on the root switch.
     */
    private final String rootSettingName;
    
    private OnOffOptionView rootOnOffSettingsView;
    /**
     * Subclasses add their child options here. It is visible only while the root switch is on.
     */
    protected LinearLayout settingsChildrenContainer;

    
    /**
     * Constructor
     * @param parentMainView
     * @param rootSettingName
     */
    protected TreeSettingsSubPage(MainView parentMainView, String rootSettingName){
        super(parentMainView);
        this.rootSettingName = rootSettingName;
    }
    
    
    @Override
    public final int getLayoutID() {
        return R.layout.subpage_tree_settings;
    }

    
    @Override
    protected void initComponents(View rootView) {

        this.rootOnOffSettingsView = (OnOffOptionView) rootView.findViewById(R.id.subpage_tree_root_settings_onoffsettingsview);
        
        //use a white ripple on the root settings view background
        Drawable drawable = this.rootOnOffSettingsView.getMainContainer().getBackground();
        // Only this drawable type takes a ripple color; any other background is left unchanged.
        if((drawable != null) && (drawable instanceof OLLRFBGDrawable)){
            ((OLLRFBGDrawable) drawable).setRippleColor(0xffffffff);
        }
        

        //set colors, text and typeface of the root on/off switch settings view
        this.rootOnOffSettingsView.setSwitchViewColors(0xff888888, 0xffCCCCCC, 0xffFFFFFF, AppBranding.getBrandingColorForTitleBar(this.controller.getMainActivity()));
        this.rootOnOffSettingsView.getTextView().setTextColor(0xffffffff);
        this.rootOnOffSettingsView.getTextView().setTypeface(Fonts.getOpenSansSemibold(this.controller.getMainActivity()));
        this.rootOnOffSettingsView.setText(this.rootSettingName);
        // Set before the check listener is attached, so the starting state neither calls
        // onGlobalChecked nor logs a toggle.
        this.rootOnOffSettingsView.setChecked(this.isInitiallyGlobalChecked());

        //settings children container
        this.settingsChildrenContainer = (LinearLayout) rootView.findViewById(R.id.subpage_tree_settings_children_container);
        
        //set check listener
        this.rootOnOffSettingsView.setOnCheckedChangeListener(new OLLAOnCheckListener(OLLAAppAction.TREE_GLOBAL_TOGGLE) {
            @Override
            protected void onCheckedChangedImpl(CompoundButton buttonView, boolean isChecked,
                    OLLAUIActionListenerCallback callback) {
                
                //notify implementation of the change in global checked
                TreeSettingsSubPage.this.onGlobalChecked(isChecked);
                
                //adjust tree children visibility
                TreeSettingsSubPage.this.adjustTreeChildrenVisibility();
                
                callback.onUIActionCompleted();
            }
        });
        
        //make sure tree children visibility is proper
        this.adjustTreeChildrenVisibility();
    }
    
    
    
    /**
     * Should return true if the root settings toggle should initially be checked
     * @return
     */
    protected abstract boolean isInitiallyGlobalChecked();
    
    /**
     * Implementation is notified when the global root settings checked value was changed
     * @param newGlobalChecked
     */
    protected abstract void onGlobalChecked(boolean newGlobalChecked);
    
    

    /**
     * Adjusts the visibility of the tree children depending on if the global setting is checked.
     */
    private void adjustTreeChildrenVisibility(){
        this.settingsChildrenContainer.setVisibility(this.rootOnOffSettingsView.isChecked() ? View.VISIBLE : View.GONE);
    }
}
