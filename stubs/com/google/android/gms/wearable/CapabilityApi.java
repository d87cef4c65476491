/*
 * Stand-in for Play services' wearable data layer (com.google.android.gms.wearable), which no
 * registry serves: finds the nodes that advertise a capability.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

/**
 * Lists only this process's node, when its resources declare the capability and, for
 * FILTER_REACHABLE, Bluetooth is on.
 */
public class CapabilityApi {
    public static final int FILTER_REACHABLE = 1;

    public static class GetCapabilityResult implements Result {
        private final CapabilityInfo capability;

        GetCapabilityResult(CapabilityInfo capability) {
            this.capability = capability;
        }

        @Override
        public Status getStatus() {
            return Status.SUCCESS;
        }

        public CapabilityInfo getCapability() {
            return capability;
        }
    }

    public PendingResult<GetCapabilityResult> getCapability(GoogleApiClient client, String capability,
                                                            int nodeFilter) {
        return new PendingResult<>(new GetCapabilityResult(
                new CapabilityInfo(DataLayer.of(client).nodesWith(capability, nodeFilter))));
    }
}
