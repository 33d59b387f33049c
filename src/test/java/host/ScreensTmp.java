package host;

import android.app.Activity;
import com.example.bradaza.*;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensTmp {
	@Test
	public void shots() throws Exception {
		{ android.widget.ViewFlipper vf = new android.widget.ViewFlipper(org.robolectric.RuntimeEnvironment.getApplication());
		  android.view.View v = new android.view.View(org.robolectric.RuntimeEnvironment.getApplication());
		  vf.addView(v, 0);
		  System.out.println("PLAINFLIP " + vf.getDisplayedChild() + " vis=" + v.getVisibility() + " count=" + vf.getChildCount()); }
		AppHost.server(); AppHost.device();
		MainTabActivity tabs = User.logIn("13800000000", "123456");
		AppHost.idle(6000);
		AppHost.screenshot(tabs, new File("/tmp/shots/1-vip.png")); System.out.println("VIPTEXT\n" + AppHost.text(tabs)); android.view.View f = tabs.getCurrentActivity().findViewById(R.id.viewplippers); System.out.println("CHILDVIS " + ((android.widget.ViewFlipper) f).getChildAt(0).getVisibility() + " h=" + ((android.widget.ViewFlipper) f).getChildAt(0).getHeight()); System.out.println("FLIP " + f.getWidth() + "x" + f.getHeight() + " " + ((android.widget.ViewFlipper) f).getChildCount() + " " + ((android.widget.ViewFlipper) f).getDisplayedChild()); android.view.View g = tabs.getCurrentActivity().findViewById(R.id.globleLayout); System.out.println("GLOBLE " + g.getWidth() + "x" + g.getHeight());
		tabs.setCurrentTab(1);
		AppHost.idle(6000);
		AppHost.screenshot(tabs, new File("/tmp/shots/2-shops.png"));
		tabs.setCurrentTab(2);
		AppHost.idle(3000);
		AppHost.screenshot(tabs, new File("/tmp/shots/3-needs.png"));
		tabs.setCurrentTab(0);
		AppHost.idle(1000);
		tabs.getCurrentActivity().findViewById(R.id.carcompanytwo).performClick();
		Activity shop = AppHost.startNext();
		AppHost.idle(6000);
		AppHost.screenshot(shop, new File("/tmp/shots/4-shop.png"));
		tabs.getCurrentActivity().findViewById(R.id.changemenu).performClick();
		AppHost.idle(1000);
		AppHost.screenshot(tabs, new File("/tmp/shots/5-menu.png"));
	}
}
