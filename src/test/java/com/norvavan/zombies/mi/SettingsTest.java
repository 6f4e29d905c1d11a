/*
 * Checks the two settings readers and the two pay-code tables against the test resources, without
 * launching the activity. The InitApp in this package and the one in the data SDK must give the
 * same app, channel, MM and WO values. Both fall back to ten zeros for the MM channel when
 * mmiap.xml is missing. The data table picks its pay code and good number by charge type, while
 * the Xiaomi table gives the same entry whatever type it is built with. Pairs with no entry give
 * empty strings, not null.
 */
package com.norvavan.zombies.mi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * Not a GameCase, because reading resources needs no server or phone setup.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void BothInitAppsReadAppInfoAndTheMmChannel() {
		InitApp mi = new InitApp(app);
		com.norvavan.datasdk.InitApp data = new com.norvavan.datasdk.InitApp(app);
		assertEquals("100001 zombieappkey mi michannelkey 300000000001 mmappkey 900000000001 1000000000",
				String.join(" ", mi.GetAppID(), mi.GetAppKey(), mi.GetChannelID(), mi.GetChannelKey(),
						mi.Get_MM_AppID(), mi.Get_MM_AppKey(), mi.Get_WO_AppID(), mi.Get_MM_ChannelID()));
		assertEquals("100001 zombieappkey mi michannelkey 300000000001 mmappkey 900000000001 1000000000",
				String.join(" ", data.GetAppID(), data.GetAppKey(), data.GetChannelID(), data.GetChannelKey(),
						data.Get_MM_AppID(), data.Get_MM_AppKey(), data.Get_WO_AppID(), data.Get_MM_ChannelID()));
		assertEquals("michannelkey", mi.getValueByKey("ChannelKey"));
		assertEquals("mi", data.getValueByKey("ChannelID"));
	}

	@Test
	public void MissingMmChannelFileGivesTheDefault() throws Exception {
		// mmiap.xml is found on the class path and renamed aside for this test only; finally
		// renames it back so later tests still find it.
		File file = new File(InitApp.class.getClassLoader().getResource("mmiap.xml").toURI());
		File aside = new File(file.getPath() + ".aside");
		// Fails at once if the rename is refused, rather than testing with the file still in
		// place.
		assertTrue(file.renameTo(aside));
		try {
			assertEquals("0000000000", new InitApp(app).Get_MM_ChannelID());
			assertEquals("0000000000", new com.norvavan.datasdk.InitApp(app).Get_MM_ChannelID());
		} finally {
			aside.renameTo(file);
		}
	}

	@Test
	public void DataPayCodesFollowTheChargeType() {
		com.norvavan.datasdk.PayCodeXML mm = new com.norvavan.datasdk.PayCodeXML(app, "CMCC_MM");
		assertEquals("MM001 2 1 2100", String.join(" ", mm.GetPayCode("2", "1"), mm.GetPrice("2", "1"),
				mm.GetGoodType("2", "1"), mm.GetGoodNumber("2", "1")));
		// Same key pair as the MM check, but the UNICOM_WO type gives WO001 and 2200 instead of
		// MM001 and 2100.
		assertEquals("WO001 2200", String.join(" ", new com.norvavan.datasdk.PayCodeXML(app, "UNICOM_WO").GetPayCode("2", "1"),
				new com.norvavan.datasdk.PayCodeXML(app, "UNICOM_WO").GetGoodNumber("2", "1")));
		assertEquals("MI003", new com.norvavan.datasdk.PayCodeXML(app, "DEFAULT").GetPayCode("10", "3"));
		assertEquals("", mm.GetPayCode("6", "1"));
		assertEquals("", mm.GetGoodNumber("6", "1"));
	}

	@Test
	public void MiPayCodesIgnoreTheType() {
		// Built with UNICOM_WO, yet it answers with the MI codes.
		com.norvavan.zombies.mi.sdk.PayCodeXML mi = new com.norvavan.zombies.mi.sdk.PayCodeXML(app, "UNICOM_WO");
		assertEquals("MI002 6 2 10", String.join(" ", mi.GetPayCode("6", "2"), mi.GetPrice("6", "2"),
				mi.GetGoodType("6", "2"), mi.GetGoodNumber("6", "2")));
		assertEquals("", mi.GetPayCode("6", "3"));
		assertEquals("", mi.GetGoodNumber("6", "3"));
	}
}
