package com.welvovia.v2;

import android.view.Menu;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSystemUtil.class)
public class MainActivityTest {
    @Rule
    public AppServerRule server = new AppServerRule();

    @Test
    public void startShowsTitleAndThreeTabs() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView title = activity.findViewById(com.welvovia.v2.Config.titleID);
        assertEquals("Welvovia", title.getText().toString());
        Menu tabs = ((BottomNavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        assertEquals(3, tabs.size());
        assertEquals("首页", tabs.getItem(0).getTitle().toString());
        System.out.println("ABI " + com.welvovia.v2.utils.SystemUtil.getProductCpuAbi());
    }
}
