/*
 * Starts an activity of another installed app by package name in one of three ways: a resolved
 * package-only intent, the package's launch intent, or a MAIN/LAUNCHER intent. Each path copies
 * the string map into extras, adds FLAG_ACTIVITY_NEW_TASK and returns false when no activity
 * handles the intent.
 */
package com.cylavel.mfm.util;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.Map;

public class PackageLauncher
{
    private final ContextWrapper context;

    public PackageLauncher(ContextWrapper context)
    {
        this.context = context;
    }


    public boolean launchByPackageName(String packageName, Map<String, String> inputData)
    {
        Intent i = new Intent();
        i.setPackage(packageName);

        // When an activity resolves for the package-only intent, its component is pinned
        // explicitly; otherwise the package-only intent is started as it is.
        ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(i, 0);
        if (resolveInfo != null)
        {
            i.setComponent(new ComponentName(packageName, resolveInfo.activityInfo.name));
        }

        return startWithExtras(i, inputData);
    }

    public boolean launchLauncherIntent(String packageName, Map<String, String> inputData)
    {
        Intent i = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // A null launch intent means the package manager found no launch entry for the package, so
        // false is returned and nothing is started.
        return i != null ? startWithExtras(i, inputData) : false;
    }

    public boolean launchMainActivity(String packageName, Map<String, String> inputData)
    {
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        i.setPackage(packageName);

        return startWithExtras(i, inputData);
    }

    private boolean startWithExtras(Intent intent, Map<String, String> data)
    {
        if (data != null)
        {
            for (Map.Entry<String, String> de : data.entrySet())
            {
                intent.putExtra(de.getKey(), de.getValue());
            }
        }
        // NEW_TASK is required when starting an activity from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try
        {
            context.startActivity(intent);
            return true;
        }
        catch (ActivityNotFoundException ex)
        {
            return false;
        }
    }
}
