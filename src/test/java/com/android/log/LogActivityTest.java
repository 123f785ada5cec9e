package com.android.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velnomex.shushanbao.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LogActivityTest {

    @Test
    public void wrongPasswordIsRefusedAndTheRightOneShowsTodaysLog() {
        LongLogger.logLong("PaperBean", "jsonObject={\"paper_id\":7}");
        Activity viewer = Robolectric.buildActivity(LogActivity.class).setup().get();
        EditText password = viewer.findViewById(R.id.et_pwd);

        password.setText("123456");
        assertEquals(View.GONE, viewer.findViewById(R.id.layout_log).getVisibility());
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.layout_pwd).getVisibility());

        password.setText("LOG_PASSWORD_PLACEHOLDER");
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.layout_log).getVisibility());
        assertEquals(View.GONE, viewer.findViewById(R.id.layout_pwd).getVisibility());
        String log = ((TextView) viewer.findViewById(R.id.tv_log)).getText().toString();
        assertTrue(log, log.contains("PaperBean: jsonObject={\"paper_id\":7}"));
    }
}
