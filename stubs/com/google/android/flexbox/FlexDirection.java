// Stand-in for com.google.android:flexbox (support-library flavour), which no registry serves. It
// holds only the members this app calls.
package com.google.android.flexbox;

public class FlexDirection {

    public static final int ROW = 0;
}
