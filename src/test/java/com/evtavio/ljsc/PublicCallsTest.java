/*
 * Robolectric tests of public entry points that run without a server: the login broadcast
 * receiver, the manifest receiver for WeChat's refresh action, and value rules in entity classes,
 * tMessage, isEmpty and the AppConfig address builders. Broadcasts are delivered only when the
 * main looper runs, so each send is followed by idle().
 */
package com.evtavio.ljsc;

import static org.junit.Assert.*;
import static com.evtavio.ljsc.ui.activities.MainActivity.isEmpty;
import static com.evtavio.ljsc.broadcasts.LoginBroadcastReceiver.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.*;
import android.os.Looper;

import com.evtavio.ljsc.app.HiApplication;
import com.evtavio.ljsc.app.Preferences;
import com.evtavio.ljsc.broadcasts.LoginBroadcastReceiver;
import com.evtavio.ljsc.database.tMessage;
import com.evtavio.ljsc.entities.*;
import com.evtavio.ljsc.receivers.AppRegister;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PublicCallsTest {
	/**
	 * Each test instance gets the Robolectric application. It is later cast to HiApplication, so
	 * that class must be the manifest's application.
	 */
	final Application a = RuntimeEnvironment.getApplication();

	/** LoginBroadcastReceiver passes RESULT_OK as Login, anything else as Cancel. */
	@Test
	public void login() {
		StringBuilder s = new StringBuilder();
		a.registerReceiver(new LoginBroadcastReceiver(new OnLoginListener() {
			public void Login() {
				s.append('L');
			}

			public void Cancel() {
				s.append('C');
			}
		}), new IntentFilter(ACTION_LOGIN));
		Intent i = new Intent(ACTION_LOGIN);
		// -1 is Activity.RESULT_OK and maps to Login, while 0 maps to Cancel. The bare intent with
		// no extra also maps to Cancel, which gives "LCC".
		a.sendBroadcast(new Intent(i).putExtra(INTENT_LOGIN_RESULT, -1));
		a.sendBroadcast(new Intent(i).putExtra(INTENT_LOGIN_RESULT, 0));
		a.sendBroadcast(i);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("LCC", s.toString());
	}

	/** The manifest's AppRegister is found for WeChat's refresh broadcast and runs. */
	@Test
	public void wechat() {
		// setPackage limits resolution to this app's receivers. The test only checks that the
		// receiver is found and that delivery runs without an exception.
		Intent i = new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP").setPackage(a.getPackageName());
		assertEquals(AppRegister.class.getName(), a.getPackageManager().queryBroadcastReceivers(i, 0).get(0).activityInfo.name);
		a.sendBroadcast(i);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Usable balances, SKU images (cached count), picture sizes, tMessage fallbacks, isEmpty, AppConfig. */
	@Test
	public void rules() {
		UserInfoExtraVo u = new UserInfoExtraVo();
		u.Balance = "100.5";
		u.RequestBalance = "20";
		BalanceVo b = new BalanceVo();
		b.Balance = "0.5";
		b.RequestBalance = "0";
		// Usable balance is Balance minus RequestBalance with two decimals: 100.5 - 20 gives
		// "80.50", while 0.5 - 0 gives ".50" with no leading zero.
		assertEquals("80.50 .50", u.UsableBalance() + " " + b.UsableBalance());
		// Gson accepts the unquoted names. Two of the three values have hasImage set, so the count
		// is 2.
		ProductDetailVo d = new Gson().fromJson("{Standards:[{Values:[{Name:a,hasImage:true},{Name:b,hasImage:false}]},"
				+ "{Values:[{Name:c,hasImage:true}]}]}", ProductDetailVo.class);
		assertEquals(2, d.GetSkuImageCount());
		d.Standards.get(0).Values.get(1).hasImage = true;
		// After b is flipped to true the count stays 2, yet GetSkuImages returns a, b and c. The
		// count is kept from the first call, while the list reflects the current flags.
		assertEquals(2, d.GetSkuImageCount());
		String n = "";
		for (ProductStandardValueVo v : d.GetSkuImages())
			n += v.Name;
		assertEquals("abc", n);
		ProductVo p = new ProductVo();
		GroupProductList g = new GroupProductList();
		// The 180 thumbnail path maps to the 410 one, in both the folder and the file prefix; the
		// group image gives the same result.
		p.Picture = g.ActivityImage = "/s/thumbs180/180_a.jpg";
		assertEquals("/s/thumbs410/410_a.jpg", p.getNormalPicture());
		assertEquals(p.getNormalPicture(), g.getNormalPicture());
		tMessage m = new tMessage();
		String[] x = {"{type:'3',url:'a.cn',productid:'5'}", "3http://a.cn", "{type:'',productid:'5'}", "15",
				"{url:'HTTP://b'}", "1HTTP://b", "{url:'https://c'}", "1https://c", "{", "1"};
		for (int i = 0; i < x.length; i += 2) {
			m.extraData = x[i];
			assertEquals(x[i + 1], m.getType() + m.getTypeContent());
		}
		assertTrue(isEmpty(null) && isEmpty("") && isEmpty(" \t") && !isEmpty("a"));
		AppConfig c = ((HiApplication) a).getAppConfig();
		c.RestfulServer = "http://s";
		// Two tokens in turn show that each address is built from the current token on every call.
		for (String k : new String[] {"t1", "t2"}) {
			Preferences.setAccessToken(k);
			assertEquals("http://s/AppShop/ShoppingCart.aspx?SessionId=" + k, c.getUserCert());
			assertEquals("http://s/AppShop/MemberOrderDetails.aspx?orderId=9&SessionId=" + k, c.getProductOrderDetail("9"));
		}
		// Index 2 gives an empty page name and index 3 repeats index 1's page.
		String[] r = {"PartnershipRegisterAgreement", "PartnershipRegisterresults", "", "PartnershipRegisterresults"};
		for (int i = 0; i < 4; i++)
			assertEquals("http://s/AppShop/" + r[i] + ".aspx", c.getPartnershipRule(i));
	}
}
