/*
 * Keeps the ordered list of institution presets and tracks which one is selected. loadConfig
 * rebuilds the list from scoped settings, and saveConfig writes it back under the same FI<i>_
 * prefixes. applyPresets merges a parsed XML PRESETS block into the list and reuses entries whose
 * names match. Every rebuild falls back to the shared default entry when nothing was loaded, then
 * reselects by name and takes the first entry when no name matches.
 */
package com.cylavel.mfm;

import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.lang.LangUtils;
import com.cylavel.common.lang.ScopedSettings;
import com.cylavel.mfm.iws.AssetInstaller;
import com.cylavel.mfm.iws.VersionFilter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.annotation.Nonnull;

public final class FiPresets {
    @Nonnull
    private InstitutionSettings selected;
    private final static String FI_COUNT_KEY="FICOUNT";
    private static final String CONFIG_KEY="iws_config";
    /**
     * Single shared entry used whenever the list would otherwise be empty; saveConfig recognises
     * it by reference identity.
     */
    private static final InstitutionSettings defaultFi=new InstitutionSettings();
    /**
     * Holds the XML preset text: loadConfig reads it back and hands it to each restored entry, and
     * applyPresets replaces it.
     */
    private String iwsConfig;
    private final List<InstitutionSettings> fis=new ArrayList<InstitutionSettings>();

    /**
     * Live unmodifiable view of fis, so callers see every later clear, add, sort and replacement
     * but cannot change the list themselves.
     */
    public final List<InstitutionSettings> readOnlyFis= Collections.unmodifiableList(fis);

    /**
     * Starts with the default entry only; selected stays unset until loadConfig, applyPresets or
     * select runs.
     */
    public FiPresets() {
        fis.add(defaultFi);
    }

    public void refreshAll() {
        for(InstitutionSettings fi : fis) {
            fi.refreshAccountStates();
        }
    }

    /**
     * Reads FICOUNT (0 if absent) and builds one entry per index from its own scope; for example,
     * FICOUNT 2 reads scopes FI0_ and FI1_.
     */
    void loadConfig(String selectedFi, ScopedSettings s) {
        fis.clear();
        // The saved XML is reused only when the stored app version equals this literal; otherwise
        // every entry is built with a null config.
        if ("4.42.61".equals(MfmApp.storedVersion)) {
            iwsConfig = s.getString(CONFIG_KEY);
        }else{
            iwsConfig=null;
        }
        final AssetInstaller iic = ResourceUtils.injector.getInstance(AssetInstaller.class);
        final int count = s.getIntOrDefault(FI_COUNT_KEY, 0);
        for (int i = 0; i < count; ++i) {
            fis.add(new InstitutionSettings(s.scope("FI" + i + "_"), iwsConfig));
        }
        // A zero count leaves the list empty, so the default entry is restored to keep
        // selectPreferred's fallback to index 0 valid.
        if (fis.isEmpty()) {
            fis.add(defaultFi);
        }
        for (InstitutionSettings fi : fis) {
            iic.installAssets(fi.preset);
        }
        selectPreferred(selectedFi);
    }

    /**
     * When the default entry is selected only a zero count is written, so the next loadConfig
     * falls back to the default; otherwise entries go out in list order, and index i returns under
     * the same FI<i>_ scope.
     */
    void saveConfig(StateBundle s) {
        s.put(CONFIG_KEY, iwsConfig);
        if (selected == defaultFi) {
            s.put(FI_COUNT_KEY, "0");
        } else {
            s.put(FI_COUNT_KEY, String.valueOf(fis.size()));
            for (int i = 0; i < fis.size(); ++i) {
                final InstitutionSettings fi = fis.get(i);
                fi.writeSettings(s.scope("FI" + i + "_"));
            }
        }
    }


    public void select(int fiIndex) {
        // List.get throws IndexOutOfBoundsException for an index outside the list.
        selected=fis.get(fiIndex);
    }

    @Nonnull
    public InstitutionSettings getSelected() {
        return selected;
    }

    public void reloadPresets(String selectedFi) {
        // Treats its argument as the XML config text and passes the current selection's name, if
        // any, as the one to reselect.
        applyPresets(selected==null ? null : selected.name, selectedFi);
    }

    public void applyPresets(String tagName, String xmlConfig) {
        // Guava's checkNotNull throws NullPointerException when parsing yields null; the text is
        // stored before the PRESETS check, so it is kept even if that check throws.
        final ConfigNode presetRoot = com.google.common.base.Preconditions.checkNotNull(ConfigNode.parse(xmlConfig));
        this.iwsConfig=xmlConfig;
        VersionFilter.InstanceHolder.INSTANCE.applyVersionFilter(presetRoot);
        final ConfigNode presets = ConfigNode.findChild(presetRoot, "PRESETS");
        if (presets==null) {
            throw new ResponseParseException("PRESETS");
        }
        // Every current entry starts out stale; entries matched by NAME are taken out below, and
        // whatever remains is dropped after the loop.
        Collection<InstitutionSettings> stale=new LinkedList<>(fis);
        for (ConfigNode preset = presets.firstChild; preset!=null; preset=preset.nextSibling) {
            // Children other than PRESET, and PRESET nodes without NAME, are skipped without
            // error.
            if (!preset.name.equals("PRESET")) {
                continue;
            }
            final ConfigNode name = ConfigNode.findChild(preset, "NAME");
            if (name==null) {
                continue;
            }
            int index=-1;
            InstitutionSettings fi=null;
            for (int i=0; i<fis.size(); ++i) {
                final InstitutionSettings f=fis.get(i);
                if (f.name.equals(name.text)) {
                    index=i;
                    fi=f;
                    break;
                }
            }
            // An unmatched name gets a new entry appended; a matched one is reconfigured at its
            // own index, so the same object survives the merge.
            if (fi==null) {
                fi=new InstitutionSettings();
            }
            fi.applyConfig(preset);
            if (index<0) {
                fis.add(fi);
            } else {
                fis.set(index, fi);
                stale.remove(fi);
            }
        }
        // Example: list [A, B] and XML naming B and C: B is updated, C is added, A is removed, and
        // the result is then sorted with NAME_COMPARATOR.
        fis.removeAll(stale);
        Collections.sort(fis, InstitutionSettings.NAME_COMPARATOR);
        if (fis.isEmpty()) {
            fis.add(defaultFi);
        }
        selectPreferred(tagName);
    }

    /**
     * Null-safe name match, so a null tagName matches an entry with a null name; without a match
     * index 0 is taken, which both callers keep valid by never leaving the list empty.
     */
    private void selectPreferred(String tagName) {
        for (InstitutionSettings fi : fis) {
            if (LangUtils.equalsNullSafe(fi.name, tagName)) {
                selected = fi;
                return;
            }
        }
        selected=fis.get(0); // select the first preset
    }
}
