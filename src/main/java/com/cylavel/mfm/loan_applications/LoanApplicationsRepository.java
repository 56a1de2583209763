/*
 * Loads the member's loan applications through loadTask and keeps them as LoanApplication objects.
 * onLoadBody parses the LoanApplications JSON response into a field, and onLoadAsyncBody rebuilds
 * the list from that stored response, so it depends on onLoadBody having run first.
 * getApplications hands out a read-only view of the list.
 */
package com.cylavel.mfm.loan_applications;

import com.cylavel.common.android.ResourceLoader;
import com.cylavel.mfm.EnumDeserializerModifier;
import com.cylavel.mfm.MfmBaseRequest;
import com.cylavel.mfm.MwApiClient;
import com.cylavel.mfm.auth.MemberScoped;
import com.cylavel.mfm.loan_applications.json.LoanApplicationDto;
import com.cylavel.mfm.loan_applications.json.LoanApplicationsResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

@MemberScoped
public class LoanApplicationsRepository extends MfmBaseRequest {

    private List<LoanApplication> applications = new ArrayList<>();
    /**
     * unmodifiableList is a live view, so a caller holding it sees each reload's contents without
     * fetching it again.
     */
    private List<LoanApplication> applicationsView = Collections.unmodifiableList(applications);

    private final ResourceLoader loadTask = new ResourceLoader() {
        LoanApplicationsResponse response;

        @Override
        protected void onLoadBody() {
            response = MwApiClient.parseJson(getString(null, "LoanApplications"), LoanApplicationsResponse.class);
        }

        @Override
        protected void onLoadAsyncBody() {
            // Clearing first makes each load replace the previous results instead of appending to
            // them.
            applications.clear();
            for (LoanApplicationDto dto : response.loanApplications) {
                final LoanApplicationStatus status = parseStatus(dto.status);
                // A null result from parseStatus keeps the entry out of the list.
                if (status != null) {
                    applications.add(new LoanApplication(dto, status));
                }
            }
        }
    };

    @Inject
    protected LoanApplicationsRepository() {
        super("LoanApplicationsService");
    }

    public ResourceLoader getLoadTask() {
        return loadTask;
    }

    public List<LoanApplication> getApplications() {
        return applicationsView;
    }

    private static LoanApplicationStatus parseStatus(final String status) {
        return EnumDeserializerModifier.findEnumByName(LoanApplicationStatus.class, status);
    }
}
