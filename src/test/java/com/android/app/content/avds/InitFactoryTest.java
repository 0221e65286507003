package com.android.app.content.avds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;

import com.android.app.content.avds.guangdiantongnew.GdtnewFactory;
import com.android.app.content.avds.jrttnew.JrttNewFactory;
import com.android.app.content.avds.jrttnew.JrttNewFactory37;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** InitFactory: the platform id picks the platform's factory, which makes the ad of each type. */
@RunWith(RobolectricTestRunner.class)
public class InitFactoryTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void platformIdGetsItsPlatformFactoryOnce() {
        AvdsFactory gdt = InitFactory.initAdFactory(app, 17);
        assertEquals(GdtnewFactory.class, gdt.getClass());
        assertEquals(17, gdt.getAdPlatId());
        assertSame(gdt, InitFactory.initAdFactory(app, 17));
        assertEquals(JrttNewFactory.class, InitFactory.initAdFactory(app, 31).getClass());
        assertEquals(JrttNewFactory37.class, InitFactory.initAdFactory(app, 49).getClass());
    }

    @Test
    public void idsWithoutAPlatformGetNoFactory() {
        assertNull(InitFactory.initAdFactory(app, -1));
        assertNull(InitFactory.initAdFactory(app, 34));
        // Vivo's factory ships neither in the app nor as a jar.
        assertNull(InitFactory.initAdFactory(app, 108));
    }
}
