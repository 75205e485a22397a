/*
 * Robolectric tests of AlbumService against the test application's storage, one area per test.
 * They cover favorites (add, count, page, look up by a list string, remove), finished levels
 * (repeat saves merged into one record), and the single app config row (absent, written once, then
 * updated).
 */
package kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.domain.AppConfig;
import kitty.smurfs.disney.spongebob.mickey.toy.princess.naruto.domain.FinishedLevel;

@RunWith(RobolectricTestRunner.class)
public class AlbumServiceTest {

	private AlbumService service = new AlbumService(RuntimeEnvironment.getApplication());

	@Test
	public void favoritesAreAddedCountedPagedNewestFirstAndRemoved() {
		// Five adds, one of them empty; the count of 4 below shows the empty name adds no
		// favorite.
		for (String level : new String[] {"3", "5", "9", "12", ""}) {
			service.addFavoriteRecord(level);
		}
		assertEquals(4, service.getFavoriteCount());
		// Newest first the favorites are 12, 9, 5, 3; skipping 1 and taking 2 gives 9, 5, so the
		// first argument acts as a row offset and the second as a page size.
		assertEquals(Arrays.asList("9", "5"), service.getFavoriteListByPage(1, 2));
		// The names come as one list string that mixes quoted and bare items. Only favorites come
		// back, so 40 is dropped.
		assertEquals(Arrays.asList("5", "12"), service.getFavoritePicNames("'5', 12,'40'"));
		assertTrue(service.checkIfFavoriteExists("5"));

		assertTrue(service.removeFavoriteRecord("5"));
		// Once "5" is gone there is nothing left to delete, and the call reports false.
		assertFalse(service.removeFavoriteRecord("5"));
		assertFalse(service.checkIfFavoriteExists("5"));
		assertEquals(3, service.getFavoriteCount());
	}

	@Test
	public void aFinishedLevelIsAddedOnceThenKeepsItsFewestSteps() {
		// Three saves of one name: the finish count ends at 3, the best score keeps the fewest
		// steps (9 from the second save), and the level takes the last save's "1".
		service.saveFinishedLevel("21", "2", 40);
		service.saveFinishedLevel("21", "3", 9);
		service.saveFinishedLevel("21", "1", 12);

		FinishedLevel level = service.getFinishedPicByName("'21'");
		assertEquals("3", level.getFinishTimes());
		assertEquals("9", level.getBestScore());
		assertEquals("1", level.getLevel());
		assertEquals(1, service.getFinishedTotalCount());
		// The finish date must match whether the level is read by its quoted name or from the
		// name-keyed map of a number list.
		assertEquals(level.getFinishDate(), service.getFinishedPicNames("20,21,22").get("21").getFinishDate());
		assertEquals(Arrays.asList("21"), service.getFinishedStringListByPage(0, 12));
		// "22" was never saved, so the lookup gives null rather than an empty record.
		assertNull(service.getFinishedPicByName("22"));
	}

	@Test
	public void theAppConfigRowIsWrittenReadAndUpdated() throws Exception {
		// Before firstStartUp there is no config row at all.
		assertNull(service.getAppConfig());
		AppConfig config = new AppConfig();
		config.setVersionCode("1");
		config.setAppName("allinonepro");
		config.setMaxPicNum(20);
		service.firstStartUp(config);

		AppConfig stored = service.getAppConfig();
		assertEquals(20, stored.getMaxPicNum());
		stored.setVersionCode("2");
		// The version change reaches the next read only through this update call.
		service.updateAppConfigRecord(stored);
		assertEquals("2", service.getAppConfig().getVersionCode());
	}
}
