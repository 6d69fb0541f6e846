/*
 * Lets the user pick an app color from five tappable tiles and a dark mode (off, on or auto) from
 * a spinner, saving each choice to preferences and sending a telemetry event. All five tiles share
 * one click listener that branches on the view id, saves the matching color name and rebuilds the
 * activity with recreate(). A spinner choice saves the mode's enum string and hands the mode to
 * JalnonoThemeHelper. On each resume LoadData reads the saved mode name, and Refresh selects the
 * matching spinner entry before attaching the selection listener.
 */
package com.jalnono.android.Activities.Settings;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.jalnono.android.Activities.Common.JalnonoRootActivity;
import com.jalnono.android.Code.Common.Helpers.LoggingHelper;
import com.jalnono.android.Code.Common.SharedPrefManager;
import com.jalnono.android.Code.Common.Theme.JalnonoThemeHelper;
import com.jalnono.android.Code.Firebase.TelemetryEngine;
import com.jalnono.android.Entities.Enums.Common.App_Theme_ColorMode;
import com.jalnono.android.Entities.Enums.Common.App_Theme_DarkMode;
import com.jalnono.android.R;

public class Themes_Activity extends JalnonoRootActivity {

    private final String TAG = "Act_Themes";


    ImageButton imgbtn_back;


    String str_modeoff;
    String str_modeon;
    String str_modeauto;


    RelativeLayout view_defaulttheme;
    RelativeLayout view_redtheme;
    RelativeLayout view_bluetheme;
    RelativeLayout view_purpletheme;
    RelativeLayout view_greentheme;




    private String[] DarkModeOptiondLabels;
    // Spinner positions mapped to the entries of DarkModeOptiondLabels
    private static int[] darkModePositions = {0, 1, 2};
    Spinner darkmode_spinner;
    boolean DarkMode = false;

    /**
     * Holds a displayed label right after a selection but the saved enum string after LoadData;
     * Refresh reads it only in that second form, and the listener overwrites it before comparing.
     */
    public String String_DarkModeSettings = "Off";

    /**
     * Attached only by setlistener, which Refresh calls on each resume.
     */
    public AdapterView.OnItemSelectedListener spiinerlist=new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            try {
                Log.v("DMODE_POSTION", String.valueOf(position));
                // Example: position 2 maps through darkModePositions to index 2, the text_Auto
                // label. A position with no entry gives null, and the comparison below then throws
                // into the catch, saving nothing.
                String label = getLabelForPosition(position);
                String_DarkModeSettings = label;
                // Each branch saves the enum constant's string, not the label shown, then passes
                // the same constant to the theme helper and to telemetry; the labels are the very
                // strings compared here, so a non-null label always matches a branch.
                if(String_DarkModeSettings.equalsIgnoreCase(str_modeoff))
                {
                    prefManager.saveDarkMode_StringSetting(App_Theme_DarkMode.Off.toString());
                    JalnonoThemeHelper.getInstance().Smarter_Enum_ApplyTheme(App_Theme_DarkMode.Off);
                    TelemetryEngine.GetInstance().Send_Theme_DarkMode_Change_Event(App_Theme_DarkMode.Off.toString());

                }
                else if(String_DarkModeSettings.equalsIgnoreCase(str_modeon)){
                    prefManager.saveDarkMode_StringSetting(App_Theme_DarkMode.On.toString());
                    JalnonoThemeHelper.getInstance().Smarter_Enum_ApplyTheme(App_Theme_DarkMode.On);
                    TelemetryEngine.GetInstance().Send_Theme_DarkMode_Change_Event(App_Theme_DarkMode.On.toString());

                }
                else if(String_DarkModeSettings.equalsIgnoreCase(str_modeauto)){
                    prefManager.saveDarkMode_StringSetting(App_Theme_DarkMode.Auto.toString());
                    JalnonoThemeHelper.getInstance().Smarter_Enum_ApplyTheme(App_Theme_DarkMode.Auto);
                    TelemetryEngine.GetInstance().Send_Theme_DarkMode_Change_Event(App_Theme_DarkMode.Auto.toString());
                }
            } catch (Exception ex) {
                LoggingHelper.LogError(TAG,ex,true);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };


    View.OnClickListener BackPressed_list = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onBackPressed();
        }
    };




    /**
     * One listener serves all five tiles, so a new tile needs both its setOnClickListener call in
     * SetControls and a branch here keyed on its view id.
     */
    View.OnClickListener Handle_thene_list = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            try {
                int id = view.getId();

                if(id == R.id.Theme_ModeView_Default){
                    prefManager.save_ThemeColor_StringSetting(App_Theme_ColorMode.DefaultColor.toString());
                    TelemetryEngine.GetInstance().Send_Theme_ThemeColor_Change_Event( App_Theme_ColorMode.DefaultColor.toString());
                }
                else if(id == R.id.Theme_ModeView_Purple){
                    prefManager.save_ThemeColor_StringSetting(App_Theme_ColorMode.Purple.toString());
                    TelemetryEngine.GetInstance().Send_Theme_ThemeColor_Change_Event( App_Theme_ColorMode.Purple.toString());
                }
                else if(id == R.id.Theme_ModeView_MistyGreen){
                    prefManager.save_ThemeColor_StringSetting(App_Theme_ColorMode.Green.toString());
                    TelemetryEngine.GetInstance().Send_Theme_ThemeColor_Change_Event( App_Theme_ColorMode.Green.toString());
                }
                else if (id == R.id.Theme_ModeView_Royalblue) {
                    prefManager.save_ThemeColor_StringSetting(App_Theme_ColorMode.Blue.toString());
                    TelemetryEngine.GetInstance().Send_Theme_ThemeColor_Change_Event(App_Theme_ColorMode.Blue.toString());
                } else if (id == R.id.Theme_ModeView_FireRed) {
                    prefManager.save_ThemeColor_StringSetting(App_Theme_ColorMode.Red.toString());
                    TelemetryEngine.GetInstance().Send_Theme_ThemeColor_Change_Event(App_Theme_ColorMode.Red.toString());

                }
                // Runs after whichever branch matched and rebuilds the activity, so onCreate and
                // onResume run again after the color is saved.
                recreate();

            } catch (Exception ex) {
                // A failure while saving or sending telemetry skips recreate(), since it sits
                // inside the same try.
                LoggingHelper.LogError(TAG,ex,true);
            }
        }
    };




    @Override
    protected void onResume() {
        // Reload the saved settings each time the screen comes back to the foreground
        super.onResume();
        LoadData();
        // There is no separate listener step here, because Refresh itself attaches the spinner
        // listener after selecting the saved mode.
        Refresh();

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_themes);
        // Only builds the views; the spinner shows its first entry until onResume selects the
        // saved mode.
        SetControls();




    }

    public void SetControls() {

        // Assigns the inherited prefManager from the shared instance before any listener or
        // LoadData can use it.
        prefManager = SharedPrefManager.GetInstance(getApplicationContext());

        imgbtn_back = findViewById(R.id.imgbtn_back);
        imgbtn_back.setOnClickListener(BackPressed_list);

        view_defaulttheme = findViewById(R.id.Theme_ModeView_Default);
        view_defaulttheme.setOnClickListener(Handle_thene_list);

        view_purpletheme = findViewById(R.id.Theme_ModeView_Purple);
        view_purpletheme.setOnClickListener(Handle_thene_list);

        view_redtheme = findViewById(R.id.Theme_ModeView_FireRed);
        view_redtheme.setOnClickListener(Handle_thene_list);

        view_bluetheme = findViewById(R.id.Theme_ModeView_Royalblue);
        view_bluetheme.setOnClickListener(Handle_thene_list);

        view_greentheme = findViewById(R.id.Theme_ModeView_MistyGreen);
        view_greentheme.setOnClickListener(Handle_thene_list);



        // Order must match darkModePositions and the listener branches: position 0 is off, 1 on,
        // 2 auto.
        DarkModeOptiondLabels = new String[]{
                getString(R.string.text_off),
                getString(R.string.text_on),
                getString(R.string.text_Auto),
        };

        // Built from the same resources as the labels above, so equalsIgnoreCase in the listener
        // compares equal strings.
        str_modeoff = getString(R.string.text_off);
        str_modeon = getString(R.string.text_on);
        str_modeauto = getString(R.string.text_Auto);


        // Each entry is drawn with the auto_backup_dropdown layout, and the adapter keeps the
        // labels array order, which fixes the spinner positions.
        ArrayAdapter dataAdapter = new ArrayAdapter(this, R.layout.auto_backup_dropdown, DarkModeOptiondLabels);
        darkmode_spinner = findViewById(R.id.darkmode_spinner);
        darkmode_spinner.setAdapter(dataAdapter);

    }
    public void setlistener()
    {
        // Calling this again on a later resume replaces the listener with the same object, so it
        // never ends up attached twice.
        darkmode_spinner.setOnItemSelectedListener(spiinerlist);
    }

    /**
     * Returns the label whose darkModePositions entry equals the given position, or null if none
     * does.
     */
    private String getLabelForPosition(int position) {
        for (int i = 0; i < darkModePositions.length; i++) {
            if (darkModePositions[i] == position) {
                return DarkModeOptiondLabels[i];
            }
        }
        return null;
    }




    /**
     * Returns the index of the label whose dark mode has the given saved name (the enum name the
     * listener saves, not the displayed label), ignoring case. Anything unmatched, including null,
     * yields 0, the off entry.
     */
    private int getPositionForDarkMode(String darkMode) {
        for (int i = 0; i < DarkModeOptiondLabels.length; i++) {
            // Index i is compared with the i-th App_Theme_DarkMode constant, so the enum's
            // declaration order must line up with the label order set in SetControls. Example: a
            // saved name equal to the second constant's string returns 1, selecting the second
            // label.
            if (App_Theme_DarkMode.values()[i].toString().equalsIgnoreCase(darkMode)) {
                return i;
            }
        }
        return 0;
    }

    public void LoadData(){

        try {
            DarkMode=prefManager.getShowDarkModeSetting();
            // This is the enum name the listener saved, matched against the dark modes' names in
            // Refresh.
            String_DarkModeSettings = prefManager.getShowDarkMode_StringSetting();
        }
        catch (Exception ex)
        {
            // If either read throws, String_DarkModeSettings keeps its earlier value, and Refresh
            // then selects from whatever it last held.
            LoggingHelper.LogError(TAG,ex,true);
        }


    }

    public void Refresh(){
        try {

            // Example: after LoadData reads the Auto constant's string, getPositionForDarkMode
            // returns that constant's index and the spinner shows its label; an unknown or null
            // name selects position 0.
            darkmode_spinner.setSelection(getPositionForDarkMode(String_DarkModeSettings));
            setlistener();
        } catch (Exception ex) {
            // A failure here skips setlistener, so the spinner stays without a listener until a
            // later resume succeeds.
            LoggingHelper.LogError(TAG,ex);
        }
    }

}
