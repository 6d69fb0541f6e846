/*
 * Builds the inbox settings screen, where each row opens another settings activity, launches an
 * email, share or store intent, or toggles a stored preference. When the view is created,
 * SetControls finds the widgets and attaches the click handlers, and LoadData copies the saved
 * preferences from SharedPrefManager into fields. Refresh then pushes those fields into the
 * profile header and the switches, and SetCheckListeners attaches the switch handlers last. Each
 * switch handler writes the new value back through SharedPrefManager, usually updates the cached
 * field, and sends a telemetry event. The cached boolean fields are the state that these steps
 * share.
 */
package com.jalnono.android.Activities.Fragments.Inbox;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.card.MaterialCardView;
import com.jalnono.android.Activities.Fragments.Common.LogoutDialogFragment;
import com.jalnono.android.Activities.Settings.About_Activity;
import com.jalnono.android.Activities.Settings.AppSettings_Activity;
import com.jalnono.android.Activities.Settings.Data.BackUpData_Activity;
import com.jalnono.android.Activities.Settings.Data.DataExport_Activity;
import com.jalnono.android.Activities.Settings.Data.DeleteData_Activity;
import com.jalnono.android.Activities.Settings.Data.User_InsightsActivity;
import com.jalnono.android.Activities.Settings.Group.AppGroupListActivity;
import com.jalnono.android.Activities.Settings.Notification.ReminderScheduleActivity;
import com.jalnono.android.Activities.Settings.Notification.Settings_AppBatching_Activity;
import com.jalnono.android.Activities.Settings.NotificationAssistantActivity;
import com.jalnono.android.Activities.Settings.Permissions_Activity;
import com.jalnono.android.Activities.Settings.Themes_Activity;
import com.jalnono.android.Code.Common.Helpers.LoggingHelper;
import com.jalnono.android.Code.Common.SharedPrefManager;
import com.jalnono.android.Code.Firebase.TelemetryEngine;
import com.jalnono.android.Code.JalnonoApp;
import com.jalnono.android.R;

import java.util.Locale;

public class InboxSettingsFragment extends Fragment {

    /**
     * Used both as the fragment name in the telemetry screen tracking and as the log tag for the
     * errors caught here.
     */
    private final String TAG = "Frag_Settings";

    /**
     * Assigned in onCreateView, so it is null until the view is inflated; LoadData and every
     * switch handler dereference it.
     */
    public SharedPrefManager prefManager;
    //region Locals
    String UserName, UserEmail;
    RelativeLayout Settings_logoutlayout;
    LinearLayout Settings_ProfileLayout;
    MaterialCardView Settings_Profilecardlayout;
    /**
     * Found in SetControls; SetCheckListeners only works after that, because it dereferences all
     * five of these that it wires.
     */
    Switch Switch_BlockPromotion, Switch_Autodismiss, swt_Jalnono, Switch_GroupCommunication, Switch_DarkMode, Switch_Biometric;
    TextView Settings_useremail, Settings_username;
    SwipeRefreshLayout mySwipeRefreshLayout;
    RelativeLayout About_layout, rate_layout, share_layout, AppSettings_layout, AppBatchSetting_layout, AppBatchSchedule_layout, reportbug_layout, PermissionLayout, HelpusView_layout, contactus_layout, Data_deleteobservation, Data_backuplayout, Layout_Settings_Theme, AppGroup_layout, Insights_layout, Profile_NotificationAssistantview,Profile_NotificationAssistant_AutoCopy;
    TextView Profile_AppPermissionsStatus;
    Switch Settings_switch_noticationassistant_autocopy,Switch_noticationassistant;
    ImageButton imgbtn_back;
    /**
     * Cached preference values. The defaults here only hold until LoadData overwrites the loaded
     * ones, and Refresh reads five of them, plus IsUserLoggedIn, to set the switches and the
     * profile header.
     */
    boolean UserVibrateSetting = true, Setting_NotificationBatchingEnabled = false, JalnonoSetting = false, IsUserLoggedIn = false, Block_Promo = true, Group_Communication = true, DarkMode = false, Biometric_open = false, AutoDismiss = true, Is_NotiAssistant = true, IsNotiAudio = false, Is_NotiAssistant_autocopyotp = false;
    /**
     * Filled by getVersionInfo just before a bug report is built, and read only by that report;
     * both stay null until the first report.
     */
    private String versionName;
    private String versionCode;
    //endregion

    //region Event Handlers
    SwipeRefreshLayout.OnRefreshListener refreshlist = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            LoadData();
            Refresh();
        }
    };
    View.OnClickListener Logout_list = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // showNow commits the dialog synchronously on the child fragment manager, with an
            // empty tag.
            LogoutDialogFragment.newInstance().showNow(getChildFragmentManager(), "");
        }
    };
    View.OnClickListener AppSettingAction = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent in = new Intent(getContext(), AppSettings_Activity.class);
            // setFlags replaces any existing flags with NEW_TASK alone; the same pattern is used
            // by every activity-launching handler here.
            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(in);
        }
    };
    View.OnClickListener notiassistant_Action = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent in = new Intent(getContext(), NotificationAssistantActivity.class);
            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(in);
        }
    };
    View.OnClickListener themesettings_Action = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent in = new Intent(getContext(), Themes_Activity.class);
            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(in);
        }
    };
    View.OnClickListener AppGroupAction = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent in = new Intent(getContext(), AppGroupListActivity.class);
            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(in);
        }
    };
    /**
     * The value passed to telemetry is read back from the switch, which at this point equals
     * isChecked. Unlike the other switches, no cached field is updated here, so Biometric_open
     * only changes on the next LoadData.
     */
    CompoundButton.OnCheckedChangeListener Biometric_Action = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            prefManager.saveBiometricOpenSetting(isChecked);
            TelemetryEngine.GetInstance().Send_Settings_Change_Event("UI_Settings_BiometricChange", Switch_Biometric.isChecked());
        }
    };
    View.OnClickListener deletelist = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // If starting the activity throws, the telemetry call below is skipped because it
            // comes after startActivity in the same try block.
            try {
                Intent in = new Intent(getContext(), DeleteData_Activity.class);
                in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(in);
                TelemetryEngine.GetInstance().Send_Event_Async("UI_Settings_DeleteDataClick", null);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };
    View.OnClickListener UserInsights_list = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                Intent in = new Intent(getContext(), User_InsightsActivity.class);
                in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(in);
                TelemetryEngine.GetInstance().Send_Event_Async("UI_Settings_UserInsightsClick", null);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };
    View.OnClickListener backuplist = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                Intent in = new Intent(getContext(), BackUpData_Activity.class);
                in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(in);
                TelemetryEngine.GetInstance().Send_Event_Async("UI_Settings_BackupDataClick", null);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };
    View.OnClickListener rateuslist = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Any exception from RateApp, including the fallback launch failing in
            // GotoMainPlaystore, is caught and logged here, so a missing store app does not crash
            // the screen.
            try {
                RateApp();
            } catch (Exception exception) {
                LoggingHelper.LogError(TAG, exception, true);
            }
        }
    };

    /**
     * Creates the fragment with an empty argument bundle; nothing in this class reads the
     * arguments.
     */
    public static InboxSettingsFragment newInstance() {
        InboxSettingsFragment frag = new InboxSettingsFragment();
        Bundle args = new Bundle();
        frag.setArguments(args);
        return frag;
    }
    View.OnClickListener shareuslist = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // share starts its intent without a chooser, so an ActivityNotFoundException when
                // no app accepts plain text ends up in this catch.
                share();
            } catch (Exception exception) {
                LoggingHelper.LogError(TAG, exception, true);
            }
        }
    };
    View.OnClickListener permissions_list = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                Intent in = new Intent(getContext(), Permissions_Activity.class);
                in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(in);
                TelemetryEngine.GetInstance().Send_Event_Async("UI_Settings_PermissionsClick", null);
            } catch (Exception exception) {
                LoggingHelper.LogError(TAG, exception, true);
            }
        }
    };
    View.OnClickListener contactuslist = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                Intent i = new Intent(Intent.ACTION_SEND);
                // EXTRA_EMAIL must be an array of addresses, even for the single recipient taken
                // from resources.
                i.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.code_email_toadd)});
                i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.txt_email_subject));
                // The message/rfc822 type narrows the chooser to apps that declare they handle
                // email messages.
                i.setType("message/rfc822");
                startActivity(Intent.createChooser(i, "Choose an Email client :"));
                TelemetryEngine.GetInstance().Send_Event_Async("UI_Settings_ContactusClick", null);
            } catch (Exception exception) {
                LoggingHelper.LogError(TAG, exception, true);
            }
        }
    };
    View.OnClickListener reportbug_list = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                Intent i = new Intent(Intent.ACTION_SEND);
                i.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.code_email_toadd)});
                i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.txt_email_bugsubject));
                // Must run before the template is built, because the [version] replacement below
                // reads versionName and versionCode.
                getVersionInfo();
                String manufacturer = Build.MANUFACTURER;
                String model = Build.MODEL;
                int sdkAndroidVersion = Build.VERSION.SDK_INT;
                String VersionRelease = Build.VERSION.RELEASE;
                // The template string has its placeholders swapped one after another with
                // String.replace, which replaces every literal occurrence. For example,
                // versionName "2.1" and versionCode 42 turn [version] into "2.1 ( 42 )", and
                // SDK_INT 33 turns [androidversion] into "33".
                i.putExtra(Intent.EXTRA_TEXT, getString(R.string.code_text_BugReportTemplate)
                        .replace("[version]", ((versionName + " ( " + versionCode + " )"))
                        )
                        .replace("[androidversion]",String.valueOf(sdkAndroidVersion))
                        .replace("[manufacturer]",manufacturer)
                        .replace("[phonemodelid]",model)
                        .replace("[versionrelease]",VersionRelease)
                );
                i.setType("message/rfc822");
                startActivity(Intent.createChooser(i, "Choose an Email client :"));
                TelemetryEngine.GetInstance().Send_Event_Async("UI_Settings_ReportBugClick", null);
            } catch (Exception exception) {
                LoggingHelper.LogError(TAG, exception, true);
            }
        }
    };
    View.OnClickListener aboutclick_list = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                Intent in = new Intent(getContext(), About_Activity.class);
                in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(in);
                TelemetryEngine.GetInstance().Send_Event_Async("UI_Settings_AboutClick", null);
            } catch (Exception exception) {
                LoggingHelper.LogError(TAG, exception, true);
            }
        }
    };
    View.OnClickListener helpus_action = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // This handler is attached only on English locales (see SetControls); elsewhere its
            // row is hidden. It is also the only launcher here without a try/catch, so a launch
            // failure is not logged.
            Intent in = new Intent(getContext(), DataExport_Activity.class);
            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(in);
            TelemetryEngine.GetInstance().Send_Event_Async("UI_Settings_HelpUsClick", null);
        }
    };
    /**
     * After saving, it updates the cached field and then calls RefreshStates on the application
     * singleton, so app-wide state is refreshed only after the new value is stored.
     */
    CompoundButton.OnCheckedChangeListener jalnonoStatusSwitchListner = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            prefManager.saveJalnonoSetting(isChecked);
            JalnonoSetting = isChecked;
            JalnonoApp.getInstance().RefreshStates();
        }
    };

    /**
     * Fragments must keep a public no-argument constructor so the system can recreate them;
     * newInstance is the intended way to build one.
     */
    public InboxSettingsFragment() {
        // Required empty public constructor
    }
    //endregion

    View.OnClickListener AppBatchSettingAction = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent in = new Intent(getContext(), Settings_AppBatching_Activity.class);
            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(in);
        }
    };
    View.OnClickListener AppBatchScheduleAction = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent in = new Intent(getContext(), ReminderScheduleActivity.class);
            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(in);
        }
    };
    CompoundButton.OnCheckedChangeListener
            blockpromtionallist = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The cached field is re-read from preferences rather than set from isChecked, so it
            // reflects whatever SharedPrefManager actually stored.
            prefManager.saveBlockPromoSetting(isChecked);
            Block_Promo = prefManager.getBlockPromoSetting();
            TelemetryEngine.GetInstance().Send_Settings_Change_Event("UI_Settings_PromotionalChange", Switch_BlockPromotion.isChecked());
        }
    };

    CompoundButton.OnCheckedChangeListener
            autodismiss_list = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Same save-then-read-back pattern as the promotional switch; the saver's spelling
            // differs from the getter's.
            prefManager.savetAutoDismissSetting(isChecked);
            AutoDismiss = prefManager.getAutoDismissSetting();
            TelemetryEngine.GetInstance().Send_Settings_Change_Event("UI_Settings_AutoDismissChange", Switch_Autodismiss.isChecked());
        }
    };
    CompoundButton.OnCheckedChangeListener

            groupcommunicationlist = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Saves and re-reads the group communication flag through the same-named preference
            // pair, then reports the switch state.
            prefManager.save_Notification_GroupCommunicationSetting(isChecked);
            Group_Communication = prefManager.get_Notification_GroupCommunication_Setting();
            TelemetryEngine.GetInstance().Send_Settings_Change_Event("UI_Settings_GroupChatChange", Switch_GroupCommunication.isChecked());
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_inbox_settings, container, false);
        // Obtained here, before onViewCreated runs LoadData, because every preference read and
        // write in this fragment goes through this instance.
        prefManager = SharedPrefManager.GetInstance(getContext());
        TelemetryEngine.GetInstance().SendFragmentTracking(TAG);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Order matters: controls must be found before LoadData and Refresh touch them. The check
        // listeners are attached last so the setChecked calls in Refresh do not save the values
        // back or send change telemetry on first display.
        SetControls(view);
        LoadData();
        Refresh();
        SetCheckListeners();
    }

    /**
     * Every findViewById result is dereferenced at once, either to attach a listener or later in
     * Refresh, so each id must exist in fragment_inbox_settings or this throws.
     */
    public void SetControls(View view) {
        Settings_useremail = view.findViewById(R.id.Settings_useremail);
        Settings_username = view.findViewById(R.id.Settings_username);
        Settings_logoutlayout = view.findViewById(R.id.Settings_logoutlayout);
        Settings_ProfileLayout = view.findViewById(R.id.Settings_ProfileheaderLayout);
        Settings_Profilecardlayout = view.findViewById(R.id.Settings_ProfilecardLayout);
        Settings_logoutlayout.setOnClickListener(Logout_list);
        Layout_Settings_Theme = view.findViewById(R.id.Profile_DarkModeView);
        Layout_Settings_Theme.setOnClickListener(themesettings_Action);
        Switch_Biometric = view.findViewById(R.id.Settings_switch_biometricopen);
        Profile_NotificationAssistantview = view.findViewById(R.id.Profile_NotificationAssistantView);
        Profile_NotificationAssistantview.setOnClickListener(notiassistant_Action);
        AppSettings_layout = view.findViewById(R.id.Profile_AppSettings);
        AppSettings_layout.setOnClickListener(AppSettingAction);
        AppBatchSetting_layout = view.findViewById(R.id.Profile_AppBatchSettings);
        AppBatchSetting_layout.setOnClickListener(AppBatchSettingAction);
        AppBatchSchedule_layout = view.findViewById(R.id.Profile_BatchScheduleSettings);
        AppBatchSchedule_layout.setOnClickListener(AppBatchScheduleAction);
        PermissionLayout = view.findViewById(R.id.Profile_PermissionsLayout);
        PermissionLayout.setOnClickListener(permissions_list);
        AppGroup_layout = view.findViewById(R.id.Profile_AppGroupettings);
        AppGroup_layout.setOnClickListener(AppGroupAction);
        HelpusView_layout = view.findViewById(R.id.Profile_ExportView);
        Data_deleteobservation = view.findViewById(R.id.Profile_Data_DeleteObservationlayout);
        Data_deleteobservation.setOnClickListener(deletelist);
        Data_backuplayout = view.findViewById(R.id.Profile_Data_Backuplayout);
        Data_backuplayout.setOnClickListener(backuplist);
        Insights_layout = view.findViewById(R.id.Profile_Data_Insightslayout);
        Insights_layout.setOnClickListener(UserInsights_list);
        share_layout = view.findViewById(R.id.Profile_ShareLayout);
        share_layout.setOnClickListener(shareuslist);
        contactus_layout = view.findViewById(R.id.Profile_ContactusLayout);
        contactus_layout.setOnClickListener(contactuslist);
        reportbug_layout = view.findViewById(R.id.Profile_ReportbugLayout);
        reportbug_layout.setOnClickListener(reportbug_list);
        rate_layout = view.findViewById(R.id.Profile_RateLayout);
        rate_layout.setOnClickListener(rateuslist);
        Profile_AppPermissionsStatus = view.findViewById(R.id.Profile_AppPermissionsStatus);
        About_layout = view.findViewById(R.id.Profile_AboutLayout);
        About_layout.setOnClickListener(aboutclick_list);
        swt_Jalnono = view.findViewById(R.id.Settings_switch_Jalnono);
        Switch_BlockPromotion = view.findViewById(R.id.ModeSettings_switch_Promotional);
        Switch_Autodismiss = view.findViewById(R.id.ModeSettings_switch_autodismiss);
        Switch_GroupCommunication = view.findViewById(R.id.ModeSettings_switch_GroupCommunication);

        // Help-us export and notification assistant are only offered for English
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("en")) {
            HelpusView_layout.setOnClickListener(helpus_action);
        } else {
            HelpusView_layout.setVisibility(View.GONE);
            HelpusView_layout.invalidate();

            Profile_NotificationAssistantview.setVisibility(View.GONE);
            Profile_NotificationAssistantview.invalidate();

        }

    }

    /**
     * Wires the five switches to their handlers; call it only after SetControls and after the
     * initial Refresh, so the first setChecked calls stay silent.
     */
    public void SetCheckListeners() {
        swt_Jalnono.setOnCheckedChangeListener(jalnonoStatusSwitchListner);
        Switch_BlockPromotion.setOnCheckedChangeListener(blockpromtionallist);
        Switch_Autodismiss.setOnCheckedChangeListener(autodismiss_list);
        Switch_GroupCommunication.setOnCheckedChangeListener(groupcommunicationlist);
        Switch_Biometric.setOnCheckedChangeListener(Biometric_Action);
    }

    /**
     * Reads each preference into its cached field and does not touch the widgets; Refresh must
     * follow for the screen to change. The user name and email are loaded even when the user is
     * logged out, but only shown when logged in.
     */
    public void LoadData() {
        JalnonoSetting = prefManager.getJalnonoSetting();
        Setting_NotificationBatchingEnabled = prefManager.getNotificationBatchingEnabledSetting();
        Block_Promo = prefManager.getBlockPromoSetting();
        Group_Communication = prefManager.get_Notification_GroupCommunication_Setting();
        DarkMode = prefManager.getShowDarkModeSetting();
        Biometric_open = prefManager.getBiometricOpenSetting();
        Is_NotiAssistant = prefManager.getNotificationAssistantSetting();
        Is_NotiAssistant_autocopyotp = prefManager.getNotificationAssistant_AutoCopySetting();
        IsUserLoggedIn = prefManager.getISLogged_IN();
        UserName = prefManager.getUserInfo_GivenName();
        UserEmail = prefManager.getUserInfo_Email();
        AutoDismiss = prefManager.getAutoDismissSetting();
    }

    /**
     * The store is opened before the event is sent, so the event is sent only if one of the two
     * store launches succeeds.
     */
    public void RateApp() {
        GotoMainPlaystore();
        TelemetryEngine.GetInstance().Send_Event_Async("UI_Settings_RateAppClick", null);
    }

    public void GotoMainPlaystore() {
        // The market scheme is handled by an installed store app; the package name makes the link
        // point at this app's own listing.
        Uri uri = Uri.parse("market://details?id=" + getContext().getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // Keep the Play Store out of this app's back stack, so pressing back
        // returns to the application.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            // The fallback web URL is the resource prefix with the package name appended. It is
            // outside the try, so if no browser handles it, the exception reaches the caller.
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(getString(R.string.text_code_playstoreurl) + getContext().getPackageName())));
        }
    }

    public void share() {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.Share_text));
        // The MIME type comes from a string resource rather than a literal, so changing that
        // resource changes which apps can receive the share.
        shareIntent.setType(getString(R.string.code_intenttype_textplain));
        startActivity(shareIntent);
        TelemetryEngine.GetInstance().Send_Event_Async("UI_Settings_ShareClick", null);
    }

    private void getVersionInfo() {
        try {
            // Flags 0 requests only the basic package info. Looking up this app's own package name
            // is expected to succeed; if it throws, the fields keep their previous values.
            PackageInfo packageInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);

            versionName = packageInfo.versionName;
            // versionCode is an int on PackageInfo, converted to a string so it can be spliced
            // into the report text.
            versionCode = String.valueOf(packageInfo.versionCode);

        } catch (PackageManager.NameNotFoundException exception) {
            LoggingHelper.LogError(TAG, exception);
        }
    }

    public void Refresh() {
        {
            // When logged out, both profile views are hidden and the name and email text views are
            // left unchanged.
            if (IsUserLoggedIn) {
                Settings_ProfileLayout.setVisibility(View.VISIBLE);
                Settings_Profilecardlayout.setVisibility(View.VISIBLE);
                Settings_username.setText(UserName);
                Settings_useremail.setText(UserEmail);
            } else {
                Settings_ProfileLayout.setVisibility(View.GONE);
                Settings_Profilecardlayout.setVisibility(View.GONE);
            }

            //Jalnono Setting
            swt_Jalnono.setChecked(JalnonoSetting);
            swt_Jalnono.invalidate();
            //Block Promotional
            Switch_BlockPromotion.setChecked(Block_Promo);
            Switch_BlockPromotion.invalidate();
            //Group Communication
            Switch_GroupCommunication.setChecked(Group_Communication);
            Switch_GroupCommunication.invalidate();
            //Auto Dismiss
            Switch_Autodismiss.setChecked(AutoDismiss);
            Switch_Autodismiss.invalidate();
            //Biometric
            Switch_Biometric.setChecked(Biometric_open);
            Switch_Biometric.invalidate();
        }
    }
}
