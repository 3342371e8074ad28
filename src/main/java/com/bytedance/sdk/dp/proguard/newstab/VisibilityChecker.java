/*
 * A single-method callback that a tabs host implements for its pages.
 */
package com.bytedance.sdk.dp.proguard.newstab;

/**
 * Tells a tab page whether the host of its tabs is visible; a page is shown only while it is.
 */
public interface VisibilityChecker {
    boolean isParentVisible();
}
