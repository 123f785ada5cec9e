/*
 * Shows a web page with the base behavior unchanged, adding nothing of its own.
 */
package com.velnomex.web;

import android.os.Bundle;

public class ProtocolWebActivity extends BaseWebActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
