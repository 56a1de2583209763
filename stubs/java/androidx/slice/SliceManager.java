// Stand-in: androidx.slice SliceManager (slice-core is not served); keeps the slice grants per package.
package androidx.slice;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Process;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SliceManager {
    /**
     * Grants are held only in this static map, shared by every SliceManager created here; the
     * library keeps them with the system instead.
     */
    private static final Map<String, Set<Uri>> grants = new HashMap<>();

    private final Context context;

    private SliceManager(Context context) {
        this.context = context;
    }

    public static SliceManager getInstance(Context context) {
        return new SliceManager(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    public void grantSlicePermission(String toPackage, Uri uri) {
        synchronized (grants) {
            grants.computeIfAbsent(toPackage, k -> new HashSet<>()).add(uri);
        }
    }

    public void revokeSlicePermission(String toPackage, Uri uri) {
        synchronized (grants) {
            Set<Uri> uris = grants.get(toPackage);
            if (uris != null) {
                uris.remove(uri);
            }
        }
    }

    /** A grant covers its uri and every uri below it; the app itself always has access. */
    public int checkSlicePermission(Uri uri, int pid, int uid) {
        if (uid == Process.myUid()) {
            return PackageManager.PERMISSION_GRANTED;
        }
        String[] packages = context.getPackageManager().getPackagesForUid(uid);
        if (packages != null) {
            synchronized (grants) {
                for (String pkg : packages) {
                    for (Uri granted : grants.getOrDefault(pkg, new HashSet<>())) {
                        if (covers(granted, uri)) {
                            return PackageManager.PERMISSION_GRANTED;
                        }
                    }
                }
            }
        }
        return PackageManager.PERMISSION_DENIED;
    }

    private static boolean covers(Uri granted, Uri uri) {
        String grantedPath = granted.getPath() == null ? "" : granted.getPath();
        String path = uri.getPath() == null ? "" : uri.getPath();
        return granted.getScheme().equals(uri.getScheme())
                && granted.getAuthority().equals(uri.getAuthority())
                && path.startsWith(grantedPath);
    }
}
