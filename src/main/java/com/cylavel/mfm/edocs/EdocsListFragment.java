/*
 * Base screen that lists electronic documents from an injected EDocumentsService, grouped under
 * date headers, with pull-to-refresh and a load-more button. onViewReady wires the recycler view,
 * a section adapter with a load-more footer, and the click handlers. onPrepareModel then reads the
 * service's two tasks (loadMoreTask and refreshTask), its documentListView and its hasMore flag,
 * and picks between the error state, the empty state and the filled list. Subclasses choose the
 * layout, region and service class, and decide how issue dates become header labels. Tapping a row
 * either opens an in-app PDF viewer or downloads and shares the file, depending on a resource
 * flag.
 */
package com.cylavel.mfm.edocs;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.UnaryOperation;
import com.cylavel.common.android.context.ActivityLauncher;
import com.cylavel.common.lang.CollectionUtils2;
import com.cylavel.common.lang.Functions.Supplier;
import com.cylavel.mfm.PdfViewActivity;
import com.cylavel.mfm.ResourceConstants;
import com.cylavel.mfm.UiRegion;
import com.cylavel.mfm.ViewAnalytics;
import com.cylavel.mfm.accessibility.AccessibilityAwareLayoutManager;
import com.cylavel.mfm.analytics.Analytics2;
import com.cylavel.mfm.analytics.AnalyticsMetaEvent;
import com.cylavel.mfm.analytics.AnalyticsMetaField;
import com.cylavel.mfm.analytics.EventType;
import com.cylavel.mfm.edocs.json.Edocument;
import com.cylavel.mfm.ui.EmptyStateScreen;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.ui.SectionAdapter;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.ofxclmobile.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import org.joda.time.LocalDate;

import roboguice.inject.InjectView;

public abstract class EdocsListFragment extends EmptyStateScreen {
    @InjectView(R.id.refreshLayout) private SwipeRefreshLayout refreshLayout;
    @InjectView(R.id.emptyRoot) private View emptyRoot;
    @InjectView(R.id.recyclerView) private RecyclerView recyclerView;
    @InjectView(R.id.emptyRootLoadMore) private View emptyRootLoadMore;
    @InjectView(R.id.emptyRootLoadMoreButton) private View emptyRootLoadMoreButton;
    /**
     * Inner content of the footer button, found after inflation in onViewReady. A tap hides it
     * while its fetch runs, and onPrepareModel shows it again when there are documents and more
     * pages.
     */
    private View loadMoreButtonContent;
    /**
     * Resolved from the global injector for the service class the subclass passes in. All list
     * state that onPrepareModel reads comes from this object.
     */
    private final EDocumentsService presenter;

    EdocsListFragment(int layoutId, UiRegion region, Class<? extends EDocumentsService> presenterClass) {
        // Every subclass gives the base screen the statements loading error as its error message.
        super(layoutId, region, R.string.errorLoadingStatements);
        presenter = ResourceUtils.injector.getInstance(presenterClass);
    }

    @Override
    protected void onViewReady(View view) {
        recyclerView.setLayoutManager(new AccessibilityAwareLayoutManager(getActivity(), recyclerView));
        EdocsSectionAdapter adapter = new EdocsSectionAdapter(getActivity());
        ViewListeners.setAdapter(recyclerView, adapter, emptyView);
        ViewListeners.setOnRefreshListener(refreshLayout, new Runnable() {
            @Override
            public void run() {
                // A swipe calls getOrLoad on loadMoreTask, while both load-more buttons below call
                // it on refreshTask.
                presenter.loadMoreTask.getOrLoad();
            }
        });

        // The footer is inflated without a parent and added to the adapter, so it sits after the
        // last section item. Later code toggles only its inner content.
        View lmbEnvelope = ViewListeners.inflateStyledView(R.layout.load_more_button, null);
        loadMoreButtonContent = lmbEnvelope.findViewById(R.id.loadMoreButtonContent);
        adapter.addFooter(lmbEnvelope);
        ViewListeners.setOnClickListener(loadMoreButtonContent, new Runnable() {
            @Override
            public void run() {
                // The button is hidden at once so it can't be tapped again while the fetch runs.
                // The spinner is turned on by hand because this path doesn't go through the swipe
                // gesture.
                AndroidUtils.setVisible(loadMoreButtonContent, false);
                presenter.refreshTask.getOrLoad();
                refreshLayout.setRefreshing(true);
            }
        });
        // Same steps for the load-more button shown in the empty state.
        ViewListeners.setOnClickListener(emptyRootLoadMoreButton, new Runnable() {
            @Override
            public void run() {
                AndroidUtils.setVisible(emptyRootLoadMore, false);
                presenter.refreshTask.getOrLoad();
                refreshLayout.setRefreshing(true);
            }
        });
    }

    @Override
    public void onPrepareModel() {
        super.onPrepareModel();
        // The spinner stays on while either task has pending work.
        refreshLayout.setRefreshing(UnaryOperation.anyPending(
                new UnaryOperation[] {presenter.loadMoreTask, presenter.refreshTask}));
        // Retryable means loadMoreTask hasn't finished and has an error. The error is shown, and
        // once loadMoreTask has nothing pending, the list gives way to the empty view with its
        // load-more button hidden.
        if (isRetryable()) {
            showError(presenter.loadMoreTask.getLastError());
            if (!presenter.loadMoreTask.hasPending()) {
                AndroidUtils.setVisible(emptyRoot, true);
                AndroidUtils.setVisible(emptyView, true);
                AndroidUtils.setVisible(emptyRootLoadMore, false);
                AndroidUtils.setVisible(recyclerView, false);
            }
            return;
        }
        // Until loadMoreTask finishes, nothing below runs, and the current list is left as it is.
        if (!presenter.loadMoreTask.isFinished()) {
            return;
        }
        // The adapter read back from the recycler view is unwrapped to reach the
        // EdocsSectionAdapter set in onViewReady. The cast relies on that adapter still being
        // installed.
        EdocsSectionAdapter adapter = (EdocsSectionAdapter) ViewListeners.unwrapAllRecyclerAdapters(recyclerView.getAdapter());
        boolean noDocuments = CollectionUtils2.isNullOrEmpty(presenter.documentListView);
        AndroidUtils.setVisible(emptyRoot, noDocuments);
        AndroidUtils.setVisible(emptyView, noDocuments);
        AndroidUtils.setVisible(recyclerView, !noDocuments);
        // The service must report more pages, and at least one of the two tasks must be idle. For
        // example, hasMore true with only refreshTask pending still shows a button.
        boolean hasMore = presenter.hasMore &&
                (!presenter.loadMoreTask.hasPending() || !presenter.refreshTask.hasPending());
        // At most one load-more control shows: the empty-state one when there are no documents,
        // the footer one otherwise.
        AndroidUtils.setVisible(emptyRootLoadMore, noDocuments && hasMore);
        AndroidUtils.setVisible(loadMoreButtonContent, !noDocuments && hasMore);
        // Items are cleared and rebuilt on every call. The empty case calls notifyDataSetChanged
        // itself, since no addItems call follows.
        adapter.clearItems();
        if (noDocuments) {
            adapter.notifyDataSetChanged();
        } else {
            populateSections(adapter, presenter.documentListView);
        }
        // A loadMoreTask error takes precedence. A refreshTask error is reported only when
        // loadMoreTask has none.
        if (presenter.loadMoreTask.getLastError() != null) {
            ((MfmActivity)getActivity()).showRequestError(presenter.loadMoreTask, R.string.edocsErrorObtainingDocuments);
        } else if (presenter.refreshTask.getLastError() != null) {
            ((MfmActivity)getActivity()).showRequestError(presenter.refreshTask,R.string.edocsErrorObtainingDocuments);
        }
    }

    /**
     * Walks the documents in the given order and puts a header before the first document of each
     * distinct formatted date. A date already seen gets no second header. For example, dates
     * formatted A, A, B, A give header A, doc, doc, header B, doc, doc, so headers only sit above
     * all their rows when documents arrive grouped by date.
     */
    private void populateSections(SectionAdapter adapter, List<? extends Edocument> documents) {
        final Collection<SectionAdapter.SectionItem> sections = new ArrayList<SectionAdapter.SectionItem>();
        final Collection<String> datesCovered = new HashSet<String>();
        // The analytics screen label is read once from the refresh layout's region, and every
        // row's tap action captures it.
        final String label = ViewAnalytics.getRegionLabel(refreshLayout);
        for (final Edocument document : documents) {
            final String date = formatDate(document.issueDate);
            if (!datesCovered.contains(date)) {
                datesCovered.add(date);
                sections.add(new SectionAdapter.SectionItem() {
                    @Override
                    public SectionAdapter.ItemViewType getItemType() {
                        return SectionAdapter.ItemViewType.HEADER_ITEM;
                    }

                    @Override
                    public Object getData() {
                        return date;
                    }
                });
            }
            sections.add(new EdocsItem() {
                @Override
                public Runnable getClickAction() {
                    // With the PDF viewer enabled, a tap logs the open event and starts
                    // PdfViewActivity with a FileSupplier, so the download happens only when the
                    // viewer calls get. Otherwise the tap takes the same download-and-share path
                    // as the long click, but with analytics.
                    return ResourceConstants.pdfViewerEnabled ?
                            new Runnable() {
                                @Override
                                public void run() {
                                    Analytics2.logEvent(new AnalyticsMetaEvent(EventType.EVENT_TYPE)
                                            .put(AnalyticsMetaField.SCREEN, label)
                                            .put(AnalyticsMetaField.ACTION, "USER_INTERACTION")
                                            .put(AnalyticsMetaField.RESULT_KEY, openPdfEvent));
                                    ActivityLauncher.create()
                                            .withNamedExtra(PdfViewActivity.titleKey, document.getDescription())
                                            .withNamedExtra(PdfViewActivity.fileKey, new FileSupplier(presenter, document.documentId))
                                            .launchForDefaultResultTo(PdfViewActivity.class);
                                }
                            } :
                            openPdf(presenter, document.documentId, label);
                }

                @Override
                public Runnable getLongClickAction() {
                    // The long click passes a null label, so OpenPdfRunnable skips the analytics
                    // event.
                    return openPdf(presenter, document.documentId, null);
                }

                @Override
                public SectionAdapter.ItemViewType getItemType() {
                    return SectionAdapter.ItemViewType.LIST_ITEM;
                }

                @Override
                public Object getData() {
                    return document;
                }
            });
        }
        adapter.addItems(sections);
    }

    /**
     * Turns a document's issue date into header text. Equal strings count as the same section in
     * populateSections.
     */
    protected abstract String formatDate(LocalDate date);

    @Override
    protected boolean isRetryable() {
        // Once the task finishes, the screen is no longer retryable, even if the last attempt
        // failed.
        return !presenter.loadMoreTask.isFinished() && presenter.loadMoreTask.getLastError() != null;
    }

    /**
     * Result key logged when the in-app viewer opens. OpenPdfRunnable logs the same literal on its
     * own.
     */
    private static final String openPdfEvent = "OPEN_PDF";
    private static Runnable openPdf(final EDocumentsService presenter, final String documentId, final String label) {
        return new OpenPdfRunnable(label, presenter, documentId);
    }

    /**
     * Defers the document download until get is called, holding only the service and the document
     * id.
     */
    private static class FileSupplier implements Supplier {
        final EDocumentsService presenter;
        final String documentId;

        @Override
        public Object get() {
            return getFile();
        }

        FileSupplier(EDocumentsService presenter, String documentId) {
            this.presenter = presenter;
            this.documentId = documentId;
        }

        public File getFile() {
            return presenter.downloadDocument(documentId);
        }
    }
}
