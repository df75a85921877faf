package net.dalmevia.Playas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import net.dalmevia.Playas.activities.mapActivity;
import net.dalmevia.Playas.activities.startActivity;
import net.dalmevia.Playas.storage.SharedPreferencesHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** Jobs 1 to 5: log in, register, recover and change a password, log out. */
@RunWith(AppTestRunner.class)
public class AccountJobsTest {

	private Context context;

	@Before
	public void setUp() throws Exception {
		Ui.reset();
		context = RuntimeEnvironment.getApplication();
	}

	@Test
	public void logInOpensTheMapAndStoresTheUser() throws Exception {
		Activity map = Ui.login("ana", "secreto");
		assertTrue(map instanceof mapActivity);
		SharedPreferencesHelper sph = new SharedPreferencesHelper(context);
		assertEquals("ana", sph.getUser());
		assertEquals("secreto", sph.getPassword());
		assertEquals("1", sph.getId());
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		Activity start = Ui.open(startActivity.class);
		Ui.type(start, R.id.etUsername, "ana");
		Ui.type(start, R.id.etPassword, "mal");
		Ui.click(start, R.id.bLogin);
		assertEquals(context.getString(R.string.errorlogin), Ui.toast());
		assertNull(Ui.next(start));
		assertEquals("null", new SharedPreferencesHelper(context).getUser());
	}
}
