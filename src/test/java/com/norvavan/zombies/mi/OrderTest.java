/*
 * Checks buying through Xiaomi payment once the shop's Xiaomi login is done. Each order first
 * tells the script to close its ordering screen, then reports the second OnOrder argument with an
 * amount: 0 when payment does not succeed and the good number when it does. It also reports to the
 * data server through charge_start and charge_status. An order placed while another is still open
 * only gets the close call.
 */
package com.norvavan.zombies.mi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norvavan.zombies.mi.sdk.MisdkMain;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import java.util.List;

import org.junit.Test;

public class OrderTest extends GameCase {
	private MainActivity OpenShop() throws Exception {
		MainActivity activity = LaunchLoggedIn();
		activity.InitShop();
		// InitShop logs in to Xiaomi in the background; the orders below need MisdkMain.isLogin to
		// be set first.
		Settle(() -> MisdkMain.isLogin, 2000);
		return activity;
	}

	@Test
	public void UnpaidOrderSendsZero() throws Exception {
		OpenShop().OnOrder("6", "2", "Shop", "OnBuy");
		Settle(() -> Unity().contains("Shop.OnBuy(2&0)"), 2000);
		// The close call comes before the result; OnBuy(2&0) pairs the second argument 2 with
		// amount 0, because no pay result was set to succeed.
		assertEquals(List.of("Shop.AndroidCloseOnOrding(2)", "Shop.OnBuy(2&0)"), Unity());
		String start = server.Await("/interface/user/charge_start", 5000);
		// TradeID is 36 hex digits and dashes, the shape of a UUID; PayCode MI002 matches the
		// Xiaomi table entry for 6 and 2 checked in SettingsTest.
		assertTrue(start, start.matches("UserID=u42&TradeID=[-0-9a-f]{36}&PayCode=MI002&GoodNumber=1&Fee=6&GoodType=2"));
		String status = server.Await("/interface/user/charge_status", 5000);
		// The unpaid order reports OrderStatus 50000; the paid test below expects DELIVRD instead.
		assertTrue(status, status.matches("UserID=u42&TradeID=[-0-9a-f]{36}&PayCode=MI002&OrderID=[0-9a-f]{32}"
				+ "&Ordertype=1&OrderStatus=50000&Fee=6&GoodType=2"));
	}

	@Test
	public void PaidOrdersSendTheNumber() throws Exception {
		MainActivity activity = OpenShop();
		// A pay result of 0 makes the payment succeed, so OnBuy carries 10, the Xiaomi table's
		// good number for 6 and 2.
		MiCommplatform.getInstance().setPayResult(0);
		activity.OnOrder("6", "2", "Shop", "OnBuy");
		Settle(() -> Unity().contains("Shop.OnBuy(2&10)"), 2000);
		activity.DebugOnOrder("2", "1");
		Settle(() -> Unity().contains("Shop.OnBuy(1&2000)"), 2000);
		assertEquals(List.of("Shop.AndroidCloseOnOrding(2)", "Shop.OnBuy(2&10)", "Shop.OnBuy(1&2000)"), Unity());
		assertTrue(server.Await("/interface/user/charge_status", 5000).contains("&OrderStatus=DELIVRD&"));
	}

	@Test
	public void SecondOrderInFlightIsRefused() throws Exception {
		MainActivity activity = OpenShop();
		activity.OnOrder("6", "2", "Shop", "OnBuy");
		// Placed before the first order's result arrives; it gets its close call but never an
		// OnBuy.
		activity.OnOrder("10", "3", "Shop", "OnBuy");
		Settle(() -> Unity().contains("Shop.OnBuy(2&0)"), 2000);
		assertEquals(List.of("Shop.AndroidCloseOnOrding(2)", "Shop.AndroidCloseOnOrding(3)", "Shop.OnBuy(2&0)"), Unity());
	}
}
