package robolectrichost;

import android.app.Activity;
import android.widget.TabWidget;
import android.widget.TableLayout;
import android.widget.TextView;

import com.welvonia.MainActivity;
import com.welvonia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (not a test): launches Splash in Robolectric against the content-server stand-in,
 * follows it to the main screen and prints what that screen shows. Run with: mvn -Pstart test
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		MainActivity main = Host.launch();
		Activity calendar = Host.currentScreen(main);
		TableLayout table = calendar.findViewById(R.id.calendar_table);
		Host.idleUntil(() -> table.getChildCount() > 0, 30000);

		System.out.println("== Main screen ==");
		TabWidget tabs = main.getTabWidget();
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < tabs.getTabCount(); i++)
			names.append(i > 0 ? " | " : "").append(Host.texts(tabs.getChildTabViewAt(i)));
		System.out.println("Tabs: " + names);
		System.out.println("City: " + ((TextView) main.findViewById(R.id.tv_city_location)).getText());
		System.out.println("Calendar:");
		for (int i = 0; i < table.getChildCount(); i++)
			System.out.println("  " + Host.texts(table.getChildAt(i)));
	}
}
