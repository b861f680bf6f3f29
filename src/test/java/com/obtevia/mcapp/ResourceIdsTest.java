package com.obtevia.mcapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import org.robolectric.RuntimeEnvironment;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The committed R classes must name the resources that the built APK holds at those ids. */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

    @Test
    public void committedIdsMatchTheResourceTable() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        int checked = 0;
        for (Class<?> rClass : new Class<?>[] {R.class, kr.co.solveza.ionepass.lib.R.class}) {
            for (Class<?> type : rClass.getDeclaredClasses()) {
                if (type.getSimpleName().equals("styleable")) continue;
                for (Field f : type.getDeclaredFields()) {
                    if (!Modifier.isStatic(f.getModifiers()) || f.getType() != int.class) continue;
                    String name = type.getSimpleName().equals("style") ? f.getName().replace('_', '.') : f.getName();
                    assertEquals(rClass.getName() + "." + type.getSimpleName() + "." + f.getName(),
                            "com.obtevia.mcapp:" + type.getSimpleName() + "/" + name,
                            res.getResourceName(f.getInt(null)));
                    checked++;
                }
            }
        }
        assertTrue(checked > 300);
    }
}
