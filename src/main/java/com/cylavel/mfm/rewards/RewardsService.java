/*
 * Loads the member's reward points. pointsTask fetches and parses the Points resource, then stores
 * a RewardsBalance. getBalance returns that balance, or null until the task has completed.
 */
package com.cylavel.mfm.rewards;

import com.cylavel.common.android.ResourceLoader;
import com.cylavel.mfm.MfmBaseRequest;
import com.cylavel.mfm.MwApiClient;
import com.cylavel.mfm.auth.MemberScoped;
import com.cylavel.mfm.rewards.json.PointsResponse;

import javax.inject.Inject;

@MemberScoped
public class RewardsService extends MfmBaseRequest {
    private RewardsBalance balance;

    private final ResourceLoader pointsTask = new ResourceLoader() {
        PointsResponse response;

        @Override
        protected void onLoadBody() {
            // Fetches the Points resource text and parses it into a PointsResponse, which is kept
            // in the field for the async step.
            response = MwApiClient.parseJson(RewardsService.this.getString(null, "Points"), PointsResponse.class);
        }

        @Override
        protected void onLoadAsyncBody() {
            // Reads the response that onLoadBody stored, so it relies on that step having run
            // first.
            balance = new RewardsBalance(response.availablePointsFormatted, response.availablePoints);
        }
    };

    @Inject
    private RewardsService() {
        super("RewardsService");
    }

    public RewardsBalance getBalance() {
        return balance;
    }

    public ResourceLoader getPointsTask() {
        return pointsTask;
    }
}
