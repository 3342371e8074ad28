package com.bytedance.sdk.dp.proguard.net;

/**
 * Stand-in for the content SDK's delete response: how many videos the delete removed.
 */
public class DeleteResponse {

    private final int deletedCount;

    public DeleteResponse(int deletedCount) {
        this.deletedCount = deletedCount;
    }

    public int getDeletedCount() {
        return deletedCount;
    }
}
