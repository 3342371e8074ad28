/*
 * Adds nothing to its parent; the private constructor blocks instances.
 */
package com.bytedance.sdk.dp.proguard.favorite;

/**
 * The likes tab's name for {@link FavoriteReporter}: the same reports.
 */
final class FavoriteLogger extends FavoriteReporter {

    private FavoriteLogger() {
    }
}
