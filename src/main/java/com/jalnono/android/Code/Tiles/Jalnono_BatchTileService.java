/*
 * Quick Settings tile that shows the stored Jalnono setting as its label and state, and on tap
 * flips that setting and brings the ongoing notification in line with it. The tile is redrawn when
 * it is added and each time the system starts listening. A tap saves the inverted setting,
 * refreshes app state, redraws the tile, and then removes the notification or updates it.
 * SharedPrefManager is fetched again on each call, so the field only holds the most recent lookup.
 * Exceptions in both paths are logged, not rethrown.
 */
package com.jalnono.android.Code.Tiles;

import android.graphics.drawable.Icon;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

import com.jalnono.android.Code.Common.Helpers.LoggingHelper;
import com.jalnono.android.Code.Common.SharedPrefManager;
import com.jalnono.android.Code.Notification.NotificationManager;
import com.jalnono.android.Code.JalnonoApp;
import com.jalnono.android.R;

/**
 * Quick Settings tile that flips the Jalnono setting and shows or removes the ongoing notification
 * to match.
 */
public class Jalnono_BatchTileService extends TileService {


    SharedPrefManager prefManager;
    private static final String TAG = "App_BatchTileService";

    public Jalnono_BatchTileService() {
    }

    @Override
    public void onTileRemoved() {
        super.onTileRemoved();
    }

    @Override
    public void onTileAdded() {
        super.onTileAdded();
        UpdateTileStatus();
    }


    @Override
    public void onStartListening() {
        super.onStartListening();
        UpdateTileStatus();
    }

    @Override
    public void onStopListening() {
        super.onStopListening();
    }

    @Override
    public void onClick() {
        super.onClick();

        try {
            prefManager = SharedPrefManager.GetInstance(getApplicationContext());
            boolean wasEnabled = prefManager.getJalnonoSetting();
            prefManager.saveJalnonoSetting(!wasEnabled);

            // Runs after the save, so the refresh sees the new setting.
            JalnonoApp.getInstance().RefreshStates();
            UpdateTileStatus();

            // wasEnabled holds the value before the toggle. True means it is now false, so the
            // notification is removed.
            if (wasEnabled)
                NotificationManager.GetInstance(getApplicationContext()).RemoveOngoingNotification();
            else
                NotificationManager.GetInstance(getApplicationContext()).UpdateOngoingNotification(getApplicationContext());
        }
        catch (Exception e)
        {
            LoggingHelper.LogError(TAG, e, true);
        }
    }

    public void UpdateTileStatus()
    {
        try {
            prefManager = SharedPrefManager.GetInstance(getApplicationContext());
            boolean isEnabled = prefManager.getJalnonoSetting();
            // getQsTile can return null while the tile is not bound; the resulting exception is
            // caught and logged below.
            Tile tile = this.getQsTile();
            // A stored true shows "Disable Jalnono" and the active state. False shows "Enable Jalnono"
            // and the inactive state.
            if (isEnabled) {
                tile.setLabel("Disable Jalnono");
                tile.setState(Tile.STATE_ACTIVE);
            } else {
                tile.setLabel("Enable Jalnono");
                tile.setState(Tile.STATE_INACTIVE);
            }

            // Both states use the same icon, so the active or inactive state is what tells them
            // apart.
            tile.setIcon(Icon.createWithResource(this, R.drawable.ic_notifications_white_24dp));
            tile.updateTile();
        } catch (Exception e) {
            LoggingHelper.LogError(TAG, e, true);
        }
    }
}
