/*
 * Holds a user identifier and, for each of four record kinds, a set of server id and version
 * pairs.
 */
package com.dalrolio.web.imquit.dto.json.request.data;

import com.dalrolio.web.imquit.dto.json.model.data.VersionsForSync;

public class SyncDataRequest {
    public String userIdentifier;

    public VersionsForSync addictionVersions;
    public VersionsForSync reasonVersions;
    public VersionsForSync historyVersions;
    public VersionsForSync encourageVersions;

    /**
     * Prints only the identifier; the four version sets are left out.
     */
    @Override
    public String toString() {
        return "SyncDataRequest{" +
                "userIdentifier=" + userIdentifier +
                '}';
    }
}
