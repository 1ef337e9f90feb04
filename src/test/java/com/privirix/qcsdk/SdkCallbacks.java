package com.privirix.qcsdk;

import com.privirix.qcsdk.misc.QCSDKCallback;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Records each result the SDK gives the game ("code retCode data"), passing it on to the game. */
public final class SdkCallbacks {
    private SdkCallbacks() {
    }

    public static List<String> record() throws Exception {
        final List<String> calls = new ArrayList<String>();
        Field field = QCSdkMain.class.getDeclaredField("sdkCallback");
        field.setAccessible(true);
        final QCSDKCallback game = (QCSDKCallback) field.get(QCSdkMain.getInstance());
        field.set(QCSdkMain.getInstance(), new QCSDKCallback() {
            @Override
            public void callback(int code, int retCode, String data) {
                calls.add(code + " " + retCode + " " + data);
                game.callback(code, retCode, data);
            }
        });
        return calls;
    }
}
