// Stand-in for com.google.android:flexbox (support-library flavour), which no registry serves. It
// holds only the members this app calls.
package com.google.android.flexbox;

public class FlexWrap {

    public static final int WRAP = 1;
}
