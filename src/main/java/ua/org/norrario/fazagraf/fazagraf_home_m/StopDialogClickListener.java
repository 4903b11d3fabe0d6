/*
 * Dialog button handler that, whichever button is pressed, only asks the activity to request
 * storage permission if needed.
 */
package ua.org.norrario.fazagraf.fazagraf_home_m;

import android.content.DialogInterface;

class StopDialogClickListener implements DialogInterface.OnClickListener
{
    final Fazagraf_Home_M_Activity activity;

    StopDialogClickListener(Fazagraf_Home_M_Activity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        activity.requestStoragePermissionIfNeeded();
    }
}
