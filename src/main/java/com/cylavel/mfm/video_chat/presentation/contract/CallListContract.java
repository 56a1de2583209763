/*
 * Defines the contracts for the video-chat list tabs. A generic list view shows a loading state,
 * the whole item list, one chosen item and rating settings. A generic list presenter tracks a
 * selection and reloads data, and it is specialised here for call-history items and specialist
 * items.
 */
package com.cylavel.mfm.video_chat.presentation.contract;

import com.cylavel.mfm.mvp.presentation.Presenter;
import com.cylavel.mfm.mvp.view.PresentedView;
import com.cylavel.mfm.video_chat.data.model.CallHistory;
import com.cylavel.mfm.video_chat.data.model.SettingsResponseApiModel;
import com.cylavel.mfm.video_chat.data.model.SpecialistSkill;

import java.util.List;

import javax.annotation.Nonnull;

public interface CallListContract {

    interface CallListView<T> extends PresentedView {

        void setLoading(boolean isLoading);

        void showItems(@Nonnull List<T> items);

        void showItem(@Nonnull T item);

        void showRatingSettings(SettingsResponseApiModel.RatingSettings ratingSettings);
    }

    interface ListPresenter<T> extends Presenter<CallListView<T>> {

        /**
         * Takes a zero-based index into the presenter's current list; BaseListPresenter ignores
         * positions outside the list.
         */
        void selectItem(int position);

        T getSelected();

        void reload();

        /**
         * In BaseListPresenter, refresh also re-arms selection, while reload only refetches.
         */
        void refresh();
    }

    interface CallHistoryContract extends ListPresenter<CallHistory> {

        void loadMessages();
    }

    interface SpecialistContract extends ListPresenter<SpecialistSkill> {

        void loadMessages();
    }
}
