package com.privirix.qcsdk.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import com.privirix.android.channel.util.CtxUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServerApiHelperTest {
    @Test
    public void theChannelMarkComesFromTheManifestOrChannelsPropertiesAndNamesTheMarket() {
        Application application = RuntimeEnvironment.getApplication();
        CtxUtil.init(application);
        // the official package: channels.properties has an empty mark
        assertEquals("", ServerApiHelper.resolveChannelMark(application));
        assertEquals(0, ServerApiHelper.getChannelType(application));

        Bundle metaData = shadowOf(application.getPackageManager())
                .getInternalMutablePackageInfo(application.getPackageName()).applicationInfo.metaData;
        metaData.putString("QCChannelMark", "qc_m7_live");
        assertEquals("qc:m7:live", ServerApiHelper.resolveChannelMark(application));
        assertEquals(1, ServerApiHelper.getChannelType(application));
        metaData.putString("QCChannelMark", "qc_android_live");
        assertEquals(0, ServerApiHelper.getChannelType(application));
        metaData.putString("QCChannelMark", "qc__live");
        assertEquals(0, ServerApiHelper.getChannelType(application));
        metaData.putString("QCChannelMark", "qc_m7");
        assertEquals(0, ServerApiHelper.getChannelType(application));
    }
}
