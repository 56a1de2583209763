/*
 * A section list row for eDocs that also supplies the actions run on click and on long click.
 */
package com.cylavel.mfm.edocs;

import com.cylavel.mfm.ui.SectionAdapter;

public interface EdocsItem extends SectionAdapter.SectionItem {

    Runnable getClickAction();

    Runnable getLongClickAction();
}
