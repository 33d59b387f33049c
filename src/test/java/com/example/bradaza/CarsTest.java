/*
 * Exercises the car list and a car's page through Robolectric against AppHost's server: list, add
 * with pickers, edit, delete, refused plates and network failure. myCars logs in and opens the
 * list from the side menu, and open taps a row and takes the page that starts. Each activity is
 * driven on its own, so back and returnTo pass a finished screen's result to its caller with
 * receiveResult. car() reads the server's store under its lock to check what the app saved.
 */
package com.example.bradaza;

import static host.User.dialogWith;
import static host.User.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.example.sortlistview.ListbyAZ;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import appservice.AppService;
import host.AppHost;
import host.User;

/** My cars (SelectcarOfMine from the side menu's 我的爱车 row) and one car's page (Mylovelycar): list, add, edit, delete. */
@RunWith(RobolectricTestRunner.class)
public class CarsTest {
	private AppService server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		server = AppHost.server();
		app = AppHost.device();
	}

	@Test
	public void myCarsListTheUsersCarsAndACarOpensItsPage() throws Exception {
		synchronized (server.store) {
			// Stores the literal text "null" as this car's purchase date. Its page must then show
			// an empty date.
			car("京A67890").put("BuyDT", "null");
		}
		SelectcarOfMine cars = myCars();
		// plates() skips the add-car footer, so only the user's two cars are listed.
		assertEquals(Arrays.asList("京A12345", "京A67890"), plates(cars));
		list(cars).performItemClick(null, 0, 0);
		Mylovelycar car = (Mylovelycar) AppHost.startNext();
		assertEquals("京A12345", text(car, R.id.carids));
		assertEquals("2013-05-01", text(car, R.id.carbuydt));
		assertEquals("35000", text(car, R.id.curmileage));
		// The car type comes from a separate request, so the test waits for it while the plate,
		// date and mileage show at once.
		assertTrue(AppHost.waitFor(() -> "大众-速腾".equals(text(car, R.id.cartype)), 15000));
		// With two cars the delete button is visible. With one car it is invisible, as checked at
		// the end of the edit test.
		assertEquals(View.VISIBLE, car.findViewById(R.id.refresh_button).getVisibility());
		Mylovelycar undated = open(cars, 1);
		assertEquals("京A67890", text(undated, R.id.carids));
		assertEquals("", text(undated, R.id.carbuydt));
	}

	@Test
	public void addACarWithBrandModelAndDatesPicked() throws Exception {
		SelectcarOfMine cars = myCars();
		ListView list = list(cars);
		// The add-car button sits in the list's last row, the footer.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.selectaddcar).performClick();
		Mylovelycar add = (Mylovelycar) AppHost.startNext();
		((EditText) add.findViewById(R.id.carids)).setText("京n12345");

		ListbyAZ brands = pickBrand(add);
		ListView rows = (ListView) brands.findViewById(R.id.country_lvcountry);
		// Seven brand rows are expected. Row 0 carries its section letter in catalog.
		assertTrue(AppHost.waitFor(() -> rows.getAdapter().getCount() == 7, 15000));
		assertEquals("A", row(rows, 0, R.id.catalog));
		assertEquals("奥迪", row(rows, 0, R.id.title));
		// The brand row is found by its title instead of a fixed index.
		int dazhong = position(rows, "大众");
		assertEquals("D", row(rows, dazhong, R.id.catalog));
		rows.performItemClick(null, dazhong, 0);
		// A brand click finishes the list. Handing its result back makes the car page open the
		// model dialog.
		returnTo(add, brands);
		Dialog models = dialogWith(R.id.dialoglistview);
		ListView modelList = (ListView) models.findViewById(R.id.dialoglistview);
		assertEquals(2, modelList.getAdapter().getCount());
		modelList.performItemClick(null, 0, 0);
		// Type text is brand and model joined with "-".
		assertEquals("大众-速腾", text(add, R.id.cartype));

		ListbyAZ cancelled = pickBrand(add);
		// Backing out of the brand list keeps the earlier choice.
		cancelled.onBackPressed();
		returnTo(add, cancelled);
		assertEquals("大众-速腾", text(add, R.id.cartype));

		add.findViewById(R.id.rebuycardate).performClick();
		AlertDialog date = ShadowAlertDialog.getLatestAlertDialog();
		((NumberPicker) date.findViewById(R.id.year)).setValue(2014);
		((NumberPicker) date.findViewById(R.id.month)).setValue(6);
		((NumberPicker) date.findViewById(R.id.day)).setValue(15);
		date.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(AppHost.waitFor(() -> "2014-06-15".equals(text(add, R.id.carbuydt)), 5000));
		add.findViewById(R.id.rebaoxian).performClick();
		AlertDialog cancel = ShadowAlertDialog.getLatestAlertDialog();
		// Cancelling the insurance date picker leaves that field empty.
		cancel.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertTrue(AppHost.waitFor(() -> !cancel.isShowing(), 5000));
		assertEquals("", text(add, R.id.baoxiandaoqi));

		add.findViewById(R.id.storemessage).performClick();
		assertTrue(AppHost.waitFor(add::isFinishing, 15000));
		assertEquals("添加车辆成功", ShadowToast.getTextOfLatestToast());
		// The plate was typed with a lowercase letter and is stored in uppercase.
		Map<String, String> saved = car("京N12345");
		// Brand and model are stored as the ids of the picked rows, and the owner is the logged-in
		// user.
		assertEquals("1001", saved.get("CarOwnID"));
		assertEquals("b-1", saved.get("CarBrand"));
		assertEquals("m-101", saved.get("CarType"));
		assertEquals("2014-06-15", saved.get("BuyDT"));
		// The list reloads after it gets the page's result, and the new car is appended third.
		back(cars, add);
		assertTrue(AppHost.waitFor(() -> plates(cars).size() == 3, 15000));
		assertEquals("京N12345", plates(cars).get(2));
	}

	@Test
	public void editACarThenDeleteItTheListFollows() throws Exception {
		SelectcarOfMine cars = myCars();
		Mylovelycar edit = open(cars, 1);
		// Waits for the type to load before saving, so that the saved brand and model are the
		// existing ones.
		assertTrue(AppHost.waitFor(() -> "丰田-卡罗拉".equals(text(edit, R.id.cartype)), 15000));
		((EditText) edit.findViewById(R.id.carids)).setText("京A67891");
		((EditText) edit.findViewById(R.id.curmileage)).setText("15000");
		edit.findViewById(R.id.storemessage).performClick();
		assertTrue(AppHost.waitFor(() -> "修改资料成功".equals(ShadowToast.getTextOfLatestToast()), 15000));
		Map<String, String> saved = car("京A67891");
		// Editing keeps the car's CarInfoID while its plate and mileage change.
		assertEquals("89", saved.get("CarInfoID"));
		assertEquals("15000", saved.get("CurMileage"));
		assertEquals("b-5", saved.get("CarBrand"));
		assertEquals("m-501", saved.get("CarType"));
		back(cars, edit);
		assertTrue(AppHost.waitFor(() -> plates(cars).equals(Arrays.asList("京A12345", "京A67891")), 15000));

		Mylovelycar gone = open(cars, 1);
		// On a car's page, refresh_button is the delete button and asks for confirmation first.
		gone.findViewById(R.id.refresh_button).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定删除该车辆吗？", shadowOf(confirm).getTitle().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(AppHost.waitFor(gone::isFinishing, 15000));
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertNull(car("京A67891"));
		back(cars, gone);
		assertTrue(AppHost.waitFor(() -> plates(cars).equals(Arrays.asList("京A12345")), 15000));

		Mylovelycar last = open(cars, 0);
		assertEquals(View.INVISIBLE, last.findViewById(R.id.refresh_button).getVisibility());
	}

	@Test
	public void aWrongPlateOrOneAlreadyRegisteredIsRefused() throws Exception {
		SelectcarOfMine cars = myCars();
		ListView list = list(cars);
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.selectaddcar).performClick();
		Mylovelycar add = (Mylovelycar) AppHost.startNext();
		((EditText) add.findViewById(R.id.carids)).setText("京12345A");
		add.findViewById(R.id.storemessage).performClick();
		// A plate with its digits before the letter is refused locally, with no request sent, so
		// no wait is needed.
		assertEquals("请输入正确的车牌号", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.carids)).setText("京B54321");
		add.findViewById(R.id.storemessage).performClick();
		// This plate already belongs to owner 1002. The server refuses it and the table still
		// holds three cars.
		assertTrue(AppHost.waitFor(() -> "添加车辆失败".equals(ShadowToast.getTextOfLatestToast()), 15000));
		assertEquals("1002", car("京B54321").get("CarOwnID"));
		assertEquals(3, server.store.table("cars").size());
		Mylovelycar edit = open(cars, 0);
		// The add page and the edit page check plates the same way: the province character alone,
		// or a malformed plate.
		for (Mylovelycar page : new Mylovelycar[] { add, edit }) {
			((EditText) page.findViewById(R.id.carids)).setText("京");
			page.findViewById(R.id.storemessage).performClick();
			assertEquals("请输入车牌号码", ShadowToast.getTextOfLatestToast());
			((EditText) page.findViewById(R.id.carids)).setText("wj1");
			page.findViewById(R.id.storemessage).performClick();
			assertEquals("请输入正确的车牌号", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void aFailedNetworkIsReportedOnTheCarPage() throws Exception {
		SelectcarOfMine cars = myCars();
		Mylovelycar car = open(cars, 1);
		ListbyAZ brands = pickBrand(car);
		ListView rows = (ListView) brands.findViewById(R.id.country_lvcountry);
		assertTrue(AppHost.waitFor(() -> rows.getAdapter().getCount() == 7, 15000));
		// Goes offline only after the brand list has loaded, so only the model request for the
		// chosen brand fails.
		AppHost.offline();
		rows.performItemClick(null, position(rows, "大众"), 0);
		returnTo(car, brands);
		assertTrue(AppHost.waitFor(() -> "请检查网络连接...".equals(ShadowToast.getTextOfLatestToast()), 15000));

		// Deleting while offline fails. The page stays open and the car remains stored.
		car.findViewById(R.id.refresh_button).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(AppHost.waitFor(() -> "删除失败".equals(ShadowToast.getTextOfLatestToast()), 15000));
		assertFalse(car.isFinishing());
		assertNotNull(car("京A67890"));
	}

	// --- helpers ---

	/** Logs in through LoginCar, opens the side menu from My shops and taps 我的爱车; returns the list once it shows. */
	private SelectcarOfMine myCars() throws Exception {
		MainTabActivity tabs = User.logIn("13800000000", "123456");
		VipMessage vip = (VipMessage) tabs.getCurrentActivity();
		assertTrue(AppHost.waitFor(() -> text(vip, R.id.carcompanytwo).startsWith("净车坊洗车"), 15000));
		vip.findViewById(R.id.changemenu).performClick();
		// A short idle lets the menu activity be created under the id "menu".
		AppHost.idle(200);
		Activity menu = tabs.getLocalActivityManager().getActivity("menu");
		assertNotNull(menu);
		menu.findViewById(R.id.mylovecar).performClick();
		SelectcarOfMine cars = (SelectcarOfMine) AppHost.startNext();
		// Waits until at least one plate row has loaded, not just the footer.
		assertTrue(AppHost.waitFor(() -> plates(cars).size() > 0, 15000));
		return cars;
	}

	private Mylovelycar open(SelectcarOfMine cars, int position) throws Exception {
		list(cars).performItemClick(null, position, 0);
		return (Mylovelycar) AppHost.startNext();
	}

	/** The user leaves the car page with Back (or it finished itself): the list gets the page's result. */
	private void back(SelectcarOfMine cars, Mylovelycar car) {
		// A page that saved or deleted has already finished itself, so Back is pressed only when
		// it has not.
		if (!car.isFinishing()) {
			car.onBackPressed();
		}
		// The page's own start intent identifies the request whose result the list receives.
		shadowOf(cars).receiveResult(car.getIntent(), shadowOf(car).getResultCode(), shadowOf(car).getResultIntent());
	}

	/** Taps the brand row of the car page and starts the brand list it asks for. */
	private ListbyAZ pickBrand(Mylovelycar car) throws Exception {
		car.findViewById(R.id.carcypeselece).performClick();
		return (ListbyAZ) AppHost.startNext();
	}

	/** The brand list has finished: its result goes back to the car page that asked for it. */
	private void returnTo(Mylovelycar car, ListbyAZ brands) {
		// The brand list must have finished itself, either by a row click or by Back, before its
		// result is passed on.
		assertTrue(brands.isFinishing());
		shadowOf(car).receiveResult(brands.getIntent(), shadowOf(brands).getResultCode(), shadowOf(brands).getResultIntent());
	}

	private Map<String, String> car(String plate) {
		synchronized (server.store) {
			return server.store.find("cars", "CarID", plate);
		}
	}

	private static ListView list(SelectcarOfMine cars) {
		return (ListView) cars.findViewById(R.id.select_listview);
	}

	private static List<String> plates(SelectcarOfMine cars) {
		ListView list = list(cars);
		List<String> plates = new ArrayList<String>();
		// Skips the last row, the add-car footer. A list with no adapter yet gives an empty list.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount() - 1; i++) {
			plates.add(row(list, i, R.id.select_carnum));
		}
		return plates;
	}

	private static int position(ListView rows, String title) {
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			if (title.equals(row(rows, i, R.id.title))) {
				return i;
			}
		}
		throw new AssertionError("no row " + title);
	}

	private static String row(ListView list, int position, int id) {
		View v = list.getAdapter().getView(position, null, list);
		// A row may itself be the TextView with the given id. Otherwise the id is looked up inside
		// the row.
		return v instanceof TextView && v.getId() == id ? ((TextView) v).getText().toString()
				: ((TextView) v.findViewById(id)).getText().toString();
	}
}
