/*
 * Loads what the card step of a draft needs with three concurrent requests on the injected
 * executor: user info, card options, and the card list with its statuses and delivery options.
 * Each task writes only its own fields, and onLoadBody waits for the tasks before returning.
 * onLoadAsyncBody then copies the fields into ClaimDraft, putting the card statuses into
 * deliveryOptionLabels.
 */
package com.cylavel.mfm.claims_center;

import com.google.common.base.Throwables;
import com.cylavel.common.android.ResourceLoader;
import com.cylavel.mfm.CodeNamePair;
import com.cylavel.mfm.auth.MemberScoped;
import com.cylavel.mfm.claims_center.json.CardDeliveryOption;
import com.cylavel.mfm.claims_center.json.CardOption;
import com.cylavel.mfm.claims_center.json.ClaimCard;
import com.cylavel.mfm.claims_center.json.ClaimUserInfo;
import com.cylavel.mfm.claims_center.json.GetCardsResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import javax.inject.Inject;

@MemberScoped
public class DraftCardsLoader extends ResourceLoader{
	@Inject private ExecutorService executor;
	@Inject private CardDisputesService disputesService;
	@Inject private ClaimDraft draft;
	private String draftId;
	private ClaimUserInfo userInfo;
	private List<ClaimCard> cards;
	private Map<String, CardOption> cardOptions;
	private List<CodeNamePair<String>> cardStatuses;
	private List<CardDeliveryOption> deliveryOptions;

	@Override
	protected void onFetched(){
		draftId=draft.draftClaimId;
	}

	@Override
	protected void onLoadBody(){
		List<Future<?>> futures=new ArrayList<Future<?>>();
		futures.add(executor.submit(new Runnable(){
			@Override
			public void run(){
				userInfo=disputesService.fetchUserInfo(draftId).userInfo;
			}
		}));
		futures.add(executor.submit(new Runnable(){
			@Override
			public void run(){
				cardOptions=disputesService.fetchCardOptions(draftId).cardOptions;
			}
		}));
		futures.add(executor.submit(new Runnable(){
			@Override
			public void run(){
				GetCardsResponse response=disputesService.fetchCards(draftId);
				cards=response.cards;
				cardStatuses=response.cardStatuses;
				deliveryOptions=response.deliveryOptions;
			}
		}));
		// Calling get on each Future makes the fields its task wrote visible to this thread. The
		// loop stops at the first failure without waiting for the remaining tasks, and
		// Throwables.propagate rethrows the checked ExecutionException or InterruptedException
		// wrapped in a RuntimeException.
		try{
			for(Future<?> f:futures)
				f.get();
		}catch(Exception e){
			throw Throwables.propagate(e);
		}
	}

	@Override
	protected void onLoadAsyncBody(){
		draft.userInfo=userInfo;
		draft.cards=cards;
		draft.cardOptions=cardOptions;
		draft.deliveryOptionLabels=cardStatuses;
		draft.deliveryOptions=deliveryOptions;
	}
}
