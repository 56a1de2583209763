import com.google.inject.AnnotationDatabase;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Annotations database utilized to find classes and methods necessary for Guice to run.
 */
public class AnnotationDatabaseImpl extends AnnotationDatabase {
    /**
     * Registers, per annotation type, the classes that use it and the members carrying it. Entries
     * are merged into processedMap: annotation keys already present keep their other classes.
     */
    @Override
    public void fillAnnotationClassesAndMethods(HashMap<String, Map<String, Set<String>>> processedMap) {
        Map<String, Set<String>> map;
        Set<String> set;

        // Reuse an existing inner map so classes registered earlier under this annotation are
        // kept. A new map is created only when the key is absent.
        map = processedMap.get("com.google.inject.Provides");
        if (map == null) {
            map = new HashMap<String, Set<String>>();
            processedMap.put("com.google.inject.Provides", map);
        }

        // Each class gets a fresh set. Reusing one set object would make every class share the
        // same member list.
        set = new HashSet<String>();
        set.add("a");
        set.add("b");
        // put replaces any set already stored for this class key; it does not merge with it.
        map.put("com.cylavel.mfm.live_chat.a.a", set);

        set = new HashSet<String>();
        set.add("a");
        // Entry format is a member name, optionally followed by colon-separated type names. "a"
        // and "a:..." are therefore distinct entries for the same name with different type lists.
        set.add("b:com.cylavel.mfm.iws.d:com.cylavel.common.system.c:com.cylavel.common.lang.http.a");
        set.add("a:com.cylavel.mfm.iws.d:com.cylavel.common.system.c:com.cylavel.common.lang.http.a");
        map.put("com.cylavel.mfm.live_chat.a.b", set);

        set = new HashSet<String>();
        set.add("a");
        map.put("com.cylavel.mfm.ondot_cardhub.a.a", set);

        set = new HashSet<String>();
        set.add("a:com.cylavel.mfm.iws.d:com.cylavel.common.system.c:com.cylavel.common.lang.http.a");
        map.put("com.cylavel.mfm.ondot_cardhub.a.b", set);

        set = new HashSet<String>();
        set.add("providesPackageInfo");
        set.add("providesAndroidId");
        map.put("roboguice.config.DefaultRoboModule", set);

        set = new HashSet<String>();
        set.add("b:com.cylavel.mfm.iws.d:javax.inject.Provider:javax.inject.Provider");
        set.add("a:com.cylavel.mfm.iws.d:javax.inject.Provider:javax.inject.Provider");
        set.add("a:com.cylavel.mfm.iws.d:com.cylavel.mfm.auth.w:com.cylavel.mfm.auth.i:javax.inject.Provider");
        map.put("com.cylavel.mfm.auth.a", set);

        set = new HashSet<String>();
        set.add("b:com.cylavel.mfm.iws.d:javax.inject.Provider:javax.inject.Provider");
        set.add("a:com.cylavel.mfm.iws.d:javax.inject.Provider:javax.inject.Provider");
        set.add("a:com.cylavel.mfm.iws.d");
        map.put("com.cylavel.mfm.accounts.j", set);

        set = new HashSet<String>();
        set.add("a:com.google.inject.Injector:com.cylavel.mfm.iws.d");
        set.add("b");
        set.add("a:com.cylavel.mfm.y");
        set.add("a:com.cylavel.mfm.auth.i:javax.inject.Provider");
        set.add("c");
        set.add("d");
        set.add("e");
        set.add("f");
        set.add("a:com.cylavel.mfm.database.a");
        set.add("a:com.cylavel.mfm.ui.MfmActivity");
        set.add("a:com.cylavel.mfm.y:com.cylavel.mfm.bq");
        set.add("b:android.app.Activity");
        set.add("a:com.cylavel.mfm.iws.d:com.cylavel.common.system.c:com.cylavel.common.lang.http.a");
        set.add("a:android.app.Activity");
        set.add("a:com.cylavel.mfm.y:com.cylavel.mfm.bq:com.cylavel.mfm.aq");
        set.add("a:com.cylavel.mfm.f");
        set.add("a:com.cylavel.mfm.accounts.e");
        set.add("a:com.cylavel.mfm.iws.d:com.cylavel.common.system.c");
        set.add("b:com.cylavel.mfm.database.a");
        set.add("b:com.cylavel.mfm.auth.i:javax.inject.Provider:javax.inject.Provider");
        set.add("b:com.google.inject.Injector:com.cylavel.mfm.iws.d");
        set.add("a:com.cylavel.mfm.auth.i:javax.inject.Provider:javax.inject.Provider");
        set.add("a:com.cylavel.mfm.i.c");
        set.add("a:com.cylavel.common.android.context.f");
        map.put("com.cylavel.mfm.d", set);

        set = new HashSet<String>();
        set.add("a:com.cylavel.mfm.iws.d:com.cylavel.common.system.c:com.cylavel.common.lang.http.a");
        map.put("com.cylavel.mfm.overdraft.a.b", set);

        set = new HashSet<String>();
        set.add("a:com.cylavel.mfm.iws.d:com.cylavel.common.system.c:com.cylavel.common.lang.http.a");
        map.put("com.cylavel.mfm.video_chat.a.b", set);

        set = new HashSet<String>();
        set.add("a");
        map.put("com.cylavel.mfm.video_chat.a.a", set);

        // Same get-or-create step as for Provides, so existing Inject entries survive.
        map = processedMap.get("com.google.inject.Inject");
        if (map == null) {
            map = new HashMap<String, Set<String>>();
            processedMap.put("com.google.inject.Inject", map);
        }

        set = new HashSet<String>();
        set.add("a");
        map.put("com.cylavel.mfm.wallet.c", set);

        set = new HashSet<String>();
        set.add("a");
        // Nested classes use the '$' binary name form, not the dotted source form.
        map.put("com.cylavel.mfm.push_notifications.d$b", set);

        set = new HashSet<String>();
        set.add("c");
        map.put("com.cylavel.mfm.targeted_ads.d", set);

        set = new HashSet<String>();
        // A name with one type after it, here a single com.google.inject.Injector.
        set.add("initialize:com.google.inject.Injector");
        map.put("com.google.inject.assistedinject.FactoryProvider2", set);

        set = new HashSet<String>();
        set.add("initialize:com.google.inject.Injector");
        map.put("com.google.inject.util.Providers$GuicifiedProviderWithDependencies", set);

        set = new HashSet<String>();
        set.add("setInjectorAndCheckUnboundParametersAreInjectable:com.google.inject.Injector");
        map.put("com.google.inject.assistedinject.FactoryProvider", set);

        set = new HashSet<String>();
        set.add("c");
        map.put("com.cylavel.mfm.bm", set);

        set = new HashSet<String>();
        set.add("a");
        map.put("com.cylavel.mfm.skip_a_pay.b", set);
    }

}
