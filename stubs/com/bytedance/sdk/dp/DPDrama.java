// Stand-in for the content SDK's drama record: one drama from the settings file's "drama" list.
package com.bytedance.sdk.dp;

public class DPDrama {
    public long id;
    public String title;
    public int total;
    public String desc;
}
