// Stand-in for the Marketing Cloud SDK's initialization result.
package com.salesforce.marketingcloud;

import java.util.List;

public class InitializationStatus {

    private final String status;
    private final Throwable unrecoverableException;
    private final List<String> initializedComponents;
    private final boolean messagingPermissionError;
    private final int playServicesStatus;

    InitializationStatus(String problem, List<String> initializedComponents, boolean messagingPermissionError, int playServicesStatus) {
        this.status = problem == null ? "SUCCESS" : "FAILED";
        this.unrecoverableException = problem == null ? null : new IllegalArgumentException(problem);
        this.initializedComponents = initializedComponents;
        this.messagingPermissionError = messagingPermissionError;
        this.playServicesStatus = playServicesStatus;
    }

    public boolean isUsable() {
        return unrecoverableException == null;
    }

    /**
     * status() gives only the strings SUCCESS or FAILED in this stub, unlike the Marketing Cloud
     * SDK, whose status() returns an InitializationStatus.Status enum that also has
     * COMPLETED_WITH_DEGRADED_FUNCTIONALITY.
     */
    public String status() {
        return status;
    }

    public Throwable unrecoverableException() {
        return unrecoverableException;
    }

    public List<String> initializedComponents() {
        return initializedComponents;
    }

    public boolean messagingPermissionError() {
        return messagingPermissionError;
    }

    public int playServicesStatus() {
        return playServicesStatus;
    }

    public String playServicesMessage() {
        return playServicesStatus == 0 ? "available" : "missing";
    }

    /** The stand-in neither encrypts storage nor has location, proximity or SSL provider parts. */
    public boolean encryptionChanged() {
        return false;
    }

    public boolean storageError() {
        return false;
    }

    public boolean locationsError() {
        return false;
    }

    public boolean proximityError() {
        return false;
    }

    public boolean sslProviderEnablementError() {
        return false;
    }
}
