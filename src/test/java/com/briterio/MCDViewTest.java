package com.briterio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ellalix.MCDView;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MCDViewTest {
    @Test
    public void packageGivesTheViewManagerThatCreatesTheView() {
        ReactApplicationContext app = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        ViewManager manager = new CvPackage().createViewManagers(app).get(0);
        assertEquals("RCTMCDView", manager.getName());
        MCDView view = ((com.ellalix.MCDViewManager) manager).createViewInstance(new ThemedReactContext(app, app));
        assertTrue(view.isFocusableInTouchMode());
    }
}
