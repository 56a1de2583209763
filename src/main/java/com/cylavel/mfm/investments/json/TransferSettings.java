/*
 * Transfer settings payload whose three lists settingsLoader copies into InvestmentsService's
 * caches.
 */
package com.cylavel.mfm.investments.json;

import java.util.List;

public class TransferSettings {
    public List<PossibleTransfer> possibleTransfers;
    public List<IraContributionType> iraContributionType;
    public List<IraDistributionType> iraDistributionType;
}
