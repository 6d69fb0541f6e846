/*
 * Shows three tappable rows, and each one leaves this screen. One opens the system page for
 * granting notification listener access, one launches the battery-optimization intent built by
 * BatteryOptimizationHelper, and one opens GenericHTMLActivity with the battery-optimization help
 * content. onCreate inflates the layout and SetControls binds each row to its listener, with no
 * state kept between taps.
 */
package com.jalnono.android.Activities.Settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.jalnono.android.Activities.Common.GenericHTMLActivity;
import com.jalnono.android.Activities.Common.JalnonoRootActivity;
import com.jalnono.android.Code.Common.BatteryOptimizationHelper;
import com.jalnono.android.Entities.Enums.Common.App_HTMLContentType;
import com.jalnono.android.R;

public class Permissions_Activity extends JalnonoRootActivity {



    private final String TAG = "Act_Permissions";

    ImageButton imgbtn_back;



    RelativeLayout Permissions_Layout;
    RelativeLayout BatteryOptimization_Layout;
    RelativeLayout BatteryOptimization_Help_Layout;


    View.OnClickListener BackPressed_list = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onBackPressed();
        }
    };

    View.OnClickListener permissionlist = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Opens the system settings page where the user grants or revokes notification
            // listener access; no result comes back to this screen.
            Intent permissionsintent = new Intent(ACTION_NOTIFICATION_LISTENER_SETTINGS);
            startActivity(permissionsintent);
        }
    };

    View.OnClickListener batteryOptimzation = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = BatteryOptimizationHelper.getBatteryOptimizationIntent(getApplicationContext());
            // Both building and starting this intent go through the application context rather
            // than this activity.
            getApplicationContext().startActivity(intent);
        }
    };

    View.OnClickListener batteryOptimzation_help = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(getApplicationContext(), GenericHTMLActivity.class);
            // The enum goes in as a Serializable extra under a key taken from a string resource,
            // so the receiving screen must read it with that same key.
            intent.putExtra(getString(R.string.code_HTMLContentType), App_HTMLContentType.BatteryOptimizationHelp);
            startActivity(intent);
        }
    };
    /**
     * A compile-time constant, so using it in permissionlist above its declaration is legal; its
     * value is the platform's notification listener settings action.
     */
    private static final String ACTION_NOTIFICATION_LISTENER_SETTINGS =
            "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_permissions);
        SetControls();
    }


    void SetControls(){

        imgbtn_back = findViewById(R.id.imgbtn_back);
        imgbtn_back.setOnClickListener(BackPressed_list);

        Permissions_Layout = findViewById(R.id.Profile_AppPermissions);
        Permissions_Layout.setOnClickListener(permissionlist);
        BatteryOptimization_Layout = findViewById(R.id.Profile_BatteryOptemization);
        BatteryOptimization_Layout.setOnClickListener(batteryOptimzation);
        BatteryOptimization_Help_Layout = findViewById(R.id.Profile_BatteryOptemization_help);
        BatteryOptimization_Help_Layout.setOnClickListener(batteryOptimzation_help);
    }


}
